/*
 * Pager adapter that hands out the given fragments as pages. getItem returns the fragment at the
 * page index and getCount is the list size, so the list alone decides page order and number.
 */
package com.norterix.honor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class OrderListViewPagerAdapter extends FragmentPagerAdapter {

    ArrayList<Fragment> fragments;
    public OrderListViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;

    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
