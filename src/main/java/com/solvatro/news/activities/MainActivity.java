/*
 * Runs the home screen: a tabbed pager of news sections, a navigation drawer with an expandable
 * list of sections and sub-sections, an optional home ad, and startup checks. onCreate applies the
 * stored night mode and builds the drawer. It then fills the header and child lists in
 * prepareListData, builds the tabs from them in setupViewPager, and wires the list so taps open
 * the Category screen with the chosen name. Depending on preferences and connectivity it loads an
 * ad, compares the installed version code with a remotely configured one, and subscribes to a push
 * topic. The lifecycle methods pause, resume and destroy the ad views, and a local "recreate"
 * broadcast rebuilds the screen.
 */
package com.solvatro.news.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.solvatro.news.R;
import com.solvatro.news.ViewPagerAdapter;
import com.solvatro.news.adapters.ExpandableListAdapter;
import com.solvatro.news.fragments.CategoryFragment;
import com.solvatro.news.fragments.StoriesFragment;
import com.solvatro.news.utils.Log;
import com.solvatro.news.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    /**
     * Section names shown as drawer groups, in display order; prepareListData relies on this order
     * when it attaches the child lists.
     */
    List<String> listDataHeader;
    /**
     * Maps a header name to its sub-sections; only five headers have an entry, and get returns
     * null for any other header.
     */
    HashMap<String, List<String>> listDataChild;
    FirebaseRemoteConfig remoteConfig;
    SharedPreferences sharedPreferences;
    /**
     * At most one of these two is set, chosen by the ad type preference in addAdView; both stay
     * null when home ads are off, which is why every lifecycle call checks for null.
     */
    AdView mAdView;
    PublisherAdView mPublisherAdView;
    List<String> title;
    /**
     * Display density, captured in addAdView and used when an ad loads to turn 50 dp into pixels.
     */
    float density;
    BroadcastReceiver mBroadcastReceiver;
    Toolbar toolbar;
    private ViewPager viewpager;
    private TabLayout tablayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.wtf(TAG, "Creating main activity");

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Applied before setContentView so the layout is inflated with the chosen day or night
        // theme; the preference defaults to day.
        boolean nightMode = sharedPreferences.getBoolean("nightMode", false);
        if (nightMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match whether the drawer is open or closed.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Must run before setupViewPager, which reads the child lists by header name.
        prepareListData();

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewpager);

        tablayout = (TabLayout) findViewById(R.id.tablayout);
        tablayout.setupWithViewPager(viewpager);

        expListView = (ExpandableListView) findViewById(R.id.lvExp);
        listAdapter = new ExpandableListAdapter(this, title, listDataHeader, listDataChild);

        addAdView();

        expListView.setAdapter(listAdapter);
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                boolean result = false;
                // Returning true consumes the click. Only groups the adapter reports as childless
                // open a screen, such as "Nation" or "Galleries"; for a group with children, like
                // "States" with six, false lets the list expand or collapse it.
                if (listAdapter != null && listAdapter.getChildrenCount(groupPosition) == 0) {
                    DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                    drawerLayout.closeDrawer(Gravity.START);
                    Intent intent = new Intent(MainActivity.this, Category.class);
                    String category = (String) listAdapter.getGroup(groupPosition);
                    intent.putExtra("category", category);
                    startActivity(intent);
                    result = true;
                }
                return result;
            }
        });
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {

                DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                // The drawer is closed before launching, so it is already shut when the user comes
                // back.
                drawerLayout.closeDrawer(Gravity.START);

                Intent intent = new Intent(MainActivity.this, Category.class);
                // The sub-section's own name becomes the category, such as "Cricket" under
                // "Sport", not the parent header.
                String subCategory = (String) listAdapter.getChild(groupPosition, childPosition);
                intent.putExtra("category", subCategory);
                startActivity(intent);
                return true;
            }
        });

        // Offline, only a notice is shown, and neither the version check nor the topic
        // subscription is tried in this creation.
        if (!Utils.isNetworkAvailable()) {
            Snackbar.make((CoordinatorLayout) findViewById(R.id.coordi), "You are offline. Displaying cached version", Snackbar.LENGTH_LONG).show();
        } else {
            // The remote version check runs only on Wi-Fi.
            if (Utils.isConnectedToWifi()) {
                Log.i(TAG, "Connected to wifi & checking for newer version");
                checkForNewerVersion();
            }
            // Subscribes to the "news" messaging topic unless the "Notification" preference is
            // false; a missing preference counts as true.
            if (sharedPreferences.getBoolean("Notification", true))
                FirebaseMessaging.getInstance().subscribeToTopic("news");
        }
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                recreate();
            }
        };
        // Registered here and removed in onDestroy; any local broadcast with the "recreate" action
        // rebuilds this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("recreate"));
    }

    private void addAdView() {
        density = getResources().getDisplayMetrics().density;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        String adType = sharedPreferences.getString("show_on_home_type", "ad_mob");
        // Exactly "ad_mob", which is also the default, selects the standard banner; any other
        // stored value selects the publisher view. In both branches "show_on_home", default true,
        // decides whether anything loads.
        if (adType.equals("ad_mob")) {
            boolean showAd = sharedPreferences.getBoolean("show_on_home", true);
            if (showAd) {
                mAdView = (AdView) findViewById(R.id.adViewHome);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // A failed load hides the banner and leaves the pager margin alone, so the
                        // pages keep their full height.
                        mAdView.setVisibility(View.GONE);
                        android.util.Log.e("onAdFailedToLoad", "" + i);
                    }

                    @Override
                    public void onAdLoaded() {
                        mAdView.setVisibility(View.VISIBLE);
                        // The bottom margin is set only after a successful load, so the pager's
                        // lower content is not hidden under the ad. 50 dp rounds to the nearest
                        // pixel: density 2.0 gives (int)(100 + 0.5) = 100, and density 1.5 gives
                        // (int)(75 + 0.5) = 75.
                        CoordinatorLayout.LayoutParams coordinateParam = (CoordinatorLayout.LayoutParams) viewpager.getLayoutParams();
                        coordinateParam.setMargins(0, 0, 0, (int) (50 * density + 0.5f));
                        viewpager.setLayoutParams(coordinateParam);
                    }
                });
                mAdView.loadAd(adRequest);
            }
        } else {
            boolean showAd = sharedPreferences.getBoolean("show_on_home", true);
            if (showAd) {
                // Same flow as the banner branch, with the publisher view and request types.
                mPublisherAdView = (PublisherAdView) findViewById(R.id.fluid_view);
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                mPublisherAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mPublisherAdView.setVisibility(View.VISIBLE);
                        CoordinatorLayout.LayoutParams coordinateParam = (CoordinatorLayout.LayoutParams) viewpager.getLayoutParams();
                        coordinateParam.setMargins(0, 0, 0, (int) (50 * density + 0.5f));
                        viewpager.setLayoutParams(coordinateParam);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        android.util.Log.e("Native Ads", "error" + i);
                        mPublisherAdView.setVisibility(View.GONE);
                    }
                });
                mPublisherAdView.loadAd(adRequest);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void checkForNewerVersion() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings config = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        remoteConfig.setConfigSettings(config);
        // Cached values younger than 6 hours (21600 seconds) may be served instead of a new
        // network fetch.
        Task<Void> task = remoteConfig.fetch(TimeUnit.HOURS.toSeconds(6));
        task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Runs whether or not the fetch succeeded; the check below then reads whatever
                // values are active.
                remoteConfig.activateFetched();
                try {
                    // An empty or missing "app_version" skips the comparison.
                    if (!TextUtils.isEmpty(remoteConfig.getString("app_version"))) {
                        int remoteVersion = Integer.parseInt(remoteConfig.getString("app_version"));
                        // Looks up this app's own package to read its installed version code.
                        PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        int currentVersion = pinfo.versionCode;
                        Log.d(TAG, "Current App version:: %d , RemoteVersion:: %d", currentVersion, remoteVersion);
                        // Prompts only when the remote value is strictly higher. For example,
                        // installed 42 with remote "43" shows the dialog, while remote "42" does
                        // not.
                        // The fetch may end after this screen was left or rebuilt, when its
                        // window can no longer show a dialog.
                        if (currentVersion < remoteVersion && !isFinishing() && !getSupportFragmentManager().isDestroyed()) {
                            showUpdateDialogBox();
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void showUpdateDialogBox() {
        // A new dialog is built on each call; the caller has already checked that the activity is
        // not finishing.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.update_dialog);
        dialog.setTitle("Update");
        Button playStore = (Button) dialog.findViewById(R.id.playstore);
        Button cancelAction = (Button) dialog.findViewById(R.id.cancel_action);
        playStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Dismissed before leaving so the dialog does not stay over this screen. The catch
                // covers a device where no app handles the store URI, so the tap logs instead of
                // crashing.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solvatro.news")));
                } catch (Exception e) {
                    Log.e(TAG, "Exception occurred while redirecting to playstore: %s", e);
                }
            }
        });
        cancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void prepareListData() {
        // Both collections are rebuilt from scratch on each call.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        // Adding header data
        listDataHeader.add("Nation");
        listDataHeader.add("World");
        listDataHeader.add("Business");
        listDataHeader.add("States");
        listDataHeader.add("Cities");
        listDataHeader.add("Sport");
        listDataHeader.add("Entertainment");
        listDataHeader.add("Life Style");
        listDataHeader.add("Galleries");
        listDataHeader.add("Videos");
        listDataHeader.add("Opinions");
        listDataHeader.add("Editorials");

        // Adding child data
        List<String> state = new ArrayList<String>();
        state.add("Tamil Nadu");
        state.add("Karnataka");
        state.add("Telangana");
        state.add("Andhra Pradesh");
        state.add("Kerala");
        state.add("Odisha");

        List<String> city = new ArrayList<String>();
        city.add("Bengaluru");
        city.add("Chennai");
        city.add("Delhi");
        city.add("Mumbai");
        city.add("Thiruvananthapuram");
        city.add("Kochi");
        city.add("Vijayawada");
        city.add("Kolkata");

        List<String> sport = new ArrayList<String>();
        sport.add("Cricket");
        sport.add("Tennis");
        sport.add("Football");
        sport.add("Other");

        List<String> entertainment = new ArrayList<String>();
        entertainment.add("English");
        entertainment.add("Hindi");
        entertainment.add("Kannada");
        entertainment.add("Malayalam");
        entertainment.add("Tamil");
        entertainment.add("Telugu");
        entertainment.add("Review");

        List<String> lifestyle = new ArrayList<String>();
        lifestyle.add("Tech");
        lifestyle.add("Health");
        lifestyle.add("Travel");
        lifestyle.add("Food");
        lifestyle.add("Books");
        lifestyle.add("Spirituality");
        lifestyle.add("Fashion");

        // Keys come from header positions 3 to 7, which must stay "States", "Cities", "Sport",
        // "Entertainment" and "Life Style" in that order; adding or moving a header above them
        // would attach these lists to the wrong sections.
        listDataChild.put(listDataHeader.get(3), state);
        listDataChild.put(listDataHeader.get(4), city);
        listDataChild.put(listDataHeader.get(5), sport);
        listDataChild.put(listDataHeader.get(6), entertainment);
        listDataChild.put(listDataHeader.get(7), lifestyle);
    }

    private void setupViewPager(ViewPager viewpager) {
        // Tab order follows the addFragment calls: Top Stories, then eight sections, nine tabs in
        // all, in an order that differs from the drawer list.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        StoriesFragment storiesFragment = StoriesFragment.newInstance("top-stories","Top Stories");
        adapter.addFragment(storiesFragment, "Top Stories");

        CategoryFragment category = CategoryFragment.newInstance("nation", "Nation");
        adapter.addFragment(category, "Nation");

        category = CategoryFragment.newInstance("world", "World");
        adapter.addFragment(category, "World");

        // The cast holds because prepareListData builds each child list as an ArrayList; another
        // List type there would throw ClassCastException here. Sections with sub-sections get
        // their list, and the others use the two-argument form.
        category = CategoryFragment.newInstance("states", "States", (ArrayList<String>) listDataChild.get("States"));
        adapter.addFragment(category, "States");

        category = CategoryFragment.newInstance("cities", "Cities", (ArrayList<String>) listDataChild.get("Cities"));
        adapter.addFragment(category, "Cities");

        category = CategoryFragment.newInstance("business", "Business");
        adapter.addFragment(category, "Business");

        category = CategoryFragment.newInstance("Sport", "Sport", (ArrayList<String>) listDataChild.get("Sport"));
        adapter.addFragment(category, "Sport");

        category = CategoryFragment.newInstance("entertainment", "Entertainment", (ArrayList<String>) listDataChild.get("Entertainment"));
        adapter.addFragment(category, "Entertainment");

        category = CategoryFragment.newInstance("life-style", "Life Style", (ArrayList<String>) listDataChild.get("Life Style"));
        adapter.addFragment(category, "Life Style");

        viewpager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does it leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a change made in settings applies when the user returns
        // here.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean nightMode = sharedPreferences.getBoolean("nightMode", false);
        if (nightMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        // Resumes whichever ad view addAdView created, undoing the pause in onPause.
        if (mAdView != null)
            mAdView.resume();
        if (mPublisherAdView != null)
            mPublisherAdView.resume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.setting) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
        if (id == R.id.bookmarks) {
            // Bookmarks reuse the Category screen; as that name is not a gallery one, Category
            // shows a category list for "Bookmarks".
            Intent intent = new Intent(this, Category.class);
            intent.putExtra("category", "Bookmarks");
            startActivity(intent);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Drawer navigation is handled by the expandable list's listeners; here the item only
        // closes the drawer and is reported as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed and the ad views destroyed before super.onDestroy, so neither
        // outlives this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        if (mAdView != null)
            mAdView.destroy();
        if (mPublisherAdView != null)
            mPublisherAdView.destroy();
        super.onDestroy();
    }


    @Override
    public void onPause() {
        // Ads are paused before super.onPause as the activity leaves the foreground; onResume
        // restarts them.
        if (mPublisherAdView != null) {
            mPublisherAdView.pause();
        }
        if (mAdView != null)
            mAdView.pause();
        super.onPause();
    }
}
