/*
 * Fetches a raw JSON array from the REST service, the gallery when id is exactly "Galleries" and
 * the videos list for any other id. A non-2xx response or an IOException yields null; the result
 * is typed Object, so callers cast it.
 */
package com.solvatro.news.loaders;

import android.content.Context;

import com.google.gson.JsonArray;
import com.solvatro.news.db.ArticleDbHelper;
import com.solvatro.news.utils.Utils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class GalleryVideoLoader extends AbstractLoader {

    String id;
    Context context;
    public GalleryVideoLoader(Context ctx, String id) {
        super(ctx);
        this.id=id;
        this.context=ctx;
    }

    @Override
    public Object loadInBackground() {
        ArticleDbHelper.getInstance(context);
        JsonArray gallery=null;
        Call<JsonArray> call;
        // id must be non-null here; the comparison is case-sensitive.
        if(id.equals("Galleries")){
            call = Utils.restService().getGallery();
        }else{
            call = Utils.restService().getVideos();
        }

        try {
            Response<JsonArray> response = call.execute();
            if (response.isSuccessful()) {
                    gallery = response.body();
                }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return gallery;
    }
}
