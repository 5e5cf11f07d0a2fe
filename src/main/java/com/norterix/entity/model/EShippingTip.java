package com.norterix.entity.model;

/**
 * Freight rule of the cart; IsFreeFreight "0" means the order does not ship free yet.
 */
public class EShippingTip {
	private String IsFreeFreight;
	private String TipText;
	private String TipValue;

	public String getIsFreeFreight() {
		return IsFreeFreight;
	}

	public String getTipText() {
		return TipText;
	}

	public String getTipValue() {
		return TipValue;
	}
}
