/*
 * Checks where the splash screen leads: to the intro on a first launch, and straight to the home
 * screen once the intro's start button has been tapped. Both tests point HTTP at a closed port, so
 * the splash screen must still move on when its network calls fail.
 */
package com.solvatro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.solvatro.news.activities.IntroActivity;
import com.solvatro.news.activities.MainActivity;
import com.solvatro.news.activities.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
    }

    @After
    public void tearDown() {
        Host.stopNews();
    }

    @Test
    public void firstLaunchWithServerDownEndsOnIntro() throws Exception {
        Host.serverDown();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final Intent[] next = new Intent[1];
        // The splash screen starts its next activity later, so this polls; the lambda stores the
        // intent it took into the array because it cannot assign a local.
        Host.until(() -> (next[0] = Host.nextStartedActivity()) != null);
        assertEquals(IntroActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void introLeadsToMainAndLaterLaunchesSkipIt() throws Exception {
        Host.serverDown();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.intro_start).performClick();
        assertEquals(MainActivity.class.getName(), Host.nextStartedActivity().getComponent().getClassName());
        // Read with a default of true, so a missing key counts as a first launch.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(intro).getBoolean("first_open", true));
        assertTrue(intro.isFinishing());

        // A second splash in the same test sees the stored false and so skips the intro.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final Intent[] next = new Intent[1];
        Host.until(() -> (next[0] = Host.nextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
