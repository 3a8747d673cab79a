package com.solvatro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solvatro.news.activities.ArticleDetailsActivity;
import com.solvatro.news.activities.Category;
import com.solvatro.news.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GalleriesVideosTest {

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.serveNews();
    }

    @After
    public void tearDown() {
        Host.stopNews();
    }

    /** Taps the drawer group with this name and returns the screen it opens. */
    private static Category openFromDrawer(String name) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView drawer = main.findViewById(R.id.lvExp);
        int group = 0;
        while (!name.equals(drawer.getExpandableListAdapter().getGroup(group))) {
            group++;
        }
        int flat = drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        drawer.performItemClick(null, flat, group);
        Intent intent = Host.nextStartedActivity();
        assertEquals(name, intent.getStringExtra("category"));
        Category screen = Host.<Category>launch(intent).get();
        RecyclerView grid = screen.findViewById(R.id.rv);
        Host.until(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return screen;
    }

    @Test
    public void galleryTileOpensItsImagesWithTitles() throws Exception {
        Category screen = openFromDrawer("Galleries");
        RecyclerView grid = screen.findViewById(R.id.rv);
        assertEquals(3, grid.getAdapter().getItemCount());
        View tile = grid.getChildAt(1);
        assertEquals("Series win celebrations", ((TextView) tile.findViewById(R.id.title)).getText().toString());
        tile.performClick();

        ArticleDetailsActivity details = Host.<ArticleDetailsActivity>launch(Host.nextStartedActivity()).get();
        ViewPager pager = details.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Series win celebrations", ((TextView) details.findViewById(R.id.gallery_title)).getText().toString());
        TextView caption = pager.getChildAt(0).findViewById(R.id.titleDescGallery);
        assertEquals("Team with the trophy", caption.getText().toString());
    }

    @Test
    public void videoTileOpensPagerAtItsIndexWithSizedPlayer() throws Exception {
        Category screen = openFromDrawer("Videos");
        RecyclerView grid = screen.findViewById(R.id.rv);
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.getChildAt(1).performClick();

        ArticleDetailsActivity details = Host.<ArticleDetailsActivity>launch(Host.nextStartedActivity()).get();
        ViewPager pager = details.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        View cyclone = page(pager, "Cyclone makes landfall");
        assertEquals("States", text(cyclone, R.id.tv_category));
        assertTrue(text(cyclone, R.id.tv_date).endsWith(" | "));
        assertEquals("Scenes from the coast.", text(cyclone, R.id.description).trim());
        String player = shadowOf((WebView) cyclone.findViewById(R.id.video_webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(player, player.contains("height:'auto'") && player.contains("width:'100%'") && !player.contains("4:3"));
        String iframe = shadowOf((WebView) page(pager, "Rail corridor explained").findViewById(R.id.video_webView))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(iframe, iframe.contains("height='200'") && iframe.contains("width='100%'"));
    }

    private static View page(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (title.equals(text(pager.getChildAt(i), R.id.title_view))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + title);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
