/*
 * Its message is the server_error_1 string, read from the given context at construction, with no
 * class name in front.
 */
package com.norterix.honor.exceptions;

import android.content.Context;

import com.norterix.honor.R;

/**
 * 服务器数据错误。toString() is the user-facing text.
 */
public class ServerDataErrorException extends Exception {

    public ServerDataErrorException(Context context) {
        super(context.getString(R.string.server_error_1));
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
