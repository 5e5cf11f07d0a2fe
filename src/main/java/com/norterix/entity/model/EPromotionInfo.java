/*
 * Names one gift of a promotion group by id and name, with its remaining amount kept as a string.
 */
package com.norterix.entity.model;

import java.io.Serializable;

/**
 * Gift of a promotion group; GiftAmount "0" means none is left.
 */
public class EPromotionInfo implements Serializable {
	private String GiftId;
	private String GiftName;
	private String GiftAmount;

	public String getGiftId() {
		return GiftId;
	}

	public String getGiftName() {
		return GiftName;
	}

	public String getGiftAmount() {
		return GiftAmount;
	}

	/**
	 * Prints all three fields for logging; a null field prints as null.
	 */
	@Override
	public String toString() {
		return "EPromotionInfo{" +
				"GiftId='" + GiftId + '\'' +
				", GiftName='" + GiftName + '\'' +
				", GiftAmount='" + GiftAmount + '\'' +
				'}';
	}
}
