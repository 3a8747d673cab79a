/*
 * Builds one of three pager setups from the launch intent: a gallery adapter when "imageObject" is
 * present, a video adapter when "videoObject" is present, and otherwise an ArticleDetailsAdapter
 * fed with the VIEW link and the id list. The adapter field is set only in the article case, and
 * the menu, share and current-page handling all key off it being non-null. A text-size choice is
 * stored as a string index under "textsize" in the default preferences and pushed to every
 * ArticleDetailsFragment the fragment manager holds.
 */
package com.solvatro.news.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.solvatro.news.R;
import com.solvatro.news.adapters.ArticleDetailsAdapter;
import com.solvatro.news.adapters.GalleryAdapter;
import com.solvatro.news.adapters.VideoAdapter;
import com.solvatro.news.dtos.Article;
import com.solvatro.news.extras.StackTransformer;
import com.solvatro.news.fragments.ArticleDetailsFragment;
import com.solvatro.news.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Pages through articles: the "article_ids" list opened at "article_id", or the article of a
 * VIEW link. "imageObject" pages the images of one gallery instead, and "videoObject" the videos,
 * opened at "index".
 */
public class ArticleDetailsActivity extends AppCompatActivity {

    /**
     * The launching intent's "notificationNumber" extra, or 0 when that extra is absent.
     */
    public int notificationNumber;
    private ViewPager viewPager;
    /**
     * Null in gallery and video modes. currentPage and the menu check use null to tell those modes
     * from article pages.
     */
    private ArticleDetailsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        Intent intent = getIntent();
        notificationNumber = intent.getIntExtra("notificationNumber", 0);
        String title = intent.getStringExtra("actionBarTitle");
        // A missing title shows as an empty string rather than the activity's label.
        setTitle(title == null ? "" : title);

        String imageObject = intent.getStringExtra("imageObject");
        String videoObject = intent.getStringExtra("videoObject");
        // imageObject wins when both extras are present; the video branch runs only without it.
        if (imageObject != null) {
            TextView galleryTitle = (TextView) findViewById(R.id.gallery_title);
            try {
                // A malformed gallery string, or one without "title", is only logged. The title
                // view is still shown, and the adapter still gets the raw string.
                galleryTitle.setText(new JSONObject(imageObject).getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            galleryTitle.setVisibility(View.VISIBLE);
            viewPager.setAdapter(new GalleryAdapter(this, imageObject, galleryTitle));
        } else if (videoObject != null) {
            viewPager.setAdapter(new VideoAdapter(this, videoObject, null));
            // "index" defaults to 0, the first video. ViewPager clamps an index past the end to
            // the last page.
            viewPager.setCurrentItem(intent.getIntExtra("index", 0));
        } else {
            adapter = new ArticleDetailsAdapter(getSupportFragmentManager(), this);
            Uri uri = intent.getData();
            // Only a VIEW intent that has data passes its link on. Data sent with any other action
            // is ignored, and only the id list is used.
            if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null) {
                adapter.setUri(uri);
            }
            ArrayList<String> articleIds = intent.getStringArrayListExtra("article_ids");
            adapter.setArticleIds(articleIds);
            viewPager.setPageTransformer(true, new StackTransformer());
            viewPager.setAdapter(adapter);
            // Only an index of 1 or more moves the pager; any lower value leaves it on the first
            // page.
            int index = adapter.getArticleIndex(intent.getStringExtra("article_id"));
            if (index > 0) {
                viewPager.setCurrentItem(index);
            }
        }
    }

    /**
     * Called by the rate prompt to leave it for the next page.
     */
    public void moveToNextFragment() {
        // ViewPager clamps a position past the last page, so on the last page this call leaves the
        // pager where it is.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only article pages have a bookmark, share and text size; gallery and video pages do not.
        if (adapter != null) {
            getMenuInflater().inflate(R.menu.article_details, menu);
        }
        // Returning true keeps the options menu enabled, even though it stays empty in gallery and
        // video modes.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up acts like Back, returning to whichever screen opened this one.
            onBackPressed();
            return true;
        }
        if (id == R.id.share) {
            // Share does nothing when the page on screen is not an article page or its article
            // field is still null.
            ArticleDetailsFragment page = currentPage();
            Article article = page == null ? null : page.article;
            if (article != null) {
                startActivity(ArticleDetailsFragment.shareChooser(article));
            }
            return true;
        }
        if (id == R.id.text_size) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The stored value is a string index that defaults to "1" and also selects the checked
            // entry of Constants.items. A non-numeric stored string makes parseInt throw.
            int selected = Integer.parseInt(preferences.getString("textsize", "1"));
            new AlertDialog.Builder(this)
                    .setTitle(R.string.text_size)
                    .setSingleChoiceItems(Constants.items, selected, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            preferences.edit().putString("textsize", String.valueOf(which)).apply();
                            // Every ArticleDetailsFragment the manager holds is updated, so pages
                            // the pager keeps off screen change size too. instanceof also skips
                            // null entries in the list.
                            for (Fragment page : getSupportFragmentManager().getFragments()) {
                                if (page instanceof ArticleDetailsFragment) {
                                    ((ArticleDetailsFragment) page).updateTextSize(which);
                                }
                            }
                            dialog.dismiss();
                        }
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The article page on screen, or null (rate prompt, gallery or video pages). */
    private ArticleDetailsFragment currentPage() {
        // Relies on the adapter keeping mCurrentFragment set to the page on screen.
        if (adapter != null && adapter.mCurrentFragment instanceof ArticleDetailsFragment) {
            return (ArticleDetailsFragment) adapter.mCurrentFragment;
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the default font set up in Application
        // to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
