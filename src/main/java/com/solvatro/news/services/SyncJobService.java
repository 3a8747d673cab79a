/*
 * Scheduled job that runs the full sync on a worker thread. It syncs the articles, then fetches
 * and stores each template, downloading the articles listed in every lead-stories widget, and only
 * then broadcasts "sync_success". Any exception broadcasts "sync_failure" and finishes with a
 * reschedule. onStartJob returns true, so the job stays active until the thread calls jobFinished;
 * the job parameters are kept in a field set before the thread starts.
 */
package com.solvatro.news.services;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvatro.news.utils.Constants;
import com.solvatro.news.utils.Utils;

import retrofit2.Call;
import retrofit2.Response;

public class SyncJobService extends JobService {
    private static final String TAG = SyncJobService.class.getSimpleName();

    private JobParameters jobParams;
    private SyncArticlesThread thread;

    @Override
    public boolean onStartJob(JobParameters job) {
        jobParams = job;
        thread = new SyncArticlesThread();
        thread.start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // true asks for a retry if the system stops the job; the thread keeps running.
        return true;
    }

    // Runs the sync off the main thread, since it does network I/O.
    class SyncArticlesThread extends Thread {
        @Override
        public void run() {
            try {
                Log.i(TAG, "Syncing the articles");

                Utils.syncArticles(getApplicationContext());

                Log.i(TAG, "Syncing the templates");
                for (String template : Constants.templates) {
                    Call<JsonArray> call = Utils.restService().getTemplate(template);
                    Response<JsonArray> response = call.execute();
                    if (response.isSuccessful()) {
                        JsonArray widgets = response.body();
                        // The template is stored before its widgets are scanned, so a failure in
                        // the scan below still leaves it cached.
                        Utils.storeTemplate(template, widgets);
                        //download lead-story articles separately;
                        for (int i = 0; i < widgets.size(); i++) {
                            // Each widget must be an object with a string "type", or the exception
                            // aborts the whole sync.
                            JsonElement jsonElement = widgets.get(i);
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            String type = jsonObject.getAsJsonPrimitive("type").getAsString();
                            if (type.equals("lead-stories")) {
                                JsonArray articles = jsonObject.get("articles").getAsJsonArray();
                                // Only lead-stories widgets trigger a download; other widget types
                                // are not scanned for articles.
                                Utils.downloadArticles(articles);
                            }
                        }
                    }
                }


                // Sent only after the articles and every template are done, unlike SyncArticles,
                // which broadcasts before its template step.
                Log.i(TAG, "Done with sync. Broacasting status");
                Intent successIntent = new Intent("sync_success");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(successIntent);
                // false: the sync succeeded, so no reschedule is requested.
                jobFinished(jobParams, false);
            } catch (Exception e) {
                Log.e(TAG, "Unable to fetch the latest articles", e);
                Intent failureIntent = new Intent("sync_failure");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(failureIntent);
                // true asks the dispatcher to run the job again later.
                jobFinished(jobParams, true);
            }
        }
    }
}
