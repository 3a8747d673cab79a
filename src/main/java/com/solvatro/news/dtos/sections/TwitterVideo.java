/*
 * Renders a section of type twitter-video with the same tweet embed as the tweet section: status
 * and author from metadata form a link, and a JavaScript-enabled WebView runs the Twitter widget
 * script on it.
 */
package com.solvatro.news.dtos.sections;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class TwitterVideo extends AbstractSection {
    @Override
    public View inflate(ViewGroup container) {
        WebView web;
        String script;
        // Quotes are stripped and each value is URL-encoded before it enters the href; metadata
        // must hold both status and author.
        String status = Uri.encode(metadata.get("status").getAsString().replace("\"",""));
        String author = Uri.encode(metadata.get("author").getAsString().replace("\"",""));
        script = "<blockquote class=\"twitter-tweet tw-align-center\" lang=\"en\">" +
                "  <a  class=\"twitter-tweet tw-align-center\" href=\"https://twitter.com/"+author+"/statuses/"+status+"\"></a>" +
                "</blockquote>" +
                " <script async src=\"//platform.twitter.com/widgets.js\" charset=\"utf-8\"></script>";

        web = new WebView(container.getContext());
        web.getSettings().setJavaScriptEnabled(true);
        web.loadDataWithBaseURL("http://platform.twitter.com/widgets.js", "<html><body>" + script + "</body></html>", "text/html", "UTF-8", null);
        return web;

    }

    @Override
    public String getType() {
        return "twitter-video";
    }

}
