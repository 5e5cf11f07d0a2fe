/*
 * Fills reused coupon rows whose size, text, colours, backgrounds, hints and click targets depend
 * on the adapter's mode (COUPON_ENABLED or COUPON_DISABLED) and on each coupon's status and type
 * codes. Each overridden bind hook sets one part of a row from the ECoupon it is given. The hooks
 * read the inherited screenWidth, mode and context fields. Row heights are scaled from fixed
 * design sizes to screenWidth, first when a holder is created and again per item in bindLayout. In
 * enabled mode the checkbox reflects the coupon held in the session's order info, stored in the
 * inherited recommendCoupon field.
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
import com.norterix.honor.util.ColorUtils;
import com.norterix.honor.holder.CouponViewHolder;
import com.norterix.utils.listener.OnCouponSelectListener;

import java.util.ArrayList;

/**
 * bindClick registers this adapter as the click listener for whole rows or for the differs view.
 */
public class CouponItemAdapter extends CouponBaseAdapter implements View.OnClickListener,OnCouponSelectListener {
    public CouponItemAdapter(Context baseActivity, ArrayList<ECoupon> currentColumnModels, int screenWidth, int mode) {
        super(baseActivity, currentColumnModels, screenWidth, mode);
    }

    @Override
    protected void bindExtras(RecyclerView.ViewHolder holder, ECoupon eCoupon) {

    }

    @Override
    protected void bindLayout(RecyclerView.ViewHolder holder, ECoupon eCoupon) {
        // The default height scales 392 by screenWidth/1202. For a 1080-pixel screen, 392 * 0.8985
        // is about 352.2, which the int cast truncates to 352.
        int height = (int) (392 * (screenWidth / 1202F));
        // A coupon counts as invalid here only when its status is one of the four codes 121 to
        // 124. A null status makes every equals call false.
        boolean isinvalid = "122".equals(eCoupon.getCouponStatus())
                || "121".equals(eCoupon.getCouponStatus())
                || "123".equals(eCoupon.getCouponStatus())
                || "124".equals(eCoupon.getCouponStatus());
        // Disabled rows use a 1205 divisor, so at width 1080 an invalid coupon gets 486 * 1080 /
        // 1205 = 435.
        if (mode == CouponListConst.COUPON_DISABLED && isinvalid) {
            height = (int) (486 * (screenWidth / 1205F));
        }
        // Other disabled coupons get 386 * 1080 / 1205 = 345. In enabled mode both checks fail and
        // the 392-based height stays.
        if (mode == CouponListConst.COUPON_DISABLED && !isinvalid) {
            height = (int) (386 * (screenWidth / 1205F));
        }
        // The row fills the list width.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // The params are replaced on every bind, so a reused holder cannot keep the height of the
        // coupon it showed before.
        holder.itemView.setLayoutParams(params);
    }

    @Override
    protected void bindClick(RecyclerView.ViewHolder holder, ECoupon eCoupon) {
        // Listeners are cleared first because holders are reused. Without this, a row could still
        // react to clicks set for an earlier coupon.
        holder.itemView.setOnClickListener(null);
        if(mode==CouponListConst.COUPON_DISABLED){
            findView(holder,R.id.differs).setOnClickListener(null);
        }
        // In disabled mode only codes 122 and 124 make the differs view clickable, while in
        // enabled mode the whole row is clickable. Any other mode leaves both unclickable.
        if (mode == CouponListConst.COUPON_DISABLED && ("122".equals(eCoupon.getCouponStatus()) || "124".equals(eCoupon.getCouponStatus()))) {
            findView(holder,R.id.differs).setOnClickListener(this);
        } else if (mode == CouponListConst.COUPON_ENABLED) {
            holder.itemView.setOnClickListener(this);
        }

    }

    @Override
    protected void bindPlaceholder(RecyclerView.ViewHolder holder, ECoupon eCoupon) {
        // Status hints are set only for disabled rows; enabled rows leave these views untouched.
        if (mode == CouponListConst.COUPON_DISABLED) {
            findView(holder,R.id.fastinformation).setVisibility(View.VISIBLE);
            // Code 111 hides the differs view; every other status, null included, shows it.
            if("111".equals(eCoupon.getCouponStatus())){
                findView(holder,R.id.differs).setVisibility(View.GONE);
            }else{
                findView(holder,R.id.differs).setVisibility(View.VISIBLE);
            }
            if ("122".equals(eCoupon.getCouponStatus())) {
                findView(holder,R.id.right_arrow).setVisibility(View.VISIBLE);
                findView(holder,R.id.arrow_dscrpt).setVisibility(View.VISIBLE);
                setText2(holder,R.id.arrow_dscrpt, "查看可用商品");
                // For code 122 the arrow and its hint are shown first, then hidden again when the
                // coupon has no category id, so they appear only when one is set.
                if(TextUtils.isEmpty(eCoupon.getCategoryId())){
                    findView(holder,R.id.right_arrow).setVisibility(View.GONE);
                    findView(holder,R.id.arrow_dscrpt).setVisibility(View.GONE);
                }
                // The bottom text is cleared before the optional tip, so a reused row never keeps
                // an older tip.
                setText2(holder,R.id.bottom_text, "");
                String tip = eCoupon.getTipText();
                if (!TextUtils.isEmpty(tip)) {
                    String tipValue = eCoupon.getTipValue();
                    // Each '@' in the tip becomes tipValue inside a red font tag, or a single
                    // space when tipValue is empty. For tip 'Spend @' and value '50' the HTML is
                    // 'Spend <font ...>50</font>'.
                    setText2(holder,R.id.bottom_text, ColorUtils.fromHtml(tip.replace("@", "<font color=\"#FB3d3d\">" + (TextUtils.isEmpty(tipValue) ? " " : tipValue) + "</font>")));
                }
            } else if ("123".equals(eCoupon.getCouponStatus())) {
                // Code 123 builds the same tip as 122 but never shows the arrow or its hint.
                findView(holder,R.id.right_arrow).setVisibility(View.GONE);
                findView(holder,R.id.arrow_dscrpt).setVisibility(View.GONE);
                setText2(holder,R.id.bottom_text, "");
                String tip = eCoupon.getTipText();
                if (!TextUtils.isEmpty(tip)) {
                    String tipValue = eCoupon.getTipValue();
                    setText2(holder,R.id.bottom_text, ColorUtils.fromHtml(tip.replace("@", "<font color=\"#FB3d3d\">" + (TextUtils.isEmpty(tipValue) ? " " : tipValue) + "</font>")));
                }
            } else if ("124".equals(eCoupon.getCouponStatus())) {
                findView(holder,R.id.right_arrow).setVisibility(View.VISIBLE);
                findView(holder,R.id.arrow_dscrpt).setVisibility(View.VISIBLE);
                setText2(holder,R.id.arrow_dscrpt, "查看指定商品");
                setText2(holder,R.id.bottom_text, "");
                // Code 124 hides fastinformation again, undoing the VISIBLE set at the top of this
                // method.
                findView(holder,R.id.fastinformation).setVisibility(View.GONE);
            } else {
                findView(holder,R.id.right_arrow).setVisibility(View.GONE);
                findView(holder,R.id.arrow_dscrpt).setVisibility(View.GONE);
                // Any other status shows the tip text as plain text, without '@' substitution.
                setText2(holder,R.id.bottom_text, eCoupon.getTipText());
            }
        }
    }

    /**
     * Both title colours are reset on every bind because gift coupons change them, and a reused
     * row would otherwise keep the gift colours.
     */
    @Override
    protected void bindText(RecyclerView.ViewHolder holder, ECoupon eCoupon) {
        ((TextView)findView(holder,R.id.big_text)).setTextColor(Color.parseColor("#f0cf87"));
        ((TextView)findView(holder,R.id.sub_title)).setTextColor(Color.parseColor("#f0cf87"));
        // Cash and discount labels get a unit character wrapped in five nested small tags, each
        // tag shrinking it further relative to the label number.
        if ("1".equals(eCoupon.getCouponType())) { // 现金
            setText2(holder,R.id.big_text,ColorUtils.fromHtml(eCoupon.getCouponLabel() + "<small><small><small><small><small>元</small></small></small></small></small>"));
        } else if ("2".equals(eCoupon.getCouponType())) {// 礼品
            // Gift labels are plain text in a lighter colour. Types other than 1 to 3 also show
            // the plain label, but in the default colour.
            TextView giftLabel = ((TextView) findView(holder,R.id.big_text));
            setText2(holder,R.id.big_text,eCoupon.getCouponLabel());
            giftLabel.setTextColor(Color.parseColor("#ffeec9"));
        } else if ("3".equals(eCoupon.getCouponType())) {// 折扣
            setText2(holder,R.id.big_text, ColorUtils.fromHtml(eCoupon.getCouponLabel() + "<small><small><small><small><small>折</small></small></small></small></small>"));
        } else {
            setText2(holder,R.id.big_text,eCoupon.getCouponLabel());
        }
        if("2".equals(eCoupon.getCouponType())){//礼品
            ((TextView)findView(holder,R.id.sub_title)).setTextColor(Color.parseColor("#ffeec9"));
        }
        setText2(holder,R.id.sub_title, eCoupon.getCouponText());
        // The channel text is always set, and visibility alone decides whether it shows; an empty
        // channel hides it.
        setText2(holder,R.id.platform_restricted, "[" + eCoupon.getCouponChannel() + "]");

        if(TextUtils.isEmpty(eCoupon.getCouponChannel())){
            findView(holder,R.id.platform_restricted).setVisibility(View.GONE);
        }else{
            findView(holder,R.id.platform_restricted).setVisibility(View.VISIBLE);
        }

        setText2(holder,R.id.long_text, eCoupon.getCouponName());

        // The expiry colour is set only in enabled mode: gift coupons get a yellow tone and the
        // rest get blue. Disabled rows get no colour from this method.
        if (mode == CouponListConst.COUPON_ENABLED) {//常态
            if ("2".equals(eCoupon.getCouponType())) {//礼品
                ((TextView) findView(holder, R.id.expire_date)).setTextColor(Color.parseColor("#d3b612"));
            } else {
                ((TextView) findView(holder, R.id.expire_date)).setTextColor(Color.parseColor("#385c9a"));
            }
        }
        setText2(holder, R.id.short_text, eCoupon.getCouponSpecTag());
        // The expiry text is the string resource prefix followed directly by the use period, with
        // no separator added.
        setText2(holder, R.id.expire_date, context.getString(R.string.coupon_expiredateprefix) + eCoupon.getUsePeriod());
    }

    @Override
    protected void bindBackground(RecyclerView.ViewHolder holder, ECoupon eCoupon) {
        // The background is one of four drawables chosen from mode and gift type. Any mode other
        // than COUPON_ENABLED is treated as invalid.
        boolean isGift = "2".equals(eCoupon.getCouponType());
        if (mode == CouponListConst.COUPON_ENABLED && isGift) {//礼品
            findView(holder,R.id.coupon_left).setBackgroundResource(R.drawable.bg_v4_gift_default_coupon_left_bg);
        }else if (mode == CouponListConst.COUPON_ENABLED && !isGift){//非礼品
            findView(holder,R.id.coupon_left).setBackgroundResource(R.drawable.bg_v4_default_coupon_left_bg);
        }else if (isGift){//无效礼品
            findView(holder, R.id.coupon_left).setBackgroundResource(R.drawable.bg_coupon_left_gift_invalid);
        }else {//无效非礼品
            findView(holder,R.id.coupon_left).setBackgroundResource(R.drawable.bg_coupon_left_invalid);
        }
    }

    @Override
    protected void bindRightTopIcon(RecyclerView.ViewHolder holder, ECoupon eCoupon) {
        // The corner icon shows only when the will-expire flag is exactly "1"; any other value, or
        // null, hides it.
        if ("1".equals(eCoupon.getIsWillExpire())) {
            findView(holder,R.id.righttop_icon).setVisibility(View.VISIBLE);
        } else {
            findView(holder,R.id.righttop_icon).setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindRightIcon(RecyclerView.ViewHolder holder, ECoupon eCoupon) {

    }

    @Override
    protected void bindCheckbox(RecyclerView.ViewHolder holder, ECoupon eCoupon) {
        // The checkbox is bound only in enabled mode; in other modes the is_checked view is left
        // as it is.
        if(mode==CouponListConst.COUPON_ENABLED){
            // The selection is read from the session order on every bind, so each rebind shows the
            // coupon chosen for the settlement.
            recommendCoupon = Session.getInstance().getOrderInfo().getCoupon();
            findView(holder,R.id.is_checked).setVisibility(View.VISIBLE);
            ImageView checkBox=((ImageView) findView(holder,R.id.is_checked));
            // The image is reset to unchecked before matching, so a reused row does not keep an
            // old check. A row is checked when its coupon code equals the session coupon's code
            // under TextUtils.equals.
            checkBox.setImageResource(R.mipmap.cart_checkbox_normal);
            if(recommendCoupon!=null&& TextUtils.equals(eCoupon.getCouponCode(),recommendCoupon.getCouponCode())){
                checkBox.setImageResource(R.mipmap.cart_checkbox_checked);
            }
        }
    }

    @Override
    protected void bindUsedMark(RecyclerView.ViewHolder holder, ECoupon eCoupon) {

    }

    /**
     * COUPON_DISABLED and any other non-enabled mode inflate the invalid layout, but only
     * COUPON_DISABLED changes the height.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        ViewGroup item;
        int height = (int) (392 * (screenWidth / 1202F));
        int resourceId = R.layout.view_couponitem_normal;
        if (mode != CouponListConst.COUPON_ENABLED) {
            resourceId = R.layout.view_couponitem_invalid;
        }
        // Inflating with a null parent drops the layout root's own params, so they are set
        // explicitly below; attachToRoot has no effect without a parent.
        item = (ViewGroup) LayoutInflater.from(context).inflate(resourceId, null, true);
        if (mode == CouponListConst.COUPON_DISABLED) {
            // This creation height uses a 1152 divisor, so at width 1080 it is 486 * 1080 / 1152 =
            // 455. bindLayout later sets its own per-item height.
            height = (int) (486 * (screenWidth / 1152F));
        }
        item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new CouponViewHolder(item);
    }

    @Override
    public void setListener(OnCouponSelectListener listener) {
        // Stores the listener in the inherited listener field.
        this.listener = listener;
    }

}
