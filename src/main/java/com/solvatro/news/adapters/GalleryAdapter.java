/*
 * Pages through a gallery whose images come from the "images" array of a JSON string, with one
 * pager page per element. Each page shows an image loaded by Glide under its HTML title. The title
 * view passed in is shared by every page: its measured height sets each page's top padding, and on
 * API 23 and up, scrolling any page hides or shows it. A parse failure leaves the array null, so
 * the pager shows no pages.
 */
package com.solvatro.news.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvatro.news.R;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryAdapter extends PagerAdapter {
    JSONObject jsonObject;
    JSONArray imagesArray;
    LayoutInflater mLayoutInflater;
    Context context;
    TextView galleryTitle;
    public GalleryAdapter(Context context,String jsonStr,TextView galleryTitleView){
        this.context = context;
        this.galleryTitle = galleryTitleView;
        mLayoutInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        parseJson(jsonStr);
    }
    /**
     * Reading "images" with getString and then reparsing it accepts the value either as a JSON
     * array or as a string holding one. A bad string or a missing key leaves imagesArray null.
     */
    private void parseJson(String jsonString){
        try{
            jsonObject = new JSONObject(jsonString);
            imagesArray = new JSONArray(jsonObject.getString("images"));

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    @Override
    public int getCount() {
        // A gallery whose images could not be read has no pages.
        return imagesArray == null ? 0 : imagesArray.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the inflated layout roots. This cast, and the one in destroyItem, throw
        // ClassCastException unless that root is a ParallaxScrollView.
        return view == ((ParallaxScrollView) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.gallery_item,container,false);
        TextView titleDescription = (TextView)itemView.findViewById(R.id.titleDescGallery);
        ImageView imageView = (ImageView)itemView.findViewById(R.id.gallery_image);
        ParallaxScrollView scView = (ParallaxScrollView) itemView.findViewById(R.id.scrollView);
        LinearLayout linearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout);
        // measure(0,0) passes UNSPECIFIED specs, so the title reports its natural height. Padding
        // by that height plus 20 px keeps the page content below the title; a 48 px title gives 68
        // px.
        galleryTitle.measure(0,0);
        linearLayout.setPadding(0, galleryTitle.getMeasuredHeight()+20, 0, 0);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Beyond 5 px of scroll the title is removed from layout, and back at 0–5 px
                    // it returns.
                    if(scrollY>5){
                        galleryTitle.setVisibility(View.GONE);
                    }else {
                        galleryTitle.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

            // A missing key or index leaves the page with an empty title and no image, but the
            // page is still added.
            try {
                JSONObject imageObject = imagesArray.getJSONObject(position);
                titleDescription.setText(Html.fromHtml(imageObject.getString("title")));
                Glide.with(context)
                        .load(imageObject.getString("image"))
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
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
}
