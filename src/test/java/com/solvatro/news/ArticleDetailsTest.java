/*
 * Robolectric tests for the article details screen. Each test starts from a fresh process with the
 * news server up, opens ArticleDetailsActivity from a list-tap intent, a notification extra or a
 * deep link, and then inspects the pager's current ArticleDetailsFragment. The static helpers here
 * are also used by BookmarksTest. open() is the usual entry point: it launches the activity and
 * returns only once the adapter's current page has loaded an article. Tests that need stored
 * articles call Host.sync() first; the others exercise the server path or the missing-article
 * path.
 */
package com.solvatro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.solvatro.news.activities.ArticleDetailsActivity;
import com.solvatro.news.activities.Category;
import com.solvatro.news.activities.MainActivity;
import com.solvatro.news.adapters.ArticleDetailsAdapter;
import com.solvatro.news.db.ArticleDbHelper;
import com.solvatro.news.fragments.ArticleDetailsFragment;
import com.solvatro.news.fragments.RateFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
public class ArticleDetailsTest {

    /**
     * The Robolectric application, used here for preferences, resources, the package manager and
     * system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every test gets a fresh process state and a serving news server, and tearDown stops that
     * server again. A test that wants a failing server calls Host.serverDown() itself after this
     * setup.
     */
    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        Host.serveNews();
    }

    @After
    public void tearDown() {
        Host.stopNews();
    }

    /** The intent a tap in a list builds (CategoryAdapter, WidgetListener). */
    static Intent tapIntent(String id, String... ids) {
        // article_ids is the swipe order and article_id is the page to start on. For example,
        // tapIntent("1000102", "1000101", "1000102") builds the list [1000101, 1000102] with
        // 1000102 selected, so the pager should open at item 1.
        return new Intent(RuntimeEnvironment.getApplication(), ArticleDetailsActivity.class)
                .putStringArrayListExtra("article_ids", new ArrayList<>(Arrays.asList(ids)))
                .putExtra("article_id", id);
    }

    static ActivityController<ArticleDetailsActivity> open(Intent intent) throws Exception {
        // The wait below means callers can read the page's views straight away. A launch whose
        // article never loads would block here, so those tests use Host.launch directly.
        ActivityController<ArticleDetailsActivity> details = Host.launch(intent);
        Host.until(() -> page(details.get()) != null && page(details.get()).article != null);
        return details;
    }

    static ArticleDetailsFragment page(ArticleDetailsActivity activity) {
        // mCurrentFragment is whatever page the pager is showing. The cast fails on the rate
        // prompt, which is why the rate tests read mCurrentFragment without this helper.
        return (ArticleDetailsFragment) adapter(activity).mCurrentFragment;
    }

    static ArticleDetailsAdapter adapter(ArticleDetailsActivity activity) {
        return (ArticleDetailsAdapter) pager(activity).getAdapter();
    }

    static RecyclerView rows(ViewGroup widgets, int index) {
        // Each child of the widgets container is one block of the main screen, and its rv is the
        // row list inside that block.
        return widgets.getChildAt(index).findViewById(R.id.rv);
    }

    static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.viewpager);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String snackbar(Activity activity) throws Exception {
        // The snackbar is added only after the asynchronous load finishes or fails, so the text
        // view is waited for before being read from the decor view.
        Host.until(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        return text(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text);
    }

    @Test
    public void tapInListOpensThatArticleAndSwipesToTheOthers() throws Exception {
        // Syncing first means the Nation list and the details pages come from the database.
        Host.sync();
        ActivityController<Category> list = Host.launch(new Intent(context, Category.class).putExtra("category", "Nation"));
        RecyclerView rows = list.get().findViewById(R.id.articles);
        Host.until(() -> rows.getChildCount() == 2);
        rows.getChildAt(1).performClick(); // 1000101, below the newer 1000102

        // Position 1 in the pager matches the tapped row's position, because the list passes its
        // own ids in display order.
        ArticleDetailsActivity details = open(Host.nextStartedActivity()).get();
        View page = page(details).getView();
        assertEquals(1, pager(details).getCurrentItem());
        assertEquals("Cabinet approves new rail corridor", text(page, R.id.title_view));
        assertEquals("Nation", text(page, R.id.tv_category));
        assertFalse(text(page, R.id.tv_date).isEmpty());
        assertEquals("By Anita Rao", text(page, R.id.tv_author_name));
        // Date and author must share the same left padding so that the byline lines up under the
        // date.
        assertEquals(page.findViewById(R.id.tv_date).getPaddingLeft(), page.findViewById(R.id.tv_author_name).getPaddingLeft());
        assertNotNull(((ImageView) page.findViewById(R.id.article_image)).getDrawable());
        ViewGroup body = page.findViewById(R.id.article_content);
        assertEquals(5, body.getChildCount()); // 4 sections and the medium ad after the second
        // Index 2 follows the first two sections, which is where the medium ad is inserted.
        assertTrue(body.getChildAt(2) instanceof AdView);
        RecyclerView related = page.findViewById(R.id.articles);
        // The related-articles list is filled by a separate load, so its single row is waited for
        // before being read.
        Host.until(() -> related.getChildCount() == 1);
        assertEquals("Assembly election results: live updates", text(related.getChildAt(0), R.id.title));

        // Swiping back replaces the current fragment. The wait checks both that the id changed and
        // that the new page's article has arrived.
        pager(details).setCurrentItem(0);
        Host.until(() -> "1000102".equals(page(details).articleId) && page(details).article != null);
    }

    @Test
    public void liveArticleLoadsMoreUntilItsCountAndItsCategoryOpensCategory() throws Exception {
        Host.sync();
        // The ids are [1000101, 1000102] with the second one selected, so this opens the live
        // article.
        ArticleDetailsActivity details = open(tapIntent("1000102", "1000101", "1000102")).get();
        View page = page(details).getView();
        assertEquals("By Staff Correspondent", text(page, R.id.tv_author_name));
        RecyclerView live = page.findViewById(R.id.live);
        View loadMore = page.findViewById(R.id.load_more);
        Host.until(() -> live.getAdapter() != null && loadMore.getVisibility() == View.VISIBLE);
        // The first batch of live updates holds five entries.
        assertEquals(5, live.getAdapter().getItemCount());
        // The newest update has an ISO date, so no time, and its HTML is shown as written.
        Host.until(() -> live.getChildCount() > 1);
        assertEquals("", text(live.getChildAt(0), R.id.time));
        assertFalse(text(live.getChildAt(1), R.id.time).isEmpty());
        assertTrue(shadowOf((WebView) live.getChildAt(0).findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data
                .contains("40% counted. <a href=\"#map\">"));
        List<String> inserted = new ArrayList<>();
        // The observer records each inserted range as "start+count", so the test can prove that
        // load-more appends items rather than rebuilding the list.
        live.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        // Trace: 5 items, then a click gives 10 (inserted at 5, count 5), and another click gives
        // 12 (inserted at 10, count 2). Twelve is the article's update count, so the third click
        // hides the button and inserts nothing.
        loadMore.performClick();
        Host.until(() -> live.getAdapter().getItemCount() == 10);
        loadMore.performClick();
        Host.until(() -> live.getAdapter().getItemCount() == 12);
        loadMore.performClick();
        assertEquals(View.GONE, loadMore.getVisibility());
        assertEquals("[5+5, 10+2]", inserted.toString());

        // Tapping the category label starts a Category list for the article's own category, which
        // here is LIVE.
        page.findViewById(R.id.tv_category).performClick();
        Intent category = Host.nextStartedActivity();
        assertEquals(Category.class.getName(), category.getComponent().getClassName());
        assertEquals("LIVE", category.getExtras().getString("category"));
    }

    @Test
    public void missingArticlesComeFromTheServerOrAreReported() throws Exception {
        // Night mode has to be set before launch so that the page builds its HTML with dark
        // styling.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("nightMode", true).commit();
        // Nothing synced: 1000107 (no sections) comes from the server; 9999999 is nowhere.
        ArticleDetailsActivity details = open(tapIntent("1000107", "1000107", "9999999")).get();
        WebView web = page(details).getView().findViewById(R.id.article_content_web_view);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Night mode puts white-on-black CSS into the HTML, while the WebView itself keeps the
        // theme background colour.
        assertTrue(html.contains("color: #fff; background-color: #000"));
        assertEquals(ContextCompat.getColor(context, R.color.colorBackground), shadowOf(web).getBackgroundColor());
        assertTrue(html.contains("<p>The state government released the first instalment for phase two.</p>"));
        // Under the short article every related row is laid out and scrolls with the page.
        RecyclerView related = page(details).getView().findViewById(R.id.articles);
        Host.until(() -> related.getAdapter() != null);
        Host.settle(100);
        assertEquals(2, related.getChildCount());

        // Page 1 is 9999999, which is neither stored nor served, so the activity reports the
        // failure in a snackbar instead of showing a page.
        pager(details).setCurrentItem(1);
        assertEquals("Unable to retrieve the article", snackbar(details));
    }

    @Test
    public void shareSendsTitleAndLinkAndTextSizeResizesTitleAndBody() throws Exception {
        Host.sync();
        // Both ids are stored by the sync, so both pages can load.
        ArticleDetailsActivity details = open(tapIntent("1000103", "1000103", "1000105")).get();
        // The pager keeps the neighbouring page alive. The later check on item 1 relies on that
        // page already existing, so both fragments must have loaded before continuing.
        Host.until(() -> details.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ArticleDetailsFragment && ((ArticleDetailsFragment) f).article != null).count() == 2);
        // Share starts a chooser, and the intent it wraps in EXTRA_INTENT carries the title as the
        // subject and the article link as the text.
        shadowOf(details).clickMenuItem(R.id.share);
        Intent send = Host.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Climate summit ends with a deal", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://www.publisher.example/world/2026/dec/09/climate-summit-deal-1000103.html",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Picking list item 2 in the text-size dialog stores "2" under textsize, which maps to the
        // TitleSize_2 and TextSize_2 dimensions.
        shadowOf(details).clickMenuItem(R.id.text_size);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(2);
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(context).getString("textsize", null));
        View page = page(details).getView();
        TextView body = (TextView) ((ViewGroup) page.findViewById(R.id.article_content)).getChildAt(0);
        assertEquals(context.getResources().getDimension(R.dimen.TitleSize_2), ((TextView) page.findViewById(R.id.title_view)).getTextSize(), 0.01);
        assertEquals(context.getResources().getDimension(R.dimen.TextSize_2), body.getTextSize(), 0.01);
        pager(details).setCurrentItem(1); // the page the pager already held
        // Pages created before the change must also pick up the new size, not only pages built
        // afterwards.
        assertEquals(context.getResources().getDimension(R.dimen.TitleSize_2),
                ((TextView) page(details).getView().findViewById(R.id.title_view)).getTextSize(), 0.01);
    }

    @Test
    public void notificationNumberCancelsThatNotificationAndOffersShare() throws Exception {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 7 is posted first so that the launch below has something to cancel.
        notifications.notify(7, new Notification.Builder(context).setSmallIcon(android.R.drawable.ic_dialog_info).build());
        ActivityController<ArticleDetailsActivity> details = open(tapIntent("1000101", "1000101").putExtra("notificationNumber", 7));
        assertNull(shadowOf(notifications).getNotification(7));
        // Opening from a notification offers share straight away, without any menu tap.
        Intent send = Host.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Cabinet approves new rail corridor", send.getStringExtra(Intent.EXTRA_SUBJECT));
        details.pause().stop().restart().start().resume(); // back from the app shared to
        Host.settle(100);
        // Coming back from the shared-to app must not offer share a second time.
        assertNull(Host.nextStartedActivity());
        details.recreate(); // rotated
        Host.settle(300);
        // Recreation must not offer share again either, so the offer is tied to the first start
        // only.
        assertNull(Host.nextStartedActivity());
    }

    @Test
    public void deepLinkOpensItsArticleFromTheServerOrTheDatabase() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.publisher.example/nation/2026/dec/10/rail-corridor-approved-1000101.html"))
                .setPackage(context.getPackageName());
        // Resolving the VIEW intent through the package manager checks that the manifest routes
        // this link to the details screen.
        link.setComponent(context.getPackageManager().resolveActivity(link, 0).getComponentInfo().getComponentName());
        // Nothing has been synced yet, so the article for the link has to come from the server.
        ArticleDetailsActivity fromServer = open(link).get();
        assertEquals("Cabinet approves new rail corridor", text(page(fromServer).getView(), R.id.title_view));

        // After a sync the server is taken down, so the second open must find the article in the
        // database. It is found as 1000101, the number at the end of the link.
        Host.sync();
        Host.serverDown();
        ArticleDetailsActivity fromDb = open(new Intent(link)).get();
        assertEquals("1000101", page(fromDb).article.articleId);
    }

    @Test
    public void linkedPageNotLoadedYetIgnoresBookmarkTapAndBroadcast() throws Exception {
        // With the server down the page never gets an article, which is why Host.launch is used
        // here instead of open().
        Host.serverDown();
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.publisher.example/nation/2026/dec/10/rail-corridor-approved-1000101.html"));
        ArticleDetailsActivity details = Host.<ArticleDetailsActivity>launch(link.setClass(context, ArticleDetailsActivity.class)).get();
        assertEquals("Unable to retrieve the article", snackbar(details));
        // Both the bookmark broadcast and the bookmark tap arrive while the page has no article.
        // Neither may start a service.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("article_bookmarked"));
        shadowOf(details).clickMenuItem(R.id.bookmark_article);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void eleventhPageOfALongListIsTheRatePromptAndNotNowMovesOn() throws Exception {
        Host.sync();
        // The real main screen is used so that the tap intent carries the full Top Stories id
        // list.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup topStories = main.get().findViewById(R.id.top_stories_layout);
        Host.until(() -> topStories.getChildCount() > 0 && rows(topStories, 0).getChildCount() > 0);
        rows(topStories, 0).getChildAt(0).performClick();
        Intent tap = Host.nextStartedActivity();
        String[] ids = tap.getStringArrayListExtra("article_ids").toArray(new String[0]);
        ArticleDetailsActivity details = open(tap).get();
        assertEquals(14, adapter(details).getCount()); // the 13 ids of Top Stories and the prompt

        // Item 10 is the eleventh page, which is where the rate prompt sits in a list this long.
        pager(details).setCurrentItem(10);
        Host.until(() -> adapter(details).mCurrentFragment instanceof RateFragment);
        View rate = adapter(details).mCurrentFragment.getView();
        // Opaque, so the next page does not show through the prompt while the pager stacks them.
        assertEquals(ContextCompat.getColor(context, R.color.colorBackground), ((ColorDrawable) rate.getBackground()).getColor());
        // The button moves the pager on by one page. The relaunch below with the same 13 ids gets
        // 13 pages, so no prompt appears after this choice.
        rate.findViewById(R.id.button).performClick();
        assertEquals(11, pager(details).getCurrentItem());
        assertEquals(13, adapter(Host.<ArticleDetailsActivity>launch(tapIntent(ids[0], ids)).get()).getCount());
    }

    @Test
    public void ratingOffersTheStoreOrAFeedbackMailAndDontAskEndsThePrompt() throws Exception {
        // Twelve consecutive ids, from 1000101 to 1000112, are enough for the prompt to take item
        // 10. The pages are not waited for because only the prompt is tested.
        String[] ids = new String[12];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(1000101 + i);
        }
        ArticleDetailsActivity details = Host.<ArticleDetailsActivity>launch(tapIntent("1000101", ids)).get();
        pager(details).setCurrentItem(10);
        Host.until(() -> adapter(details).mCurrentFragment instanceof RateFragment);
        View rate = adapter(details).mCurrentFragment.getView();
        RatingBar stars = rate.findViewById(R.id.ratingBar);
        // A 3-star rating leads to the store page, while the 2-star rating below leads to a
        // feedback mail chooser instead.
        stars.setRating(3);
        rate.findViewById(R.id.button).performClick();
        assertEquals("market://details?id=com.solvatro.news", Host.nextStartedActivity().getDataString());
        stars.setRating(2);
        rate.findViewById(R.id.button).performClick();
        Intent mail = Host.nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@news.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // textview22 also moves the pager on and stores rate_fragment_no_remind as false. The
        // assert's default of true makes sure the key was actually written. The relaunch then has
        // 12 pages and no prompt.
        rate.findViewById(R.id.textview22).performClick();
        assertEquals(11, pager(details).getCurrentItem());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("rate_fragment_no_remind", true));
        assertEquals(12, adapter(Host.<ArticleDetailsActivity>launch(tapIntent("1000101", ids)).get()).getCount());
    }
}
