package com.norterix.entity.rapidrefund;

import java.util.List;

/**
 * Refund ways and reasons offered for an order, with the amount and the texts of the refund page.
 */
public class RefundMethodsF {
	private List<RefundOptionF> RefundOption;
	private String DefaultRefundType;
	private String RefundExplain;
	private String RefundTip;
	private String RefundTotalAmount;
	private String PayMentText;
	private List<String> RefundReasons;

	/**
	 * Text of the offered refund way of the given type, or null when none has that type.
	 */
	public String getRefundTypeText(String refundType) {
		if (RefundOption != null) {
			for (RefundOptionF option : RefundOption) {
				if (option.getRefundType() != null && option.getRefundType().equals(refundType)) {
					return option.getRefundTypeText();
				}
			}
		}
		return null;
	}

	public List<RefundOptionF> getRefundOption() {
		return RefundOption;
	}

	public String getDefaultRefundType() {
		return DefaultRefundType;
	}

	public String getRefundExplain() {
		return RefundExplain;
	}

	public String getRefundTip() {
		return RefundTip;
	}

	public String getRefundTotalAmount() {
		return RefundTotalAmount;
	}

	public String getPayMentText() {
		return PayMentText;
	}

	public List<String> getRefundReasons() {
		return RefundReasons;
	}
}
