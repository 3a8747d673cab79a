// Stand-in for the Google Mobile Ads SDK AdRequest (play-services-ads), which is not available here.
package com.google.android.gms.ads;

public class AdRequest {

    /** The ad server answered but had no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
