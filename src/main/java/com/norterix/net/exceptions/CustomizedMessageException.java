package com.norterix.net.exceptions;

/**
 * An exception whose message is set after it is made; getMessage returns it.
 */
public class CustomizedMessageException extends Exception {
    private String msg;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String getMessage() {
        return msg;
    }
}
