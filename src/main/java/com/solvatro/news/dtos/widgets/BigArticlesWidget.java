/*
 * Articles widget with big rows, which also selects a vertical list and w600X300 images.
 */
package com.solvatro.news.dtos.widgets;

import com.solvatro.news.R;

public class BigArticlesWidget extends ArticlesWidget {

    @Override
    protected int getListItemTemplate() {
        return R.layout.list_item_big_articles;
    }

}
