// Stand-in for the old Weibo SDK (sign-in; the served 11.x has another API): plain, refuses every sign-in; only the members this app calls.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
