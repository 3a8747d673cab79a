// Stand-in for the Google Mobile Ads SDK AdListener (play-services-ads), which is not available here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
