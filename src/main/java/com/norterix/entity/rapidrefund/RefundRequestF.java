package com.norterix.entity.rapidrefund;

/**
 * Request body of a refund: the order, the refund way and the reason.
 */
public class RefundRequestF {
	private String OrderId;
	private String RefundType;
	private String Reason;

	public void setOrderId(String orderId) {
		this.OrderId = orderId;
	}

	public String getRefundType() {
		return RefundType;
	}

	public void setRefundType(String refundType) {
		this.RefundType = refundType;
	}

	public String getReason() {
		return Reason;
	}

	public void setReason(String reason) {
		this.Reason = reason;
	}
}
