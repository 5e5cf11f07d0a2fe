/*
 * Pager adapter whose pages are the given coupon fragments in list order. getItem returns the
 * fragment at that index and the page count is the list size, so an empty list gives no pages.
 */
package com.norterix.honor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norterix.honor.fragment.couponlist.CouponBaseFragment;

import java.util.List;

/**
 * 卡券列表
 */
public class CouponListAdapter extends FragmentPagerAdapter {

    List<CouponBaseFragment> fragments;

    public CouponListAdapter(List<CouponBaseFragment> fragments, FragmentManager fm) {
        super(fm);
        this.fragments = fragments;


    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);


        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }


}
