// Stand-in for yglibary, the maker's own helper library (not published): own code written from this app's calls.
package com.yglibary.util;

public class UrlParams {

    /** The query part of a request URL for this posted body: its signature (see RequestSigner). */
    public static String fromBody(String body) {
        return RequestSigner.sign(body);
    }
}
