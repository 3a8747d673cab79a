/*
 * Declares the single Retrofit call for a live feed, which fetches one item's Content for the
 * window given by the from and to query values.
 */
package com.solvatro.news;

import com.solvatro.news.dtos.sections.Content;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The live-updates call, relative to Constants.LIVE_URL.
 */
public interface LiveApiService {

    @GET("live/{id}")
    Call<Content> getLive(@Path("id") String id, @Query("from") String from, @Query("to") String to);
}
