/*
 * Request body for the promotion tip, filled by the caller with a promotion id, a coupon code, the
 * cart products and the promotion groups. It has setters only, so nothing in the class reads its
 * fields back, and any field left unset stays null.
 */
package com.norterix.entity.model;

/**
 * Request body of the promotion tip: the cart lines of the promotion.
 */
public class CommoditylisttipRequestBody {
	private String PromotionId;
	private String CouponCode;
	private CommoditysRequestEntity Commoditys;
	private PromotionGroupRequestEntity PromotionGroups;

	public void setPromotionId(String promotionId) {
		this.PromotionId = promotionId;
	}

	public void setCouponCode(String couponCode) {
		this.CouponCode = couponCode;
	}

	public void setCommoditys(CommoditysRequestEntity commoditys) {
		this.Commoditys = commoditys;
	}

	public void setPromotionGroups(PromotionGroupRequestEntity promotionGroups) {
		this.PromotionGroups = promotionGroups;
	}
}
