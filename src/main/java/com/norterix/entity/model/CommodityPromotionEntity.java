/*
 * Describes one promotion shown on a commodity page: its id, its type code with display text, a
 * title, a jump flag and an optional list of levels. Every field is read-only. The class is
 * Serializable, so the levels list goes with it when the object is written by Java serialization.
 */
package com.norterix.entity.model;

import java.io.Serializable;
import java.util.List;

/**
 * Promotion of a commodity on its detail page. PromotionType 3, 4 and 5 have levels.
 */
public class CommodityPromotionEntity implements Serializable {
	private String PromotionId;
	private String PromotionType;
	private String PromotionTypeText;
	private String PromotionTitle;
	private String IsJump;
	private List<PromotionLevelEntity> PromotionLevels;

	public String getPromotionId() {
		return PromotionId;
	}

	public String getPromotionType() {
		return PromotionType;
	}

	public String getPromotionTypeText() {
		return PromotionTypeText;
	}

	public String getPromotionTitle() {
		return PromotionTitle;
	}

	public String getIsJump() {
		return IsJump;
	}

	public List<PromotionLevelEntity> getPromotionLevels() {
		return PromotionLevels;
	}
}
