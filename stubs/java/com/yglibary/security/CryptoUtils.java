// Stand-in for yglibary, the maker's own helper library (not published): own code written from this app's calls.
package com.yglibary.security;

import com.yglibary.util.RequestSigner;
import com.yglibary.util.StringCodec;

public class CryptoUtils {

    /** The query part of a request URL for this posted body: its signature (see RequestSigner). */
    public static String encode(String body) {
        return RequestSigner.sign(body);
    }

    /** Reverses SecurityUtils.encrypt. */
    public static String decrypt(String content) {
        return StringCodec.decode(content);
    }
}
