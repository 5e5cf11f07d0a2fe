// Stand-in for yglibary, the maker's own helper library (not published): own code written from this app's calls.
package com.yglibary.base;

import com.yglibary.util.StringCodec;

public class SecurityUtils {

    /** Encodes a secret such as the payment password for sending (StringCodec); CryptoUtils.decrypt reverses it. */
    public static String encrypt(String text) {
        return StringCodec.encode(text);
    }
}
