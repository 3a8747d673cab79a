/*
 * Reads a category's article list from the local database only, choosing category when it is
 * non-empty and subCategory otherwise; the public fields are set by the caller and reused by
 * CategoryNetworkLoader.
 */
package com.solvatro.news.loaders;

import android.content.Context;
import android.text.TextUtils;

import com.solvatro.news.db.ArticleDbHelper;
import com.solvatro.news.dtos.Article;

import java.util.ArrayList;
import java.util.List;

public class CategoryLoader extends AbstractLoader<List<Article>> {
    private static final String TAG = CategoryLoader.class.getSimpleName();

    public String category;
    public String subCategory;
    public String template;

    public ArrayList<String> subCategoryList;


    public CategoryLoader(Context ctx) {
        super(ctx);
    }

    @Override
    public List<Article> loadInBackground() {
        ArticleDbHelper db = ArticleDbHelper.getInstance(getContext());
        List<Article> articles;
        if(!TextUtils.isEmpty(category)) {
            articles = db.listArticlesInCategory(category);
        }
        else
        {
            // Used whenever category is null or empty, even if subCategory is empty as well.
            articles = db.listArticlesInCategory(subCategory);
        }

        return articles;


    }



}
