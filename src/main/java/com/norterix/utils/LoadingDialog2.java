package com.norterix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * The app's one loading overlay (show / dismiss), and its confirm dialog.
 */
public class LoadingDialog2 {
    private static Dialog dialog;

    /**
     * Shows the overlay over the given activity; a context that is no activity shows nothing.
     */
    public static void show(Context context) {
        dismiss();
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ProgressDialog progress = new ProgressDialog(context);
            progress.setMessage("加载中...");
            progress.setCanceledOnTouchOutside(false);
            dialog = progress;
            dialog.show();
        }
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // its window is already gone with its activity
                }
            }
            dialog = null;
        }
    }

    public static void dismissDelayed(long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, delayMillis);
    }

    /**
     * A dialog with an ok button and, when a cancel text or listener is given, a cancel button
     * ("取消" by default). Either button closes it, then runs its listener, if any.
     */
    public static void showConfirm(Context context, String title, String message, String okText, String cancelText,
                                   final View.OnClickListener ok, final View.OnClickListener cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (ok != null) {
                    ok.onClick(((AlertDialog) d).getButton(which));
                }
            }
        });
        if (cancelText != null || cancel != null) {
            builder.setNegativeButton(cancelText != null ? cancelText : "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (cancel != null) {
                        cancel.onClick(((AlertDialog) d).getButton(which));
                    }
                }
            });
        }
        builder.show();
    }
}
