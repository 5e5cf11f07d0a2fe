/*
 * Coupon card adapter for choosing a coupon; it always inflates the normal card layout. Text,
 * colors, left background and corner icon follow the coupon's type and isWillExpire in every mode.
 * In COUPON_SELECTING mode, cards are clickable and show a checkbox, ticked for the coupon whose
 * code matches the cart's recommended coupon in the shared Session. Other modes hide the checkbox
 * and leave cards unclickable.
 */
package com.norterix.honor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.entity.Session;
import com.norterix.entity.model.CouponListConst;
import com.norterix.entity.model.ECoupon;
import com.norterix.honor.R;
import com.norterix.honor.holder.CouponViewHolder;
import com.norterix.honor.util.ColorUtils;
import com.norterix.utils.listener.OnCouponSelectListener;

import java.util.ArrayList;

/**
 * 可选卡券列表
 */
public class SelectableCouponAdapter extends CouponBaseAdapter implements View.OnClickListener, OnCouponSelectListener {

    public SelectableCouponAdapter(Context context, ArrayList<ECoupon> coupons, int screenWidth, int mode) {
        super(context, coupons, screenWidth, mode);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup itemView = null;
        itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_couponitem_normal, null, true);
        // Uses the same 386/1178 scaling as the plain list. For example, a 720 px screen gives
        // (int)(386 * 720 / 1178f) = 235 px. Explicit params are needed because the root is
        // inflated without a parent.
        int imgHeight = (int) (386f * (screenWidth / 1178f));
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgHeight));
        return new CouponViewHolder(itemView);
    }


    @Override
    protected void bindExtras(RecyclerView.ViewHolder holder, ECoupon coupon) {

    }

    @Override
    protected void bindLayout(RecyclerView.ViewHolder holder, ECoupon coupon) {
        // Reapplied on every bind to match the height set in onCreateViewHolder.
        int imgHeight = (int) (386f * (screenWidth / 1178f));
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgHeight);
        holder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    protected void bindClick(RecyclerView.ViewHolder holder, ECoupon coupon) {
        // The listener is cleared first so recycled rows drop any old one; only selecting mode
        // routes card clicks to the base onClick.
        holder.itemView.setOnClickListener(null);
        if (mode == CouponListConst.COUPON_SELECTING) {
            holder.itemView.setOnClickListener(this);
        }
    }

    @Override
    protected void bindPlaceholder(RecyclerView.ViewHolder holder, ECoupon coupon) {

    }


    @Override
    protected void bindText(RecyclerView.ViewHolder holder, ECoupon coupon) {
        ((TextView) findView(holder, R.id.big_text)).setTextColor(Color.parseColor("#f0cf87"));
        ((TextView) findView(holder, R.id.sub_title)).setTextColor(Color.parseColor("#f0cf87"));


        // The default colors set just above undo colors that a type "2" coupon may have left on a
        // recycled row.
        if ("1".equals(coupon.getCouponType())) { //现金券
            // 元 is wrapped in five nested <small> tags so fromHtml renders it much smaller than
            // the label.
            String text = coupon.getCouponLabel() + "<small><small><small><small><small>元</small></small></small></small></small>";

            TextView textView = (TextView) findView(holder, R.id.big_text);


            setText2(holder, R.id.big_text, ColorUtils.fromHtml(text));
        } else if ("2".equals(coupon.getCouponType())) {
            TextView textView = (TextView) findView(holder, R.id.big_text);
            setText2(holder, R.id.big_text, coupon.getCouponLabel());

            textView.setTextColor(Color.parseColor("#ffeec9"));


        } else if ("3".equals(coupon.getCouponType())) {
            // Type "3" appends 折 with the same nesting.
            String text = coupon.getCouponLabel() + "<small><small><small><small><small>折</small></small></small></small></small>";
            setText2(holder, R.id.big_text, ColorUtils.fromHtml(text));
        } else {

            // Any other type, including a null type, shows the bare label.
            setText2(holder, R.id.big_text, coupon.getCouponLabel());


        }

        if ("2".equals(coupon.getCouponType())) {
            ((TextView) findView(holder, R.id.sub_title)).setTextColor(Color.parseColor("#ffeec9"));
        }
        setText2(holder, R.id.sub_title, coupon.getCouponText());

        // The bracketed text is set even when the channel is null or empty, but the view is then
        // hidden, so "[]" or "[null]" never shows.
        setText2(holder, R.id.platform_restricted, "[" + coupon.getCouponChannel() + "]");
        if (TextUtils.isEmpty(coupon.getCouponChannel())) {
            findView(holder, R.id.platform_restricted).setVisibility(View.GONE);
        } else {
            findView(holder, R.id.platform_restricted).setVisibility(View.VISIBLE);
        }
        setText2(holder, R.id.long_text, coupon.getCouponName());
        // Unlike the plain list, the expiry color here depends only on type, whatever the mode.
        if ("2".equals(coupon.getCouponType())) {
            ((TextView) findView(holder, R.id.expire_date)).setTextColor(Color.parseColor("#d3b612"));
        } else {
            ((TextView) findView(holder, R.id.expire_date)).setTextColor(Color.parseColor("#385c9a"));
        }
        setText2(holder, R.id.short_text, coupon.getCouponSpecTag());

        setText2(holder, R.id.expire_date, context.getString(R.string.coupon_expiredateprefix) + coupon.getUsePeriod());


    }


    @Override
    protected void bindBackground(RecyclerView.ViewHolder holder, ECoupon coupon) {

        // Every branch sets a resource, so a recycled row's background is always overwritten, in
        // any mode.
        if ("2".equals(coupon.getCouponType())) {
            findView(holder, R.id.coupon_left).setBackgroundResource(R.drawable.bg_v4_gift_default_coupon_left_bg);
        } else {
            findView(holder, R.id.coupon_left).setBackgroundResource(R.drawable.bg_v4_default_coupon_left_bg);
        }
    }

    @Override
    protected void bindRightTopIcon(RecyclerView.ViewHolder holder, ECoupon coupon) {

        // The corner icon shows only when isWillExpire is exactly "1"; null or any other value
        // hides it.
        if ("1".equals(coupon.getIsWillExpire())) {
            findView(holder, R.id.righttop_icon).setVisibility(View.VISIBLE);
        } else {
            findView(holder, R.id.righttop_icon).setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindRightIcon(RecyclerView.ViewHolder holder, ECoupon coupon) {


    }

    @Override
    protected void bindCheckbox(RecyclerView.ViewHolder holder, ECoupon coupon) {

        if (mode == CouponListConst.COUPON_SELECTING) {
            // Read again from the session on every bind so the tick follows the cart's chosen
            // coupon. Coupons match by code through TextUtils.equals, which is also true when
            // both codes are null.
            recommendCoupon = Session.getInstance().getCart().getRecommendCoupon();
            findView(holder, R.id.is_checked).setVisibility(View.VISIBLE);
            ImageView isCheckedImg = (ImageView) findView(holder, R.id.is_checked);
            // Reset to the unticked image first so a previously ticked recycled row loses the tick
            // when its new coupon does not match.
            isCheckedImg.setImageResource(R.mipmap.cart_checkbox_normal);
            //选中的卡券前打勾
            if (recommendCoupon != null && TextUtils.equals(coupon.getCouponCode(), recommendCoupon.getCouponCode())) {
                isCheckedImg.setImageResource(R.mipmap.cart_checkbox_checked);
            }
        } else {
            // Outside selecting mode the checkbox is hidden on every bind.
            findView(holder, R.id.is_checked).setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindUsedMark(RecyclerView.ViewHolder holder, ECoupon coupon) {

    }
}
