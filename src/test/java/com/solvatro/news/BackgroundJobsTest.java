/*
 * Robolectric tests for the two scheduled background jobs, sync-articles and sync-ads. Launching
 * SplashScreenActivity schedules both jobs through FirebaseJobDispatcher. runJob replays a job by
 * starting its service with the job's tag and then returns the job's needsReschedule result. A
 * successful run returns false and fills the article database, the templates and the ad
 * preferences. With the server down, both jobs return true and no ad preference is written.
 */
package com.solvatro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobService;
import com.solvatro.news.activities.SplashScreenActivity;
import com.solvatro.news.db.ArticleDbHelper;
import com.solvatro.news.utils.Utils;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        // Clearing the dispatcher makes getScheduled see only the jobs scheduled by this test's
        // splash screen.
        FirebaseJobDispatcher.reset();
    }

    @After
    public void tearDown() {
        Host.stopNews();
    }

    /** Runs the scheduled job as the scheduler would, and returns its needsReschedule. */
    static Boolean runJob(String tag) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Job job = FirebaseJobDispatcher.getScheduled(tag);
        // The extra tag tells the started JobService which scheduled job it is running.
        app.startService(new Intent(app, job.getService()).putExtra(JobService.EXTRA_TAG, tag));
        // A null result means the job has not finished yet, so the wait holds until a Boolean is
        // recorded.
        Host.until(() -> JobService.getFinished(tag) != null);
        return JobService.getFinished(tag);
    }

    @Test
    public void splashSchedulesJobsThatSyncArticlesAndAds() throws Exception {
        Host.serveNews();
        // This counts sync_success broadcasts from both the splash screen's sync and the job's
        // sync.
        AtomicInteger successes = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                successes.incrementAndGet();
            }
        }, new IntentFilter("sync_success"));
        // An earlier sync got everything up to this time; older lead stories still have to come.
        prefs.edit().putString("last_modified_date", "2026-12-10 10:00:00").apply();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        // FALSE means the job succeeded and needs no retry. The lookups below check stored ids on
        // both sides of the saved cut-off time, plus one id that must stay absent.
        assertEquals(Boolean.FALSE, runJob("sync-articles"));
        ArticleDbHelper db = ArticleDbHelper.getInstance(app);
        assertNotNull(db.findArticleById("1000102"));
        assertNotNull(db.findArticleById("1000109"));
        assertNull(db.findArticleById("1000104"));
        assertEquals(2, Utils.getTemplate("life-style").size());
        // One from the splash's own sync, one from the job.
        Host.until(() -> successes.get() == 2);

        // The ad job writes its settings into the default preferences, and the values asserted
        // below are the ones the server returns.
        assertEquals(Boolean.FALSE, runJob("sync-ads"));
        assertEquals("dfp", prefs.getString("show_on_splash_type", null));
        assertEquals(5, prefs.getInt("show_in_rv", 0));
        assertFalse(prefs.getBoolean("show_200_on_details", true));
        assertEquals("ad_mob", prefs.getString("ad_source", null));
    }

    @Test
    public void failedJobsAskForRetry() throws Exception {
        Host.serverDown();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // TRUE asks the scheduler to retry later, and that holds for both jobs when the server is
        // unreachable.
        assertEquals(Boolean.TRUE, runJob("sync-articles"));
        assertEquals(Boolean.TRUE, runJob("sync-ads"));
        // A failed ad job leaves its keys unset rather than writing defaults.
        assertFalse(prefs.contains("show_on_splash_type"));
    }
}
