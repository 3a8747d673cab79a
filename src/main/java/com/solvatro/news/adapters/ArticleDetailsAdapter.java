/*
 * Supplies the pages of a swipeable article viewer. setArticleIds stores the id list the pager
 * reads, possibly with a "Rate" marker that getItem turns into a RateFragment. Without ids, a
 * shared link set by setUri yields a single page. setPrimaryItem tracks the visible fragment and
 * its article id for callers to read.
 */
package com.solvatro.news.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.solvatro.news.Application;
import com.solvatro.news.fragments.ArticleDetailsFragment;
import com.solvatro.news.fragments.RateFragment;

import java.util.List;

public class ArticleDetailsAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = ArticleDetailsAdapter.class.getSimpleName();

    private List<String> articleIds;
    private Uri shareUri = null;
    public Fragment mCurrentFragment;
    public String currentArticleId;
    SharedPreferences sharedPreferences;

    public ArticleDetailsAdapter(FragmentManager fm, Context context) {
        super(fm);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void setArticleIds(List<String> articleIds) {
        // Null or empty input is ignored, so an earlier list, or the null that lets the
        // shared-link page show, stays in place.
        if (articleIds == null || articleIds.size() == 0) return;
        if (!Application.ratingFlag && sharedPreferences.getBoolean("rate_fragment_no_remind", true) && articleIds.size() > 10 ) {
            // Inserts into the caller's own list. With 15 ids the marker becomes index 10 and the
            // list grows to 16, so the eleventh page is the rating page; lists of 10 or fewer get
            // no marker.
            articleIds.add(10, "Rate");
        }
        this.articleIds = articleIds;
    }

    public void setUri(Uri uri) {
        this.shareUri = uri;
    }

    public int getArticleIndex(String articleId) {
        if (articleIds == null || TextUtils.isEmpty(articleId)) { return -1; }
        for (int i = 0; i < articleIds.size(); i++) {
            if (articleId.equals(articleIds.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (mCurrentFragment != object) {
            mCurrentFragment = ((Fragment) object);

            if (mCurrentFragment instanceof ArticleDetailsFragment) {
                // When a RateFragment becomes primary, currentArticleId keeps the id of the last
                // article page that was shown.
                currentArticleId = ((ArticleDetailsFragment) mCurrentFragment).articleId;
            } else {
                Log.e(TAG, "unknown fragment Skipping article id");
            }
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (articleIds != null && !articleIds.isEmpty()) {
            final String articleId = articleIds.get(position);
            if(articleId.equals("Rate")) {
                fragment = new RateFragment();
            }else {
                fragment = ArticleDetailsFragment.newInstance(articleId);
            }
        } else if (this.shareUri != null) {
            // Drops the first character of the link path, so "/some-slug" becomes "some-slug".
            String deepLinkUrl = this.shareUri.getPath().substring(1);
            fragment = ArticleDetailsFragment.newInstance(null, deepLinkUrl);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // With ids there is one page per id; otherwise there is one page if a shared link exists,
        // else none.
        return this.articleIds == null ? this.shareUri == null ? 0 : 1 : this.articleIds.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop every page on notifyDataSetChanged, so a new id list rebuilds all
        // fragments.
        return POSITION_NONE;
    }

}
