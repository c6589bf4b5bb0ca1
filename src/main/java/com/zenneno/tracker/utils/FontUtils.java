/*
 * Applies a typeface and a size to a TextView, caching each typeface by its asset path so the font
 * file is read only once per process.
 */
package com.zenneno.tracker.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Sets the app's fonts, loaded once from assets.
 */
public class FontUtils {

    public static final String MYRIADPRO_SEMIBOLD = "fonts/MyriadPro-Semibold.ttf";
    public static final int FONT_SIZE = 16;
    public static final int FONT_SIZE_LARGE = 20;

    private static final HashMap<String, Typeface> fonts = new HashMap<>();

    /**
     * The size is in scaled pixels.
     */
    public static void setFont(Context context, TextView textView, String font, int size) {
        Typeface typeface = fonts.get(font);
        // The first use of a path loads it from assets; a wrong path makes createFromAsset throw
        // before anything is cached.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), font);
            fonts.put(font, typeface);
        }
        textView.setTypeface(typeface);
        textView.setTextSize(size);
    }
}
