/*
 * Shows a list of articles in a RecyclerView, mixed with ad slots and one horizontal row of
 * subcategories. setArticles fills a single item list with articles and ad markers, and
 * setSubCategoryList, which reads the articles set before it, adds the subcategory marker.
 * getItemViewType maps each item's class to a layout, and onCreateViewHolder builds the matching
 * holder. Only article rows are bound per position; ad and subcategory holders load their content
 * once, when created. Tapping an article may load an interstitial and opens the detail screen with
 * the ids of all articles.
 */
package com.solvatro.news.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.solvatro.news.Application;
import com.solvatro.news.R;
import com.solvatro.news.activities.ArticleDetailsActivity;
import com.solvatro.news.activities.Category;
import com.solvatro.news.activities.SectionActivity;
import com.solvatro.news.dtos.Article;
import com.solvatro.news.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int text_item = 1;
    private static final int ads_item = 2;
    private static final int list_categories_item = 3;
    /**
     * Plain article list, kept apart from the item list so a tap passes only article ids, without
     * ad or subcategory markers.
     */
    public List<Article> articles = null;


    /**
     * Title sent to the detail screen. When it is empty, the first tapped row fills it from its
     * category tag, and the value is then kept for later taps.
     */
    public String actionBarTitle = null;

    Context mContext;

    // The items to display in the RecyclerView
    private List<Object> mRecyclerViewItems = new ArrayList<Object>();
    /**
     * Written by each article bind and read when a subcategory holder is built, so that row's
     * heading and the section it opens use whatever category the latest bind left here.
     */
    String mFragmentTitle;
    public ArrayList<String> subCategoryList = null;

    @Override
    public int getItemCount() {
        return mRecyclerViewItems == null ? 0 : mRecyclerViewItems.size();
    }

    /**
     * One field shared by all holders; each ArticlesHolder and ViewHolderAdMob constructor
     * reassigns it from its own view's context.
     */
    SharedPreferences preferences;

    public void setArticles(List<Article> data, Context context) {
        this.articles = data;
        this.mContext = context;
        if (mRecyclerViewItems != null) {
            mRecyclerViewItems.clear();
        }
        // data must not be null, or this loop throws NullPointerException.
        for (Article article : articles) {
            mRecyclerViewItems.add(article);
        }
        // Zero, the default, or any negative value adds no ad slots.
        int ads_after_no_articles = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("show_in_rv", 0);
        if (ads_after_no_articles > 0) {
            // The bound is the article count, while each insertion shifts later items. With an
            // interval of 3 and 10 articles, ads go in at indices 3, 6 and 9 of the growing list,
            // landing after the third, fifth and seventh articles.
            for (int i = ads_after_no_articles; i < articles.size(); i += ads_after_no_articles) {
                // This view only marks the ad slot for getItemViewType; the ad actually shown is
                // the one ViewHolderAdMob loads from its own layout.
                NativeExpressAdView adView = new NativeExpressAdView(Application.sApp);
                mRecyclerViewItems.add(i, adView);
            }
        }
        notifyDataSetChanged();
    }

    public void setSubCategoryList(ArrayList<String> subCategoryList) {
        if (subCategoryList != null) {
            this.subCategoryList = subCategoryList;
            SharedPreferences categoryImages = Application.sApp.getSharedPreferences("category_image_url", Context.MODE_PRIVATE);
            SharedPreferences.Editor categoryImagesEditor = categoryImages.edit();
            // articles must already be set by setArticles, or this throws. With fewer than two
            // articles neither the row nor the image urls are added, though the list itself is
            // still stored.
            if (this.articles.size() >= 2) {
                SubCategoryListAdapter listAdapter = new SubCategoryListAdapter();
                // A no-argument adapter serves only as the marker for the subcategory row, placed
                // at position 2 after the first two items.
                mRecyclerViewItems.add(2, listAdapter);
                // For each subcategory, stores the image url of the first matching article with a
                // non-empty url in the "category_image_url" preferences, keyed by subcategory
                // name. Articles without an image or a subcategory are passed over.
                for (String category : subCategoryList) {
                    for (Article article : articles) {
                        if (category.equals(article.subCategory)) {
                            if (!TextUtils.isEmpty(article.imageUrl)) {
                                // apply() writes in the background; break moves on to the next
                                // subcategory once a usable image is found.
                                categoryImagesEditor.putString(article.subCategory, article.imageUrl).apply();
                                break;
                            } else {
                                continue;
                            }
                        }
                    }
                }
            }

            notifyDataSetChanged();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type outside the three codes leaves this null.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;

        switch (viewType) {
            case text_item:
                v = inflater.inflate(R.layout.list_item_articles, parent, false);
                viewHolder = new ArticlesHolder(v);
                break;
            case ads_item:
                v = inflater.inflate(R.layout.native_ad_view, parent, false);
                viewHolder = new ViewHolderAdMob(v);
                break;
            case list_categories_item:
                v = inflater.inflate(R.layout.list_items_subcategories, parent, false);
                viewHolder = new subCategoriesListHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewtype = holder.getItemViewType();
        switch (viewtype) {
            // Only article rows are bound here. The other holders set themselves up in their
            // constructors, so a recycled ad or subcategory holder keeps the content it loaded
            // first.
            case text_item:
                // Guards the cast in case a position reported as text holds something other than
                // an Article.
                if (mRecyclerViewItems.get(position) instanceof Article) {
                    Article article = (Article) mRecyclerViewItems.get(position);
                    ArticlesHolder textHolder = (ArticlesHolder) holder;
                    textHolder.bind(article);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Ad markers map to ads_item, the subcategory adapter marker to list_categories_item, and
        // everything else, articles included, to text_item.
        return (mRecyclerViewItems.get(position) instanceof NativeExpressAdView) ? ads_item : (mRecyclerViewItems.get(position) instanceof SubCategoryListAdapter) ? list_categories_item : text_item;
    }


    class ArticlesHolder extends RecyclerView.ViewHolder {
        private TextView title, time, category;
        private ImageView image;
        private View viewDivider;

        public ArticlesHolder(View itemView) {
            super(itemView);

            // Sets the adapter-wide preferences field that the click listener below reads.
            preferences = PreferenceManager.getDefaultSharedPreferences(itemView.getContext());

            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            category = (TextView) itemView.findViewById(R.id.category);
            image = (ImageView) itemView.findViewById(R.id.image);
            viewDivider = itemView.findViewById(R.id.line);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();

                    // The interstitial is only requested here and shown from onAdLoaded; the
                    // detail screen starts right after, without waiting for the ad.
                    if (preferences.getString("show_interstatial_on_details_type", "ad_mob").equals("ad_mob")) {
                        if (preferences.getBoolean("show_interstatial_on_details", true)) {
                            final InterstitialAd interstitialAd = new InterstitialAd(context);
                            // set the ad unit id
                            interstitialAd.setAdUnitId(context.getResources().getString(R.string.interstitial_ads_id));
                            AdRequest adRequest = new AdRequest.Builder().build();
                            interstitialAd.loadAd(adRequest);
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    interstitialAd.show();
                                }
                            });
                        }
                    } else {
                        if (preferences.getBoolean("show_interstatial_on_details", true)) {
                            final PublisherInterstitialAd mPublisherInterstitialAd = new PublisherInterstitialAd(context);
                            mPublisherInterstitialAd.setAdUnitId(context.getString(R.string.dfp_art_interstitial_ad_unit));
                            mPublisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
                            mPublisherInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    mPublisherInterstitialAd.show();
                                }
                            });
                        }
                    }


                    Intent intent = new Intent(view.getContext(), ArticleDetailsActivity.class);

                    // Ids come from articles, not the mixed item list, so ad and subcategory rows
                    // add no entries; the tapped article is found by the id tag set in bind.
                    List<String> articleIds = new ArrayList<>(articles.size());
                    for (Article a : articles) {
                        articleIds.add(a.articleId);
                    }
                    intent.putStringArrayListExtra("article_ids", (ArrayList<String>) articleIds);
                    // Set in bind; a row that has not been bound yet has no id tag.
                    String articleId = (String) view.getTag(R.id.ARTICLE_ID);
                    intent.putExtra("article_id", articleId);

                    if (TextUtils.isEmpty(actionBarTitle)) {
                        actionBarTitle = (String) view.getTag(R.id.CATEGORY_ID);
                    }
                    intent.putExtra("actionBarTitle", actionBarTitle);

                    view.getContext().startActivity(intent);
                }
            });

        }

        public void bind(Article article) {
            if (article == null)
                return;
            String articleId = (String) itemView.getTag(R.id.ARTICLE_ID);
            // Only rebind when the holder shows a different article
            if (TextUtils.isEmpty(articleId) || !article.articleId.equals(articleId)) {
                image.setScaleType(ImageView.ScaleType.FIT_XY);

                if (TextUtils.isEmpty(article.imageUrl)) {
                    image.setImageResource(R.drawable.placeholder);
                } else {
                    String imageUrl = article.imageUrl;
                    // Every "original" in the url becomes "w150X150", so ".../original/a.jpg"
                    // loads ".../w150X150/a.jpg". Glide caches both the source and the resized
                    // image on disk.
                    imageUrl = imageUrl.replace("original", "w150X150");
                    Glide.with(itemView.getContext())
                            .load(imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.placeholder)
                            .centerCrop()
                            .into(image);
                }
                title.setText(Html.fromHtml(article.getTitle()));
                // modifiedDate is expected as "yyyy-MM-dd HH:mm:ss" in the device's default time
                // zone. If parsing fails, or there is no date, the time view keeps whatever text it
                // already had.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date d = sdf.parse(article.modifiedDate == null ? "" : article.modifiedDate);
                    time.setText(Utils.formatCreatedDate(d.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(article.subCategory)) {
                    category.setText(article.category);
                } else {
                    category.setText(article.subCategory);
                }
                // Prefers the category, the opposite of the label set above, so an article with
                // both shows its subcategory but tags its row with its category.
                mFragmentTitle = !TextUtils.isEmpty(article.category) ? article.category : article.subCategory;
                if (subCategoryList == null) {
                    // With no subcategory list set, the category label and its divider are hidden;
                    // nothing in bind makes them visible again.
                    category.setVisibility(View.GONE);
                    viewDivider.setVisibility(View.GONE);
                }
                // Read by the click listener: CATEGORY_ID supplies the action bar title,
                // ARTICLE_ID the article to open, and ARTICLE_ID also drives the rebind check
                // above.
                itemView.setTag(R.id.CATEGORY_ID, mFragmentTitle);
                itemView.setTag(R.id.ARTICLE_ID, article.articleId);

                category.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent categoryIntent = new Intent(view.getContext(), Category.class);
                        // Passes the label text shown on screen, which is the subcategory when the
                        // article has one.
                        categoryIntent.putExtra("category", category.getText());
                        view.getContext().startActivity(categoryIntent);
                    }
                });
            }

        }
    }

    class subCategoriesListHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RecyclerView subcategories_view_list;

        public subCategoriesListHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.itemTitle);
            subcategories_view_list = (RecyclerView) itemView.findViewById(R.id.recycler_view_list);
            // The inner adapter is built from subCategoryList and mFragmentTitle as they are at
            // creation time, so later changes to either do not reach an existing row.
            subcategories_view_list.setHasFixedSize(true);
            subcategories_view_list.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            final SubCategoryListAdapter subCategoryListAdapter = new SubCategoryListAdapter(itemView.getContext(), subCategoryList, mFragmentTitle);
            subcategories_view_list.setAdapter(subCategoryListAdapter);
            // Heading is "Explore " plus the category, for example "Explore Sports" when the
            // latest bind left "Sports".
            title.setText("Explore " + mFragmentTitle);
            // Tapping anywhere on the row opens SectionActivity with the full subcategory list and
            // the category.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), SectionActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("sub_categories_list", subCategoryList);
                    bundle.putString("category", mFragmentTitle);
                    intent.putExtras(bundle);
                    view.getContext().startActivity(intent);

                }
            });

        }
    }

    public class ViewHolderAdMob extends RecyclerView.ViewHolder {

        public ViewHolderAdMob(View view) {
            super(view);

            preferences = PreferenceManager.getDefaultSharedPreferences(view.getContext());

            // Picks an AdMob banner or an Ad Manager view from show_in_rv_type;
            // show_100_on_details, true by default, gates both, and the ad is requested once per
            // holder.
            if (preferences.getString("show_in_rv_type", "ad_mob").equals("ad_mob")) {
                if (preferences.getBoolean("show_100_on_details", true)) {
                    final AdView mAdView = (AdView) view.findViewById(R.id.adView_item);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            mAdView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Log.e("Native Ads", "error" + errorCode);
                            // Hiding the view on failure keeps an empty ad slot from taking up
                            // space.
                            mAdView.setVisibility(View.GONE);
                        }

                    });

                    mAdView.loadAd(adRequest);


                }
            } else {
                if (preferences.getBoolean("show_100_on_details", true)) {
                    final PublisherAdView mPublisherAdView = (PublisherAdView) view.findViewById(R.id.fluid_view);
                    PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder().build();

                    mPublisherAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            mPublisherAdView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Log.e("Native Ads", "error" + errorCode);
                            // Same as the AdMob branch: a failed Ad Manager request hides the
                            // slot.
                            mPublisherAdView.setVisibility(View.GONE);
                        }

                    });

                    mPublisherAdView.loadAd(publisherAdRequest);
                }


            }

        }
    }


}
