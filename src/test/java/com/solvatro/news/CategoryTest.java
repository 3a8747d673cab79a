/*
 * Robolectric tests for category lists. They cover a Category activity for one category, a section
 * tab inside MainActivity with ad rows and a sub-category strip, CategoryAdapter used on its own,
 * and the offline state. Most tests start with the news server up, read rows from the fragment's
 * articles RecyclerView, and check the intent that each tap starts.
 */
package com.solvatro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solvatro.news.activities.ArticleDetailsActivity;
import com.solvatro.news.activities.Category;
import com.solvatro.news.activities.MainActivity;
import com.solvatro.news.activities.SectionActivity;
import com.solvatro.news.adapters.CategoryAdapter;
import com.solvatro.news.db.ArticleDbHelper;
import com.solvatro.news.dtos.Article;
import com.solvatro.news.fragments.CategoryFragment;
import com.solvatro.news.services.SyncArticles;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.serveNews();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Host.stopNews();
    }

    /**
     * Every category fragment lays its rows out in the view with id articles, so the tests reach
     * the list the same way.
     */
    private static RecyclerView articles(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.articles);
    }

    @Test
    public void categoryFetchesWhatIsNotStoredAndOpensTappedArticle() throws Exception {
        // Nothing is synced here, so the Nation articles have to come from the network. The
        // database check below shows that they are stored after being fetched.
        Category category = Robolectric.buildActivity(Category.class,
                new Intent(context, Category.class).putExtra("category", "Nation")).setup().get();
        RecyclerView rv = articles(category.getSupportFragmentManager().getFragments().get(0));
        Host.until(() -> rv.getChildCount() == 2);
        assertEquals("Nation", category.getSupportActionBar().getTitle());
        assertEquals(2, ArticleDbHelper.getInstance(context).listArticlesInCategory("Nation").size());

        rv.getChildAt(1).performClick();
        Intent details = Host.nextStartedActivity();
        assertEquals(ArticleDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the whole list in display order, newest first, together with
        // the tapped id and the title to show in its action bar.
        assertEquals(Arrays.asList("1000102", "1000101"), details.getStringArrayListExtra("article_ids"));
        assertEquals("1000101", details.getStringExtra("article_id"));
        assertEquals("Nation", details.getStringExtra("actionBarTitle"));

        // Pull to refresh syncs, and the spinner stops when the sync reports back.
        CategoryFragment fragment = (CategoryFragment) category.getSupportFragmentManager().getFragments().get(0);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.refresh);
        // onRefresh is called directly instead of simulating a swipe. It should start the
        // SyncArticles service at once, which the next assertion checks.
        fragment.onRefresh();
        assertTrue(refresh.isRefreshing());
        assertEquals(SyncArticles.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
        Host.until(() -> !refresh.isRefreshing());
        // After the refresh the list still has its two articles and no duplicates.
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void sectionTabListsArticlesWithAdRowsAndSubCategoryStrip() throws Exception {
        Host.sync();
        // show_in_rv set to 2 means an ad row is inserted after every two articles.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("show_in_rv", 2).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        Host.settle(100);
        Fragment states = main.getSupportFragmentManager().getFragments().get(3);
        RecyclerView rv = articles(states);
        // 3 States articles, an ad row after every 2 articles, the strip in third place
        Host.until(() -> rv.getAdapter().getItemCount() == 5 && rv.getChildCount() == 5);
        // Trace for five rows: 0 and 1 are articles, 2 is the strip, 3 is the ad after two
        // articles, and 4 is the third article.
        assertTrue(rv.getChildAt(3).findViewById(R.id.adView_item) != null);
        View strip = rv.getChildAt(2);
        assertEquals("Explore States", ((TextView) strip.findViewById(R.id.itemTitle)).getText().toString());
        RecyclerView subCategories = (RecyclerView) strip.findViewById(R.id.recycler_view_list);
        Host.until(() -> subCategories.getChildCount() > 1);
        // Building the strip saves each sub-category's image URL in the category_image_url
        // preferences.
        assertEquals("http://images.news-publisher.example/uploads/original/houseboat-season-opens.jpg",
                context.getSharedPreferences("category_image_url", Context.MODE_PRIVATE).getString("Kerala", null));

        // The second strip item opens SectionActivity with position 1, and that selects the
        // Karnataka tab among six.
        subCategories.getChildAt(1).performClick();
        Intent section = Host.nextStartedActivity();
        assertEquals(SectionActivity.class.getName(), section.getComponent().getClassName());
        assertEquals(1, section.getIntExtra("position", -1));

        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class, section).setup().get();
        assertEquals("States", activity.getSupportActionBar().getTitle());
        assertEquals(6, ((TabLayout) activity.findViewById(R.id.tablayout)).getTabCount());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("Karnataka", ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(1).getText().toString());
    }

    @Test
    public void subCategoryStripPassesOverArticlesWithoutSubCategory() throws Exception {
        // The adapter is tested on its own. One article has a sub-category and one has none.
        Article kerala = new Article();
        kerala.subCategory = "Kerala";
        kerala.imageUrl = "http://images.news-publisher.example/kerala.jpg";
        Article plain = new Article(); // fetched with no sub_category
        CategoryAdapter adapter = new CategoryAdapter();
        // The article without a sub-category comes first, so choosing Kerala's image has to pass
        // over its null value.
        adapter.setArticles(Arrays.asList(plain, kerala), context);
        adapter.setSubCategoryList(new ArrayList<>(Arrays.asList("Kerala")));
        // Three items: two articles plus the strip.
        assertEquals(3, adapter.getItemCount());
        assertEquals(kerala.imageUrl, context.getSharedPreferences("category_image_url", Context.MODE_PRIVATE).getString("Kerala", null));
    }

    @Test
    public void offlineCategoryOffersRetry() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no active network is how the app detects that it is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Category category = Robolectric.buildActivity(Category.class,
                new Intent(context, Category.class).putExtra("category", "World")).setup().get();
        // The snackbar is shown after a delay, so the test settles before reading its text.
        Host.settle(300);
        TextView message = (TextView) category.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("No internet connection", message.getText().toString());
        TextView retry = (TextView) category.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("RETRY", retry.getText().toString());
        // When offline, nothing is loaded, so the list stays empty until the user taps retry.
        assertEquals(0, articles(category.getSupportFragmentManager().getFragments().get(0)).getAdapter().getItemCount());
    }
}
