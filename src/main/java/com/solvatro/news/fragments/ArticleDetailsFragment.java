/*
 * Shows one article. onCreate reads the article id from the arguments and subscribes to local
 * bookmark broadcasts, and onStart hands the same arguments (id and URL) to a loader. When the
 * article arrives, onLoadFinished renders it either as section views, with a medium ad after the
 * second section, or as HTML in a web view, then fills the header image, title, category, date and
 * author, and starts the related-articles fetch and, for the "LIVE" subcategory, a paged
 * live-updates fetch. The article field set there is shared state: the bookmark receiver, the
 * options menu and live loading all read it. The content field holds the live items gathered so
 * far, and it drives the Load more button.
 */
package com.solvatro.news.fragments;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.solvatro.news.R;
import com.solvatro.news.activities.ArticleDetailsActivity;
import com.solvatro.news.activities.Category;
import com.solvatro.news.adapters.LiveArticleAdapter;
import com.solvatro.news.adapters.RelatedArticlesListAdapter;
import com.solvatro.news.dtos.Article;
import com.solvatro.news.dtos.sections.AbstractSection;
import com.solvatro.news.dtos.sections.Content;
import com.solvatro.news.loaders.ArticleDetailsLoader;
import com.solvatro.news.services.BookmarkService;
import com.solvatro.news.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ArticleDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Article> {

    private static final String TAG = ArticleDetailsFragment.class.getSimpleName();

    /**
     * Comes from the "article_id" argument. It may be empty when the page is opened by URL, and
     * the bookmark menu can then fill it from the loaded article's URL.
     */
    public String articleId;
    /**
     * Holds the last article the loader delivered. It stays null until then, and the bookmark
     * receiver, the options menu and live loading all check or read it.
     */
    public Article article;
    private TextView titleView;
    private TextView tvAuthor;
    private ImageView articleHeader;
    private TextView tvCategory;
    private TextView tvDate;
    private View line;
    private RecyclerView liveRv;
    ProgressBar loader;
    private TextView tvRelatedArticles;
    private RecyclerView recyclerView;
    private LinearLayout articleContent;
    SharedPreferences sharedPreferences;

    private WebView articleContentWebView;

    AdView mAdView100, mAdView250;
    PublisherAdView mPublisherAdViewMedium, mPublisherAdViewSmall;

    Button loadMore;
    /**
     * Holds the first page of live updates. Later pages are appended to its response list, and its
     * count decides whether Load more fetches again.
     */
    Content content;
    private TextView liveUpdates;
    boolean nightMode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            articleId = args.getString("article_id");

            if (TextUtils.isEmpty(articleId)) {
                Log.i(TAG, "Article ID is empty");
            }
        } else {
            Log.wtf(TAG, "Failed to get arguments");
        }

        setHasOptionsMenu(true);
        IntentFilter filter = new IntentFilter();
        filter.addAction("article_bookmarked");
        filter.addAction("article_unbookmarked");
        // Registered here and unregistered in onDestroy, so bookmark broadcasts reach this
        // fragment for its whole lifetime.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(bookmarkReceiver, filter);
    }

    /**
     * Creates a new instance of ArticleDetailsFragment class which contains details
     * of the article.
     *
     * @param articleId Id of the article
     */
    public static ArticleDetailsFragment newInstance(String articleId) {
        // Stores a null "url" argument, so the loader receives only the id.
        return newInstance(articleId, null);
    }

    /**
     * Creates a new instance of ArticleDetailsFragment class which contains details
     * of the article.
     *
     * @param articleId Id of the article
     * @param url       URL of the article
     */
    public static ArticleDetailsFragment newInstance(String articleId, String url) {
        // onCreate reads "article_id" back, and onCreateLoader reads both keys once onStart passes
        // these arguments to initLoader.
        Bundle args = new Bundle();
        args.putString("article_id", articleId);
        args.putString("url", url);

        ArticleDetailsFragment fragment = new ArticleDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_news_details, container, false);

        articleHeader = (ImageView) rootView.findViewById(R.id.article_image);
        titleView = (TextView) rootView.findViewById(R.id.title_view);
        tvCategory = (TextView) rootView.findViewById(R.id.tv_category);
        tvAuthor = (TextView) rootView.findViewById(R.id.tv_author_name);

        tvDate = (TextView) rootView.findViewById(R.id.tv_date);
        line = rootView.findViewById(R.id.line);
        liveRv = (RecyclerView) rootView.findViewById(R.id.live);
        loader = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        tvRelatedArticles = (TextView) rootView.findViewById(R.id.tv_related_articles);
        liveUpdates = ((TextView) rootView.findViewById(R.id.tv_live_articles));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.articles);
        articleContent = (LinearLayout) rootView.findViewById(R.id.article_content);
        articleContentWebView = (WebView) rootView.findViewById(R.id.article_content_web_view);
        loadMore = ((Button) rootView.findViewById(R.id.load_more));

        // Scripts inside article HTML shown in the web view can run and open windows only with
        // these settings.
        articleContentWebView.getSettings().setJavaScriptEnabled(true);
        articleContentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        tvAuthor.setVisibility(View.VISIBLE);
        // Keeps the related list from scrolling on its own, so it moves together with the page
        // around it.
        recyclerView.setNestedScrollingEnabled(false);


        // Opens the category screen with the label's current text, which is the subcategory when
        // the article has one.
        tvCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), Category.class);
                intent.putExtra("category", tvCategory.getText());
                view.getContext().startActivity(intent);
            }
        });
        // Showing the 100px size banner on the details page
        if (sharedPreferences.getString("show_100_on_details_type", "ad_mob").equals("ad_mob")) {
            // The banner starts hidden and only onAdLoaded reveals it, so a failed request leaves
            // no empty space.
            if (sharedPreferences.getBoolean("show_100_on_details", true)) {

                mAdView100 = (AdView) rootView.findViewById(R.id.adView_item_fragment);
                mAdView100.setVisibility(View.GONE);
                mAdView100.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mAdView100.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        mAdView100.setVisibility(View.GONE);

                    }
                });
                mAdView100.loadAd(new AdRequest.Builder().
                        build());
            }
        } else {
            if (sharedPreferences.getBoolean("show_100_on_details", true)) {
                // Any type value other than "ad_mob" uses the publisher view. This view keeps its
                // layout visibility until the listener shows or hides it.
                mPublisherAdViewSmall = (PublisherAdView) rootView.findViewById(R.id.fluid_view_fragment);

                PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder()
                        .build();
                mPublisherAdViewSmall.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mPublisherAdViewSmall.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        Log.e("Native Ads", "error" + i);
                        mPublisherAdViewSmall.setVisibility(View.GONE);

                    }
                });
                mPublisherAdViewSmall.loadAd(publisherAdRequest);
            }

        }
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // content is set, and this button shown, only once the first live page arrives.
                // With a count of 12 and 10 items shown, this requests items 10 to 15; once 12 are
                // shown, the button hides.
                if (content.count > liveRv.getAdapter().getItemCount()) {

                    loadLiveArticles(liveRv.getAdapter().getItemCount()
                            , liveRv.getAdapter().getItemCount() + 5);
                } else {
                    loadMore.setVisibility(View.GONE);

                }
            }
        });
        return rootView;
    }

    @Override
    public Loader<Article> onCreateLoader(int id, Bundle args) {
        ArticleDetailsLoader loader = new ArticleDetailsLoader(getContext());
        loader.articleId = args.getString("article_id");
        loader.url = args.getString("url");

        return loader;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses loader id 1 with the fragment's own arguments. initLoader reuses an existing loader
        // with this id, so coming back to the screen delivers the already loaded article instead
        // of starting over.
        getLoaderManager().initLoader(1, getArguments(), this);
    }

    @Override
    public void onLoadFinished(Loader<Article> loader, Article article) {
        if (article == null) {
            // An indefinite snackbar stays until it is dismissed, and nothing below runs, so the
            // header and title stay empty.
            Snackbar.make(articleContent, "Unable to retrieve the article", Snackbar.LENGTH_INDEFINITE).show();
        } else {
            // There are two render paths: section views when the article has sections, otherwise
            // its HTML in the web view, which is hidden in the first case.
            if (article.sections != null && article.sections.size() != 0) {
                // Clears the earlier sections, so a second delivery replaces the content instead
                // of appending to it.
                articleContent.removeAllViewsInLayout();
                // counter starts at 1, so the medium ad goes right after the second section, and
                // an article with a single section gets no ad.
                int display_native_ad_after = 2;
                int counter = 1;
                for (AbstractSection section : article.sections) {
                    // Each section builds its own view with articleContent as the parent.
                    View view = section.inflate(articleContent);
                    articleContent.addView(view);
                    if (counter == display_native_ad_after) {
                        if (sharedPreferences.getString("show_200_on_details_type", "ad_mob").equals("ad_mob")) {
                            if (sharedPreferences.getBoolean("show_200_on_details", true)) {

                                mAdView250 = new AdView(getContext());
                                mAdView250.setAdSize(AdSize.MEDIUM_RECTANGLE);
                                mAdView250.setVisibility(View.GONE);
                                mAdView250.setAdUnitId(getString(R.string.banner_id_250));
                                // Converts −12 dp to pixels, for example −36 px at density 3, and
                                // uses it as both side paddings.
                                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -12, getContext().getResources().getDisplayMetrics());
                                mAdView250.setPadding(px, 0, px, 0);
                                // Added while hidden; the listener below reveals it only after it
                                // loads.
                                articleContent.addView(mAdView250);
                                mAdView250.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        // Code to be executed when an ad request fails.
                                        Log.e("ads", "" + errorCode);
                                        mAdView250.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        // Code to be executed when an ad finishes loading.
                                        mAdView250.setVisibility(View.VISIBLE);

                                    }

                                });
                                AdRequest adRequest = new AdRequest.Builder()
                                        .build();
                                mAdView250.loadAd(adRequest);
                            }
                        } else {
                            if (sharedPreferences.getBoolean("show_200_on_details", true)) {
                                mPublisherAdViewMedium = new PublisherAdView(getContext());
                                // Uses the same 300×250 size as the medium rectangle on the other
                                // branch.
                                mPublisherAdViewMedium.setAdSizes(new AdSize(300, 250));
                                mPublisherAdViewMedium.setVisibility(View.GONE);
                                mPublisherAdViewMedium.setAdUnitId(getString(R.string.dfp_art_native_medium_ad_unit));
                                articleContent.addView(mPublisherAdViewMedium);
                                PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                                        .build();
                                mPublisherAdViewMedium.loadAd(adRequest);
                                mPublisherAdViewMedium.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        // Code to be executed when an ad request fails.
                                        Log.e("ads", "" + errorCode);
                                        mPublisherAdViewMedium.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAdLoaded() {
                                        // Code to be executed when an ad finishes loading.
                                        mPublisherAdViewMedium.setVisibility(View.VISIBLE);

                                    }

                                });
                            }
                        }
                    }
                    ++counter;
                }
                articleContentWebView.setVisibility(View.GONE);
            } else {
                this.article = article;
                String start;
                // The night-mode preference picks the inline CSS: white text on black when it is
                // set, black on white otherwise. In both cases images and video are capped at the
                // view's width.
                nightMode = sharedPreferences.getBoolean("nightMode", false);
                if (nightMode) {
                    start = "<html><head><style type=\"text/css\">{font-family: MyFont;src: url(\\\"file:///android_asset/font/NotoSans-Regular.ttf\\\")}img{display inline;height: auto;max-width: 100%;}body{font-family: MyFont;color: #fff; background-color: #000;font-size: large}video{display: inline;height: auto;max-width: 100%;}</style></head><body>";
                } else {
                    start = "<html><head><style type=\"text/css\">video{display: inline;height: auto;max-width: 100%;}img{display inline;height: auto;max-width: 100%;}body{color: #000; background-color: #fff;font-size: large}</style></head><body>";
                }
                String end = "</body></html>";
                String contentHtml = start + article.contentHtml + end;
                if (nightMode) {
                    articleContentWebView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
                }
                articleContentWebView.setVisibility(View.VISIBLE);
                articleContentWebView.loadData(contentHtml, "text/html", "UTF-8");
                articleContentWebView.loadDataWithBaseURL(null, contentHtml, "text/html", "UTF-8", null);

            }

            this.article = article;
            // The host must be ArticleDetailsActivity, or this cast throws. A nonzero
            // notificationNumber cancels that notification and opens a share chooser once.
            if (((ArticleDetailsActivity) getActivity()).notificationNumber != 0) {
                NotificationManager mNotifyMgr =
                        (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.cancel(((ArticleDetailsActivity) getActivity()).notificationNumber);
                getActivity().startActivity(shareChooser(article));
                ((ArticleDetailsActivity) getActivity()).notificationNumber = 0;
                // A rebuilt activity reads its intent again, so the number leaves it too.
                getActivity().getIntent().removeExtra("notificationNumber");

            }


            // Parses the title as HTML, so any markup or entities in it show as formatted text.
            titleView.setText(Html.fromHtml(article.title));

            // The "textsize" preference, default "1", names a dimen resource: "2" resolves
            // TitleSize_2. Every value it can hold needs a matching resource, because
            // getIdentifier returns 0 for an unknown name and getDimension then throws.
            String textSize = "TitleSize_" + Integer.parseInt(sharedPreferences.getString("textsize", "1"));
            float textSizeInPX = getActivity().getResources().getDimension(getActivity().getResources().getIdentifier(textSize, "dimen", getActivity().getPackageName()));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPX);

            // With no image URL the placeholder is shown. Otherwise a landscape screen fits the
            // whole image inside the header, and a portrait screen crops it to fill. Both first
            // show a thumbnail at 10% size and cache the images on disk.
            if (TextUtils.isEmpty(article.imageUrl)) {
                articleHeader.setImageResource(R.drawable.placeholder);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                articleHeader.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                Glide.with(this)
                        .load(article.imageUrl)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder)
                        .thumbnail(0.1f)
                        .into(articleHeader);
            } else {
                Glide.with(this)
                        .load(article.imageUrl)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.placeholder)
                        .thumbnail(0.1f)
                        .into(articleHeader);
            }

            // The subcategory wins over the category, and this label's text is what the category
            // click passes on.
            if (!TextUtils.isEmpty(article.subCategory)) {
                tvCategory.setText(article.subCategory);
            } else {
                tvCategory.setText(article.category);
            }
            Date date = null;
            // modifiedDate must match this pattern, read in the device's default time zone. On a
            // parse failure, or with no date, tvDate keeps its previous text.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date = simpleDateFormat.parse(article.modifiedDate == null ? "" : article.modifiedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                tvDate.setText(Utils.formatCreatedDate(date.getTime()));
            }

            // Falls back to a generic byline when there is no author name.
            if (!TextUtils.isEmpty(article.authorName)) {
                tvAuthor.setText("By " + article.authorName);
            } else {
                tvAuthor.setText("By Staff Correspondent");
            }

            line.setVisibility(View.VISIBLE);

            getActivity().invalidateOptionsMenu(); // Updates the bookmark button

            // Only the exact subcategory "LIVE" starts the live list with items 0 to 5. That first
            // page also sets content and reveals Load more.
            if ("LIVE".equals(article.subCategory)) {
                loadLiveArticles(0, 5);
            }
            // Related articles use the argument id only, so a page opened by URL alone fetches
            // none.
            loadRelatedArticles();
        }
    }

    /**
     * The chooser that shares the article's title and its link on the publisher's site.
     */
    public static Intent shareChooser(Article article) {
        // The text joins a fixed site root with article.url, so url is treated as a path under
        // that root.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, article.title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://www.publisher.example/" + article.url);
        return Intent.createChooser(shareIntent, "Share article using");
    }

    /**
     * from and to go unchanged to Utils.getLiveArticleSection. On completion, from 0 replaces the
     * list and any other value appends to it.
     */
    private void loadLiveArticles(int from, int to) {
        // Derive the id from the article URL when it is missing
        if (TextUtils.isEmpty(article.articleId)) {
            // Keeps the seven characters that end five before the URL's end: for a 30-character
            // URL, indices 18 to 24. The bookmark receiver and the menu take the same slice, so
            // all three get the same id.
            article.articleId = article.url.substring(article.url.length() - 12, article.url.length() - 5);
        }
        if (Utils.isNetworkAvailable()) {
            new FetchLiveSection(from, to).execute(article.articleId);
        } else {
            // When offline, the snackbar is the only feedback and nothing retries the fetch.
            Snackbar.make(articleContent,"Internet connection is not available", Snackbar.LENGTH_LONG).show();
        }
    }

    private void loadRelatedArticles() {
        if (articleId != null && Utils.isNetworkAvailable()) {
            new FetchRelatedArticles().execute(articleId);
        }
    }

    @Override
    public void onLoaderReset(Loader<Article> loader) {

    }

    /**
     * Finishes the host and starts it again from its own intent plus this fragment's id, so the
     * new instance loads the same article again.
     */
    public void recreate() {
        Log.wtf(TAG, "Recreating");
        getActivity().finish();
        Intent intent = getActivity().getIntent();
        intent.putExtra("article_id", articleId);
        getActivity().startActivity(intent);
    }

    /**
     * selection is the same numeric suffix the "textsize" preference holds. The title uses
     * TitleSize_n and the TextViews directly under articleContent use TextSize_n. TextViews nested
     * deeper in section layouts and the web view's HTML are left as they are.
     */
    public void updateTextSize(int selection) {

        String textSize = "TitleSize_" + selection;
        float textSizeInPX = getActivity().getResources().getDimension(getActivity().getResources().getIdentifier(textSize, "dimen", getActivity().getPackageName()));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPX);
        final int childcount = articleContent.getChildCount();

        // Locate all TextViews and style them
        for (int i = 0; i < childcount; i++) {
            View v = articleContent.getChildAt(i);

            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                textSize = "TextSize_" + selection;
                textSizeInPX = getActivity().getResources().getDimension(getActivity().getResources().getIdentifier(textSize, "dimen", getActivity().getPackageName()));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeInPX);

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bookmarkReceiver);
    }

    /**
     * Reacts to local bookmark broadcasts only after an article has loaded and only when the
     * broadcast id equals article.articleId. A broadcast with no id falls back to the URL slice.
     */
    private BroadcastReceiver bookmarkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String id = intent.getStringExtra("article_id");
            if (TextUtils.isEmpty(id) && article != null) {
                id = article.url.substring(article.url.length() - 12, article.url.length() - 5);
            }

            if (article != null) {
                if ("article_bookmarked".equals(action)) {
                    if (article.articleId.equals(id)) {
                        article.bookmarked = true;
                        getActivity().invalidateOptionsMenu();
                        Snackbar.make(articleContent,"Added to Bookmarks", Snackbar.LENGTH_LONG).show();
                    }
                }
                if ("article_unbookmarked".equals(action)) {
                    if (article.articleId.equals(id)) {
                        article.bookmarked = false;
                        getActivity().invalidateOptionsMenu();
                        Snackbar.make(articleContent,"Removed from Bookmarks", Snackbar.LENGTH_LONG).show();
                        // When the host's title is "Bookmarks", a removal also sends a local
                        // "recreate" broadcast.
                        if (getActivity().getTitle().equals("Bookmarks")) {
                            Intent bookmarkintent = new Intent("recreate");
                            LocalBroadcastManager.getInstance(getActivity())
                                    .sendBroadcast(bookmarkintent);
                        }
                    }
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the bookmark item, including the early return when there is nothing to
        // toggle yet.
        boolean result = true;
        if (item.getItemId() == R.id.bookmark_article) {
            Intent bookmarkIntent = new Intent(getContext(), BookmarkService.class);
            bookmarkIntent.setAction("toggle_bookmark");
            // The id comes first from the argument, then from the loaded article, and last from
            // the URL. The last case also stores the id in articleId for later taps. A page opened
            // by URL has no id to toggle until its article loads.
            if (!TextUtils.isEmpty(articleId)) {
                bookmarkIntent.putExtra("article_id", articleId);
            } else if (article == null) {
                return result;
            } else if (!TextUtils.isEmpty(article.articleId)) {
                bookmarkIntent.putExtra("article_id", article.articleId);
            } else {
                articleId = article.url.substring(article.url.length() - 12, article.url.length() - 5);
                bookmarkIntent.putExtra("article_id", articleId);
            }
            // The icon does not change here. It follows article.bookmarked, which bookmarkReceiver
            // sets when a bookmark broadcast arrives, and that is followed by
            // invalidateOptionsMenu.
            getContext().startService(bookmarkIntent);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Before the article loads the icon is left as it is. The invalidateOptionsMenu calls
        // after loading and after each bookmark broadcast run this again.
        if (article != null) {
            if (article.bookmarked) {
                menu.findItem(R.id.bookmark_article).setIcon(R.drawable.ic_bookmark_black_24px);
            } else {
                menu.findItem(R.id.bookmark_article).setIcon(R.drawable.ic_bookmark_border_black_24px);
            }
        }
    }

    /**
     * Fetches the live items from "from" to "to" off the main thread. On completion, from decides
     * whether a new adapter is built or the new items are appended.
     */
    private class FetchLiveSection extends AsyncTask<String, Void, Content> {
        int from;
        int to;

        public FetchLiveSection(int from, int to) {
            this.from = from;
            this.to = to;
        }

        @Override
        protected void onPreExecute() {
            // The progress bar shows for every page, including Load more requests.
            loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected Content doInBackground(String... params) {
            String articleId = params[0];

            Content liveItemSections = Utils.getLiveArticleSection(articleId, from, to);

            return liveItemSections;
        }

        @Override
        protected void onPostExecute(Content liveItemSections) {
            super.onPostExecute(liveItemSections);
            loader.setVisibility(View.GONE);

            // A null result only hides the progress bar, and the list, content and button stay as
            // they were.
            if (liveItemSections != null) {
                if (from == 0) {
                    content = liveItemSections;
                    liveRv.setAdapter(new LiveArticleAdapter(getContext(), liveItemSections.responses.responses));
                    liveRv.setNestedScrollingEnabled(false);
                    liveRv.setVisibility(View.VISIBLE);
                    liveUpdates.setVisibility(View.VISIBLE);
                    loadMore.setVisibility(View.VISIBLE);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                    liveRv.setLayoutManager(linearLayoutManager);
                } else {
                    content.responses.responses.addAll(liveItemSections.responses.responses);
                    // The start is the adapter's count minus the new items. If the count reads 15
                    // after 5 items are appended, the inserted range starts at 10 and holds 5
                    // items.
                    liveRv.getAdapter().notifyItemRangeInserted(liveRv.getAdapter().getItemCount() - liveItemSections.responses.responses.size(), liveItemSections.responses.responses.size());
                }
            }
        }
    }

    /**
     * Fetches related articles for the argument id. The header and list appear only when at least
     * one comes back, and otherwise they keep their layout visibility.
     */
    private class FetchRelatedArticles extends AsyncTask<String, Void, List<Article>> {

        @Override
        protected List<Article> doInBackground(String... params) {
            String articleId = params[0];
            List<Article> relatedArticles = Utils.getRelatedArticlesById(articleId, getContext());
            return relatedArticles;
        }

        @Override
        protected void onPostExecute(List<Article> result) {

            if (result != null && result.size() > 0) {
                Log.d(TAG, "Article result %d" + result.size());
                tvRelatedArticles.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                RelatedArticlesListAdapter adapter = new RelatedArticlesListAdapter(getContext(), result);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
}
