/*
 * Base page adapter whose notifyPagesChanged makes the pager re-read its pages.
 */
package com.norterix.bottomsheet.base;

import android.support.v4.view.PagerAdapter;

/**
 * 弹出导航的页面Adapter，页面增减后通知刷新
 */
public abstract class GuidePagerAdapter extends PagerAdapter {

    public void notifyPagesChanged() {
        notifyDataSetChanged();
    }
}
