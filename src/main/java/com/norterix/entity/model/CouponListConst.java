/*
 * Int codes 0 to 5 naming coupon list states; each value is distinct, so callers can switch on
 * them.
 */
package com.norterix.entity.model;

public class CouponListConst {

	public static final int COUPON_AVAILABLE = 0;
	public static final int COUPON_CONSUMED = 1;
	public static final int COUPON_EXPIRED = 2;
	public static final int COUPON_ENABLED = 3;
	public static final int COUPON_DISABLED = 4;
	public static final int COUPON_SELECTING = 5;// 正在查询哪些优惠券可用

}
