/*
 * Handles "toggle_bookmark" intents on the IntentService worker thread: it flips the bookmark for
 * the intent's article_id in the database and sends a local broadcast, "article_bookmarked" or
 * "article_unbookmarked", carrying the same id. Intents with any other action are ignored.
 */
package com.solvatro.news.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solvatro.news.db.ArticleDbHelper;

/**
 * Service that runs the operations on db related to the article
 */
public class BookmarkService extends IntentService {

    private static final String TAG = BookmarkService.class.getSimpleName();

    public BookmarkService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        String articleId = intent.getStringExtra("article_id");

        if ("toggle_bookmark".equals(action)) {
            ArticleDbHelper db = ArticleDbHelper.getInstance(this);
            // true means the article is bookmarked after the toggle, which picks the broadcast
            // action below.
            boolean bookmarked = db.toggleBookmark(articleId);

            Intent statusIntent = new Intent();
            statusIntent.putExtra("article_id", articleId);
            if (bookmarked)
                statusIntent.setAction("article_bookmarked");
            else
                statusIntent.setAction("article_unbookmarked");

            LocalBroadcastManager.getInstance(this).sendBroadcast(statusIntent);
        }
    }
}
