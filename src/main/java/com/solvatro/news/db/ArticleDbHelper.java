/*
 * Stores news articles in a local SQLite database made of three tables: cached articles,
 * bookmarked copies of articles, and the content sections of each article. One helper, held in a
 * static field and handed out by getInstance, opens the database; onCreate builds all three tables
 * at the current schema and onUpgrade adds the author column to older ones. saveArticles writes a
 * batch of articles and replaces their sections inside a single transaction. The read methods turn
 * cursor rows back into Article and section objects, mostly through the shared listArticles and
 * getArticle queries. toggleBookmark copies an article row into the bookmark table or removes it,
 * and isBookmarked checks that table.
 */
package com.solvatro.news.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.solvatro.news.dtos.Article;
import com.solvatro.news.dtos.sections.AbstractSection;
import com.solvatro.news.dtos.sections.FacebookPostSection;
import com.solvatro.news.dtos.sections.ImageSection;
import com.solvatro.news.dtos.sections.TextSection;
import com.solvatro.news.dtos.sections.TwitterSection;
import com.solvatro.news.dtos.sections.TwitterVideo;
import com.solvatro.news.dtos.sections.VideoSection;
import com.solvatro.news.dtos.sections.YouTubeSection;
import com.solvatro.news.utils.Log;
import com.solvatro.news.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ArticleDbHelper extends SQLiteOpenHelper {
    private static final String TAG = ArticleDbHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "articlestnie.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs with their
     * old version, so every new step must be handled there as well as in the CREATE strings.
     */
    private static final int DATABASE_VERSION = 7;

    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static ArticleDbHelper sInstance;

    private static String TABLE_ARTICLES = "table_articles";
    private static String TABLE_BOOKMARKED_ARTICLES = "table_bookmarked_articles";
    private static String TABLE_SECTIONS = "table_sections";
    /**
     * The UNIQUE article_id is what lets saveArticles' INSERT OR REPLACE overwrite an article
     * already stored instead of adding a second row. notify falls back to its default 0 because no
     * insert in this class supplies it.
     */
    private static String CREATE_ARTICLE_TABLE = "CREATE TABLE " + TABLE_ARTICLES
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + ArticleColumns.ARTICLE_ID + " TEXT UNIQUE, "
            + ArticleColumns.CATEGORY + " TEXT, "
            + ArticleColumns.IMAGE_URL + " TEXT, "
            + ArticleColumns.MODIFIED_DATE + " TEXT, "
            + ArticleColumns.SUMMARY + " TEXT, "
            + ArticleColumns.TITLE + " TEXT, "
            + ArticleColumns.CONTENT_HTML + " TEXT, "
            + ArticleColumns.AUTHOR_NAME + " TEXT, "
            + ArticleColumns.URL + " TEXT, "
            + ArticleColumns.SUB_CATEGORY + " TEXT, "
            + ArticleColumns.NOTIFY + " INTEGER NOT NULL DEFAULT 0)";

    /**
     * Has the same columns as the article table except notify. toggleBookmark fills _id explicitly
     * from the article table rather than letting AUTOINCREMENT pick it.
     */
    private static String CREATE_BOOKMARKED_ARTICLE_TABLE = "CREATE TABLE " + TABLE_BOOKMARKED_ARTICLES
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + ArticleColumns.ARTICLE_ID + " TEXT UNIQUE, "
            + ArticleColumns.CATEGORY + " TEXT, "
            + ArticleColumns.IMAGE_URL + " TEXT, "
            + ArticleColumns.MODIFIED_DATE + " TEXT, "
            + ArticleColumns.SUMMARY + " TEXT, "
            + ArticleColumns.TITLE + " TEXT, "
            + ArticleColumns.CONTENT_HTML + " TEXT, "
            + ArticleColumns.AUTHOR_NAME + " TEXT, "
            + ArticleColumns.URL + " TEXT, "
            + ArticleColumns.SUB_CATEGORY + " TEXT)";

    /**
     * article_id is neither unique nor a foreign key, so one article owns many section rows, and
     * deleting articles leaves their sections in place. metadata holds the section's metadata as
     * JSON text, or "" when it has none.
     */
    private static String CREATE_SECTIONS_TABLE = "CREATE TABLE " + TABLE_SECTIONS
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + SectionColumns.ARTICLE_ID + " TEXT, "
            + SectionColumns.CONTENT + " TEXT, "
            + SectionColumns.TYPE + " TEXT, "
            + SectionColumns.METADATA + " TEXT)";

    /**
     * Private, so the only way to get a helper is getInstance.
     */
    private ArticleDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, and creates author_name directly,
        // so a fresh install never needs the onUpgrade steps.
        db.execSQL(CREATE_ARTICLE_TABLE);
        db.execSQL(CREATE_SECTIONS_TABLE);
        db.execSQL(CREATE_BOOKMARKED_ARTICLE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Schemas below version 7 have no author_name column; both article tables get it, and rows
        // already stored read NULL there. The sections table is not changed.
        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE " + TABLE_ARTICLES + " ADD " + ArticleColumns.AUTHOR_NAME + " TEXT");
            db.execSQL("ALTER TABLE " + TABLE_BOOKMARKED_ARTICLES + " ADD " + ArticleColumns.AUTHOR_NAME + " TEXT");
        }
    }

    /**
     * Empties only the cached article table. Bookmarks and section rows are kept.
     */
    public void deleteArticles() {
        final String EMPTY_ARTICLES_STATEMENT = "DELETE FROM " + TABLE_ARTICLES;
        final SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();

            SQLiteStatement emptyStmt = db.compileStatement(EMPTY_ARTICLES_STATEMENT);
            emptyStmt.executeUpdateDelete();
            db.setTransactionSuccessful();
            Log.d(TAG, "Successfully deleted the articles");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The timestamp is bound as its decimal string and compared against the TEXT modified_date
     * column, so SQLite compares the two values as text. Section rows of the deleted articles
     * stay.
     */
    public void deleteOlderThan(long timestamp) {
        final SQLiteDatabase db = getWritableDatabase();

        Log.d(TAG, "deleteOlderThan: deleting articles older than %s", timestamp);

        String where = ArticleColumns.MODIFIED_DATE + " < ?";
        String[] whereArgs = new String[]{String.valueOf(timestamp)};

        db.delete(TABLE_ARTICLES, where, whereArgs);
    }

    public void saveArticles(List<Article> articles) {
        // A null or empty list returns before the database is opened, and nothing is written.
        if (articles == null || articles.size() == 0) {
            Log.e(TAG, "empty articles sent ignoring");
            return;
        }

        Log.d(TAG, "Saving %d articles", articles.size());
        final SQLiteDatabase db = getWritableDatabase();

        // The bind indexes below follow this column order, so title is index 10 and not 6. With
        // REPLACE, a row whose article_id already exists is deleted and reinserted, which gives it
        // a new _id and resets notify to 0.
        final String INSERT_ARTICLES_STATEMENT = "INSERT OR REPLACE INTO " + TABLE_ARTICLES +
                " (" + ArticleColumns.ARTICLE_ID + ", " + ArticleColumns.CATEGORY + ", "
                + ArticleColumns.IMAGE_URL + ", " + ArticleColumns.MODIFIED_DATE + ", "
                + ArticleColumns.SUMMARY + ", "
                + ArticleColumns.CONTENT_HTML + ", " + ArticleColumns.AUTHOR_NAME + ", "
                + ArticleColumns.URL + ", " + ArticleColumns.SUB_CATEGORY + ", "
                + ArticleColumns.TITLE
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,?)";

        final String INSERT_SECTIONS_STATEMENT = "INSERT INTO " + TABLE_SECTIONS +
                " (" + SectionColumns.ARTICLE_ID + ", " + SectionColumns.CONTENT + ", "
                + SectionColumns.TYPE + ", " + SectionColumns.METADATA + ") VALUES (?, ?, ?, ?)";

        // Used before each article's sections are inserted, so saving the same article twice
        // replaces its sections instead of doubling them.
        final String EMPTY_SECTIONS_STATEMENT = "DELETE FROM " + TABLE_SECTIONS +
                " WHERE " + SectionColumns.ARTICLE_ID + " = ?";

        try {
            // The whole batch shares one transaction. Any return inside the loop skips
            // setTransactionSuccessful, so endTransaction in the finally block rolls back every
            // article already written in this call.
            db.beginTransaction();
            // Each statement is compiled once and rebound for every article or section.
            SQLiteStatement articleStmt = db.compileStatement(INSERT_ARTICLES_STATEMENT);
            SQLiteStatement sectionStmt = db.compileStatement(INSERT_SECTIONS_STATEMENT);
            SQLiteStatement emptySectionStmt = db.compileStatement(EMPTY_SECTIONS_STATEMENT);
            for (Article article : articles) {
                // an invalid article ends the save without committing the transaction
                if (article == null || TextUtils.isEmpty(article.articleId)) {
                    return;
                }

                // bindString rejects null, so a missing field falls back to "". articleId was
                // checked above.
                articleStmt.bindString(1, article.articleId);
                articleStmt.bindString(2, article.category == null ? "" : article.category);
                articleStmt.bindString(3, article.imageUrl == null ? "" : article.imageUrl);
                articleStmt.bindString(4, article.modifiedDate == null ? "" : article.modifiedDate);
                articleStmt.bindString(5, article.summary == null ? "" : article.summary);
                articleStmt.bindString(6, article.contentHtml == null ? "" : article.contentHtml);
                articleStmt.bindString(7, article.authorName == null ? "" : article.authorName);
                articleStmt.bindString(8, article.url == null ? "" : article.url);
                articleStmt.bindString(9, article.subCategory == null ? "" : article.subCategory);
                articleStmt.bindString(10, article.title == null ? "" : article.title);

                // A returned row id of 0 ends the save. As with an invalid article, every earlier
                // article in the batch is rolled back.
                long articleId = articleStmt.executeInsert();
                if (articleId == 0) {
                    Log.e(TAG, "saveArticles: Failed to insert article %s", article.articleId);
                    return;
                }

                // The old sections are removed even when the incoming article carries none. An
                // article saved with an empty section list therefore ends up with no section rows.
                emptySectionStmt.bindString(1, article.articleId);
                emptySectionStmt.executeUpdateDelete();


                if (article.sections == null || article.sections.size() <= 0) {
                    continue;
                }

                for (AbstractSection section : article.sections) {
                    // Only logs, at error level, through the platform logger; it does not affect
                    // what is stored.
                    if (section.metadata != null) {
                        android.util.Log.e(TAG, "saveArticles: saving article " + article.articleId + article.title);
                    }
                    sectionStmt.bindString(1, article.articleId);
                    sectionStmt.bindString(2, section.content == null ? "" : section.content);
                    // The stored type string is what getArticleSections switches on. A type it
                    // does not list is saved but dropped when read back.
                    sectionStmt.bindString(3, section.getType());
                    // Metadata is serialised with the shared Gson instance. Null metadata is
                    // stored as "".
                    sectionStmt.bindString(4, section.metadata == null ? "" : Utils.getGson().toJson(section.metadata));
                    long sectionId = sectionStmt.executeInsert();
                    if (sectionId == 0) {
                        Log.e(TAG, "Failed to insert section for article %s", article.articleId);
                        return;
                    }
                }
            }

            // Reached only after every article and every one of its sections has been inserted.
            db.setTransactionSuccessful();
            Log.d(TAG, "Successfully saved the articles");
        } finally {
            db.endTransaction();
        }
    }

    public static ArticleDbHelper getInstance(Context context) {
        if (sInstance == null) {
            // Uses the application context, so the shared helper does not keep the caller's
            // Activity or Service alive.
            sInstance = new ArticleDbHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Returns the largest modified_date as text, compared as strings because the column is TEXT.
     * An aggregate without GROUP BY always yields one row, so an empty table returns that row with
     * a NULL value rather than "".
     */
    public String getLastModified() {
        String[] columns = new String[]{"MAX(" + ArticleColumns.MODIFIED_DATE + ")"};
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE_ARTICLES, columns, null, null, null, null, null, "1");
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }

            return "";
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Matches the category against either the category or the sub_category column, newest
     * modified_date first. limit is passed as the SQL LIMIT, and null means no limit. summary and
     * url are not selected, so they stay null on the returned articles.
     */
    public List<Article> getArticles(String category, String limit) {
        Cursor cursor = null;
        String where = ArticleColumns.CATEGORY + " = ? OR " + ArticleColumns.SUB_CATEGORY + " = ?";
        String[] params = new String[]{category, category};
        String[] returnColumns = new String[]{
                ArticleColumns.ARTICLE_ID,
                ArticleColumns.CATEGORY,
                ArticleColumns.SUB_CATEGORY,
                ArticleColumns.IMAGE_URL,
                ArticleColumns.MODIFIED_DATE,
                ArticleColumns.AUTHOR_NAME,
                ArticleColumns.CONTENT_HTML,
                ArticleColumns.TITLE,
        };
        try {
            cursor = getReadableDatabase().query(TABLE_ARTICLES, returnColumns, where, params,
                    null, null, ArticleColumns.MODIFIED_DATE + " DESC", limit);
            List<Article> articles = new ArrayList<>();
            // The cursor indexes follow the order of returnColumns; changing one means changing
            // the other.
            while (cursor.moveToNext()) {
                Article article = new Article();
                article.articleId = cursor.getString(0);
                article.category = cursor.getString(1);
                article.subCategory = cursor.getString(2);
                article.imageUrl = cursor.getString(3);
                article.modifiedDate = cursor.getString(4);
                article.authorName = cursor.getString(5);
                article.contentHtml = cursor.getString(6);
                article.title = cursor.getString(7);
                articles.add(article);
            }
            return articles;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * where and params come from the caller. Only the first matching row is used, and null is
     * returned when nothing matches. Sections are not loaded here; callers fetch them with
     * getArticleSections.
     */
    public Article getArticle(String where, String[] params) {
        Article article = null;
        Cursor cursor = null;
        String[] returnColumns = new String[]{
                ArticleColumns.ARTICLE_ID,
                ArticleColumns.CATEGORY,
                ArticleColumns.SUB_CATEGORY,
                ArticleColumns.IMAGE_URL,
                ArticleColumns.MODIFIED_DATE,
                ArticleColumns.AUTHOR_NAME,
                ArticleColumns.TITLE,
                ArticleColumns.CONTENT_HTML,
                ArticleColumns.URL
        };
        try {
            cursor = getReadableDatabase().query(TABLE_ARTICLES, returnColumns, where, params,
                    null, null, null);
            // There is no ORDER BY, so if several rows match, for example the same url on two
            // articles, which one is returned is up to SQLite.
            if (cursor.moveToNext()) {
                article = new Article();
                article.articleId = cursor.getString(0);
                article.category = cursor.getString(1);
                article.subCategory = cursor.getString(2);
                article.imageUrl = cursor.getString(3);
                article.modifiedDate = cursor.getString(4);
                article.authorName = cursor.getString(5);
                article.title = cursor.getString(6);
                article.contentHtml = cursor.getString(7);
                article.url = cursor.getString(8);
            }
            return article;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Rows come back in whatever order SQLite returns them, since the query has no ORDER BY. Each
     * row is mapped to a section class by its type string.
     */
    public List<AbstractSection> getArticleSections(String articleId) {
        List<AbstractSection> sections = new ArrayList<>();
        Cursor cursor = null;
        String where = SectionColumns.ARTICLE_ID + " = ?";
        String[] params = new String[]{articleId};
        String[] columns = new String[]{SectionColumns.CONTENT, SectionColumns.METADATA, SectionColumns.TYPE};
        try {
            cursor = getReadableDatabase().query(TABLE_SECTIONS, columns, where, params, null, null, null);
            while (cursor.moveToNext()) {
                // saveArticles binds type with bindString, so rows it writes always have a
                // non-null type here.
                String type = cursor.getString(2);
                if (type.equals("text")) {
                    TextSection textSection = new TextSection();
                    textSection.content = cursor.getString(0);
                    sections.add(textSection);
                } else if (type.equals("image")) {
                    ImageSection section = new ImageSection();
                    section.content = cursor.getString(0);
                    sections.add(section);
                } else if (type.equals("video")) {
                    VideoSection section = new VideoSection();
                    section.content = cursor.getString(0);
                    sections.add(section);
                } else if (type.equals("youtube")) {
                    YouTubeSection section = new YouTubeSection();
                    section.content = cursor.getString(0);
                    sections.add(section);
                } else if (type.equals("twitter-tweet")) {
                    TwitterSection section = new TwitterSection();
                    section.content = cursor.getString(0);
                    String metadata = cursor.getString(1);
                    section.metadata = Utils.getGson().fromJson(metadata, JsonObject.class);
                    sections.add(section);
                } else if (type.equals("twitter-video")) {
                    TwitterVideo section = new TwitterVideo();
                    section.content = cursor.getString(0);
                    String metadata = cursor.getString(1);
                    section.metadata = Utils.getGson().fromJson(metadata, JsonObject.class);
                    sections.add(section);
                } else if (type.equals("fb_post") || type.equals("fb_video")) {
                    FacebookPostSection section = new FacebookPostSection();
                    section.content = cursor.getString(0);
                    // A row with any other type string is skipped without an error.
                    sections.add(section);
                }
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return sections;
    }

    public Article findArticleByUrl(String articleUrl) {
        String where = ArticleColumns.URL + " = ?";
        String[] params = new String[]{articleUrl};
        // url has no UNIQUE constraint, so this returns the first matching row as described in
        // getArticle.
        return getArticle(where, params);

    }

    public Article findArticleById(String articleId) {
        String where = ArticleColumns.ARTICLE_ID + " = ?";
        String[] params = new String[]{articleId};
        return getArticle(where, params);
    }

    public List<Article> listArticles(String where, String[] params, String limit) {
        // Reads from the cached article table; the five-argument form can target the bookmark
        // table.
        return listArticles(where, params, limit, TABLE_ARTICLES);
    }

    /**
     * The table name is placed into the SQL as given. Rows come back newest modified_date first,
     * with the same columns and field mapping as getArticles.
     */
    public List<Article> listArticles(String where, String[] params, String limit, String table) {
        Cursor cursor = null;
        String[] returnColumns = new String[]{
                ArticleColumns.ARTICLE_ID,
                ArticleColumns.CATEGORY,
                ArticleColumns.SUB_CATEGORY,
                ArticleColumns.IMAGE_URL,
                ArticleColumns.MODIFIED_DATE,
                ArticleColumns.AUTHOR_NAME,
                ArticleColumns.CONTENT_HTML,
                ArticleColumns.TITLE,
        };
        try {
            cursor = getReadableDatabase().query(table, returnColumns, where, params,
                    null, null, ArticleColumns.MODIFIED_DATE + " DESC", limit);
            List<Article> articles = new ArrayList<>();
            while (cursor.moveToNext()) {
                Article article = new Article();
                article.articleId = cursor.getString(0);
                article.category = cursor.getString(1);
                article.subCategory = cursor.getString(2);
                article.imageUrl = cursor.getString(3);
                article.modifiedDate = cursor.getString(4);
                article.authorName = cursor.getString(5);
                article.contentHtml = cursor.getString(6);
                article.title = cursor.getString(7);
                articles.add(article);
            }
            return articles;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * The category "Bookmarks" reads the bookmark table with no filter and no limit. Any other
     * value returns the 20 newest articles matching it in either category column.
     */
    public List<Article> listArticlesInCategory(String category) {
        if ("Bookmarks".equals(category)) {
            return listArticles(null, null, null, TABLE_BOOKMARKED_ARTICLES);
        }
        String where = ArticleColumns.CATEGORY + " = ? OR " + ArticleColumns.SUB_CATEGORY + " = ?";
        String[] params = new String[]{category, category};
        return listArticles(where, params, "20");
    }

    public List<Article> listArticlesInSubCategory(String subCategory) {
        String where = ArticleColumns.SUB_CATEGORY + " = ?";
        String[] params = new String[]{subCategory};
        return listArticles(where, params, "20");
    }

    /**
     * Returns true when a bookmark was added and false when one was removed. Adding copies the
     * listed columns, including _id, from the cached article row. content_html, summary and url
     * are not copied, so bookmarked rows have null there. If the id is not in the article table,
     * the insert-select copies nothing but the method still returns true.
     */
    public boolean toggleBookmark(String id) {
        String args[] = new String[]{id};
        String getBookmarkStr = "select article_id from " + TABLE_BOOKMARKED_ARTICLES + " where article_id = ?";
        String addBookmarkStr = "insert into table_bookmarked_articles (_id, article_id, title, category,sub_category, author_name, image_url, modified_date) " + "select " + TABLE_ARTICLES + "._id, " + TABLE_ARTICLES + ".article_id, " + TABLE_ARTICLES + ".title, " + TABLE_ARTICLES + ".category, " + TABLE_ARTICLES + ".sub_category, " + TABLE_ARTICLES + ".author_name, " + TABLE_ARTICLES + ".image_url, " + TABLE_ARTICLES + ".modified_date from " + TABLE_ARTICLES + " where " + TABLE_ARTICLES + ".article_id = ?";
        String deleteBookmarkStr = "delete from table_bookmarked_articles where article_id = ?";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            // The lookup runs on the readable database and the change on the writable one, without
            // a transaction around the two steps.
            cursor = getReadableDatabase().rawQuery(getBookmarkStr, args);
            if (cursor.moveToFirst()) {
                // means the bookmark exists so delete
                db.execSQL(deleteBookmarkStr, args);
                return false;
            } else {
                // means the bookmark does not exist so add
                db.execSQL(addBookmarkStr, args);
                return true;
            }
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Checks the bookmark table only. A row found there answers true whether or not the article is
     * still cached.
     */
    public boolean isBookmarked(String id) {
        String where = ArticleColumns.ARTICLE_ID + " = ?";
        String[] params = new String[]{id};
        Cursor cursor = null;
        String[] returnColumns = new String[]{
                ArticleColumns.ARTICLE_ID
        };
        try {
            cursor = getReadableDatabase().query(TABLE_BOOKMARKED_ARTICLES, returnColumns, where, params,
                    null, null, null);
            return cursor.moveToNext();
        } finally {
            Utils.closeSilently(cursor);
        }
    }
}
