/*
 * Keeps pages right of centre pinned in place while pages to the left slide away normally.
 */
package com.solvatro.news.extras;

import android.view.View;

public class StackTransformer extends BaseTransformer {

  @Override
  protected void onTransform(View view, float position) {
    view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);
  }
}
