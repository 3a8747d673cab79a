/*
 * Gson adapter that builds article sections. It reads each JSON object's "type" string, picks the
 * matching section subclass, then copies the raw "content" string and "metadata" object onto it.
 * Gson uses it only for AbstractSection fields once it is registered for that type.
 */
package com.solvatro.news;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.solvatro.news.dtos.sections.AbstractSection;
import com.solvatro.news.dtos.sections.FacebookPostSection;
import com.solvatro.news.dtos.sections.ImageSection;
import com.solvatro.news.dtos.sections.StubSection;
import com.solvatro.news.dtos.sections.TextSection;
import com.solvatro.news.dtos.sections.TwitterSection;
import com.solvatro.news.dtos.sections.TwitterVideo;
import com.solvatro.news.dtos.sections.VideoSection;
import com.solvatro.news.dtos.sections.YouTubeSection;

import java.lang.reflect.Type;

/**
 * Turns an entry of an article's "sections" into the section class its "type" names, with the
 * same type strings ArticleDbHelper.getArticleSections reads back. Unknown types become a
 * StubSection.
 */
public class SectionDeserializer implements JsonDeserializer<AbstractSection> {

    @Override
    public AbstractSection deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject o = json.getAsJsonObject();
        // Every entry needs a "type": without one, get returns null and this line throws.
        String type = o.get("type").getAsString();
        AbstractSection section;
        if (type.equals("text")) {
            section = new TextSection();
        } else if (type.equals("image")) {
            section = new ImageSection();
        } else if (type.equals("video")) {
            section = new VideoSection();
        } else if (type.equals("youtube")) {
            section = new YouTubeSection();
        } else if (type.equals("twitter-tweet")) {
            section = new TwitterSection();
        } else if (type.equals("twitter-video")) {
            section = new TwitterVideo();
        } else if (type.equals("fb_post") || type.equals("fb_video")) {
            section = new FacebookPostSection();
        } else {
            section = new StubSection();
        }
        // "content" is required and must be a JSON primitive. "metadata" may be absent, which
        // leaves the field null, but if it is present and not an object the cast throws.
        section.content = o.get("content").getAsString();
        section.metadata = o.getAsJsonObject("metadata");
        return section;
    }
}
