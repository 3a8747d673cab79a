/*
 * Renders a text section as a styled TextView. The content is parsed as HTML with tappable links,
 * and the text size comes from the "textsize" preference, which names a dimen resource.
 */
package com.solvatro.news.dtos.sections;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvatro.news.R;

public class TextSection extends AbstractSection {
    @Override
    public View inflate(final ViewGroup container) {
        final Context context = container.getContext();
        final TextView tv = new TextView(context);
        tv.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
        tv.setBackgroundColor(context.getResources().getColor(R.color.colorBackground));
        tv.setText(Html.fromHtml(content));
        tv.setPadding(0, 10, 0, 10);
        tv.setLineSpacing(1.1f, 1.1f);
        // Without this movement method, links in the parsed HTML would not respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference defaults to "1" and selects a dimen by name, so "2" resolves to
        // TextSize_2; the value must parse as an integer and that resource must exist.
        String textSize=sharedPref.getString("textsize","1");
        String dimenName="TextSize_"+Integer.parseInt(textSize);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(context.getResources().getIdentifier(dimenName, "dimen", context.getPackageName())));
        // The font is read from the assets on every inflate.
        Typeface nativeFont = Typeface.createFromAsset(context.getAssets(), "font/NotoSans-Regular.ttf");
        tv.setTypeface(nativeFont);
        return tv;
    }

    @Override
    public String getType() {
        return "text";
    }
}
