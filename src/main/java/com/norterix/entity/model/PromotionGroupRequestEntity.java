/*
 * Wraps the list of per-group commodity bodies under a PromotionGroup field of a request body; it
 * has only a setter.
 */
package com.norterix.entity.model;

import java.util.List;

/**
 * Promotion groups of a request body.
 */
public class PromotionGroupRequestEntity {
	private List<PromotionCommodityRequestEntity> PromotionGroup;

	public void setPromotionGroup(List<PromotionCommodityRequestEntity> promotionGroup) {
		this.PromotionGroup = promotionGroup;
	}
}
