/*
 * Describes one coupon: code, name, display texts, value, type, status, channel, usage period, and
 * expiry and error flags. It also carries a jump type, a commodity id and a category id, plus tip
 * text. Every field is read-only except the user's selection flag, which the caller sets before
 * the coupon is sent back. toString prints all nineteen fields.
 */
package com.norterix.entity.model;

import java.io.Serializable;

/**
 * Coupon. CouponType 1 现金, 2 礼品, 3 折扣.
 */
public class ECoupon implements Serializable {
	private String CouponId;
	private String CouponCode;
	private String CouponName;
	private String CouponText;
	private String CouponLabel;
	private String CouponSpecTag;
	/**
	 * Value as text; the class does no conversion, so any arithmetic on it needs parsing by the
	 * caller.
	 */
	private String CouponValue;
	private String CouponType;
	private String CouponStatus;
	private String CouponChannel;
	private String UsePeriod;
	private String IsWillExpire;
	private String HasErrorMsg;
	private String RecommendJumpType;
	/**
	 * CommodityId and CategoryId sit beside RecommendJumpType; the class does not check which of
	 * them is filled.
	 */
	private String CommodityId;
	private String CategoryId;
	private String TipText;
	private String TipValue;
	private String IsUserSelectd;// 用户选中 "1"

	public String getCouponId() {
		return CouponId;
	}

	public String getCouponCode() {
		return CouponCode;
	}

	public String getCouponName() {
		return CouponName;
	}

	public String getCouponText() {
		return CouponText;
	}

	public String getCouponLabel() {
		return CouponLabel;
	}

	public String getCouponSpecTag() {
		return CouponSpecTag;
	}

	public String getCouponValue() {
		return CouponValue;
	}

	public String getCouponType() {
		return CouponType;
	}

	public String getCouponStatus() {
		return CouponStatus;
	}

	public String getCouponChannel() {
		return CouponChannel;
	}

	public String getUsePeriod() {
		return UsePeriod;
	}

	public String getIsWillExpire() {
		return IsWillExpire;
	}

	public String getHasErrorMsg() {
		return HasErrorMsg;
	}

	public String getRecommendJumpType() {
		return RecommendJumpType;
	}

	public String getCommodityId() {
		return CommodityId;
	}

	public String getCategoryId() {
		return CategoryId;
	}

	public String getTipText() {
		return TipText;
	}

	public String getTipValue() {
		return TipValue;
	}

	/**
	 * The only setter in the class, and there is no getter, so the selection can be read back only
	 * through toString.
	 */
	public void setIsUserSelectd(String isUserSelectd) {
		this.IsUserSelectd = isUserSelectd;
	}

	/**
	 * Each field is printed quoted, so a missing value appears as 'null'. This is useful when
	 * logging a coupon list.
	 */
	@Override
	public String toString() {
		return "ECoupon{" +
				"CouponId='" + CouponId + '\'' +
				", CouponCode='" + CouponCode + '\'' +
				", CouponName='" + CouponName + '\'' +
				", CouponText='" + CouponText + '\'' +
				", CouponLabel='" + CouponLabel + '\'' +
				", CouponSpecTag='" + CouponSpecTag + '\'' +
				", CouponValue='" + CouponValue + '\'' +
				", CouponType='" + CouponType + '\'' +
				", CouponStatus='" + CouponStatus + '\'' +
				", CouponChannel='" + CouponChannel + '\'' +
				", UsePeriod='" + UsePeriod + '\'' +
				", IsWillExpire='" + IsWillExpire + '\'' +
				", HasErrorMsg='" + HasErrorMsg + '\'' +
				", RecommendJumpType='" + RecommendJumpType + '\'' +
				", CommodityId='" + CommodityId + '\'' +
				", CategoryId='" + CategoryId + '\'' +
				", TipText='" + TipText + '\'' +
				", TipValue='" + TipValue + '\'' +
				", IsUserSelectd='" + IsUserSelectd + '\'' +
				'}';
	}
}
