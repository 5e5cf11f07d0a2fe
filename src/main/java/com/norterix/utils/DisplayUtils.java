/*
 * Each getInstance call reads the context's display metrics into a new object; there is no shared
 * instance.
 */
package com.norterix.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size and dp to pixel conversion.
 */
public class DisplayUtils {
    private final DisplayMetrics metrics;

    private DisplayUtils(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static DisplayUtils getInstance(Context context) {
        return new DisplayUtils(context);
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        return metrics.heightPixels;
    }

    /**
     * Rounds to the nearest pixel. For example, 41 dp at density 1.5 gives 61.5 + 0.5 = 62, which
     * truncates to 62.
     */
    public int dp2px(float dp) {
        return (int) (dp * metrics.density + 0.5f);
    }
}
