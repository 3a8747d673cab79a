/*
 * Loads one article for a details view by trying four sources in turn and stopping at the first
 * that yields an article: the local database by articleId, the database by url, the REST service
 * by articleId, then the REST service by url. Callers set articleId and/or url before the load
 * starts; a source whose key is empty is skipped. Database hits get their sections attached
 * separately. Any found article gets its bookmark flag from the database; if all four miss, the
 * failure is logged and null is returned.
 */
package com.solvatro.news.loaders;

import android.content.Context;
import android.text.TextUtils;

import com.solvatro.news.db.ArticleDbHelper;
import com.solvatro.news.dtos.Article;
import com.solvatro.news.utils.Log;
import com.solvatro.news.utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class ArticleDetailsLoader extends AbstractLoader<Article> {
    private static final String TAG = ArticleDetailsLoader.class.getSimpleName();

    /**
     * Public inputs set by the caller before loading; either may be null or empty, and both empty
     * means nothing is looked up.
     */
    public String url;
    public String articleId;

    public ArticleDetailsLoader(Context ctx) {
        super(ctx);
    }

    @Override
    public Article loadInBackground() {
        ArticleDbHelper db = ArticleDbHelper.getInstance(getContext());
        Article article = null;
        if (!TextUtils.isEmpty(articleId)) {
            article = db.findArticleById(articleId);
            if (article != null) {
                article.sections = db.getArticleSections(article.articleId);
            }
        }
        if (article == null && !TextUtils.isEmpty(url)) {
            article = db.findArticleByUrl(url);
            if (article != null) {
                article.sections = db.getArticleSections(article.articleId);
            }
        }

        // Network fallback runs only after both local lookups missed; an IOException is printed
        // and leaves article null, so the url request is still tried next.
        if (article == null && !TextUtils.isEmpty(articleId)) {
            Call<Article> call = Utils.restService().getArticle(articleId);
            try {
                Response<Article> response = call.execute();
                // Retrofit gives a null body for non-2xx responses, which also falls through to
                // the next source.
                article = response.body();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (article == null && !TextUtils.isEmpty(url)) {
            Call<Article> call = Utils.restService().getArticleByUrl(url);
            try {
                Response<Article> response = call.execute();
                article = response.body();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (article == null) {
            Log.wtf(TAG, "Failed to load article with id %s and url %s", articleId, url);
        } else {
            article.bookmarked = db.isBookmarked(article.articleId);
        }
        return article;
    }
}
