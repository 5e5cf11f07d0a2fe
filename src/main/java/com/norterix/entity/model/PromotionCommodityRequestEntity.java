package com.norterix.entity.model;

/**
 * Commodities of one promotion group of a request body.
 */
public class PromotionCommodityRequestEntity {
	private PromotionfinalRequestEntity Commoditys;

	public void setCommoditys(PromotionfinalRequestEntity commoditys) {
		this.Commoditys = commoditys;
	}
}
