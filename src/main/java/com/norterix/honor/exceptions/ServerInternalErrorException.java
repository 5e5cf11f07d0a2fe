/*
 * Its message is the server_error_3 string, read from the given context at construction, with no
 * class name in front.
 */
package com.norterix.honor.exceptions;

import android.content.Context;

import com.norterix.honor.R;

/**
 * 服务器内部错误。toString() is the user-facing text.
 */
public class ServerInternalErrorException extends Exception {

    public ServerInternalErrorException(Context context) {
        super(context.getString(R.string.server_error_3));
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
