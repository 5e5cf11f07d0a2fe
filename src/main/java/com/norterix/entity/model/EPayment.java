/*
 * Carries the chosen payment's id and name. Only the id can be set, so a payment built on the
 * client has a null name.
 */
package com.norterix.entity.model;

/**
 * Payment chosen for an order.
 */
public class EPayment {
	private String PaymentId;
	private String PaymentName;

	public String getPaymentId() {
		return PaymentId;
	}

	public void setPaymentId(String paymentId) {
		this.PaymentId = paymentId;
	}

	public String getPaymentName() {
		return PaymentName;
	}
}
