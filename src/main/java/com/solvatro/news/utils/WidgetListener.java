/*
 * Collects article ids and a title, then opens ArticleDetailsActivity with them as extras when an
 * article is chosen.
 */
package com.solvatro.news.utils;

import android.content.Context;
import android.content.Intent;

import com.solvatro.news.activities.ArticleDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class WidgetListener {

    private ArrayList<String> articleIds;
    private Context context;
    private String actionBarTitle;

    public WidgetListener(Context context) {
        this.context = context;
    }

    /**
     * Ids pile up across calls, duplicates included; until the first call the list is null, and
     * loadArticle then sends a null extra.
     */
    public void addArticle(List<String> articleIds){
        if(this.articleIds==null)
            this.articleIds = new ArrayList<>();
        this.articleIds.addAll(articleIds);
    }

    public void addTitle(String actionBarTitle){
        this.actionBarTitle = actionBarTitle;
    }

    public void loadArticle(String articleId) {
        Intent intent = new Intent(context, ArticleDetailsActivity.class);
        intent.putStringArrayListExtra("article_ids", articleIds);
        // The chosen id is sent under its own key, apart from the full list.
        intent.putExtra("article_id", articleId);
        intent.putExtra("actionBarTitle", actionBarTitle);
        context.startActivity(intent);
    }
}
