/*
 * Drives the gallery and video screens under Robolectric against the stub news server that Host
 * starts. Each test goes from the home drawer to a category grid, taps a tile and checks the
 * article details pager it opens. The helpers chain: tapDrawer builds a home screen and launches
 * the category its drawer group starts, and tapTile waits for that category's grid and launches
 * the details screen for one tile. The offline test also depends on the stored list's age and on
 * Host.serverDown pointing HTTP at a closed port.
 */
package com.solvatro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solvatro.news.activities.ArticleDetailsActivity;
import com.solvatro.news.activities.Category;
import com.solvatro.news.activities.MainActivity;
import com.solvatro.news.fragments.GalleryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GalleriesVideosTest {

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
    }

    @After
    public void tearDown() {
        Host.stopNews();
    }

    /** Taps the drawer group with this name and launches the screen it opens. */
    private static Category tapDrawer(String name) throws Exception {
        // Each call builds a new MainActivity, so the drawer starts with every group collapsed.
        ExpandableListView drawer = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.lvExp);
        int group = 0;
        // The name must equal a group's label exactly; the loop stops only at a match.
        while (!name.equals(drawer.getExpandableListAdapter().getGroup(group))) {
            group++;
        }
        // The group index is turned into a flat list position so the click lands on the group row
        // even if groups above it are expanded; with none expanded, group 2 is flat position 2.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        // The click only records the start request, so the started Category must be built and set
        // up here, as the system would.
        return Host.<Category>launch(Host.nextStartedActivity()).get();
    }

    /** Opens the drawer's grid, waits for its tiles and taps the one at this index. */
    private static ViewPager tapTile(String drawerGroup, int index) throws Exception {
        RecyclerView grid = tapDrawer(drawerGroup).findViewById(R.id.rv);
        // Tiles appear only after the data loads in the background, so this waits until the tapped
        // child exists; index 1 needs at least two children.
        Host.until(() -> grid.getChildCount() > index);
        // The stub server's data gives each of these grids three items.
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.getChildAt(index).performClick();
        return Host.<ArticleDetailsActivity>launch(Host.nextStartedActivity()).get().findViewById(R.id.viewpager);
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void galleryTileOpensItsImagesWithTitles() throws Exception {
        Host.serveNews();
        // Index 1 is the second tile of the gallery grid.
        ViewPager pager = tapTile("Galleries", 1);
        assertEquals("Series win celebrations", text(pager.getRootView(), R.id.gallery_title));
        // One page for each of that gallery's two images.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Team with the trophy", text(pager.getChildAt(0), R.id.titleDescGallery));
        // A gallery whose images can't be read opens with no pages.
        ArticleDetailsActivity bare = Robolectric.buildActivity(ArticleDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ArticleDetailsActivity.class).putExtra("imageObject", "{\"title\": \"No images\"}")).setup().get();
        // The extra is gallery JSON with a title but no image list, so the pager's adapter has
        // nothing to show.
        assertEquals(0, ((ViewPager) bare.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void rebuiltGalleryScreenKeepsOneListOfItsOwnItemsAndShowsItOffline() throws Exception {
        Host.serveNews();
        ActivityController<Category> galleries = Robolectric.buildActivity(Category.class,
                new Intent(RuntimeEnvironment.getApplication(), Category.class).putExtra("category", "Galleries")).setup();
        // recreate mimics a rotation: the fragment manager restores its fragments, and the count
        // below shows the activity does not add a second GalleryFragment on top.
        galleries.recreate(); // rotated
        assertEquals(1, galleries.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GalleryFragment).count());
        RecyclerView grid = galleries.get().findViewById(R.id.rv);
        Host.until(() -> grid.getChildCount() > 1);
        // The Videos grid is loaded next, so the tap below shows the restored gallery grid still
        // holds gallery items and not the videos.
        RecyclerView videos = tapDrawer("Videos").findViewById(R.id.rv);
        Host.until(() -> videos.getChildCount() > 1);
        grid.getChildAt(1).performClick();
        // A gallery tile hands its item to the details screen as JSON under "imageObject".
        assertTrue(Host.nextStartedActivity().getStringExtra("imageObject").contains("Series win celebrations"));

        // This sleeps 61 s in real time, one second past the 60 s max-age.
        Thread.sleep(61000); // the stored list is no longer fresh (max-age 60 s)
        Host.serverDown();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see itself offline, and the server is down too, so
        // the three tiles can come only from what was stored earlier.
        shadowOf(cm).setActiveNetworkInfo(null);
        RecyclerView offline = tapDrawer("Galleries").findViewById(R.id.rv);
        Host.until(() -> offline.getChildCount() == 3);
    }

    @Test
    public void videoTileOpensPagerAtItsIndexWithSizedPlayer() throws Exception {
        Host.serveNews();
        ViewPager pager = tapTile("Videos", 1);
        // The pager opens on the tapped tile's index, not on page 0.
        assertEquals(1, pager.getCurrentItem());
        // Pages 0 to 2 are built: 1 (current) uses a script player, 0 an iframe.
        String[] players = new String[2];
        // The built pages can be children in any order, so each is told apart by its title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The shadow keeps the last HTML the WebView was given with a base URL.
            String data = shadowOf((WebView) page.findViewById(R.id.video_webView)).getLastLoadDataWithBaseURL().data;
            if (text(page, R.id.title_view).equals("Cyclone makes landfall")) {
                assertEquals("States", text(page, R.id.tv_category));
                assertTrue(text(page, R.id.tv_date).endsWith(" | "));
                assertEquals("Scenes from the coast.", text(page, R.id.description).trim());
                players[1] = data;
            } else if (text(page, R.id.title_view).equals("Rail corridor explained")) {
                players[0] = data;
            } else {
                assertEquals("", text(page, R.id.tv_date)); // its date has no time
            }
        }
        // The HTML is the failure message, so a failing check shows the player markup.
        assertTrue(players[1], players[1].contains("height:'auto'") && players[1].contains("width:'100%'")
                && !players[1].contains("4:3"));
        assertTrue(players[0], players[0].contains("height='200'") && players[0].contains("width='100%'"));
    }
}
