/*
 * Builds the request body for one page of a promotion list: the promotion id or a coupon code, the
 * chosen categories, a sort key and the page number, which is also kept as a string. Only the
 * promotion id and the coupon code can be read back.
 */
package com.norterix.entity.model;

import java.util.ArrayList;

/**
 * Request body of a promotion list page.
 */
public class PromotionListRequestBody {
	private String PromotionId;
	private String CouponCode;
	private ArrayList<String> Categories;
	private String SearchSort;
	private String PageNo;

	public String getPromotionId() {
		return PromotionId;
	}

	public void setPromotionId(String promotionId) {
		this.PromotionId = promotionId;
	}

	public String getCouponCode() {
		return CouponCode;
	}

	public void setCouponCode(String couponCode) {
		this.CouponCode = couponCode;
	}

	public void setCategories(ArrayList<String> categories) {
		this.Categories = categories;
	}

	public void setSearchSort(String searchSort) {
		this.SearchSort = searchSort;
	}

	public void setPageNo(String pageNo) {
		this.PageNo = pageNo;
	}
}
