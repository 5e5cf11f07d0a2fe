package com.norterix.bottomsheet;

import android.support.v4.app.Fragment;

/**
 * 导购弹窗的容器，可以 Fragment 和 popupwindow 方式展现
 *
 */

public interface GuideHost {
    /**
     * 添加一个页面，（别处创建的，实例化放进来）
     *
     * @param page
     * @param model @see GuidePage
     */
    void addPage(Fragment page, GuidePage model);


    /**
     * 返回上一页
     */
    void goBack();

    /**
     * 显示这个面板
     */
    void show();

    /**
     * 带动画隐藏面板
     */
    void hideWithAnimation();


    /**
     * Tells the caller which kind of host it has. GuidePopupWindow always returns false.
     */
    boolean isFragment();
}
