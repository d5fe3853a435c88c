/*
 * Loads regular, bold and italic typefaces from the assets font folder once. When a file is
 * absent, it falls back to the platform default of the matching style. setFont walks ViewGroups
 * recursively and gives each TextView the face that matches the style of its current typeface.
 */
package com.jalvirix.delhaize.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class FontManager {

    private static final String TAG = "FontManager";
    private static final String FONT_FOLDER = "font";
    private static final String REGULAR_FONT = "fonts_regular.ttf";

    private static final String BOLD_FONT = "fonts_bold.ttf";
    private static final String ITALIC_FONT = "fonts_italic.ttf";

    private final Typeface regularFont;
    private final Typeface boldFont;
    private final Typeface italicFont;

    public FontManager(final Context context) {
        regularFont = initFont(context, REGULAR_FONT, Typeface.NORMAL);
        boldFont = initFont(context, BOLD_FONT, Typeface.BOLD);
        italicFont = initFont(context, ITALIC_FONT, Typeface.ITALIC);
    }

    public Typeface getFont() {
        return regularFont;
    }

    public Typeface getBoldFont() {
        return boldFont;
    }

    public void setFont(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup contViews = ((ViewGroup) view);
            final int totalChildren = contViews.getChildCount();
            for (int i = 0; i < totalChildren; i++) {
                View childView = contViews.getChildAt(i);
                setFont(childView);
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface tf = textView.getTypeface();
            // Bold is checked before italic, so a bold-italic TextView gets the bold face. The
            // second call passes the style so Android can synthesise it when the chosen face lacks
            // it.
            if (tf != null && tf.isBold()) {
                textView.setTypeface(boldFont);
                textView.setTypeface(boldFont, Typeface.BOLD);
            } else if (tf != null && tf.isItalic()) {
                textView.setTypeface(italicFont);
                textView.setTypeface(italicFont, Typeface.ITALIC);
            } else {
                // A TextView with no typeface set, or with a plain one, gets the regular face.
                textView.setTypeface(regularFont);
            }

        }
    }

    private Typeface initFont(final Context context, final String font,
                               final int defStyle) {
        if (checkIsFontExist(context, font)) {
            // The asset path becomes font/ plus the file name, for example font/fonts_bold.ttf.
            return Typeface.createFromAsset(context.getResources().getAssets(), FONT_FOLDER + File.separator + font);
        }
        else{
            return Typeface.defaultFromStyle(defStyle);
        }
    }

    private boolean checkIsFontExist(final Context context, final String s) {
        AssetManager assetManager = context.getAssets();
        try {
            // Lists the asset folder on every check; an IOException is swallowed and the font is
            // treated as absent.
            List<String> stringList = Arrays.asList(assetManager.list("font"));
            if (stringList.contains(s)) {
                return true;
            }
        } catch (IOException e) {

        }

        return false;
    }
}
