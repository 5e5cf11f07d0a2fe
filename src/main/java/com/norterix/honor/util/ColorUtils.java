/*
 * Each helper uses the newer platform call when Build.VERSION.SDK_INT reaches the level that
 * introduced it, and the deprecated call below that level.
 */
package com.norterix.honor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

/**
 * 颜色、图片与 HTML 文字的兼容取法。
 */
public class ColorUtils {

    public static int getColor(Context context, int colorRes) {
        // Delegates to the Resources overload.
        return getColor(context.getResources(), colorRes);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Resources resources, int colorRes) {
        // The null theme resolves the color without theme attributes, matching the older call.
        return Build.VERSION.SDK_INT >= 23 ? resources.getColor(colorRes, null) : resources.getColor(colorRes);
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(Resources resources, int drawableRes) {
        return Build.VERSION.SDK_INT >= 21 ? resources.getDrawable(drawableRes, null) : resources.getDrawable(drawableRes);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY keeps the behaviour of the old one-argument call.
        return Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }
}
