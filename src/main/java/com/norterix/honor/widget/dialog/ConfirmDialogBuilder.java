/*
 * Setters only record values and return the builder; create() does all the work. Each call to
 * create() inflates dialog_confirm into a new Dialog and wires both buttons and the dialog's
 * cancel, dismiss and show events to the listener. Because create() calls onBindView before
 * returning, the listener can adjust the views before the dialog is shown. Anything it sets there,
 * click listeners included, overrides what create() set.
 */
package com.norterix.honor.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.norterix.honor.R;

/**
 * 确认对话框。Types: 1, 3 and 4 show the confirm button only, the others a cancel and a confirm
 * button; type 4 shows the page at setUrl instead of the message. The title shows when set. The
 * listener hears the content view once it is built, each button, a cancel by back key or outside
 * tap (onClose), the dismiss and the show, each with the object given to setData.
 */
public class ConfirmDialogBuilder {
    private Context context;
    /**
     * If never set, type stays 0, which shows both buttons and the message.
     */
    private int type;
    private String title;
    private String message;
    private String confirmText;
    private String cancelText;
    private String url;
    private Object data;
    private boolean cancelable = true;
    private ConfirmDialogListener listener;

    public ConfirmDialogBuilder(Context context) {
        this.context = context;
        // The default button texts come from resources here, so setConfirmText and setCancelText
        // only override them.
        this.confirmText = context.getString(R.string.all_button_ok);
        this.cancelText = context.getString(R.string.all_button_cancel);
    }

    public ConfirmDialogBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public ConfirmDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialogBuilder setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public ConfirmDialogBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ConfirmDialogBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public ConfirmDialogBuilder setData(Object data) {
        this.data = data;
        return this;
    }

    public ConfirmDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ConfirmDialogBuilder setListener(ConfirmDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public Dialog create() {
        final Dialog dialog = new Dialog(context);
        // This must be requested before setContentView, or the platform rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is inflated with no parent, so its root layout parameters are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(view);
        // With false, the back key no longer cancels, so onClose cannot fire from it.
        dialog.setCancelable(cancelable);

        TextView titleView = (TextView) view.findViewById(R.id.dialog_confirm_title);
        titleView.setText(title);
        // A null or empty title hides the view instead of leaving a blank gap.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        TextView messageView = (TextView) view.findViewById(R.id.dialog_confirm_message);
        messageView.setText(message);
        // For type 4 the message is still set but hidden, and the WebView loads url, which only
        // this type uses.
        if (type == 4) {
            messageView.setVisibility(View.GONE);
            WebView webView = (WebView) view.findViewById(R.id.dialog_confirm_web);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
        TextView confirmView = (TextView) view.findViewById(R.id.dialog_confirm_ok);
        confirmView.setText(confirmText);
        TextView cancelView = (TextView) view.findViewById(R.id.dialog_confirm_cancel);
        cancelView.setText(cancelText);
        // Example: type 2 shows cancel and confirm, while type 3 shows only confirm.
        cancelView.setVisibility(type == 1 || type == 3 || type == 4 ? View.GONE : View.VISIBLE);

        // When no listener was set, an empty anonymous one is used; this works because every
        // method has a default, so later calls need no null checks.
        final ConfirmDialogListener l = listener != null ? listener : new ConfirmDialogListener() {
        };
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button dismisses rather than cancels, so a button click triggers onDismiss
                // but never onClose.
                dialog.dismiss();
                l.onConfirm(data);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                l.onCancel(data);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // A cancel, by back key or outside tap, also dismisses the dialog, so it triggers
                // onDismiss as well.
                l.onClose(data);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                l.onDismiss(data);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                l.onShow(data);
            }
        });
        // This is called after all listeners are set and before the dialog is shown; data is the
        // object from setData, or null if it was never set.
        l.onBindView(view, data);
        return dialog;
    }

    /**
     * Every callback is optional.
     */
    public interface ConfirmDialogListener {
        default void onBindView(View view, Object data) {
        }

        default void onConfirm(Object data) {
        }

        default void onCancel(Object data) {
        }

        default void onClose(Object data) {
        }

        default void onDismiss(Object data) {
        }

        default void onShow(Object data) {
        }
    }
}
