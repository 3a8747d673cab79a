/*
 * Articles widget with grid rows, shown in two columns with w150X150 images.
 */
package com.solvatro.news.dtos.widgets;

import com.solvatro.news.R;

public class GridArticlesWidget extends ArticlesWidget {

    @Override
    protected int getListItemTemplate() {
        return R.layout.list_item_grid_articles;
    }

}
