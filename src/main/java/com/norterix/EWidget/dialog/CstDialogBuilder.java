/*
 * Collects a content view and a window size; create builds a new untitled Dialog for the activity
 * from them each time it is called.
 */
package com.norterix.EWidget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * 自定义内容对话框：给定的视图铺在透明窗口上，窗口大小由 setSize 给出（-1 为铺满）。
 */
public class CstDialogBuilder {
    private Activity activity;
    private View contentView;
    /**
     * -2 is LayoutParams.WRAP_CONTENT, so without setSize the window wraps its content.
     */
    private int width = -2;
    private int height = -2;

    public CstDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    public CstDialogBuilder setContentView(View contentView) {
        this.contentView = contentView;
        return this;
    }

    public CstDialogBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Dialog create() {
        Dialog dialog = new Dialog(activity);
        // The title feature has to be requested before setContentView adds content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        // Transparent, so only the content view's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(width, height);
        return dialog;
    }
}
