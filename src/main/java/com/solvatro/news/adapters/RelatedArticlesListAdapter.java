package com.solvatro.news.adapters;

import android.content.Context;

import com.solvatro.news.dtos.Article;
import com.solvatro.news.dtos.widgets.ArticlesWidget;
import com.solvatro.news.utils.WidgetListener;

import java.util.List;

/**
 * Rows of an article's related articles, bound as an articles widget binds its rows; a tap opens
 * that article among them.
 */
public class RelatedArticlesListAdapter extends ArticlesWidget.Adapter {

    public RelatedArticlesListAdapter(Context context, List<Article> articles) {
        this(context, widgetOf(articles));
    }

    private RelatedArticlesListAdapter(Context context, ArticlesWidget widget) {
        widget.super();
        this.articles = widget.articles;
        this.listener = new WidgetListener(context);
        this.listener.addArticle(widget.getArticleIds());
    }

    private static ArticlesWidget widgetOf(List<Article> articles) {
        ArticlesWidget widget = new ArticlesWidget();
        widget.articles = articles;
        return widget;
    }
}
