/*
 * Shows one tab of widgets for a template, loaded through StoriesLoader with loader id 1 and the
 * fragment's arguments. A first-time onCreate starts the SyncArticles service, whose result comes
 * back as a local "sync_success" or "sync_failure" broadcast. The receiver, registered between
 * onStart and onStop, restarts the loader on either result and stops the spinner and offers a
 * retry on failure. onLoadFinished replaces the layout's children with views inflated from each
 * widget, all sharing one WidgetListener that holds every article id and the tab title.
 */
package com.solvatro.news.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solvatro.news.R;
import com.solvatro.news.dtos.widgets.AbstractWidget;
import com.solvatro.news.loaders.StoriesLoader;
import com.solvatro.news.services.SyncArticles;
import com.solvatro.news.utils.Utils;
import com.solvatro.news.utils.WidgetListener;

import java.util.List;

/**
 * Fragment to display list of article
 */
public class StoriesFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<AbstractWidget>>, SwipeRefreshLayout.OnRefreshListener {

    @Override
    public Loader<List<AbstractWidget>> onCreateLoader(int i, Bundle bundle) {
        // The bundle is the fragment's arguments passed to initLoader or restartLoader, so
        // "template" comes from newInstance.
        return new StoriesLoader(getContext(), bundle.getString("template"));
    }

    @Override
    public void onLoadFinished(Loader<List<AbstractWidget>> loader, List<AbstractWidget> data) {
        refreshLayout.setRefreshing(false);
        loadingLayout.setVisibility(View.GONE);
        // The spinner and the progress view are hidden even when data is null, and in that case
        // the old widget views stay in place.
        if (data != null) {
            topStoriesLayout.removeAllViewsInLayout();
            // Every widget's article ids are added before any widget inflates, so each view gets a
            // listener that already holds the full id list.
            WidgetListener listener=new WidgetListener(getContext());
            for(AbstractWidget widget:data){
                listener.addArticle(widget.getArticleIds());
            }
            listener.addTitle(mFragmentTitle);
            for (AbstractWidget widget : data) {
                View view = widget.inflate(topStoriesLayout,listener);
                // A widget may return null from inflate, and then nothing is added for it.
                if (view != null) {
                    topStoriesLayout.addView(view);
                }
            }
        }
    }
    @Override
    public void onLoaderReset(Loader<List<AbstractWidget>> loader) {
    }

    private LinearLayout topStoriesLayout;
    private View loadingLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * This tab's title, from the "title" argument that newInstance sets.
     */
    private String mFragmentTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_top_stories, container, false);
        this.topStoriesLayout = (LinearLayout) rootView.findViewById(R.id.top_stories_layout);
        this.refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        this.refreshLayout.setOnRefreshListener(this);
        this.loadingLayout = rootView.findViewById(R.id.progress_bar);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("sync_success");
        intentFilter.addAction("sync_failure");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
        // initLoader reuses the loader with id 1 if the LoaderManager still has one, so returning
        // to the tab does not start a new load.
        getLoaderManager().initLoader(1, getArguments(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so broadcasts that arrive while the fragment is
        // stopped are not received.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragmentTitle = getArguments().getString("title");
        // A null state means first creation, so the sync starts once and not again after the
        // fragment is restored.
        if(savedInstanceState == null) {

            Intent intent = new Intent(getContext(), SyncArticles.class);
            getContext().startService(intent);
        }
    }

    @Override
    public void onRefresh() {
        // With a network, the spinner stays on until onLoadFinished or a sync_failure broadcast
        // turns it off.
        if (Utils.isNetworkAvailable()){
            refreshLayout.setRefreshing(true);
            Intent intent = new Intent(getContext(), SyncArticles.class);
            getContext().startService(intent);

        }else{
            // Without a network, no sync starts: the spinner stops, RETRY calls onRefresh again,
            // and the loader restarts to reload whatever StoriesLoader returns.
            refreshLayout.setRefreshing(false);
            Snackbar.make(topStoriesLayout, R.string.message_check_connection, Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRefresh();
                }
            }).show();
            getLoaderManager().restartLoader(1,getArguments(),StoriesFragment.this);
        }

    }

    /**
     * Creates a StoriesFragment for the given widget template and title.
     *
     * @param template template of the widgets to load
     * @param fragmentTitle title passed on to the widget listener
     * @return the new fragment
     */
    public static StoriesFragment newInstance(String template, String fragmentTitle) {
        Bundle bundle = new Bundle();
        // Kept in the arguments, so each tab keeps its own title and gets it back when restored.
        bundle.putString("title", fragmentTitle);
        bundle.putString("template", template);
        StoriesFragment fragment = new StoriesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("sync_success".equals(intent.getAction())) {
                // Any action other than sync_success is treated as a failure; only the two actions
                // added in onStart are registered.
                getLoaderManager().restartLoader(1, getArguments(), StoriesFragment.this);
            } else {
                // The spinner is turned off through a post to the view's message queue rather than
                // directly.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
                Snackbar.make(topStoriesLayout, R.string.message_check_connection, Snackbar.LENGTH_LONG).setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRefresh();
                    }
                }).show();
                getLoaderManager().restartLoader(1, getArguments(), StoriesFragment.this);
            }
        }
    };
}
