/*
 * Turns prices into text. String and boxed Float inputs are rendered with exactly two decimals,
 * while a primitive float drops its trailing zeros.
 */
package com.norterix.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class PriceFormatter {
    public static String formatPrice(String price) {
        String formartPrice;
        // Null or empty input gives "0.00". A string that is not a number makes Float.parseFloat
        // throw NumberFormatException.
        if (TextUtils.isEmpty(price)) {
            formartPrice = "0.00";
        } else {
            if (price.equals("0.00")) {
                formartPrice = "0.00";
            } else {
                float p = Float.parseFloat(price);
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                // Example: "12.5" is parsed to 12.5f and formatted as "12.50".
                formartPrice = decimalFormat.format(p);
            }
        }
        return formartPrice;
    }

    public static String formatPrice(Float price) {
        String formartPrice;
        // A null Float gives "0.00" rather than throwing when it is unboxed.
        if (price == null) {
            formartPrice = "0.00";
        } else {
            if (Float.compare(price, 0.00f) == 0) {
                formartPrice = "0.00";
            } else {
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                formartPrice = decimalFormat.format(price);
            }
        }
        return formartPrice;
    }

    public static String formatPrice(float price) {
        String formartPrice;
        if (Float.compare(price, 0.00f) == 0) {
            formartPrice = "0.00";
        } else {
            formartPrice = String.valueOf(price);
            // Example: 3.0f gives "3.0", the first pattern strips the end zero to "3.", and the
            // second strips the dot to "3". For 2.5f the result "2.5" is unchanged.
            if (formartPrice.indexOf(".") > 0) {
                formartPrice = formartPrice.replaceAll("0+?$", "");
                formartPrice = formartPrice.replaceAll("[.]$", "");
            }
        }
        return formartPrice;
    }

}
