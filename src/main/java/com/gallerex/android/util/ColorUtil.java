/*
 * Picks a black or white foreground by weighted luma above 186: yellow gives about 225.9, so
 * black; grey 128 gives white.
 */
package com.gallerex.android.util;

import android.graphics.Color;

public class ColorUtil {

    public static int getForegroundColor(int backgroundColor) {
        double luma = 0.299 * Color.red(backgroundColor)
                + 0.587 * Color.green(backgroundColor)
                + 0.114 * Color.blue(backgroundColor);
        return  (luma > 186) ? Color.BLACK : Color.WHITE;
    }
}
