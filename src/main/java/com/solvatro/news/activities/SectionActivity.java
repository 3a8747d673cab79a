/*
 * Shows the sub-sections of one news section as swipeable tabs. onCreate reads the sub-section
 * names, a starting index and the section name from the launching intent, and sets the toolbar
 * title. It then builds one CategoryFragment page per name in setupViewPager and links the tab
 * strip to the pager. The Up arrow returns to the previous screen.
 */
package com.solvatro.news.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.solvatro.news.R;
import com.solvatro.news.ViewPagerAdapter;
import com.solvatro.news.fragments.CategoryFragment;

import java.util.List;

public class SectionActivity extends AppCompatActivity {

    private static final String TAG = SectionActivity.class.getSimpleName();
    private ViewPager mViewpager;
    List<String> subCategoriesList;
    /**
     * Index of the tab to open first; defaults to 0 when the extra is missing.
     */
    int position;
    String mCategory;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_explore);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        subCategoriesList = getIntent().getStringArrayListExtra("sub_categories_list");
        position = getIntent().getIntExtra("position", 0);
        mCategory = getIntent().getStringExtra("category");
        // A null or empty section name falls back to a fixed title.
        if (!TextUtils.isEmpty(mCategory)) {
            getSupportActionBar().setTitle(mCategory);
        } else {
            getSupportActionBar().setTitle("The New Indian Express");
        }
        mViewpager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(mViewpager);

        TabLayout tablayout = (TabLayout) findViewById(R.id.tablayout);
        // Linked after setupViewPager so the tabs are built from the adapter's page titles.
        tablayout.setupWithViewPager(mViewpager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void setupViewPager(ViewPager viewpager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // With no list in the intent no adapter is set, so the pager and tabs stay empty.
        if (subCategoriesList != null) {
            for (String subCategory : subCategoriesList) {
                CategoryFragment fragment = CategoryFragment.newInstance(subCategory);
                adapter.addFragment(fragment, subCategory);
            }
            viewpager.setAdapter(adapter);
            // Opens on the requested page: names [Cricket, Tennis, Football, Other] with position
            // 2 open on Football. Each tab title is the sub-section name itself.
            viewpager.setCurrentItem(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;
        int id = item.getItemId();
        // Up acts like Back rather than going to a declared parent screen.
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;

        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
