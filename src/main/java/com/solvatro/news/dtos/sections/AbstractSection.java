/*
 * Base for article body sections: each holds raw content and JSON metadata, and builds its own
 * view for a given container.
 */
package com.solvatro.news.dtos.sections;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

public abstract class AbstractSection {
    public String content;
    public JsonObject metadata;

    public abstract View inflate(ViewGroup container);
    public abstract String getType();
}
