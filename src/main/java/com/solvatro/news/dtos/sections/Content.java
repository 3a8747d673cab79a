/*
 * Gson mapping for a counted set of responses, each with a title, date and content, nested under
 * the content and then response keys.
 */
package com.solvatro.news.dtos.sections;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Content {

    @SerializedName("content_count")
    public int count;
    @SerializedName("content")
    public Responses responses;
    public class Responses {
        @SerializedName("response")
        public List<Response> responses;
    }

    public class Response {
        public String title;
        public String date;
        public String content;
    }
}
