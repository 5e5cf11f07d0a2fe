package com.norterix.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Marks a part of a text: in a colour, or at a size in pixels.
 */
public class HtmlUtils {

    /**
     * A text holding "@" (the tip form "再买@元可减10元" with the part "46.20") gets the part in its
     * place first.
     */
    public static CharSequence highlight(String text, String part, String color) {
        if (text != null && part != null && text.contains("@")) {
            text = text.replace("@", part);
        }
        return mark(text, part, new ForegroundColorSpan(Color.parseColor(color)));
    }

    public static CharSequence resize(String text, String part, int size) {
        return mark(text, part, new AbsoluteSizeSpan(size));
    }

    /**
     * The text with the span over the first occurrence of part; the plain text without it.
     */
    private static CharSequence mark(String text, String part, Object span) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        int start = part == null || part.isEmpty() ? -1 : spannable.toString().indexOf(part);
        if (start >= 0) {
            spannable.setSpan(span, start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
