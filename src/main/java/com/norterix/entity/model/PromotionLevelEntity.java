/*
 * Describes one promotion level: its title and the gifts it gives, each gift with an id, a name
 * and an amount held as strings. Both classes are Serializable, so a level and its gifts serialize
 * together.
 */
package com.norterix.entity.model;

import java.io.Serializable;
import java.util.List;

/**
 * Level of a promotion and the gifts it gives.
 */
public class PromotionLevelEntity implements Serializable {
	private String LevelTitle;
	private List<GiftsEntity> Gifts;

	public String getLevelTitle() {
		return LevelTitle;
	}

	public List<GiftsEntity> getGifts() {
		return Gifts;
	}

	public static class GiftsEntity implements Serializable {
		private String GiftId;
		private String GiftName;
		private String Amount;

		public String getGiftId() {
			return GiftId;
		}

		public String getGiftName() {
			return GiftName;
		}

		public String getAmount() {
			return Amount;
		}
	}
}
