/*
 * Builds a guide panel host in one of two forms, chosen by mode: 1 gives a GuidePopupWindow, and
 * any other value gives a PopupGuideFragment. The constructor captures the screen size in pixels
 * and the setters collect the height and listeners. build then inflates the shared panel layout,
 * sizes its pager to the chosen height and hands everything to the new host. Setter values reach
 * the host only inside build, so setters must be called first.
 */
package com.norterix.bottomsheet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.norterix.honor.R;

import java.util.ArrayList;

/**
 * 组合 Fragment默认实现 或 自定义popupwindow实现
 *
 */

public class PopupGuideBuilder {
    Context context;
    //是否为弹出框
    int mode;
    //锁定的屏幕宽度
    int screenWidth;
    //锁屏的屏幕高度
    int screenHeight;
    //外部面板高度
    private int guideHeight;
    //当前锁定关联的view
    View anchorView;


    private ArrayList<PopupWindow.OnDismissListener> dismissListeners = new ArrayList<>();
    private ArrayList<DialogInterface.OnShowListener> showListeners = new ArrayList<>();
    private GuideListener listener = null;


    /**
     * 构建导购形式的弹窗
     *
     * @param activity
     * @param mode     1为popupwindow方式，其他为Fragment方式
     */
    public PopupGuideBuilder(Activity activity, int mode) {
        // The screen size is read once here, and both host forms are created with this full width
        // and height.
        this.context = activity;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        this.mode = mode;

    }


    /**
     * 设置面板高度
     *
     * @param height
     * @return
     */
    public PopupGuideBuilder setGuideHeight(int height) {
        // Used both as the pager's height in pixels and as the slide distance; it stays 0 if never
        // set.
        this.guideHeight = height;
        return this;
    }


    public PopupGuideBuilder setListener(GuideListener listener) {
        this.listener = listener;
        return this;
    }


    /**
     * 监听弹层展示
     *
     * @param l
     * @return
     */
    public PopupGuideBuilder addOnShowListener(DialogInterface.OnShowListener l) {
        // Only the fragment form receives these listeners; buildPopupWindow does not pass them on.
        this.showListeners.add(l);
        return this;
    }


    public GuideHost build() {
        //popupwindow 方式显示
        if (mode == 1)
            return buildPopupWindow();
        //fragment 方式显示
        else
            return buildFragment();
    }

    /**
     * 弹出式框
     *
     * @return
     */
    private GuideHost buildPopupWindow() {
        GuidePopupWindow popupWindow = new GuidePopupWindow(context, screenWidth, screenHeight);
        // With a null root, the inflated RelativeLayout is returned unattached. The pager's
        // existing layout params are cast to RelativeLayout.LayoutParams, which requires
        // guide_container's parent to be a RelativeLayout.
        RelativeLayout fakeLayout = (RelativeLayout) LayoutInflater.from(context.getApplicationContext())
                .inflate(R.layout.dialog_popupsettings_layout, null, true);
        RelativeLayout.LayoutParams rlfrom = (RelativeLayout.LayoutParams) fakeLayout.
                findViewById(R.id.guide_container).getLayoutParams();
        rlfrom.height = guideHeight;
        rlfrom.width = ViewGroup.LayoutParams.MATCH_PARENT;
        fakeLayout.findViewById(R.id.guide_container).setLayoutParams(rlfrom);
        // The slide distance equals the pager height, so the panel starts its show animation just
        // out of view below its final position.
        popupWindow.setTranslateDistance(guideHeight);
        // 设置可获得焦点
        popupWindow.setFocusable(true);
        //软键盘弹出时不调整布局
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // 设置内容与弹出窗体的背景
        popupWindow.setContentView(fakeLayout);
        // With no background drawable, the inflated layout draws everything behind the panel.
        popupWindow.setBackgroundDrawable(null);

        // When anchorView is null, the window keeps the Activity root view captured in its
        // constructor.
        if (anchorView != null)
            popupWindow.setParentView(anchorView);
        popupWindow.setListener(listener);

        return popupWindow;
    }

    private GuideHost buildFragment() {
        // Uses the same layout and sizing as the popup form, but the fragment receives the view
        // through bindView and the slide distance through setAnimationOffset.
        PopupGuideFragment popupGuideFragment = new PopupGuideFragment(context, screenWidth, screenHeight);
        RelativeLayout fakeLayout = (RelativeLayout) LayoutInflater.from(context.getApplicationContext())
                .inflate(R.layout.dialog_popupsettings_layout, null, true);
        RelativeLayout.LayoutParams rlfrom = (RelativeLayout.LayoutParams) fakeLayout.
                findViewById(R.id.guide_container).getLayoutParams();
        rlfrom.height = guideHeight;
        rlfrom.width = ViewGroup.LayoutParams.MATCH_PARENT;
        fakeLayout.findViewById(R.id.guide_container).setLayoutParams(rlfrom);
        popupGuideFragment.setAnimationOffset(guideHeight);
        popupGuideFragment.bindView(fakeLayout);
        if (anchorView != null) {
            popupGuideFragment.setAnchorView(anchorView);
        }
        popupGuideFragment.setListener(listener);
        popupGuideFragment.addOnShowListeners(showListeners);

        return popupGuideFragment;
    }
}
