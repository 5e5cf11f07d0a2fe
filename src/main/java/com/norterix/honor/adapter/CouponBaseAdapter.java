/*
 * Base RecyclerView adapter that draws one coupon card per ECoupon and routes card clicks to the
 * owning fragment. onBindViewHolder tags the row views with their coupon and then calls the ten
 * abstract bind steps in a fixed order. Because rows are recycled, each step must set the state it
 * owns on every bind. onClick reads the coupon back from the tapped view's tag, so the tags set
 * during binding are what link a click to its coupon.
 */
package com.norterix.honor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.model.ECoupon;
import com.norterix.honor.R;
import com.norterix.honor.fragment.couponlist.CouponBaseFragment;
import com.norterix.utils.listener.OnCouponSelectListener;

import java.util.ArrayList;

public abstract class CouponBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener, OnCouponSelectListener {

    protected Context context;

    protected ArrayList<ECoupon> coupons;

    protected int screenWidth;

    /**
     * Compared by subclasses against CouponListConst values to pick layouts, colors and listeners;
     * it is set only in the constructor here.
     */
    protected int mode;

    //卡券选择监听
    protected OnCouponSelectListener listener;


    /**
     * Receives card and goods clicks in onClick. While it is null, a click does nothing except
     * send the tracking event for the goods button.
     */
    protected CouponBaseFragment fragment = null;

    //用于保存当前推荐卡券
    protected ECoupon recommendCoupon;


    public CouponBaseAdapter(Context context, ArrayList<ECoupon> coupons, int screenWidth, int mode) {
        this.coupons = coupons;
        this.context = context;
        this.screenWidth = screenWidth;
        this.mode = mode;
    }

    public void setFragment(CouponBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        ECoupon coupon = coupons.get(position);
        // The tags are set before the null check so onClick can recover the coupon from either
        // tapped view: the card itself or its differs button.
        holder.itemView.setTag(coupon);
        if (findView(holder, R.id.differs) != null) {
            findView(holder, R.id.differs).setTag(coupon);
        }
        if (coupon == null || holder.itemView == null) {
            return;
        }
        bindLayout(holder, coupon);
        bindExtras(holder, coupon);
        bindText(holder, coupon);
        bindBackground(holder, coupon);
        bindRightTopIcon(holder, coupon);
        bindRightIcon(holder, coupon);
        bindCheckbox(holder, coupon);
        bindUsedMark(holder, coupon);
        bindPlaceholder(holder, coupon);
        bindClick(holder, coupon);
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /**
     * Precondition: rid must name a TextView inside the row, because the lookup result is used
     * without a null check.
     */
    protected void setText2(RecyclerView.ViewHolder holder, int rid, CharSequence charSequence) {
        TextView textView = (TextView) holder.itemView.findViewById(rid);
        textView.setText(charSequence);
    }

    /**
     * Returns null when the row has no view with this id, so callers can probe optional views such
     * as differs. The cast to T is unchecked, so a wrong type fails only where the caller uses the
     * view.
     */
    protected <T extends View> T findView(RecyclerView.ViewHolder holder, int rid) {
        View view = holder.itemView;
        if (view.findViewById(rid) == null) {
            return null;
        }
        return (T) view.findViewById(rid);
    }


    public void setListener(OnCouponSelectListener listener) {
        this.listener = listener;
    }


    abstract protected void bindExtras(RecyclerView.ViewHolder holder, ECoupon coupon);

    abstract protected void bindLayout(RecyclerView.ViewHolder holder, ECoupon coupon);

    abstract protected void bindClick(RecyclerView.ViewHolder holder, ECoupon coupon);

    abstract protected void bindPlaceholder(RecyclerView.ViewHolder holder, ECoupon coupon);

    abstract protected void bindText(RecyclerView.ViewHolder holder, ECoupon coupon);

    abstract protected void bindBackground(RecyclerView.ViewHolder holder, ECoupon coupon);

    abstract protected void bindRightTopIcon(RecyclerView.ViewHolder holder, ECoupon coupon);

    abstract protected void bindRightIcon(RecyclerView.ViewHolder holder, ECoupon coupon);

    abstract protected void bindCheckbox(RecyclerView.ViewHolder holder, ECoupon coupon);

    abstract protected void bindUsedMark(RecyclerView.ViewHolder holder, ECoupon coupon);


    @Override
    public void onClick(View v) {
        // Both the card and its differs button carry the same coupon tag, set in onBindViewHolder.
        ECoupon eCoupon = (ECoupon) v.getTag();
        if (v.getId() == R.id.base_container) {
            if (fragment != null) {
                fragment.onCouponClick(eCoupon);
            }
        }


        //查看商品
        if (v.getId() == R.id.differs) {
            // The tracking event is sent before the fragment check, so it fires even when no
            // fragment is set.
            EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.coupons.unavailable.checkcommoditys").setYgm_action_type("1").setYgm_action_referrer(eCoupon.getCouponId()).setYgm_action_coupon_code(eCoupon.getCouponCode()));
            if (fragment != null) {
                // A coupon whose status string equals "124" goes to onCouponGoodsClick; every
                // other status goes to loadCouponCommodities.
                if ("124".equals(eCoupon.getCouponStatus())) {
                    fragment.onCouponGoodsClick(eCoupon);
                } else {
                    fragment.loadCouponCommodities(eCoupon);
                }
            }
        }
    }
}
