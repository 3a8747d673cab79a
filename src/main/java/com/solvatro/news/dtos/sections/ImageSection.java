/*
 * Renders an image section: inflate creates a plain ImageView and has Glide load the content
 * string into it, so the view is returned before the image arrives.
 */
package com.solvatro.news.dtos.sections;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageSection extends AbstractSection {
    @Override
    public View inflate(final ViewGroup container) {
        final ImageView image = new ImageView(container.getContext());
        Glide.with(container.getContext()).load(content).into(image);
        return image;
    }

    @Override
    public String getType() {
        return "image";
    }
}
