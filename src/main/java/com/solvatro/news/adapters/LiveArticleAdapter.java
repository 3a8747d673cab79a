/*
 * Shows a list of live article updates, each row with a title, a time reformatted by formatDate,
 * and its HTML body rendered in a WebView. The list passed in is used directly, so its size is the
 * row count and its entries are read on every bind. Rows are recycled, so each bind sets up the
 * row's WebView again from the start.
 */
package com.solvatro.news.adapters;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvatro.news.R;
import com.solvatro.news.dtos.sections.Content;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LiveArticleAdapter extends RecyclerView.Adapter<LiveArticleAdapter.SingleItemRowHolder> {

    List<Content.Response> items;
    Context mContext;
    public LiveArticleAdapter(Context context, List<Content.Response> itemsList) {
        this.mContext=context;
        this.items = itemsList;

    }
    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent ignores the row root's XML layout_ attributes, so the
        // RecyclerView supplies default layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_articles_web_view, null);
        return new SingleItemRowHolder(v);
    }
    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {
        // The body is wrapped in a minimal HTML document. A null base URL loads it with
        // about:blank as its base, so relative links have nothing to resolve against.
        String content = "<html><body>"+ items.get(i).content + "</body></html>";
        holder.title.setText(items.get(i).title);
        holder.time.setText(formatDate(items.get(i).date));
        holder.webview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        holder.webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        holder.webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // chromium, enable hardware acceleration
            holder.webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
            holder.webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        holder.webview.getSettings().setJavaScriptEnabled(true);
        // The override that takes a WebResourceRequest is only called on API 21 and up. It loads
        // each clicked link in the same row's WebView and returns true, so the system does not
        // open the link elsewhere.
        holder.webview.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's three views, looked up once per inflated row so binds do not repeat
     * findViewById.
     */
    public class SingleItemRowHolder extends RecyclerView.ViewHolder  {

        TextView title,time;
        WebView webview;

        public SingleItemRowHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            time = (TextView) view.findViewById(R.id.time);
            webview = (WebView) view.findViewById(R.id.webview);
        }
    }
    /**
     * Converts "yyyy-MM-dd HH:mm:ss" to "hh:mm MMM dd". Both formats use the device locale and
     * time zone. hh is a 12-hour clock with no AM/PM, so 14:05 shows as 02:05. A missing date, or
     * one in another form, gives "".
     */
    private String formatDate(String dateStr) {
        Date date1 = null;
        // parse(String) is lenient and ignores trailing text, so a month of 13 rolls into January
        // of the next year, and fractional seconds after the pattern are dropped.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date1 = dateStr == null ? null : dt.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date1 == null) {
            return "";
        }
        Date convertedDate = new Date(date1.getTime());
        SimpleDateFormat formatToShow = new SimpleDateFormat("hh:mm MMM dd");
        return formatToShow.format(convertedDate);
    }
}
