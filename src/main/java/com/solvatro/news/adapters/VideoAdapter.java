/*
 * Builds pager pages for video articles from JSON: one page per element of a JSON array or, when
 * no array string is given, a single page parsed from one object string. Each page reuses the
 * article detail layout with the image hidden and a WebView shown. It fills in the title, date,
 * section and description, then rewrites the video embed markup to fit the page width before
 * loading it. Returning POSITION_NONE makes the pager rebuild every page on a data-set change.
 */
package com.solvatro.news.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v7.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvatro.news.R;
import com.solvatro.news.utils.Utils;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdapter extends PagerAdapter {
    /**
     * This field and imageView are reassigned on each instantiateItem, so they refer to the views
     * of the most recently built page.
     */
    WebView webView;
    SharedPreferences sharedPreferences;
    ImageView imageView;
    Context context;
    String oneObject;
    LayoutInflater mLayoutInflater;
    JSONArray jsonArray = null;
    public VideoAdapter(Context context, String jsonArrayStr, String oneObjectStr){
        this.context = context;
        this.oneObject = oneObjectStr;
        mLayoutInflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(jsonArrayStr!=null){
            try {
                jsonArray = new JSONArray(jsonArrayStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    @Override
    public int getCount() {
        // A null array, whether none was given or it failed to parse, yields one page built from
        // oneObject.
        return jsonArray==null?1:jsonArray.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ParallaxScrollView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        JSONObject jsonObject = null;
        //Setting View and Layout
        View itemView = mLayoutInflater.inflate(R.layout.fragment_news_details,container,false);
        imageView = itemView.findViewById(R.id.article_image);
        webView = itemView.findViewById(R.id.video_webView);
        TextView titleTextView = itemView.findViewById(R.id.title_view);
        TextView tvDate = itemView.findViewById(R.id.tv_date);
        TextView tvCategory = itemView.findViewById(R.id.tv_category);
        TextView description = itemView.findViewById(R.id.description);
        View line = itemView.findViewById(R.id.line);
        description.setVisibility(View.VISIBLE);
        webView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundResource(R.drawable.banner);
        try {
            if(jsonArray!=null){
             jsonObject = jsonArray.getJSONObject(position);
            }else {
                jsonObject = new JSONObject(oneObject);
            }
            // Keys are read in order, so a missing key stops the filling there. Without
            // section_name, the category, description and video stay empty, yet the page is still
            // added.
            titleTextView.setText(Html.fromHtml(jsonObject.getString("title")));
            // modified_date is parsed in the device time zone and passed as epoch milliseconds,
            // then followed by " | ". A date in another form shows no time.
            Date date = parseDate((jsonObject.getString("modified_date")));
            if (date != null) {
                tvDate.setText(Utils.formatCreatedDate(date.getTime())+" | ");
            }
            tvCategory.setText(jsonObject.getString("section_name"));
            description.setText(Html.fromHtml(jsonObject.getString("description")));
            String videoContent = jsonObject.getString("video_script");
            final String data;
            // In iframe markup the quoted height and width attributes are forced, so width="560"
            // height="315" becomes width='100%' height='200'. The lazy (.*?) stops at the first
            // closing quote.
            if (videoContent.contains("iframe")){
                videoContent = videoContent.replaceAll("height=\"(.*?)\"","height='200'");
                videoContent = videoContent.replaceAll("width=\"(.*?)\"","width='100%'");
                data = "<html><body>"+videoContent+"</body></html>";
            }else {
                // Other scripts are treated as player config with single-quoted values: height
                // becomes 'auto', width becomes '100%', and the literal ratio:'4:3' is dropped.
                videoContent = videoContent.replaceAll("height:'(.*?)'","height:'auto'");
                videoContent = videoContent.replaceAll("width:'(.*?)'","width:'100%'");
                videoContent = videoContent.replace("ratio:'4:3'","");
                data = "<html><body>"+videoContent+"</body></html>";
            }
            // Relative references in the markup resolve against the given base URL.
            webView.loadDataWithBaseURL("http://vtnfds-a.akamaihd.net/static/js/preplayer/7.9.148/ventuno-lib.min.js", data, "text/html", "UTF-8", null);
        }catch (JSONException e){
            e.printStackTrace();
        }
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ParallaxScrollView) object);
    }
    /**
     * Returns null when the text does not start with a "yyyy-MM-dd HH:mm:ss" date, which is read
     * in the device time zone.
     */
    private Date parseDate(String dateStr) {
        Date date1 = null;
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date1 = dt.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date1;
    }
}
