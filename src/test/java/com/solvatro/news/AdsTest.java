package com.solvatro.news;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.solvatro.news.activities.ArticleDetailsActivity;
import com.solvatro.news.activities.MainActivity;
import com.solvatro.news.activities.SplashScreenActivity;
import com.solvatro.news.fragments.ArticleDetailsFragment;
import com.solvatro.news.fragments.CategoryFragment;
import com.solvatro.news.fragments.StoriesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad stand-in never fills, so every slot it serves should end up hidden. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private SplashScreenActivity first;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        FirebaseJobDispatcher.reset();
        Host.serveNews();
        // The first launch shows the default (AdMob) splash ad and schedules the ad settings job.
        first = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        BackgroundJobsTest.runJob("sync-ads");
    }

    @After
    public void tearDown() {
        Host.stopNews();
    }

    /** The view of the home tab's fragment of this class (and category, for a section tab). */
    private static View tab(MainActivity main, Class<?> type, String category) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && (category == null || category.equals(f.getArguments().getString("category")))) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + category);
    }

    @Test
    public void splashHomeAndTemplateAdsFollowSyncedSettings() throws Exception {
        assertEquals(View.GONE, first.findViewById(R.id.adView).getVisibility());
        // Synced: dfp on the splash, AdMob at home and in the template's native slot.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Host.settle(0);
        assertEquals(View.GONE, splash.findViewById(R.id.publisherAdView).getVisibility());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup widgets = tab(main, StoriesFragment.class, null).findViewById(R.id.top_stories_layout);
        Host.until(() -> widgets.findViewById(R.id.custom_ad) != null);
        Host.settle(0);
        assertEquals(View.GONE, main.findViewById(R.id.adViewHome).getVisibility());
        assertEquals(View.GONE, widgets.findViewById(R.id.adView_item).getVisibility());

        // The Custom ad shows the server's image and opens its link.
        View customAd = widgets.findViewById(R.id.custom_ad);
        ImageView image = customAd.findViewById(R.id.image);
        Host.until(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, customAd.getVisibility());
        image.performClick();
        assertEquals("http://www.advertiser.example/offer", Host.nextStartedActivity().getDataString());
    }

    @Test
    public void listRowsInterstitialAndArticleBannersFollowSyncedSettings() throws Exception {
        // The synced spacing (5) is more than any section has here: an ad after every article.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("show_in_rv", 1).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = tab(main, CategoryFragment.class, "Nation").findViewById(R.id.articles);
        Host.until(() -> rows.getChildCount() == 3);
        Host.settle(0);
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.adView_item).getVisibility());

        // The tap loads an interstitial (none comes) and opens the article straight away.
        rows.getChildAt(2).performClick();
        Intent open = Host.nextStartedActivity();
        assertEquals("1000101", open.getStringExtra("article_id"));
        ArticleDetailsActivity details = Host.<ArticleDetailsActivity>launch(open).get();
        View page = null;
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (f instanceof ArticleDetailsFragment && "1000101".equals(((ArticleDetailsFragment) f).articleId)) {
                page = f.getView();
            }
        }
        ViewGroup content = page.findViewById(R.id.article_content);
        Host.until(() -> content.getChildCount() > 0);
        Host.settle(0);
        assertEquals(View.GONE, page.findViewById(R.id.adView_item_fragment).getVisibility());
        // show_200_on_details is off: the four sections and no ad between them.
        assertEquals(4, content.getChildCount());
    }
}
