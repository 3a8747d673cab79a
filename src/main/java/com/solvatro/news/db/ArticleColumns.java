/*
 * Column-name constants for stored articles. Extending BaseColumns also brings in its _ID and
 * _COUNT names alongside the article fields.
 */
package com.solvatro.news.db;

import android.provider.BaseColumns;

public interface ArticleColumns extends BaseColumns {

    String ARTICLE_ID="article_id";
    String TITLE="title";
    String CATEGORY = "category";
    String IMAGE_URL="image_url";
    String SUB_CATEGORY="sub_category";
    String SUMMARY = "summary";
    String CONTENT_HTML="content_html";
    String AUTHOR_NAME="author_name";
    String MODIFIED_DATE="modified_date";
    String URL ="url";
    String BOOKMARKED = "bookmarked";
    String NOTIFY = "notify";
}
