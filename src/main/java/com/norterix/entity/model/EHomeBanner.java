/*
 * Describes one block of the home page: its type and name, seven item lists for the different
 * layouts, and a settings block. All data is read-only. The one behaviour, initTopAndBottomLine,
 * pads the block's view so a thin line shows above and below it.
 */
package com.norterix.entity.model;

import com.zhy.base.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Block of the home page; BannerType selects its layout.
 */
public class EHomeBanner {
	private String BannerType;
	private String BannerName;
	private List<EHomeBannerItem> Items;
	private List<EHomeBannerItem> HeadBanner;
	private List<EHomeBannerItem> MoreBanner;
	private List<EHomeBannerItem> AdPictures;
	private List<EHomeBannerItem> ComponentNavs;
	/**
	 * Declared as ArrayList, unlike the other six lists, so callers receive the concrete type.
	 */
	private ArrayList<EHomeBannerItem> CarouselPictures;
	private List<EHomeBannerItem> FastReports;
	private SettingsEntity Settings;

	public String getBannerType() {
		return BannerType;
	}

	public String getBannerName() {
		return BannerName;
	}

	public List<EHomeBannerItem> getItems() {
		return Items;
	}

	public List<EHomeBannerItem> getHeadBanner() {
		return HeadBanner;
	}

	public List<EHomeBannerItem> getMoreBanner() {
		return MoreBanner;
	}

	public List<EHomeBannerItem> getAdPictures() {
		return AdPictures;
	}

	public List<EHomeBannerItem> getComponentNavs() {
		return ComponentNavs;
	}

	public ArrayList<EHomeBannerItem> getCarouselPictures() {
		return CarouselPictures;
	}

	public List<EHomeBannerItem> getFastReports() {
		return FastReports;
	}

	public SettingsEntity getSettings() {
		return Settings;
	}

	/**
	 * A one-pixel line above and below the block: the list's background shows through the padding.
	 */
	public void initTopAndBottomLine(ViewHolder holder) {
		// Android's setPadding takes left, top, right and bottom in raw pixels, not dp, so the
		// line stays one physical pixel at every density. It also resets any left and right
		// padding to 0.
		holder.itemView.setPadding(0, 1, 0, 1);
	}

	/**
	 * Display settings of a block. DisplayFrequency "10", "20" or "30".
	 */
	public static class SettingsEntity {
		private String DisplayFrequency;
		/**
		 * Picture height and width are strings. A caller needing the aspect ratio parses both; for
		 * example, "300" and "750" give 0.4.
		 */
		private String PicHeight;
		private String PicWidth;
		/**
		 * Countdown length and seckill status are text; the class neither counts down nor checks
		 * the status.
		 */
		private String CountdownSeconds;
		private String SecondKillStatus;
		private String NavBackGroundImg;
		private String NavBackgroundColor;
		private String NavColor;
		private String LettersTitleColor;

		public String getDisplayFrequency() {
			return DisplayFrequency;
		}

		public String getPicHeight() {
			return PicHeight;
		}

		public String getPicWidth() {
			return PicWidth;
		}

		public String getCountdownSeconds() {
			return CountdownSeconds;
		}

		public String getSecondKillStatus() {
			return SecondKillStatus;
		}

		public String getNavBackGroundImg() {
			return NavBackGroundImg;
		}

		public String getNavBackgroundColor() {
			return NavBackgroundColor;
		}

		public String getNavColor() {
			return NavColor;
		}

		public String getLettersTitleColor() {
			return LettersTitleColor;
		}
	}
}
