/*
 * Wraps an inner adapter in the LRecyclerView library's adapter, passing it to the superclass
 * unchanged.
 */
package com.norterix.honor.adapter;

import android.support.v7.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

/**
 * 卡券包裹
 */
public class CouponWrapperAdapter extends LRecyclerViewAdapter {
    public CouponWrapperAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }
}
