/*
 * Robolectric tests that start the SyncArticles service, wait with Host.until on a condition, then
 * check what the sync left: entries in the list from Host.syncResults, articles and sections in
 * ArticleDbHelper, templates from Utils.getTemplate and the last_modified_date preference. setUp
 * calls Host.freshProcess before taking the context and that list, and tearDown calls
 * Host.stopNews after every test.
 */
package com.solvatro.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.solvatro.news.db.ArticleDbHelper;
import com.solvatro.news.dtos.Article;
import com.solvatro.news.dtos.sections.AbstractSection;
import com.solvatro.news.services.SyncArticles;
import com.solvatro.news.utils.Utils;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private Context context;
    private List<String> results;

    @Before
    public void setUp() throws Exception {
        Host.freshProcess();
        context = RuntimeEnvironment.getApplication();
        results = Host.syncResults();
    }

    @After
    public void tearDown() {
        Host.stopNews();
    }

    @Test
    public void syncStoresArticlesWithSectionsAndTemplates() throws Exception {
        Host.serveNews();
        context.startService(new Intent(context, SyncArticles.class));
        // Only the life-style template ends the wait, and the assertions after it treat the rest
        // of the sync as finished by then.
        Host.until(() -> Utils.getTemplate("life-style") != null);

        // Exactly one entry, sync_success, must be in the list; a failure or a second entry
        // changes this string.
        assertEquals("[sync_success]", results.toString());
        ArticleDbHelper db = ArticleDbHelper.getInstance(context);
        assertEquals(15, db.listArticles(null, null, null).size());
        List<AbstractSection> sections = db.getArticleSections("1000103");
        assertEquals("twitter-tweet", sections.get(1).getType());
        assertEquals("climatedesk", sections.get(1).metadata.get("author").getAsString());
        assertEquals("fb_post", db.getArticleSections("1000109").get(2).getType());
        assertEquals("2026-12-10 11:40:00", PreferenceManager.getDefaultSharedPreferences(context)
                .getString("last_modified_date", null));
        assertEquals("lead-stories", Utils.getTemplate("top-stories").get(0).getAsJsonObject().get("type").getAsString());

        // An article with no image, url, date or title is stored with the rest of its feed.
        Article bare = new Article();
        bare.articleId = "1000999";
        // The feed holds the bare article and one that is already stored, and the count goes from
        // 15 to 16, so only the bare one is added.
        db.saveArticles(Arrays.asList(bare, db.findArticleById("1000101")));
        assertEquals(16, db.listArticles(null, null, null).size());
    }

    @Test
    public void syncWithServerDownBroadcastsFailureAndStoresNothing() throws Exception {
        Host.serverDown();
        context.startService(new Intent(context, SyncArticles.class));
        // The wait is on the failure entry because after a failure no template appears to poll
        // for.
        Host.until(() -> results.contains("sync_failure"));

        assertTrue(ArticleDbHelper.getInstance(context).listArticles(null, null, null).isEmpty());
        assertNull(Utils.getTemplate("top-stories"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("last_modified_date"));
    }
}
