// Stand-in for yglibary, the maker's own helper library (not published): own code written from this app's calls.
package com.yglibary.codec;

import com.yglibary.util.StringCodec;

public class TextEncoder {

    /** Same encoding as StringCodec.encode. */
    public static String encode(String text) {
        return StringCodec.encode(text);
    }
}
