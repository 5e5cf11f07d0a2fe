/*
 * Formats prices as text and builds styled text for price displays. The number helpers share the
 * DecimalFormat fields of a single instance, which callers reach through getInstance. The span
 * helpers append their pieces to a SpannableStringBuilder and find where each piece starts by
 * adding up the lengths of the pieces before it. They then attach color, size or strike-through
 * spans with exclusive-exclusive bounds. Helpers that take a TextView also put the result into it,
 * and all but the last two return the builder too.
 */
package com.norterix.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 字符串格式化工具类
 */
public class PriceFormatter2 {

    /**
     * Created on first use and assigned only inside the synchronized block in getInstance.
     */
    private static PriceFormatter2 instance;

    /*
    格式化2位小数点类，并转换为字符串的类
     */
    private DecimalFormat decimal2Format = new DecimalFormat("0.00");

    private DecimalFormat decimal1Format = new DecimalFormat("0.0");

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static PriceFormatter2 getInstance() {
        if (null == instance) {
            synchronized (PriceFormatter2.class) {
                if (null == instance) {
                    instance = new PriceFormatter2();
                }
            }
        }
        return instance;
    }

    public String formatPriceString(String price) {
        if (!TextUtils.isEmpty(price)) {
            // Parses through float, so only about seven significant digits survive, and then
            // formats with the "0.00" pattern, e.g. "12.5" gives "12.50". Text that is not a
            // number makes Float.valueOf throw a NumberFormatException, which is not caught here.
            return decimal2Format.format(Float.valueOf(price)).trim();
        }
        // Null or empty input yields formatted zero instead of throwing.
        return decimal2Format.format(0d);
    }

    public String formatPrice(double price) {
        return decimal2Format.format(price).trim();
    }

    public SpannableStringBuilder setStrikePriceText(TextView textView, CharSequence textPrefix,
                                                     CharSequence strikeText, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(textPrefix);
        builder.append(strikeText);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        int start = textPrefix.length();
        // The color span covers prefix and struck text together, while the strike span covers only
        // the struck part; e.g. prefix "Was " (4) and strike text "9.90" (4) give color over 0–8
        // and strike over 4–8.
        builder.setSpan(span, 0, start + strikeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new StrikethroughSpan(), start, start + strikeText.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        // With a null view the styled text is only returned, so callers can apply it themselves.
        if (textView != null) {
            textView.setText(builder);
        }
        return builder;
    }

    public SpannableStringBuilder toSpannable(CharSequence str) {

        return new SpannableStringBuilder(str);
    }

    public SpannableStringBuilder shrinkDecimalPart(CharSequence str) {
        SpannableStringBuilder builder = null;
        // Null or empty input returns an empty builder rather than null.
        if (TextUtils.isEmpty(str)) {
            builder = new SpannableStringBuilder("");
        } else {
            builder = new SpannableStringBuilder(str);
            int pos = str.toString().indexOf(".");
            // Shrinks from the first dot to the end, e.g. "12.50" gets 0.8 size on ".50" (indices
            // 2–5). A string with no dot, or with the dot at index 0, is left unstyled because the
            // test is pos > 0.
            if (pos > 0) {
                builder.setSpan(new RelativeSizeSpan(0.8f), pos, str.length(), Spanned
                        .SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * 设置带有两种颜色的文字
     *
     * @param textView         组件
     * @param textPrefixColor  第一个文字颜色
     * @param textSuffixColor  第二端文字颜色
     */
    public SpannableStringBuilder setTwoColorText(TextView textView, CharSequence textPrefix,
                                                  int textPrefixColor, CharSequence textSuffix, int textSuffixColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(textPrefix);
        builder.append(textSuffix);
        // The suffix starts where the prefix ends, e.g. "Total:" (6) plus "9.90" (4) colors 0–6
        // and 6–10.
        int start = textPrefix.length();
        builder.setSpan(new ForegroundColorSpan(textPrefixColor), 0, textPrefix.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(textSuffixColor), start , start + textSuffix.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (textView != null) {
            textView.setText(builder);
        }
        return builder;
    }

    public void setPriceWithOriginal(TextView tvPrice, CharSequence price, CharSequence originPrice,
                                       CharSequence extraText, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(price);
        builder.append(originPrice);
        // The whole price gets the color. Its first character is then drawn at 0.8 size and the
        // rest at 1.2, e.g. for "$9.90", index 0 is small and 1–5 is large.
        builder.setSpan(new ForegroundColorSpan(color), 0, 0 + price.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(1.2f), 1, price.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(0.8f), 0, 1, Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only an original price longer than 2 characters is styled, and the span starts at
        // price.length() + 1, so the original price is gray, struck and shrunk from its second
        // character on.
        if (!TextUtils.isEmpty(originPrice) && originPrice.length() > 2) {
            builder.setSpan(new RelativeSizeSpan(0.8f), price.length() + 1, price.length() + originPrice
                    .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new StrikethroughSpan(), price.length() + 1, price.length() + originPrice
                    .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(0xffcccccc), price.length() + 1, price.length() +
                    originPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Extra text is appended only when it is longer than 3 characters, so shorter text is
        // dropped entirely. Like the original price, it is styled from its second character on.
        if (!TextUtils.isEmpty(extraText) && extraText.length() > 3) {
            builder.append(extraText);
            builder.setSpan(new ForegroundColorSpan(0xffcccccc), price.length() + originPrice.length() +
                    1, price.length() + originPrice.length() + extraText.length(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new RelativeSizeSpan(0.8f), price.length() + originPrice.length() + 1, price
                    .length() + originPrice.length() + extraText.length(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // There is no null check here, unlike the other setters, so tvPrice must be non-null.
        tvPrice.setText(builder);
    }

    public void setRelativeSizeText(TextView textView, CharSequence str, float relSize, int length) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(str);
        // length must not exceed str's length, or setSpan throws an IndexOutOfBoundsException.
        builder.setSpan(new RelativeSizeSpan(relSize), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int pos = str.toString().indexOf(".");
        // Also scales from the first dot onward, e.g. "128.50" with length 3 scales 0–3 and 3–6,
        // which is the whole string.
        if (pos > 0) {
            builder.setSpan(new RelativeSizeSpan(relSize), pos, str.length(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
    }
}
