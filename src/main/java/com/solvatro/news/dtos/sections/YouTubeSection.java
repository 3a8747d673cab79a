/*
 * Renders a YouTube section as a WebView whose HTML holds an embed iframe built from the section's
 * content.
 */
package com.solvatro.news.dtos.sections;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Content is the YouTube video id, embedded in a WebView through YouTube's embed player.
 */
public class YouTubeSection extends AbstractSection {
    @Override
    public View inflate(ViewGroup container) {
        // Uri.encode escapes the id for use in the URL, so "abc123" gives ".../embed/abc123". A
        // null content becomes the text "null" through String.valueOf.
        String script = "<iframe width=\"100%\" height=\"200\" src=\"https://www.youtube.com/embed/"
                + Uri.encode(String.valueOf(content)) + "\" frameborder=\"0\" allowfullscreen></iframe>";
        WebView web = new WebView(container.getContext());
        web.getSettings().setJavaScriptEnabled(true);
        web.loadDataWithBaseURL("https://www.youtube.com", "<html><body>" + script + "</body></html>", "text/html", "UTF-8", null);
        return web;
    }

    @Override
    public String getType() {
        return "youtube";
    }
}
