package com.norterix.entity.model;

/**
 * Request body of "buy again": only the order id is sent.
 */
public class BuyAnotherOrderEntity {
	private String OrderId;

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		this.OrderId = orderId;
	}
}
