/*
 * Declares the Retrofit calls the app makes to the news server; each method returns an unexecuted
 * Call that the caller runs with execute or enqueue. Article lists and single articles are
 * converted to Article objects. Templates, galleries, videos, a single video and the ad
 * preferences come back as raw Gson trees for the caller to read.
 */
package com.solvatro.news;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvatro.news.dtos.Article;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The news server's calls, relative to Constants.BASE_URL.
 */
public interface ApiService {

    /**
     * Retrofit leaves a null query value off the request, so a null modifiedAfter asks for the
     * list without a date filter.
     */
    @GET("articles")
    Call<List<Article>> listArticlesAfter(@Query("modified_after") String modifiedAfter);

    @GET("articles/{id}")
    Call<Article> getArticle(@Path("id") String id);

    @GET("article")
    Call<Article> getArticleByUrl(@Query("url") String url);

    @GET("articles/{id}/related")
    Call<List<Article>> listRelatedArticles(@Path("id") String id);

    @GET("category")
    Call<List<Article>> listArticlesInCategory(@Query("name") String category);

    @GET("templates/{name}")
    Call<JsonArray> getTemplate(@Path("name") String name);

    @GET("galleries")
    Call<JsonArray> getGallery();

    @GET("videos")
    Call<JsonArray> getVideos();

    @GET("video")
    Call<JsonObject> getVideo(@Query("url") String url);

    @GET("ads")
    Call<JsonObject> getAdPreferences();
}
