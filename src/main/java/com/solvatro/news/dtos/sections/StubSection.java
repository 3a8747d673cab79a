/*
 * Section of type "stub" that renders an empty View, with no content, size or styling set.
 */
package com.solvatro.news.dtos.sections;

import android.view.View;
import android.view.ViewGroup;

public class StubSection extends AbstractSection {
    @Override
    public View inflate(final ViewGroup container) {
        return new View(container.getContext());
    }

    @Override
    public String getType() {
        return "stub";
    }
}
