/*
 * Holds one article as Gson maps it from JSON, with SerializedName linking snake_case keys to
 * fields, plus a list of renderable sections and two display helpers.
 */
package com.solvatro.news.dtos;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.solvatro.news.dtos.sections.AbstractSection;

import java.util.ArrayList;
import java.util.List;

public class Article {
    @SerializedName("article_id")
    public String articleId;
    @SerializedName("image_url")
    public String imageUrl;
    public String title;
    public String url;
    @SerializedName("content_html")
    public String contentHtml;
    @SerializedName("author_name")
    public String authorName;
    @SerializedName("modified_date")
    public String modifiedDate;
    @SerializedName("sub_category")
    public String subCategory;
    public String category;
    public String summary;
    public boolean bookmarked = false;
    public List<AbstractSection> sections;
    /**
     * Creates the list on first use, so sections stays null until a section is added.
     */
    public void addSection(final AbstractSection section) {
        if (sections == null) {
            sections = new ArrayList<>();
        }
        sections.add(section);
    }

    /**
     * Falls back to a fixed logo image when imageUrl is null or empty.
     */
    public String getUrl() {
        return !TextUtils.isEmpty(imageUrl) ? imageUrl : "http://images.news-publisher.example/uploads/user/imagelibrary/logo/logo_600X390.jpg";
    }
    /**
     * Removes newlines and p tags, so "<p>Hi\n</p>" becomes "Hi"; title must be non-null here.
     */
    public String getTitle() {
        return title.replaceAll("\\n","").replaceAll("<p>","").replaceAll("</p>","");
    }

}
