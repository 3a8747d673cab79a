/*
 * Shows one news section picked by the "category" extra. "Galleries" and "Videos" get a gallery
 * list, and any other name gets a category list for that name. The fragment goes into the
 * stories_fragment container, and the name becomes the action bar title. A local broadcast with
 * the action "recreate" rebuilds the screen. The screen's receiver is registered in onCreate and
 * removed in onDestroy, and night mode is re-applied from preferences on each resume.
 */
package com.solvatro.news.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;

import com.solvatro.news.R;
import com.solvatro.news.fragments.CategoryFragment;
import com.solvatro.news.fragments.GalleryFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Category extends AppCompatActivity {
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras nothing is put in the container, so only the action bar shows, though the
        // receiver below is still registered.
        if (bundle != null) {
            String category = bundle.getString("category");
            getSupportActionBar().setTitle(category);
            // Only these two exact names get the gallery list; every other name, including
            // "Bookmarks" sent from the main screen, goes to a category list.
            if (category.equals("Galleries") || category.equals("Videos")) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                GalleryFragment galleryFragment = new GalleryFragment();
                // A recreated screen gets its gallery list back from the saved state.
                if (savedInstanceState == null) {
                    fragmentTransaction.add(R.id.stories_fragment, galleryFragment).commit();
                }
            } else {
                CategoryFragment fragment = CategoryFragment.newInstance(category);
                // replace, not add, so on recreation the fragment restored into the container is
                // swapped for a new one instead of stacked with it.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.stories_fragment, fragment).commit();
            }

        }
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any local broadcast with the "recreate" action rebuilds this screen, so a change
                // announced elsewhere in the app reaches it while it is open.
                recreate();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("recreate"));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        int id = item.getItemId();
        // The action bar's Up arrow acts like Back, returning to whichever screen started this
        // one.
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;

        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping at attach time lets the Calligraphy library apply its fonts to every view
        // inflated later, including by setContentView.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read on every resume, not once, so a setting changed on another screen is picked up on
        // return; defaults to the day theme when never set.
        boolean nightMode = sharedPreferences.getBoolean("nightMode", false);
        if (nightMode){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so the local broadcast manager keeps no reference to the
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
