/*
 * Scheduled job that refreshes the ad display settings. onStartJob starts a worker thread and
 * returns true, so the job counts as running until the thread calls jobFinished. The thread
 * fetches the ad preferences JSON and copies each flag, type string, count and ad source into the
 * default SharedPreferences under the same key names. Success and a non-2xx response both finish
 * without a reschedule, while any exception, such as a missing key or a network error, finishes
 * with a reschedule. The job parameters are kept in a field, set before the thread starts, so the
 * thread can report completion.
 */
package com.solvatro.news.services;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.gson.JsonObject;
import com.solvatro.news.utils.Utils;

import retrofit2.Call;
import retrofit2.Response;

public class SyncAdsJobService extends JobService {
    private static final String TAG = SyncAdsJobService.class.getSimpleName();

    /**
     * Written before thread.start(), so the worker thread sees it when it calls jobFinished.
     */
    private JobParameters jobParams;
    private SyncAdsThread thread;

    @Override
    public boolean onStartJob(JobParameters job) {
        jobParams = job;
        thread = new SyncAdsThread();
        thread.start();
        // true tells the dispatcher the work goes on in the background.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // true asks for a retry if the system stops the job; the running thread is not
        // interrupted.
        return true;
    }

    class SyncAdsThread extends Thread {
        @Override
        public void run() {
            try {
                Log.i(TAG, "Syncing the ad preferences");
                Call<JsonObject> call = Utils.restService().getAdPreferences();
                Response<JsonObject> response = call.execute();
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(SyncAdsJobService.this.getApplicationContext());

                // A non-2xx response leaves the stored preferences unchanged and still finishes
                // the job without a reschedule.
                if (response.isSuccessful()) {
                    SharedPreferences.Editor editor = preferences.edit();
                    JsonObject res = response.body();
                    // get returns null for a missing key, so the getAs call throws; the catch then
                    // reschedules, and apply is never reached, so nothing from this response is
                    // stored.
                    editor.putBoolean("show_on_splash", res.get("show_on_splash").getAsBoolean());
                    editor.putBoolean("show_on_home", res.get("show_on_home").getAsBoolean());
                    editor.putBoolean("show_on_details", res.get("show_on_details").getAsBoolean());
                    editor.putBoolean("show_100_on_details", res.get("show_100_on_details").getAsBoolean());
                    editor.putBoolean("show_200_on_details", res.get("show_200_on_details").getAsBoolean());
                    editor.putBoolean("show_interstatial_on_details", res.get("show_interstatial_on_details").getAsBoolean());

                    String showNativeOnRV = res.get("show_in_rv_type").getAsString();
                    editor.putString("show_in_rv_type", showNativeOnRV);

                    // Stored as an int, unlike the other values, which are booleans or strings.
                    int showInRv = res.get("show_in_rv").getAsInt();
                    editor.putInt("show_in_rv", showInRv);

                    String showSplashType = res.get("show_on_splash_type").getAsString();
                    editor.putString("show_on_splash_type", showSplashType);
                    String showBannerOnHomeType = res.get("show_on_home_type").getAsString();
                    editor.putString("show_on_home_type", showBannerOnHomeType);
                    String showOnDetailsType = res.get("show_on_details_type").getAsString();
                    editor.putString("show_on_details_type", showOnDetailsType);
                    String showNativeonDetails100Type = res.get("show_100_on_details_type").getAsString();
                    editor.putString("show_100_on_details_type", showNativeonDetails100Type);
                    String showNativeonDetails200Type = res.get("show_200_on_details_type").getAsString();
                    editor.putString("show_200_on_details_type", showNativeonDetails200Type);

                    String showInterstitialType = res.get("show_interstatial_on_details_type").getAsString();
                    editor.putString("show_interstatial_on_details_type", showInterstitialType);
                    // Writes the same key and value as the earlier put, so the result is
                    // unchanged.
                    String showInRvType = res.get("show_in_rv_type").getAsString();
                    editor.putString("show_in_rv_type", showInRvType);

                    String adSource = res.get("ad_source").getAsString();
                    editor.putString("ad_source", adSource);

                    // apply updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    editor.apply();


                }
                jobFinished(jobParams, false);
            } catch (Exception e) {
                Log.e(TAG, "Unable to fetch the ad preferences", e);
                // true reschedules the job so the fetch is tried again later.
                jobFinished(jobParams, true);
            }
        }
    }
}
