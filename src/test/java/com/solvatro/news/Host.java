package com.solvatro.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.solvatro.news.services.SyncArticles;
import com.solvatro.news.utils.Constants;
import com.solvatro.news.utils.Utils;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the host's part under Robolectric, as a device would: starts the services the app starts,
 * launches the app's activities it starts, and lets the main looper and background work run.
 */
public final class Host {

    private static NewsServer server;

    private Host() {
    }

    /** Serves the stub news data and points the app's HTTP at it. */
    public static NewsServer serveNews() throws IOException {
        stopNews();
        server = NewsServer.start(0);
        server.useAsProxy();
        return server;
    }

    /** Points the app's HTTP at a closed loopback port, so every request fails fast. */
    public static void serverDown() throws IOException {
        stopNews();
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    public static void stopNews() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Forgets the app's process-wide singletons, which outlive one Robolectric test. */
    public static void freshProcess() throws Exception {
        clearStatic("com.solvatro.news.db.ArticleDbHelper", "sInstance");
        clearStatic("com.solvatro.news.utils.Utils", "sService");
        clearStatic("com.solvatro.news.utils.Utils", "sLiveApiService");
        // Else earlier tests' activities, never destroyed, still get this test's broadcasts.
        clearStatic("android.support.v4.content.LocalBroadcastManager", "mInstance");
        Application.ratingFlag = false;
    }

    private static void clearStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the app's article sync to its end, as the splash screen starts it. */
    public static void sync() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> results = syncResults();
        context.startService(new Intent(context, SyncArticles.class));
        until(() -> results.contains("sync_success") && Utils.getTemplate(Constants.templates[Constants.templates.length - 1]) != null);
    }

    /** The sync results broadcast from now on, in order. */
    public static List<String> syncResults() {
        final List<String> results = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter("sync_success");
        filter.addAction("sync_failure");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                results.add(intent.getAction());
            }
        }, filter);
        return results;
    }

    /** Runs each service the app has started, in order, until none is left. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /** The next activity the app started, or null. */
    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Launches an activity of this app for the given intent, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        Class<T> cls = (Class<T>) Class.forName(component.getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Lets the main looper, started services and background threads run for the given time. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets everything run until the condition holds; throws when it does not within 20 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 20 s");
            }
            Thread.sleep(20);
        }
    }
}
