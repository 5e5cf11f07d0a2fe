/*
 * Coupon card adapter for a plain list whose mode is available, expired or consumed. Available
 * mode inflates the normal card layout, colors text by coupon type and makes cards clickable. The
 * other modes inflate the expired/consumed layout, grey out the headline texts and show the used
 * mark only for consumed coupons. Coupon type "2" gets its own colors and left background, and
 * isWillExpire drives the corner icon.
 */
package com.norterix.honor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norterix.entity.model.CouponListConst;
import com.norterix.entity.model.ECoupon;
import com.norterix.honor.R;
import com.norterix.honor.holder.CouponViewHolder;
import com.norterix.honor.util.ColorUtils;
import com.norterix.utils.listener.OnCouponSelectListener;

import java.util.ArrayList;

public class NormalCouponAdapter extends CouponBaseAdapter implements View.OnClickListener, OnCouponSelectListener {

    public NormalCouponAdapter(Context context, ArrayList<ECoupon> coupons, int screenWidth, int mode) {
        super(context, coupons, screenWidth, mode);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup itemView = null;
        if (mode == CouponListConst.COUPON_AVAILABLE) {
            itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_couponitem_normal, null, true);
        } else {
            itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_couponitem_expiredconsume, null, true);
        }
        // Row height scales with screen width at 386/1178. For example, a 1080 px wide screen
        // gives (int)(386 * 0.9168...) = 353 px. The root is inflated without a parent, so its
        // height has to be set here through explicit layout params.
        int imgHeight = (int) (386f * (screenWidth / 1178f));
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgHeight));
        return new CouponViewHolder(itemView);
    }


    @Override
    protected void bindExtras(RecyclerView.ViewHolder holder, ECoupon coupon) {

    }

    @Override
    protected void bindLayout(RecyclerView.ViewHolder holder, ECoupon coupon) {
        // The same height as at creation, set again on every bind so recycled rows keep the scaled
        // size.
        int imgHeight = (int) (386f * (screenWidth / 1178f));
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgHeight);
        holder.itemView.setLayoutParams(layoutParams);
    }

    @Override
    protected void bindClick(RecyclerView.ViewHolder holder, ECoupon coupon) {
        // The listener is cleared first so a recycled row does not keep an old one. Only available
        // cards are clickable, and their clicks go to the base onClick.
        holder.itemView.setOnClickListener(null);
        if (mode == CouponListConst.COUPON_AVAILABLE) {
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
        ((TextView) findView(holder, R.id.platform_restricted)).setTextColor(Color.parseColor("#ffffff"));


        // The default colors set just above undo colors that an earlier type "2" coupon may have
        // left on a recycled row.
        if ("1".equals(coupon.getCouponType())) {
            // 元 is wrapped in five nested <small> tags, so ColorUtils.fromHtml renders it far
            // smaller than the label. For example, label "20" shows as a large 20 followed by a
            // tiny 元.
            setText2(holder, R.id.big_text, ColorUtils.fromHtml(coupon.getCouponLabel() + "<small><small><small><small><small>元</small></small></small></small></small>"));
        } else if ("2".equals(coupon.getCouponType())) {
            TextView textView = (TextView) findView(holder, R.id.big_text);
            setText2(holder, R.id.big_text, coupon.getCouponLabel());
            textView.setTextColor(Color.parseColor("#ffeec9"));
        } else if ("3".equals(coupon.getCouponType())) {
            // Type "3" appends 折 with the same nesting.
            setText2(holder, R.id.big_text, ColorUtils.fromHtml(coupon.getCouponLabel() + "<small><small><small><small><small>折</small></small></small></small></small>"));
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
        // Only available cards get the type-based expiry color; the other modes leave the date
        // color as inflated.
        if (mode == CouponListConst.COUPON_AVAILABLE) {
            if ("2".equals(coupon.getCouponType())) {
                ((TextView) findView(holder, R.id.expire_date)).setTextColor(Color.parseColor("#d3b612"));
            } else {
                ((TextView) findView(holder, R.id.expire_date)).setTextColor(Color.parseColor("#385c9a"));
            }
        }
        setText2(holder, R.id.short_text, coupon.getCouponSpecTag());

        // The expiry line is the string resource prefix followed by the raw usePeriod value.
        setText2(holder, R.id.expire_date, context.getString(R.string.coupon_expiredateprefix) + coupon.getUsePeriod());

        // This runs last in bindText, so for expired and consumed cards the grey overrides every
        // color chosen above.
        if (mode == CouponListConst.COUPON_EXPIRED || mode == CouponListConst.COUPON_CONSUMED) {
            ((TextView) findView(holder, R.id.big_text)).setTextColor(Color.parseColor("#c3c7d3"));
            ((TextView) findView(holder, R.id.sub_title)).setTextColor(Color.parseColor("#c3c7d3"));
            ((TextView) findView(holder, R.id.platform_restricted)).setTextColor(Color.parseColor("#c3c7d3"));
        }
    }


    @Override
    protected void bindBackground(RecyclerView.ViewHolder holder, ECoupon coupon) {
        // Only available cards get a type-based left background; the other modes keep the layout's
        // own.
        if (mode == CouponListConst.COUPON_AVAILABLE) {
            if ("2".equals(coupon.getCouponType())) {
                findView(holder, R.id.coupon_left).setBackgroundResource(R.drawable.bg_v4_gift_default_coupon_left_bg);
            } else {
                findView(holder, R.id.coupon_left).setBackgroundResource(R.drawable.bg_v4_default_coupon_left_bg);
            }
        }
    }

    @Override
    protected void bindRightTopIcon(RecyclerView.ViewHolder holder, ECoupon coupon) {
        if (mode == CouponListConst.COUPON_AVAILABLE) {
            // The corner icon shows only when isWillExpire is exactly "1"; null or any other value
            // hides it.
            if ("1".equals(coupon.getIsWillExpire())) {
                findView(holder, R.id.righttop_icon).setVisibility(View.VISIBLE);
            } else {
                findView(holder, R.id.righttop_icon).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindRightIcon(RecyclerView.ViewHolder holder, ECoupon coupon) {
        if (mode == CouponListConst.COUPON_AVAILABLE) {
            findView(holder, R.id.right_icon).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindCheckbox(RecyclerView.ViewHolder holder, ECoupon coupon) {
        // Available cards never show the selection tick; the other modes leave is_checked as
        // inflated.
        if (mode == CouponListConst.COUPON_AVAILABLE) {
            findView(holder, R.id.is_checked).setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindUsedMark(RecyclerView.ViewHolder holder, ECoupon coupon) {
        // Available mode leaves the used mark untouched; among the other modes, only consumed
        // coupons show it.
        if (mode != CouponListConst.COUPON_AVAILABLE) {
            if (mode == CouponListConst.COUPON_CONSUMED) {
                findView(holder, R.id.used_mark).setVisibility(View.VISIBLE);
            } else {
                findView(holder, R.id.used_mark).setVisibility(View.GONE);
            }
        }
    }
}
