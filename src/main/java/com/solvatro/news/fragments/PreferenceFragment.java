/*
 * Builds the app's settings screen from the app_preferences XML and wires each preference to an
 * action. Change listeners apply night mode, the news topic subscription, a sync flag and the
 * text-size summary, and click listeners open mail, the store listing or web pages.
 * initiateCustomTabs runs before any listener is attached and binds a Custom Tabs service whose
 * callback fills the client and session fields. openLinkByUrl later builds each tab from that
 * session, and onDestroy releases the binding.
 */
package com.solvatro.news.fragments;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.solvatro.news.R;

public class PreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Set by the service connection callback and cleared on disconnect; the session below is
     * created from it and stays null until the service connects.
     */
    CustomTabsClient mClient;
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    CustomTabsSession mCustomTabsSession;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        initiateCustomTabs();
        addPreferencesFromResource(R.xml.app_preferences);

        // Each key looked up here must exist in app_preferences, because the result is used
        // without a null check.
        Preference nightModePref = findPreference("nightMode");
        nightModePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value is cast to boolean, so this key must hold a boolean preference; true
                // selects MODE_NIGHT_YES and false selects MODE_NIGHT_NO.
                if ((boolean) newValue)
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                else
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                // Recreating the host activity applies the new default night mode to it, and the
                // local "recreate" broadcast lets any other receiver registered for that action
                // rebuild as well.
                getActivity().recreate();
                Intent message = new Intent("recreate");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(message);
                return true;
            }
        });

        Preference notificationPref = findPreference("Notification");
        notificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Keeps the Firebase Cloud Messaging subscription to the "news" topic in step with
                // the switch: on subscribes, off unsubscribes.
                if ((boolean) newValue) {
                    FirebaseMessaging.getInstance().subscribeToTopic("news");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
                }
                return true;
            }
        });

        Preference syncPref = findPreference("Sync");
        syncPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Copies the new value into a separate lowercase "sync" key in the default shared
                // preferences, distinct from the preference's own "Sync" key, which the returned
                // true updates.
                SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getContext());
                if((boolean)newValue){

                    sharedPreferences.edit().putBoolean("sync",true).apply();
                }else{
                    sharedPreferences.edit().putBoolean("sync",false).apply();
                }
                return true;
            }
        });

        ListPreference prefChangeTextSize = (ListPreference) findPreference("textsize");
        // Shows the currently selected entry as the summary when the screen opens.
        prefChangeTextSize.setSummary(prefChangeTextSize.getEntry());
        prefChangeTextSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                String[] fontsizeList = getResources().getStringArray(R.array.fontSizelist);
                // The new value is parsed as an integer index into fontSizelist, so value "2"
                // shows fontsizeList[2]; a non-numeric value or an index past the array's end
                // throws.
                String fontsizeValue = fontsizeList[Integer.parseInt(o.toString())];
                preference.setSummary(fontsizeValue);
                return true;
            }
        });

        Preference feedbackPref = findPreference("feedback");

        feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Opens a chooser of apps that handle message/rfc822, with the address, the
                // subject and an empty body filled in.
                Intent mail = new Intent(android.content.Intent.ACTION_SEND);
                mail.setType("message/rfc822");
                mail.putExtra(android.content.Intent.EXTRA_TEXT, "");
                mail.putExtra(Intent.EXTRA_SUBJECT, "Feedback from user");
                mail.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@news.example"});
                startActivity(Intent.createChooser(mail, "Send Email"));
                // Returning false reports the click as not handled, so the preference's default
                // click handling still runs.
                return false;
            }
        });

        Preference rateUsPref = findPreference("rateUs");

        rateUsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                final String appPackageName = getActivity().getPackageName();
                try {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName + "&hl=en")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException anfe) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                }
                return false;
            }
        });

        Preference policy = findPreference("policy");
        policy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The policy, terms and about links all go through openLinkByUrl, so they open in
                // a Custom Tab.
                openLinkByUrl("http://www.news.example/privacy-policy");
                return false;
            }
        });

        Preference terms = findPreference("terms");
        terms.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openLinkByUrl("http://www.news.example/terms-of-use");
                return false;
            }
        });

        Preference aboutUS = findPreference("aboutus");
        aboutUS.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openLinkByUrl("http://www.news.example/about-us");
                return false;
            }
        });
    }

    private void initiateCustomTabs() {
        // Once the service connects, the callback warms the browser up and opens a session; a
        // disconnect clears only mClient and leaves the old session in the field.
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {

                mClient = client;
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
            }
        };
        // Binds to the Chrome package by name; the connection is kept in a field so onDestroy can
        // unbind it.
        CustomTabsClient.bindCustomTabsService(getContext(), "com.android.chrome", mCustomTabsServiceConnection);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding that initiateCustomTabs made when this screen was created.
        getContext().unbindService(mCustomTabsServiceConnection);
    }


    private void openLinkByUrl(String url) {
        // Builds the tab from the current session, which is still null if the service has not
        // connected yet, with the primary color on the toolbar and the page title shown.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                .setShowTitle(true)
                .build();
        customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
    }

}
