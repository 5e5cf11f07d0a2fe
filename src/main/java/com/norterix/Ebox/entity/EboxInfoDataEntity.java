/*
 * Describes one of the user's boxes for the box home. EboxHomeFragment makes one button page and
 * one icon per entry of Commoditys and uses the list position as the button index. The nested bean
 * carries what a button shows and what the detail dialog displays.
 */
package com.norterix.Ebox.entity;

import java.util.ArrayList;

/**
 * A box: its device id, name, activation state ("0" not yet activated) and its buttons' goods,
 * one per button in button order (CommodityId empty for a button without goods).
 */
public class EboxInfoDataEntity {
	/**
	 * Passed along with each button index when the box home builds its button pages.
	 */
	private String QkDeviceId;
	private String QkBoxNickName;
	private String ActivateStatus;
	/**
	 * The position in this list is the button number, counted from 0; the icon's description shows
	 * that number plus 1.
	 */
	private ArrayList<CommoditysBean> Commoditys;

	public String getQkDeviceId() {
		return QkDeviceId;
	}

	public String getQkBoxNickName() {
		return QkBoxNickName;
	}

	public String getActivateStatus() {
		return ActivateStatus;
	}

	public ArrayList<CommoditysBean> getCommoditys() {
		return Commoditys;
	}

	/**
	 * The goods on one button, their count and the button's voice note.
	 */
	public static class CommoditysBean {
		private String QkCommodityDetailUrl;
		private String State;
		private String StateText;
		/**
		 * Used as the button icon on the box home and as the detail dialog's picture; when it is
		 * empty, the dialog loads no picture.
		 */
		private String SmallPic;
		private String CommodityName;
		private String Spec;
		private String SubTitle;
		private String OriginalPrice;
		private String CommodityPrice;
		private String CommodityCode;
		/**
		 * Kept as a string and shown next to the price in the detail dialog.
		 */
		private String CommodityCount;
		/**
		 * Empty or null marks a button without goods: the box home passes a null commodity and a
		 * null icon URL for it.
		 */
		private String CommodityId;
		private String VoiceUrl;

		public String getQkCommodityDetailUrl() {
			return QkCommodityDetailUrl;
		}

		public void setQkCommodityDetailUrl(String qkCommodityDetailUrl) {
			QkCommodityDetailUrl = qkCommodityDetailUrl;
		}

		public String getState() {
			return State;
		}

		public void setState(String state) {
			State = state;
		}

		public void setStateText(String stateText) {
			StateText = stateText;
		}

		public String getSmallPic() {
			return SmallPic;
		}

		public void setSmallPic(String smallPic) {
			SmallPic = smallPic;
		}

		public String getCommodityName() {
			return CommodityName;
		}

		public void setCommodityName(String commodityName) {
			CommodityName = commodityName;
		}

		public String getSpec() {
			return Spec;
		}

		public void setSpec(String spec) {
			Spec = spec;
		}

		public String getSubTitle() {
			return SubTitle;
		}

		public void setSubTitle(String subTitle) {
			SubTitle = subTitle;
		}

		public void setOriginalPrice(String originalPrice) {
			OriginalPrice = originalPrice;
		}

		public String getCommodityPrice() {
			return CommodityPrice;
		}

		public void setCommodityPrice(String commodityPrice) {
			CommodityPrice = commodityPrice;
		}

		public void setCommodityCode(String commodityCode) {
			CommodityCode = commodityCode;
		}

		public String getCommodityCount() {
			return CommodityCount;
		}

		public void setCommodityCount(String commodityCount) {
			CommodityCount = commodityCount;
		}

		public String getCommodityId() {
			return CommodityId;
		}

		public void setCommodityId(String commodityId) {
			CommodityId = commodityId;
		}

		public String getVoiceUrl() {
			return VoiceUrl;
		}
	}
}
