package com.norterix.entity.model;

import java.util.List;

/**
 * Commodities a coupon can be used for.
 */
public class EPromotionProductsWithDim {
	private List<Commodity> Commoditys;

	public List<Commodity> getCommoditys() {
		return Commoditys;
	}
}
