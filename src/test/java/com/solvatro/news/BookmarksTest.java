/*
 * Robolectric test of the bookmark round trip: bookmark from the details screen, find the article
 * in the Bookmarks list opened from the main menu, then unbookmark it from a details screen opened
 * out of that list. The Bookmarks list is a Category activity. Removing a bookmark while that list
 * sits behind the details screen makes it be rebuilt, and on return it shows an empty list and
 * starts no network loader. The details-screen helpers come from ArticleDetailsTest.
 */
package com.solvatro.news;

import static com.solvatro.news.ArticleDetailsTest.open;
import static com.solvatro.news.ArticleDetailsTest.snackbar;
import static com.solvatro.news.ArticleDetailsTest.tapIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.solvatro.news.activities.ArticleDetailsActivity;
import com.solvatro.news.activities.Category;
import com.solvatro.news.activities.MainActivity;
import com.solvatro.news.db.ArticleDbHelper;
import com.solvatro.news.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.serveNews();
    }

    @After
    public void tearDown() {
        Host.stopNews();
    }

    private static int bookmarkIcon(ArticleDetailsActivity details) {
        // The resource id the toolbar's bookmark icon was created from tells filled (bookmarked)
        // apart from border (not bookmarked).
        Toolbar toolbar = details.findViewById(R.id.toolbar);
        return shadowOf(toolbar.getMenu().findItem(R.id.bookmark_article).getIcon()).getCreatedFromResId();
    }

    @Test
    public void bookmarkedArticleIsListedUnderBookmarksAndRemovingItThereEmptiesTheList() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen syncs on its own. The wait makes sure both pages of the tap intent below
        // can load from the database.
        Host.until(() -> ArticleDbHelper.getInstance(RuntimeEnvironment.getApplication()).findArticleById("1000115") != null);
        ActivityController<ArticleDetailsActivity> opened = open(tapIntent("1000103", "1000103", "1000115"));
        ArticleDetailsActivity article = opened.get();
        shadowOf(article).clickMenuItem(R.id.bookmark_article);
        assertEquals("Added to Bookmarks", snackbar(article));
        assertEquals(R.drawable.ic_bookmark_black_24px, bookmarkIcon(article));

        opened.pause().stop().destroy(); // back to the main screen
        // The menu entry starts the Bookmarks list as a Category activity.
        shadowOf(main.get()).clickMenuItem(R.id.bookmarks);
        ActivityController<Category> bookmarks = Host.launch(Host.nextStartedActivity());
        RecyclerView rows = bookmarks.get().findViewById(R.id.articles);
        Host.until(() -> rows.getChildCount() == 1);
        assertEquals("Climate summit ends with a deal", ArticleDetailsTest.text(rows.getChildAt(0), R.id.title));

        rows.getChildAt(0).performClick();
        // The list is stopped as the system would stop it when the details screen covers it, so
        // the removal happens while it is in the background.
        bookmarks.pause().stop();
        ActivityController<ArticleDetailsActivity> opened2 = open(Host.nextStartedActivity());
        ArticleDetailsActivity bookmarked = opened2.get();
        // The current instance is kept so the test can later prove it was replaced.
        Category before = bookmarks.get();
        shadowOf(bookmarked).clickMenuItem(R.id.bookmark_article);
        // Unbookmarking updates the icon asynchronously, so the border icon is waited for.
        Host.until(() -> bookmarkIcon(bookmarked) == R.drawable.ic_bookmark_border_black_24px);
        // Removed while in Bookmarks: the Bookmarks screen behind is rebuilt; back there, it is
        // empty, says so and fetches nothing.
        assertTrue(before.isDestroyed());
        opened2.pause().stop().destroy();
        bookmarks.restart().resume();
        assertEquals("No articles", snackbar(bookmarks.get()));
        Fragment list = bookmarks.get().getSupportFragmentManager().findFragmentById(R.id.stories_fragment);
        assertEquals(0, ((RecyclerView) list.getView().findViewById(R.id.articles)).getAdapter().getItemCount());
        // With no bookmarks left, the list must not fall back to fetching from the network.
        assertNull(list.getLoaderManager().getLoader(Constants.Loaders.CATEGORY_NETWORK_LOADER));
    }
}
