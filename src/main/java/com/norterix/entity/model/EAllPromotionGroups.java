package com.norterix.entity.model;

import java.util.List;

/**
 * Site-wide promotion groups of the cart (GroupType 700, 701).
 */
public class EAllPromotionGroups {
	private List<PromotionGroup> AllPromotionGroups;

	public List<PromotionGroup> getAllPromotionGroups() {
		return AllPromotionGroups;
	}
}
