/*
 * Walks the settings screen end to end: it opens it from the home menu, clicks preference rows
 * through the real preference list and checks what each click stores, subscribes to or starts. row
 * scrolls a preference into view and forces a layout so its view exists, and click taps that row,
 * settles, then takes the activity it started. Turning night mode on recreates both open
 * activities, so the test fetches the new instances and the new fragment from their controllers
 * afterwards. The run ends with sync turned off and a fresh splash launch, checking which jobs the
 * dispatcher then holds.
 */
package com.solvatro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsService;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solvatro.news.activities.MainActivity;
import com.solvatro.news.activities.SettingsActivity;
import com.solvatro.news.activities.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.serveNews();
        // As on a device without Chrome: Robolectric would otherwise connect the Custom Tabs
        // service with a null binder.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
    }

    @After
    public void tearDown() {
        Host.stopNews();
        // The night mode setting is static, so it is put back to follow the system to keep later
        // tests out of night mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** The preference's row in the settings list, scrolled into view. */
    private static View row(PreferenceFragmentCompat fragment, String key) {
        RecyclerView list = fragment.getListView();
        // The preference list's adapter maps a key to its position in the list.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        // Scrolling only requests a move; measuring and laying out at the list's current size
        // binds the row now, so its view holder can be found below.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent click(PreferenceFragmentCompat fragment, String key) throws Exception {
        row(fragment, key).performClick();
        // Even with zero time this idles the main looper and runs started services once, then
        // idles again.
        Host.settle(0);
        // Taking the next started activity consumes it, so each click's intent is read only once.
        return Host.nextStartedActivity();
    }

    @Test
    public void settingsApplyAndStartTheirIntents() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.setting);
        ActivityController<SettingsActivity> settings = Host.launch(Host.nextStartedActivity());
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        click(fragment, "Notification");
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("news"));
        // A second click turns notifications back on and resubscribes.
        click(fragment, "Notification");
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("news"));

        TextView textSize = row(fragment, "textsize").findViewById(android.R.id.summary);
        assertEquals("Medium", textSize.getText().toString());
        click(fragment, "textsize");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking the third entry stores the value "2", shown as "Large".
        dialog.getListView().performItemClick(null, 2, 2);
        Host.settle(0);
        assertEquals("2", prefs.getString("textsize", null));
        assertEquals("Large", textSize.getText().toString());

        // The feedback row starts a chooser whose wrapped intent is the mail itself.
        Intent mail = click(fragment, "feedback").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@news.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri store = click(fragment, "rateUs").getData();
        assertEquals("market", store.getScheme());
        assertEquals("com.solvatro.news", store.getQueryParameter("id"));
        assertEquals("http://www.news.example/privacy-policy", click(fragment, "policy").getDataString());
        assertEquals("http://www.news.example/terms-of-use", click(fragment, "terms").getDataString());
        assertEquals("http://www.news.example/about-us", click(fragment, "aboutus").getDataString());

        MainActivity home = main.get();
        SettingsActivity screen = settings.get();
        // Turning night mode on recreates the open activities, so the old instances end up
        // destroyed and each controller holds a new one.
        click(fragment, "nightMode");
        assertTrue(prefs.getBoolean("nightMode", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(home.isDestroyed() && main.get() != home);
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                main.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertTrue(screen.isDestroyed() && settings.get() != screen);

        // Sync off is kept under "sync" too, and the next launch schedules no article sync.
        fragment = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        click(fragment, "Sync");
        assertFalse(prefs.getBoolean("sync", true));
        // Clears the jobs scheduled so far, so the checks below see only what the new splash
        // launch schedules.
        FirebaseJobDispatcher.reset();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Article sync is left unscheduled while ad sync is still scheduled.
        assertNull(FirebaseJobDispatcher.getScheduled("sync-articles"));
        assertNotNull(FirebaseJobDispatcher.getScheduled("sync-ads"));
    }
}
