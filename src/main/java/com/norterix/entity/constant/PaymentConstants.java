package com.norterix.entity.constant;

/**
 * Payment ids the app treats specially. The first is the prepaid deposit (预存款).
 */
public class PaymentConstants {
	public static final String[] PAYMENT_IDS = {"1"};
}
