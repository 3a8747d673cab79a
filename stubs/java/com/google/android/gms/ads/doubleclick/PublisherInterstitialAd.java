// Stand-in for the Google Mobile Ads SDK PublisherInterstitialAd (play-services-ads), which is not available here.
// There is no ad server: like InterstitialAd, every loadAd reports a no-fill failure to the listener on the main thread.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public final class PublisherInterstitialAd extends InterstitialAd {

    public PublisherInterstitialAd(Context context) {
        super(context);
    }
}
