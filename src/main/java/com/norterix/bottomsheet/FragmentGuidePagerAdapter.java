/*
 * Serves the fragments of a shared list as pager pages. instantiateItem and destroyItem put their
 * adds and removes into one FragmentTransaction, which they open only when needed, and
 * finishUpdate commits it at the end of the pager's update pass, so no transaction is open between
 * passes. setPrimaryItem records the front page, and finishUpdate moves the user-visible hint to
 * it. getItemPosition looks each page up in the list, so after the list changes and
 * notifyPagesChanged runs, dropped fragments are destroyed.
 */
package com.norterix.bottomsheet;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.norterix.bottomsheet.base.GuidePagerAdapter;
import com.norterix.bottomsheet.base.PopupGuideViewPager;

import java.util.ArrayList;

/**
 * 以Fragment为页面的弹出导航Adapter，页面列表由PopupGuideFragment增删
 */
public class FragmentGuidePagerAdapter extends GuidePagerAdapter {
    private FragmentManager fragmentManager;
    /**
     * Kept as passed in, so the page count and positions follow later edits to the list.
     */
    private ArrayList<Fragment> fragments;
    private FragmentTransaction transaction;
    private Fragment primaryItem;
    private Fragment shownItem;

    public FragmentGuidePagerAdapter(PopupGuideViewPager viewPager, FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded()) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            // The fragment's view goes into the pager itself, which therefore needs a view id.
            transaction.add(container.getId(), fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.remove((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        primaryItem = (Fragment) object;
    }

    /**
     * Commits the added and removed pages, then tells the page now in front that it is seen (once
     * it has its view), as the pages load their rows then.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // The commit runs at once, so the fragments have their views before isViewFromObject
            // and the hint step below need them.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
        if (primaryItem != shownItem && primaryItem != null && primaryItem.isAdded()) {
            if (shownItem != null && shownItem.isAdded()) {
                shownItem.setUserVisibleHint(false);
            }
            primaryItem.setUserVisibleHint(true);
            shownItem = primaryItem;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public int getItemPosition(Object object) {
        int position = fragments.indexOf(object);
        // For the list A, B, C with B removed, B gives POSITION_NONE and is destroyed, while C
        // moves to position 1.
        return position < 0 ? POSITION_NONE : position;
    }
}
