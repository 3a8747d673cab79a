package com.solvatro.news.extras;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the pager's page transformers; subclasses move each page by its position.
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
    }
}
