// Stand-in for yglibary, the maker's own helper library (not published): own code written from this app's calls.
package com.yglibary.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * A plain reversible encoding of text (Base64 of its UTF-8 bytes) for values the app stores or
 * sends encoded; not encryption. decode(encode(s)) equals s.
 */
public class StringCodec {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Throws IllegalArgumentException when the text is not Base64. */
    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
