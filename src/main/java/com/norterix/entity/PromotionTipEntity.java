package com.norterix.entity;

/**
 * Tip of a promotion list: "text|highlight" when it holds "@".
 */
public class PromotionTipEntity {
	private String PromotionTip;

	public String getPromotionTip() {
		return PromotionTip;
	}
}
