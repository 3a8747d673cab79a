/*
 * Fetches a category's articles from the REST service, saves them to the database and returns
 * them, choosing category or subCategory by the same rule as CategoryLoader. Null is returned when
 * no network is available, when the response is not successful, or on an IOException; in none of
 * these cases does it fall back to the database.
 */
package com.solvatro.news.loaders;

import android.content.Context;
import android.text.TextUtils;

import com.solvatro.news.db.ArticleDbHelper;
import com.solvatro.news.dtos.Article;
import com.solvatro.news.utils.Utils;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class CategoryNetworkLoader extends CategoryLoader{


    public CategoryNetworkLoader(Context ctx) {
        super(ctx);
    }

    @Override
    public List<Article> loadInBackground() {
        List<Article> articles = null;
        ArticleDbHelper db = ArticleDbHelper.getInstance(getContext());
        if (Utils.isNetworkAvailable()) {
            Call<List<Article>> call;
            if(!TextUtils.isEmpty(category)) {
                call = Utils.restService().listArticlesInCategory(category);
            }
            else
            {
                call = Utils.restService().listArticlesInCategory(subCategory);
            }
            try {
                Response<List<Article>> response = call.execute();
                if (response.isSuccessful()) {
                    articles = response.body();
                    // Saving before returning lets CategoryLoader serve the same list later
                    // without network.
                    db.saveArticles(articles);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return articles;
    }
}
