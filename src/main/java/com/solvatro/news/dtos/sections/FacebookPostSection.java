package com.solvatro.news.dtos.sections;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Content is the link of a Facebook post or video, embedded in a WebView through Facebook's
 * embed plugin.
 */
public class FacebookPostSection extends AbstractSection {
    @Override
    public View inflate(ViewGroup container) {
        String script = "<iframe width=\"100%\" height=\"400\" src=\"https://www.facebook.com/plugins/post.php?href="
                + Uri.encode(String.valueOf(content)) + "\" frameborder=\"0\"></iframe>";
        WebView web = new WebView(container.getContext());
        web.getSettings().setJavaScriptEnabled(true);
        web.loadDataWithBaseURL("https://www.facebook.com", "<html><body>" + script + "</body></html>", "text/html", "UTF-8", null);
        return web;
    }

    @Override
    public String getType() {
        return "fb_post";
    }
}
