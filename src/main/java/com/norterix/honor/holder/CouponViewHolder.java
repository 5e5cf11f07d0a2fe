/*
 * Adds no view lookups, so nothing is cached per row beyond the root view itself.
 */
package com.norterix.honor.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 优惠券行；绑定时直接使用 itemView。
 */
public class CouponViewHolder extends RecyclerView.ViewHolder {

    public CouponViewHolder(View itemView) {
        super(itemView);
    }
}
