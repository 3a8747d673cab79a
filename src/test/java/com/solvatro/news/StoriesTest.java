/*
 * Checks the Top Stories tab built from a synced template: the widgets it lays out, what tapping a
 * story starts, and pull to refresh. setUp runs a full sync so articles and templates are stored,
 * registers for sync results, then builds the home screen. Because the tab syncs again when
 * created, setUp waits for that sync's success and for the tab's loaders before any test runs. The
 * shared fields point at the home screen, its first fragment and the layout holding the widgets.
 */
package com.solvatro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvatro.news.activities.ArticleDetailsActivity;
import com.solvatro.news.activities.MainActivity;
import com.solvatro.news.db.ArticleDbHelper;
import com.solvatro.news.dtos.Article;
import com.solvatro.news.fragments.StoriesFragment;
import com.solvatro.news.services.SyncArticles;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoriesTest {

    private MainActivity main;
    private StoriesFragment fragment;
    private LinearLayout stories;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.serveNews();
        Host.sync();
        // Registered after the first sync and before the activity is built, so only the fragment's
        // own sync can put "sync_success" here.
        List<String> synced = Host.syncResults();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first fragment in the manager is taken to be the Top Stories tab.
        fragment = (StoriesFragment) main.getSupportFragmentManager().getFragments().get(0);
        stories = (LinearLayout) fragment.getView().findViewById(R.id.top_stories_layout);
        // The fragment syncs again when created and reloads once that sync reports back.
        Host.until(() -> synced.contains("sync_success") && !fragment.getLoaderManager().hasRunningLoaders());
    }

    @After
    public void tearDown() {
        Host.stopNews();
    }

    private static RecyclerView list(View widget) {
        return (RecyclerView) widget.findViewById(R.id.rv);
    }

    @Test
    public void topStoriesBuildEveryWidgetOfTheTemplate() throws Exception {
        // lead stories, native ad, stories, Nation category, big stories, custom ad, States grid
        assertEquals(3, list(stories.getChildAt(0)).getAdapter().getItemCount());
        assertTrue(stories.getChildAt(1).findViewById(R.id.adView_item) != null);
        assertEquals(3, list(stories.getChildAt(2)).getAdapter().getItemCount());
        assertEquals("Nation", ((android.widget.TextView) stories.getChildAt(3).findViewById(R.id.tvCategory)).getText().toString());
        assertEquals(2, list(stories.getChildAt(3)).getAdapter().getItemCount());
        assertEquals(2, list(stories.getChildAt(4)).getAdapter().getItemCount());
        assertTrue(stories.getChildAt(5).findViewById(R.id.custom_ad) != null);
        assertEquals(3, list(stories.getChildAt(6)).getAdapter().getItemCount());
    }

    @Test
    public void tappingAStoryOpensItAmongTheWidgetArticles() throws Exception {
        StoriesFragment.newInstance("top-stories", "Another tab"); // a later tab, then a reload
        // The loader is restarted with this fragment's own arguments, so the tab reloads and the
        // click below uses the reloaded data.
        fragment.getLoaderManager().restartLoader(1, fragment.getArguments(), fragment);
        Host.until(() -> !fragment.getLoaderManager().hasRunningLoaders());
        RecyclerView lead = list(stories.getChildAt(0));
        // Waits until the lead list has at least two rows, so the second can be tapped.
        Host.until(() -> lead.getChildCount() > 1);
        lead.getChildAt(1).performClick();

        Intent details = Host.nextStartedActivity();
        assertEquals(ArticleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1000101", details.getStringExtra("article_id"));
        assertEquals("Top Stories", details.getStringExtra("actionBarTitle"));
        // The list holds the widget articles in order: the tapped story 1000101 is second among
        // the lead stories, and there are 13 in all.
        assertEquals(Arrays.asList("1000102", "1000101", "1000109"), details.getStringArrayListExtra("article_ids").subList(0, 3));
        assertEquals(13, details.getStringArrayListExtra("article_ids").size());
    }

    /** The lead story's title as the Top Stories tab shows it now. */
    private String leadTitle() throws Exception {
        // The layout is looked up anew each call, because the tab's view can be rebuilt between
        // calls.
        RecyclerView lead = list(((ViewGroup) fragment.getView().findViewById(R.id.top_stories_layout)).getChildAt(0));
        Host.until(() -> lead.getChildCount() > 0);
        return ((TextView) lead.getChildAt(0).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void pullToRefreshSyncsAndReloadsAndTheTabKeepsTheNewStories() throws Exception {
        // A newer version of the lead story is stored since the tab loaded.
        ArticleDbHelper db = ArticleDbHelper.getInstance(main);
        Article story = db.findArticleById("1000102");
        story.title = "Results declared in three states";
        // The changed title is written straight to the database, so only a reload can show it.
        db.saveArticles(Collections.singletonList(story));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.refresh);
        // Calls the refresh handler directly rather than through a swipe gesture.
        fragment.onRefresh();
        assertTrue(refresh.isRefreshing());
        // Peeking leaves the sync service queued, so Host.until below still runs it.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(SyncArticles.class.getName(), sync.getComponent().getClassName());
        Host.until(() -> !refresh.isRefreshing());
        // After the reload the tab still has seven widgets, not a second set added to the first.
        assertEquals(7, stories.getChildCount());
        assertEquals("Results declared in three states", leadTitle());

        // Over to World and back: the tab's view is made again from its loader.
        ViewPager tabs = (ViewPager) main.findViewById(R.id.viewpager);
        // Jumping without animation two tabs away lets the pager drop the first tab's view, which
        // the wait below confirms.
        tabs.setCurrentItem(2, false);
        Host.until(() -> fragment.getView() == null);
        tabs.setCurrentItem(0, false);
        Host.until(() -> fragment.getView() != null);
        assertEquals("Results declared in three states", leadTitle());
    }
}
