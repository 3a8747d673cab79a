/*
 * Exercises the home screen under Robolectric: its tabs and drawer, the subscription to the "news"
 * messaging topic, the offline notice and the update dialog driven by a remote app version. Each
 * test starts with fresh singletons, the stub news server and the topic unsubscribed. The network
 * helper swaps the active network the shadow ConnectivityManager reports, and remoteVersion writes
 * a one-key JSON file and names it in the "remoteconfig.file" system property. tearDown lets
 * pending loaders finish before stopping the server, then removes that property.
 */
package com.solvatro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.solvatro.news.activities.Category;
import com.solvatro.news.activities.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.serveNews();
        context = RuntimeEnvironment.getApplication();
        // Unsubscribing first keeps a subscription from an earlier test from making the topic
        // checks pass.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
    }

    @After
    public void tearDown() throws Exception {
        // The home screen's loaders finish here, and not on the main looper of the next test's
        // set-up, where Robolectric has no activity thread yet.
        Host.settle(500);
        Host.stopNews();
        // System properties are process-wide, so this keeps later tests from reading this test's
        // version file.
        System.clearProperty("remoteconfig.file");
    }

    private void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected network is modelled as no active network at all; the type matters only
        // when connected.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void remoteVersion(String version) throws Exception {
        // Each call makes a new temporary file; it is not deleted here.
        File file = File.createTempFile("remote", ".json");
        // Writes {"app_version": "<version>"} with the version inserted as is, so it must not
        // contain a quote.
        Files.write(file.toPath(), ("{\"app_version\": \"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("remoteconfig.file", file.getPath());
    }

    @Test
    public void homeShowsTabsDrawerAndSubscribesToNews() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives loaders and started services half a second to run before anything is checked.
        Host.settle(500);

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tablayout);
        assertEquals(9, tabs.getTabCount());
        assertEquals("Top Stories", tabs.getTabAt(0).getText().toString());
        assertEquals("Life Style", tabs.getTabAt(8).getText().toString());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("news"));

        ExpandableListView drawer = (ExpandableListView) main.findViewById(R.id.lvExp);
        assertEquals(12, drawer.getExpandableListAdapter().getGroupCount());
        // A childless group opens its category; a group with children expands to show them.
        drawer.performItemClick(null, 0, 0);
        assertEquals("Nation", Host.nextStartedActivity().getStringExtra("category"));
        // Group 3 has children, so this click only expands it and starts nothing.
        drawer.performItemClick(null, 3, 3);
        assertTrue(drawer.isGroupExpanded(3));
        assertNull(Host.nextStartedActivity());
        // With group 3 expanded its children follow it at flat positions 4 onward, so position 5
        // is its second child, a category of its own.
        drawer.performItemClick(null, 5, 5);
        Intent child = Host.nextStartedActivity();
        assertEquals(Category.class.getName(), child.getComponent().getClassName());
        assertEquals("Karnataka", child.getStringExtra("category"));
    }

    @Test
    public void offlineHomeShowsNoticeAndMakesNoTopicCall() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, false);
        remoteVersion("5");
        // Only created, so the snackbar is checked before the screen starts; idling the main
        // looper runs the work posted during creation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView notice = (TextView) main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("You are offline. Displaying cached version", notice.getText().toString());
        // The screen is then brought to the foreground; even with remote version "5" and time to
        // settle, being offline gives no topic call and no dialog.
        controller.start().resume().visible();
        Host.settle(500);
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void notificationsOffMeansNoTopic() throws Exception {
        // apply saves asynchronously, but the in-memory value is false at once, so the activity
        // built next reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("Notification", false).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("news"));
    }

    @Test
    public void newerRemoteVersionOnWifiOffersTheStore() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, true);
        remoteVersion("2");
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(300);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The store button both starts the store link and dismisses the dialog.
        dialog.findViewById(R.id.playstore).performClick();
        Intent store = Host.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.solvatro.news", store.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateCheckEndingAfterTheScreenIsGoneShowsNoDialog() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, true);
        remoteVersion("2");
        // The activity is destroyed before the version check can report; settling afterwards lets
        // the check finish against the gone screen.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        Host.settle(300);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sameRemoteVersionShowsNoUpdate() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, true);
        remoteVersion("1");
        Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(300);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
