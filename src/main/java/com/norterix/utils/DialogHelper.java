package com.norterix.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * The app's progress and message dialogs; one shows at a time, and dismiss() closes it.
 */
public class DialogHelper {
    private static DialogHelper instance;
    private Dialog dialog;

    public static DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    public void showLoading(Context context, String message) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(message);
        progress.setCanceledOnTouchOutside(false);
        show(progress);
    }

    /**
     * A message with an OK button, which closes it and then calls the listener, if any.
     */
    public void showAlert(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        show(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", listener).create());
    }

    /**
     * A message with an OK button that closes it and then calls the listener.
     */
    public void showDialog(Context context, String title, String message, final View.OnClickListener listener,
                           boolean cancelable) {
        show(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setCancelable(cancelable).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onClick(((AlertDialog) d).getButton(which));
                    }
                }).create());
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    private void show(Dialog next) {
        dismiss();
        dialog = next;
        dialog.show();
    }
}
