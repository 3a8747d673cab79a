/*
 * Base for widgets that hold a list of articles and build their view in inflate, handing article
 * taps to a WidgetListener.
 */
package com.solvatro.news.dtos.widgets;

import android.view.View;
import android.view.ViewGroup;

import com.solvatro.news.dtos.Article;
import com.solvatro.news.utils.WidgetListener;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWidget {
    public List<Article> articles;

    /**
     * Null articles are ignored; the list is created on the first real add.
     */
    public void addArticle(final Article article) {
        if (article != null) {
            if (this.articles == null) {
                this.articles = new ArrayList<>();
            }
            this.articles.add(article);
        }
    }

    public abstract View inflate(ViewGroup container, final WidgetListener listener);

    /**
     * Returns a new list on each call, empty when nothing was added, with ids in article order.
     */
    public List<String> getArticleIds() {
        List<String> ids;
        if (articles == null) {
            ids = new ArrayList<>(0);
        } else {
            ids = new ArrayList<>(articles.size());
            for (Article a : articles) {
                ids.add(a.articleId);
            }
        }
        return ids;
    }
}
