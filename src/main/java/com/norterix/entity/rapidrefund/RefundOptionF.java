package com.norterix.entity.rapidrefund;

/**
 * Way a refund can be paid back; IsRecommend "1" marks the suggested one.
 */
public class RefundOptionF {
	private String RefundType;
	private String RefundTypeText;
	private String IsRecommend;
	private String RefundTime;
	private String TipText;

	public String getRefundType() {
		return RefundType;
	}

	public String getRefundTypeText() {
		return RefundTypeText;
	}

	public String getIsRecommend() {
		return IsRecommend;
	}

	public String getRefundTime() {
		return RefundTime;
	}

	public String getTipText() {
		return TipText;
	}
}
