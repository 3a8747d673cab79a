/*
 * Shows a two-column grid of gallery or video items, choosing the mode from the "category" extra
 * of the host activity's intent rather than from the fragment's arguments. Loader 24 is restarted
 * once the activity exists, on pull-to-refresh and on a sync_success broadcast. Each result is
 * converted from a Gson array to an org.json array that the adapter reads by position. Tapping an
 * item opens ArticleDetailsActivity with either that one gallery object or the whole array and the
 * item's index.
 */
package com.solvatro.news.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonArray;
import com.solvatro.news.R;
import com.solvatro.news.activities.ArticleDetailsActivity;
import com.solvatro.news.loaders.GalleryVideoLoader;
import com.solvatro.news.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends Fragment implements LoaderManager.LoaderCallbacks<JsonArray>,
        SwipeRefreshLayout.OnRefreshListener {

    RecyclerView rv;
    JSONArray jsonArray;
    /**
     * Compared with content_gallery to pick both the image source and the click behaviour; every
     * other value is handled as video.
     */
    String category;
    /**
     * The only category value that switches the grid to gallery mode.
     */
    final static String content_gallery = "Galleries";
    /**
     * This screen's last parsed array as text, which the click handler re-parses.
     */
    String galleryJsonImages;
    private ProgressBar loadingLayout;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Either action ends both progress indicators; only sync_success restarts loader 24, whose
     * onCreateLoader shows the spinner again until the load finishes.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadingLayout.post(new Runnable() {
                @Override
                public void run() {
                    loadingLayout.setVisibility(View.GONE);
                }
            });
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

            if ("sync_success".equals(intent.getAction())) {
                getLoaderManager().restartLoader(24, getArguments(), GalleryFragment.this);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_gallery, container, false);
        // Read from the host activity's intent each time the view is built.
        category = getActivity().getIntent().getStringExtra("category");

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        loadingLayout = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        rv = (RecyclerView) rootView.findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(getContext(), 2));
        swipeRefreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Started here, after onCreateView, because onCreateLoader uses loadingLayout and the
        // loader needs category.
        getLoaderManager().restartLoader(24, getArguments(), this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("sync_success");
        filter.addAction("sync_failure");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onActivityCreated, which follows each onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public Loader<JsonArray> onCreateLoader(int id, Bundle args) {
        // Shows the spinner for each new load; onLoadFinished hides it whether or not data came
        // back.
        loadingLayout.setVisibility(View.VISIBLE);
        // The bundle is ignored; the loader gets only the activity and category.
        return new GalleryVideoLoader(getActivity(), category);
    }

    @Override
    public void onLoadFinished(Loader<JsonArray> loader, JsonArray data) {
        loadingLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        if (data!=null){
            // The Gson array is turned into text and re-parsed as an org.json array for the
            // adapter.
            parseJsonIntoList(data.toString());
            // A new adapter is set on every load instead of notifying the old one.
            rv.setAdapter(new GalleryFragment.Adapter());
        } else {
            // A null result keeps the previous grid and offers a retry that runs onRefresh.
            Snackbar.make(rv, R.string.message_check_connection, Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onRefresh();
                        }
                    })
                    .show();
        }
    }

    private void parseJsonIntoList(String jsonArrayString) {

        try {
            // On a JSONException the trace is printed and both fields keep their earlier values.
            jsonArray = new JSONArray(jsonArrayString);
            // Kept as text so the click handler can parse its own copy.
            galleryJsonImages = jsonArray.toString();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(Loader<JsonArray> loader) {

    }

    @Override
    public void onRefresh() {

        if(Utils.isNetworkAvailable()){
            swipeRefreshLayout.setRefreshing(true);
            // The loader is restarted directly. restartLoader runs onCreateLoader, which shows
            // loadingLayout, so the check below hides it again and leaves only the swipe
            // indicator.
            getLoaderManager().restartLoader(24, getArguments(), this);
            if(loadingLayout.getVisibility() == View.VISIBLE){
                loadingLayout.setVisibility(View.GONE);
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
            Snackbar.make(rv, R.string.message_check_connection, Snackbar.LENGTH_LONG)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onRefresh();
                        }
                    })
                    .show();
        }
    }

    private class Adapter extends RecyclerView.Adapter<Adapter.Holder> {


        /**
         * Shared by all rows; each bind sets it before Glide reads it.
         */
        String imageUrl;

        @Override
        public Adapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_grid_articles, parent, false);
            return new Adapter.Holder(view);
        }

        @Override
        public void onBindViewHolder(Adapter.Holder holder, int position) {
            try {
                // Rows read the fragment's jsonArray directly, so the array and the adapter's
                // count change together.
                JSONObject jsonObject = jsonArray.getJSONObject(position);

                if (category.equals(content_gallery)) {
                    // "images" holds a JSON array as a string; only its first entry's image is
                    // used, since the loop runs once with i = 0.
                    JSONArray imagesJsonArray = new JSONArray(jsonObject.getString("images"));
                    for (int i = 0; i < 1; i++) {
                        imageUrl = imagesJsonArray.getJSONObject(i).getString("image");
                    }
                } else
                    imageUrl = jsonObject.getString("video_image_path");

                // Titles may carry HTML markup, which Html.fromHtml renders.
                holder.title.setText(Html.fromHtml(jsonObject.getString("title")));
                // modified_date must match yyyy-MM-dd HH:mm:ss; otherwise parseDate returns
                // null and no time is shown.
                Date date = parseDate(jsonObject.getString("modified_date"));
                // The " | " separator is added only when a date was parsed; otherwise the time
                // view is emptied.
                holder.time.setText(date != null ? Utils.formatCreatedDate(date.getTime()) + " | " : "");
                holder.categories.setText(jsonObject.getString("section_name"));

                // Glide shows the banner drawable while loading and on failure, caches on disk,
                // and requests 200 by 200 pixels.
                Glide.with(getActivity()).load(imageUrl)
                        .placeholder(R.drawable.banner)
                        .error(R.drawable.banner)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(200, 200)
                        .into(holder.image);
            } catch (JSONException e) {
                // A missing key stops the bind at that point, so the row's later views keep what
                // an earlier bind set.
                e.printStackTrace();
            }

        }


        @Override
        public int getItemCount() {
            // Counts the array from the last successful parse.
            return jsonArray.length();
        }

        class Holder extends RecyclerView.ViewHolder {

            ImageView imagesIcon;
            ImageView image;
            TextView title, categories, time;

            Holder(View itemView) {
                super(itemView);
                // setBackground exists from API 16; older devices keep the layout's own
                // backgrounds.
                if(Build.VERSION.SDK_INT >= 16) {
                    itemView.setBackground(getContext().getResources().getDrawable(R.drawable.dark_tint));

                }

                imagesIcon = (ImageView) itemView.findViewById(R.id.images_icon);
                image = (ImageView) itemView.findViewById(R.id.image);
                title = (TextView) itemView.findViewById(R.id.title);
                time = (TextView) itemView.findViewById(R.id.time);
                categories = (TextView) itemView.findViewById(R.id.category);

                imagesIcon.bringToFront();
                // The overlay icon is shown for every item; only its drawable differs by mode.
                imagesIcon.setVisibility(View.VISIBLE);

                if (category.equals(content_gallery)) {
                    if(Build.VERSION.SDK_INT >= 16) {
                        imagesIcon.setBackground(getContext().getResources().getDrawable(R.drawable.ic_gallery));
                    }
                } else {
                    if(Build.VERSION.SDK_INT >= 16)
                        imagesIcon.setBackground(getContext().getResources().getDrawable(R.drawable.ic_play_arrow_black_24dp));
                }


                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Gallery taps parse a fresh copy and send one object; video taps send the
                        // whole array together with the index.
                        if (category.equals(content_gallery)){
                            try {
                                JSONArray galleries = new JSONArray(galleryJsonImages);
                                // getPosition is the holder's current position, matching the
                                // element bound from jsonArray.
                                JSONObject gallery = (JSONObject) galleries.get(getPosition());
                                startActivity(new Intent(getContext(),ArticleDetailsActivity.class)
                                        .putExtra("imageObject", gallery.toString()));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else
                            startActivity(new Intent(getContext(),ArticleDetailsActivity.class)
                                    .putExtra("videoObject",galleryJsonImages).putExtra("index",Holder.this.getPosition()));

                    }
                });
            }
        }
    }



    private Date parseDate(String modified_date) {
        Date date = null;
        // A new formatter is built per call and uses the default locale and time zone.
        SimpleDateFormat createSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = createSimpleDateFormat.parse(modified_date);
        } catch (ParseException e) {
            // Unparseable text is printed and null is returned, which the bind shows as no time.
            e.printStackTrace();
        }
        return date;
    }
}
