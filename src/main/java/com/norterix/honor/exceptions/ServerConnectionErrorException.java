/*
 * Its message is the server_error_2 string, read from the given context at construction, with no
 * class name in front.
 */
package com.norterix.honor.exceptions;

import android.content.Context;

import com.norterix.honor.R;

/**
 * 网络连接失败。toString() is the user-facing text.
 */
public class ServerConnectionErrorException extends Exception {

    public ServerConnectionErrorException(Context context) {
        super(context.getString(R.string.server_error_2));
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
