/*
 * Shows a category's article list with a strip of story widgets above it, and re-reads stored
 * articles each time the fragment starts. Loaders are restarted from onStart, after onCreateView
 * has built the adapter and views that every callback writes to. A finished stored load fills the
 * adapter, then restarts the stories loader and, when too few articles came back, the network
 * loader, whose own result only refills the adapter. Pull-to-refresh starts the SyncArticles
 * service instead of a loader. The receiver, registered from onStart to onStop, clears both
 * progress indicators on either sync broadcast and reloads stored articles on success.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solvatro.news.R;
import com.solvatro.news.adapters.CategoryAdapter;
import com.solvatro.news.dtos.Article;
import com.solvatro.news.dtos.widgets.AbstractWidget;
import com.solvatro.news.loaders.CategoryLoader;
import com.solvatro.news.loaders.CategoryNetworkLoader;
import com.solvatro.news.loaders.StoriesLoader;
import com.solvatro.news.services.SyncArticles;
import com.solvatro.news.utils.Constants;
import com.solvatro.news.utils.Utils;
import com.solvatro.news.utils.WidgetListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists one category's articles. Loader CATEGORY_LOADER reads stored articles and loader
 * CATEGORY_NETWORK_LOADER fetches from the network; the StoriesLoader fills topStoriesLayout with
 * widgets. Expects "category", "template" and "sub_category_list" in its arguments, as newInstance
 * sets them.
 */
public class CategoryFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<List<Article>>,
        SwipeRefreshLayout.OnRefreshListener {

    private CategoryAdapter adapter;
    /**
     * Id of the widget loader in this fragment's LoaderManager; it is restarted only after a
     * stored-article load delivers data.
     */
    private static final int STORIES_LOADER = 865;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView rv;
    private ProgressBar loadingLayout;
    /**
     * One instance handles every stories load, so its category field holds the value from the
     * latest restart.
     */
    private StoriesLoaderCallbacks storiesLoaderCallbacks = new StoriesLoaderCallbacks();
    private LinearLayout topStoriesLayout;
    /**
     * Listens for the two actions added in onStart. Either one ends both progress indicators; only
     * sync_success reloads the stored articles, which runs onLoadFinished again.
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
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });

            if ("sync_success".equals(intent.getAction())) {
                getLoaderManager().restartLoader(Constants.Loaders.CATEGORY_LOADER, getArguments(),
                        CategoryFragment.this);
            }
        }
    };

    private class StoriesLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<AbstractWidget>> {

        /**
         * Set in onCreateLoader from the bundle built in onLoadFinished, then passed to the
         * listener as the widgets' title.
         */
        private String category;

        @Override
        public Loader<List<AbstractWidget>> onCreateLoader(int id, Bundle args) {
            String template = args.getString("template");
            category = args.getString("category");
            // Each restart builds a fresh StoriesLoader for the template in that restart's bundle.
            return new StoriesLoader(CategoryFragment.this.getContext(), template);
        }

        @Override
        public void onLoadFinished(Loader<List<AbstractWidget>> loader, List<AbstractWidget> data) {
            // A null result leaves the widgets from the previous load on screen.
            if(data == null){
                return;
            }
            // Old widget views are removed first so repeated loads do not stack them.
            topStoriesLayout.removeAllViewsInLayout();
            WidgetListener widgetListener = new WidgetListener(getContext());

            // The listener is given every widget's article ids, then the ids of the articles in
            // the list, then the title, all before any widget is inflated with it.
            for(AbstractWidget widget: data){
                widgetListener.addArticle(widget.getArticleIds());
            }

            if(adapter.articles != null){
                List<String> ignoreIdList = new ArrayList<String>();

                for(Article article: adapter.articles){
                    ignoreIdList.add(article.articleId);
                }

                widgetListener.addArticle(ignoreIdList);
            }

            widgetListener.addTitle(category);

            for(AbstractWidget widget: data) {
                View widgetView = widget.inflate(topStoriesLayout, widgetListener);
                // A widget may return no view; it is skipped rather than added.
                if(widgetView == null)
                    continue;
                topStoriesLayout.addView(widgetView);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<AbstractWidget>> loader) {
            // No-op
        }
    }

    /**
     * CATEGORY_LOADER builds the stored-article loader; any other id (CATEGORY_NETWORK_LOADER here)
     * builds the network subclass.
     * args must carry "category" and "template". It also writes to adapter, so onCreateView must
     * have run first.
     */
    @Override
    public Loader<List<Article>> onCreateLoader(int id, Bundle args) {
        CategoryLoader loader = null;
        if (id == Constants.Loaders.CATEGORY_LOADER){
            loader = new CategoryLoader(getContext());
        }else
            loader = new CategoryNetworkLoader(getContext());

        loader.category = args.getString("category");
        loader.template = args.getString("template");
        adapter.actionBarTitle = loader.category;
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<Article>> loader, List<Article> data) {

        // The bundle is rebuilt from the loader's own fields, so restarts of CATEGORY_NETWORK_LOADER
        // or the stories loader reuse the same category and template.
        refreshLayout.setRefreshing(false);
        // The cast holds for both ids, since onCreateLoader only builds a CategoryLoader or its
        // network subclass.
        String category = ((CategoryLoader) loader).category;
        String template = ((CategoryLoader) loader).template;
        Bundle bundle = new Bundle(2);
        bundle.putString("category", category);
        bundle.putString("template", template);

        if(data != null){
            // Runs for results of both loaders, so a network result is shown through the same
            // adapter.
            adapter.setArticles(data, getContext());
            // Read from this fragment's own arguments, which hold null when the two-argument
            // newInstance was used.
            adapter.setSubCategoryList(getArguments().getStringArrayList("sub_category_list"));
            // Only the stored load starts the stories loader; a network result does not reload the
            // widgets.
            if(loader.getId() == Constants.Loaders.CATEGORY_LOADER)
                getLoaderManager().restartLoader(STORIES_LOADER, bundle, storiesLoaderCallbacks);
            // May be shown again below in the same call when a network fetch starts.
            loadingLayout.setVisibility(View.GONE);
        }

        // Too few cached articles: fetch from the network
        if(loader.getId() == Constants.Loaders.CATEGORY_LOADER &&
                (data == null || data.size() < 20) && !"Bookmarks".equals(category)){
            // For example, 12 stored articles start CATEGORY_NETWORK_LOADER, and 20 or more do
            // not. Bookmarks never goes to the network. Offline, the snackbar stays until its retry
            // runs onRefresh.
            if(Utils.isNetworkAvailable()){
                // With 12 stored articles the spinner hidden above comes back here, and is hidden
                // later when a load returns data, a sync broadcast arrives or onRefresh runs.
                loadingLayout.setVisibility(View.VISIBLE);
                // The network result returns to this method under CATEGORY_NETWORK_LOADER's id, so
                // neither this branch nor the stories restart runs for it and the fetch cannot
                // start itself again.
                getLoaderManager().restartLoader(Constants.Loaders.CATEGORY_NETWORK_LOADER, bundle, this);
            } else {
                Snackbar.make(rv, R.string.message_check_connection, Snackbar.LENGTH_INDEFINITE)
                        .setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onRefresh();
                            }
                        })
                        .show();
            }
        } else if((adapter == null || adapter.getItemCount() == 0)
                && "Bookmarks".equals(category)){
            // Only a Bookmarks load that leaves the adapter empty gets here; other categories show
            // no empty-list message.
            Snackbar.make(rv, R.string.no_articles, Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Article>> loader) {

    }

    /**
     * Leaves the loaders alone: the sync service is started, and the receiver later ends the
     * refresh indicator and, on success, reloads stored articles.
     */
    @Override
    public void onRefresh() {
        if(Utils.isNetworkAvailable()){
            refreshLayout.setRefreshing(true);
            Intent intent = new Intent(getContext(), SyncArticles.class);
            getContext().startService(intent);
            // Hides the first-load spinner so only the swipe indicator shows while syncing.
            if(loadingLayout.getVisibility() == View.VISIBLE){
                loadingLayout.setVisibility(View.GONE);
            }
        } else {
            // Offline, the gesture's indicator is cleared at once; the retry action calls
            // onRefresh again, which re-checks the network.
            refreshLayout.setRefreshing(false);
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

    @Override
    public void onStart() {
        super.onStart();
        // restartLoader rather than initLoader, so each return to the started state re-reads
        // stored articles.
        getLoaderManager().restartLoader(Constants.Loaders.CATEGORY_LOADER, getArguments(), this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("sync_success");
        filter.addAction("sync_failure");
        // Registered here and removed in onStop, so broadcasts only arrive while the fragment is
        // started.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_category, container, false);
        topStoriesLayout = (LinearLayout) fragmentView.findViewById(R.id.top_stories_layout);
        refreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.refresh);
        loadingLayout = (ProgressBar) fragmentView.findViewById(R.id.progress_bar);
        refreshLayout.setOnRefreshListener(this);

        rv = (RecyclerView) fragmentView.findViewById(R.id.articles);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setNestedScrollingEnabled(false);
        // The adapter must exist before onStart restarts CATEGORY_LOADER, because onCreateLoader
        // sets its title.
        adapter = new CategoryAdapter();
        rv.setAdapter(adapter);

        return fragmentView;
    }

    public static CategoryFragment newInstance(String template, String category){
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("template", template);
        // The key is stored as null, so onLoadFinished passes null to setSubCategoryList.
        bundle.putStringArrayList("sub_category_list", null);
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static CategoryFragment newInstance(String template, String category,
                                               ArrayList<String> listSubCategories){
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("template", template);
        bundle.putStringArrayList("sub_category_list", listSubCategories);
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static CategoryFragment newInstance(String category){
        // Delegates with an empty template, which then reaches both CategoryLoader and
        // StoriesLoader.
        return newInstance("", category);
    }

}
