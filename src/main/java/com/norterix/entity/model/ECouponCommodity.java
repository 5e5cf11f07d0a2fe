package com.norterix.entity.model;

import java.util.List;

/**
 * Commodities of an order that a coupon applies to.
 */
public class ECouponCommodity {
	private String CouponTag;
	private String CouponText;
	private List<Commodity> Commoditys;

	public String getCouponTag() {
		return CouponTag;
	}

	public String getCouponText() {
		return CouponText;
	}

	public List<Commodity> getCommoditys() {
		return Commoditys;
	}
}
