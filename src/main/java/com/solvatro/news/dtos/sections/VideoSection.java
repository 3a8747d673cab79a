/*
 * Renders a video section in a JavaScript-enabled WebView. The generated page pushes the escaped
 * content as the video key onto a global player queue, then loads a third-party player script that
 * fills the holder div at full width with a 4:3 ratio.
 */
package com.solvatro.news.dtos.sections;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class VideoSection extends AbstractSection {
    @Override
    public View inflate(ViewGroup container) {
        WebView web;
        String script;
        script = "<div id=\"vt-video-player\"></div>" +
                "<script type=\"text/javascript\">" +
                "window.__ventunoplayer = window.__ventunoplayer||[];window.__ventunoplayer.push({video_key: '"+escapeJs(this.content)+"', holder_id: 'vt-video-player', player_type: 'vp', width:'100%', ratio:'4:3'});" +
                "</script><script type=\"text/javascript\" src=\"https://pl.ventunotech.com/plugins/cntplayer/ventunoSmartPlayer.js\">" +
                "</script>";

        web = new WebView(container.getContext());
        web.getSettings().setJavaScriptEnabled(true);
        web.loadDataWithBaseURL("http://vtnfds-a.akamaihd.net/static/js/preplayer/7.9.148/ventuno-lib.min.js", "<html><body>" + script + "</body></html>", "text/html", "UTF-8", null);
        return web;

    }

    /**
     * Keeps ASCII letters and digits and writes every other char as a backslash-u escape, so
     * content cannot close the quoted JS string; OR-ing with 0x10000 then dropping the first hex
     * digit pads to four digits, so a quote, 0x27, gives 10027 and then 0027.
     */
    private static String escapeJs(final String value) {
        // String.valueOf turns a null content into the text "null".
        final String s = String.valueOf(value);
        final StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            }
        }
        return sb.toString();
    }

    @Override
    public String getType() {
        return "video";
    }
}
