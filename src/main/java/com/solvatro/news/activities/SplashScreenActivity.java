package com.solvatro.news.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.solvatro.news.R;
import com.solvatro.news.services.SyncAdsJobService;
import com.solvatro.news.services.SyncArticles;
import com.solvatro.news.services.SyncJobService;

/**
 * Splash screen that starts an article sync and stays up until the sync reports back, then opens
 * the intro or main screen.
 */
public class SplashScreenActivity extends AppCompatActivity {
    private static final String TAG = SplashScreenActivity.class.getSimpleName();
    Intent homeIntent;
    AdView mAdView;
    PublisherAdView mPublisherAdView;
    SharedPreferences preferences;

    /**
     * Both "sync_success" and "sync_failure" land here, so the app leaves the splash screen
     * whether or not the sync worked.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.i(TAG, "onReceive: ");
            // homeIntent also acts as a once-only guard. After the first broadcast has launched
            // the next screen, later broadcasts are only logged.
            if (homeIntent == null) {
                // "first_open" defaults to true, so a device with no stored value is sent to the
                // intro screen.
                Boolean firstOpen = PreferenceManager.getDefaultSharedPreferences(SplashScreenActivity.this)
                        .getBoolean("first_open", true);

                if (firstOpen) {
                    homeIntent = new Intent(context, IntroActivity.class);
                } else {
                    homeIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
                }

                startActivity(homeIntent);
                // Finishing takes the splash off the back stack, so Back from the next screen does
                // not return here.
                finish();
            } else {
                Log.e(TAG, "onReceive: home intent not null");
            }
        }
    };


    /**
     * Uses preferences, which onCreate sets before onStart can run. Any type value other than
     * "ad_mob" selects the publisher ad view. This runs on every start, so coming back to the
     * activity requests a new ad.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (preferences.getString("show_on_splash_type", "ad_mob").equals("ad_mob")) {

            if (preferences.getBoolean("show_on_splash", true)) {
                if (preferences.getBoolean("show_on_splash", true)) {
                    mAdView = (AdView) findViewById(R.id.adView);
                    // Visibility follows the load result: shown once an ad loads, GONE on failure
                    // so the slot takes no space.
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            mAdView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            mAdView.setVisibility(View.GONE);
                            Log.e("ads", "" + errorCode);
                        }

                    });

                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }


            }
        } else {
            if (preferences.getBoolean("show_on_splash", true)) {
                mPublisherAdView = (PublisherAdView) findViewById(R.id.publisherAdView);
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                        .build();
                mPublisherAdView.loadAd(adRequest);
                mPublisherAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        mPublisherAdView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("ads", "" + errorCode);
                        mPublisherAdView.setVisibility(View.GONE);
                    }

                });
            }
        }


    }

    /**
     * The layout must be set before onStart looks up the ad views. The receiver is registered
     * before the sync service starts, so a result broadcast that arrives quickly is not missed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        registerSyncReceiver();
        // Starts an immediate sync. runJobDispatcher below schedules the later, background syncs.
        Intent syncService = new Intent(this, SyncArticles.class);
        startService(syncService);
        runJobDispatcher();
    }

    /**
     * The recurring article job is scheduled only while "sync" is true, which is the default. The
     * one-off ads job is scheduled on every launch. Because jobs with the same tag are not
     * replaced, repeated launches keep an already scheduled job instead of restarting its window.
     */
    private void runJobDispatcher() {
        // Create a new dispatcher using the Google Play driver.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(getApplicationContext()));

        /* Create new job */
        if (preferences.getBoolean("sync", true)) {
            Job articlesJobRecurring = dispatcher.newJobBuilder()
                    /* The Service that will be used to sync articles */
                    .setService(SyncJobService.class)
                    /* Set the UNIQUE Tag used to identify this Job */
                    .setTag("sync-articles")
                    /* The job must be periodic so that it triggers periodically */
                    .setRecurring(true)
                    /* Set Execution lifetime */
                    .setLifetime(Lifetime.FOREVER)
                    /* Don't replace current jobs when we schedule new ones */
                    .setReplaceCurrent(false)
                    /* Run only when the device is connected to an unmetered network */
                    .addConstraint(Constraint.ON_UNMETERED_NETWORK)
                    /* Run between 30 and 60 minutes (values in seconds) */
                    .setTrigger(Trigger.executionWindow(
                            1800,
                            3600))
                    .build();
            /* Schedule the articles Job with the dispatcher */
            dispatcher.schedule(articlesJobRecurring);
        }
        /* Ads sync job in one off job*/
        Job adsJob = dispatcher.newJobBuilder()
                /* The Service that will be used to sync ads */
                .setService(SyncAdsJobService.class)
                /* Set the UNIQUE Tag used to identify this Job */
                .setTag("sync-ads")
                /* Perform this Job only once  */
                .setRecurring(false)
                /* Set the Execution lifetime for the Job */
                .setLifetime(Lifetime.FOREVER)
                /* Don't replace a Job already scheduled with the same tag */
                .setReplaceCurrent(false)
                /* Set the Ads Job to run when connected to any network */
                .addConstraint(Constraint.ON_ANY_NETWORK)
                /* Set the window in which this Job should be performed. Here this Job will be performed immediately
                 * (0 seconds) after it has been scheduled and should be performed no longer than 30 seconds
                 * after scheduling */
                .setTrigger(Trigger.executionWindow(0, 30))
                .build();
        /* Schedule the ads Job with the dispatcher */
        dispatcher.schedule(adsJob);
    }

    /**
     * Only broadcasts sent through the local manager inside this app reach the receiver. onDestroy
     * must unregister the same receiver instance.
     */
    private void registerSyncReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("sync_success");
        filter.addAction("sync_failure");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(
                        receiver,
                        filter);
    }

    private void unregisterSyncReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Each ad view is non-null only if onStart created it for the selected ad type. The null
     * checks cover the other type and the case where splash ads are off.
     */
    @Override
    protected void onResume() {
        if (mPublisherAdView != null) {
            mPublisherAdView.resume();
        }
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();

    }

    /**
     * Unregistering first stops a late sync broadcast from reaching this activity once it is being
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        unregisterSyncReceiver();
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mPublisherAdView != null) {
            mPublisherAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mPublisherAdView != null) {
            mPublisherAdView.pause();
        }
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();

    }

}
