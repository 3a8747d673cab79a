package com.solvatro.news;

import com.solvatro.news.utils.Constants;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The app's Application: keeps itself in sApp for code without a Context, and whether the user
 * left the rate prompt without rating in this run.
 */
public class Application extends android.app.Application {

    public static Application sApp;

    public static boolean ratingFlag = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(Constants.CUSTOM_FONT_REGULAR)
                .build());
    }
}
