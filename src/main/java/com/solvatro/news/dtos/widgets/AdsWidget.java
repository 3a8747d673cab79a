/*
 * Builds an ad view from JSON props, where adType selects AdMob ads or a custom image ad. For
 * AdMob, adMobType "Native" inflates a layout whose ad view is shown on load and hidden on
 * failure, while any other value loads an interstitial that shows itself once loaded and yields no
 * view. In both AdMob branches the ad_source preference picks the AdMob classes or the Publisher
 * classes. Custom ads load an image with Glide and open their link on tap.
 */
package com.solvatro.news.dtos.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.gson.JsonObject;
import com.solvatro.news.R;
import com.solvatro.news.utils.WidgetListener;

public class AdsWidget extends AbstractWidget {
    /**
     * Read by inflate; adType is read whenever props is set, adMobType only for AdMob, and image
     * and link only for custom ads.
     */
    public JsonObject props;

    /**
     * Returns the ad view to place in the container, or null when props is missing, adType is
     * neither "AdMob" nor "Custom", or the AdMob type loads an interstitial.
     */
    @Override
    public View inflate(final ViewGroup container, final WidgetListener listener) {
        final Context context = container.getContext();
        if (this.props == null) {
            return null;
        }
        // props must contain adType; an unknown value matches neither branch below and leaves the
        // result null.
        String adType = this.props.get("adType").getAsString();
        // Stays null for interstitials and unknown ad types, so callers must accept a null view.
        View v = null;
        // The ad_source preference decides which ad classes load the ad in both AdMob branches.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if ("AdMob".equals(adType)) {
            String admobType = this.props.get("adMobType").getAsString();
            // Only "Native" inflates a layout; every other adMobType is handled as an
            // interstitial.
            if ("Native".equals(admobType)) {
                // attachToRoot is false, so the layout is returned unattached and the caller adds
                // it; it must contain both adView_item and fluid_view, since either may be looked
                // up.
                v = LayoutInflater.from(context).inflate(R.layout.native_ad_view, container, false);
                // Only an exact "ad_mob" selects AdMob; a missing preference gives "" and falls
                // through to the Publisher branch.
                if(sharedPreferences.getString("ad_source","").contentEquals("ad_mob")) {
                    final AdView mAdView = (AdView) v.findViewById(R.id.adView_item);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // The slot becomes visible once an ad loads and GONE on failure, so a failed
                    // ad takes no space in the list.
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            mAdView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            Log.e("Native Ads", "error" + i);
                            mAdView.setVisibility(View.GONE);
                        }
                    });
                    mAdView.loadAd(adRequest);
                }else {
                    // Same show and hide handling, using the Publisher view and request types.
                    final PublisherAdView mAdView = (PublisherAdView) v.findViewById(R.id.fluid_view);
                    PublisherAdRequest request = new PublisherAdRequest.Builder().build();
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            mAdView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            Log.e("Native Ads", "error" + i);
                            mAdView.setVisibility(View.GONE);
                        }
                    });
                    mAdView.loadAd(request);
                }

            } else {
                // Interstitials are full-screen and add nothing to the container; onAdLoaded shows
                // them as soon as they arrive, without user action.
                if(sharedPreferences.getString("ad_source","").equals("ad_mob")) {
                    final InterstitialAd interstitialAd = new InterstitialAd(context);
                    // The ad unit comes from a string resource, not from props.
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
                }else {
                    // Publisher interstitial using its own ad unit resource, shown the moment it
                    // loads.
                    final PublisherInterstitialAd publisherInterstitialAd = new PublisherInterstitialAd(context);
                    publisherInterstitialAd.setAdUnitId(context.getString(R.string.dfp_ts_interstitial_ad_unit));
                    PublisherAdRequest request = new PublisherAdRequest.Builder().build();
                    publisherInterstitialAd.loadAd(request);
                    publisherInterstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdLoaded() {
                            publisherInterstitialAd.show();
                        }
                    });
                }
            }
        }
        else if ("Custom".equals(adType)) {
            // Custom ads use their own layout, with custom_ad wrapping the clickable image.
            v = LayoutInflater.from(context).inflate(R.layout.list_item_custom_ad, container, false);
            final ImageView image = (ImageView) v.findViewById(R.id.image);
            final LinearLayout customAd = (LinearLayout) v.findViewById(R.id.custom_ad);
            // props must also hold image and link for this branch.
            String imgUrl = this.props.get("image").getAsString();
            String link = this.props.get("link").getAsString();
            // The crop is set on the view and again as Glide's centerCrop transform on the loaded
            // image.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context)
                    .load(imgUrl)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // A failed image hides the whole custom ad block.
                            customAd.setVisibility(View.GONE);
                            // Returning false lets Glide go on to update the target as it normally
                            // would.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The block is shown only once the image is ready.
                            customAd.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .centerCrop()
                    .into(image);
            // A tap opens the link with ACTION_VIEW, so the system chooses an app that can handle
            // the URI.
            final Uri uri = Uri.parse(link);
            if (uri != null) {
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                });
            }
        }
        // Null unless the Native or Custom branch inflated a layout.
        return v;
    }
}
