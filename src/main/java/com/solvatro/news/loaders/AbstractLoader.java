/*
 * Caches the last result in mData. deliverResult stores each result, onStartLoading hands back the
 * cache and loads again only when the cache is empty or the content changed, and onReset clears
 * it. Subclasses supply loadInBackground.
 */
package com.solvatro.news.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads on start, keeps its result and hands it again to later starts instead of reloading.
 */
public abstract class AbstractLoader<T> extends AsyncTaskLoader<T> {
    private T mData;

    public AbstractLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            return;
        }
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        // A null result counts as no result, so a loader that yields null loads again on every
        // start.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
    }
}
