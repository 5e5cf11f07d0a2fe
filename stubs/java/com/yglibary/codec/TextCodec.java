// Stand-in for yglibary, the maker's own helper library (not published): own code written from this app's calls.
package com.yglibary.codec;

import com.yglibary.util.StringCodec;

public class TextCodec {

    /** Same decoding as StringCodec.decode. */
    public static String decode(String encoded) {
        return StringCodec.decode(encoded);
    }
}
