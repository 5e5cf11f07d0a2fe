package com.norterix.utils.listener;

/**
 * Marks the coupon adapters and fragments that take part in choosing a coupon. The choosing
 * itself goes through CouponCommodityDialog.CouponDialogListener.
 */
public interface OnCouponSelectListener {
}
