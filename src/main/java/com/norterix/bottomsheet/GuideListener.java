package com.norterix.bottomsheet;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 添加-导购弹窗 组件的监听控制
 *
 */

public interface GuideListener {



    void onFragmentShown(Fragment fragment);

    void onFragmentHidden(Fragment fragment);

    /**
     * 点击左侧按钮
     *
     * @param sheet 当前显示的容器
     * @param page  当前页面索引
     */
    void onLeftButtonClick(GuideHost sheet, int page);

    void onRightButtonClick(GuideHost sheet, int page);

    /**
     * 取消
     *
     * @param sheet
     */
    void onCancel(GuideHost sheet, int page);

    /**
     * Called with the newly selected page's view each time the pager changes page.
     */
    void onCurrentView(View newView);
}
