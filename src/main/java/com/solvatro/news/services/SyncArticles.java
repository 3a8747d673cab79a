/*
 * Runs a full sync on demand. It syncs the articles, sends "sync_success", then fetches each
 * template in Constants.templates and stores each successful response. Because the success
 * broadcast goes out before the template step, a template failure sends "sync_failure" after a
 * success has already been sent.
 */
package com.solvatro.news.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.JsonArray;
import com.solvatro.news.utils.Constants;
import com.solvatro.news.utils.Utils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fetches the latest data from server and updates the database
 */
public class SyncArticles extends IntentService {
    private static final String TAG = SyncArticles.class.getSimpleName();

    public SyncArticles() {
        super(SyncArticles.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Log.i(TAG, "Syncing the articles");
            Utils.syncArticles(this);
            Log.i(TAG, "Done with sync. Broacasting status");
            Intent successIntent = new Intent("sync_success");
            // Delivered on the main thread, where the receivers restart their loaders.
            LocalBroadcastManager.getInstance(this).sendBroadcast(successIntent);


            // Each template is fetched in turn; an exception ends the loop, so the remaining
            // templates are not refreshed.
            for (String template : Constants.templates) {
                Call<JsonArray> call = Utils.restService().getTemplate(template);
                Response<JsonArray> response = call.execute();
                // A non-2xx response keeps the previously stored template.
                if (response.isSuccessful()) {
                    JsonArray widgets = response.body();
                    Utils.storeTemplate(template, widgets);
                }
            }
        } catch (Exception e) {
            // Any failure in the article sync or the template step ends here.
            Log.e(TAG, "Unable to fetch the latest articles", e);
            Intent failureIntent = new Intent("sync_failure");
            LocalBroadcastManager.getInstance(this).sendBroadcast(failureIntent);
        }
    }




}
