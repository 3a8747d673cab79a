package com.solvatro.news.db;

import android.provider.BaseColumns;

/**
 * Column names for the sections table. Each row belongs to one article through ARTICLE_ID.
 */
interface SectionColumns extends BaseColumns {
    String ARTICLE_ID = "article_id";

    String CONTENT = "content";

    // type of this section like image, text etc.
    String TYPE = "type";

    /**
     * Holds Gson JSON text, or "" when absent.
     */
    String METADATA = "metadata";
}
