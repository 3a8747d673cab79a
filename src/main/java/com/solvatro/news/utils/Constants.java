/*
 * Holds shared fixed values: the two server base URLs, preference and broadcast action keys,
 * loader ids and the keys of ad display settings. Utils reads BASE_URL, LIVE_URL, LAST_MODIFIED,
 * MAX_NO_ARTICLES and the SYNC_FAILURE action.
 */
package com.solvatro.news.utils;

public interface Constants {

    /**
     * Both base URLs end with a slash, which Retrofit requires of a base URL; relative endpoint
     * paths are resolved against them.
     */
    String BASE_URL = "http://apps.news-publisher.example/newsapp/";
    String LIVE_URL = "http://www.news-publisher.example/user/";

    String CATEGORY_IMAGE_URL = "category_image_url";

    /**
     * syncArticles stores the last-modified value under this preference key and sends it as the
     * lower bound of the next sync.
     */
    String LAST_MODIFIED = "last_modified_date";

    String PROVIDER_NAME = "android.newindianexpres";

    /**
     * When one sync returns this many articles or more, syncArticles clears the stored articles
     * before saving the new batch.
     */
    int MAX_NO_ARTICLES = 50;

    CharSequence[] items = {"Small", "Medium ", "Large"};

    String[] templates = new String[]{"top-stories","world","nation","states","cities","entertainment","life-style"};

    String CUSTOM_FONT_REGULAR = "font/NotoSans-Regular.ttf";


    //Loaders
    interface Loaders {
        /**
         * Loaders started on the same LoaderManager need distinct ids.
         */
        int CATEGORY_LOADER = 24;
        int CATEGORY_NETWORK_LOADER = 33;
    }

    interface Preferences{

        String FIRST_OPEN="first_open";

        String Sync = "sync";

        String RATE_FRAGMENT_NO_REMIND = "rate_fragment_no_remind";


    }


    interface Actions{

        String REQUEST_SYNC = "request_sync";

        /**
         * syncArticles sends this through LocalBroadcastManager when a sync throws.
         */
        String SYNC_FAILURE = "sync_failure";

        String SYNC_SUCCESS = "sync_success";

        String ARTICLE_BOOKMARKED = "article_bookmarked";

        String ARTICLE_UNBOOKMARKED = "article_unbookmarked";

        String TOGGLE_BOOKMARKED = "toggle_bookmark";

    }


    String DFP = "dfp";

    String adMob = "ad_mob";
    String adSource = "ad_source";

    String showOnSplash = "show_on_splash";
    String showOnSplashType = "show_on_splash_type";


    String showBannerOnHome = "show_on_home";
    String showBannerOnHomeType = "show_on_home_type";

    String showBannerOnDetails = "show_on_details";
    String showBannerOnDetailsType = "show_on_details_type";

    String showInterstitialOnDetails = "show_interstatial_on_details";
    String showInterstitialOnDetailsType = "show_interstatial_on_details_type";


    String showNativeOnDetails100 = "show_100_on_details";
    String showNativeOnDetails100Type = "show_100_on_details_type";

    String showNativeOnDetails200 = "show_200_on_details";
    String showNativeOnDetails200Type = "show_200_on_details_type";

    String showOnRV = "show_in_rv";
    String showOnRVType = "show_in_rv_type";

    String showOnRv100 = "show_in_rv_type";

}
