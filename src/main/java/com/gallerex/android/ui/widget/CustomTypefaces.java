package com.gallerex.android.ui.widget;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.galberio.eventapp.R;

/**
 * The Font Awesome typefaces of the navigation icons, loaded once and kept. The app ships one
 * Font Awesome font (res/font/fontawesome.ttf), so every weight is drawn with it.
 */
public class CustomTypefaces {

    private static Typeface fontAwesome;

    private static Typeface getFontAwesome(Context context) {
        if (fontAwesome == null) {
            fontAwesome = ResourcesCompat.getFont(context, R.font.fontawesome);
        }
        return fontAwesome;
    }

    public static Typeface getFontAwesomeRegularTypeface(Context context) {
        return getFontAwesome(context);
    }

    public static Typeface getFontAwesomeSolidTypeface(Context context) {
        return getFontAwesome(context);
    }

    public static Typeface getFontAwesomeLightTypeface(Context context) {
        return getFontAwesome(context);
    }

    public static Typeface getFontAwesomeBrandsTypeface(Context context) {
        return getFontAwesome(context);
    }
}
