/*
 * Holds one goods entry that a box button can take, exposed through getters only; CategoryDialog
 * shows its name, spec and price and sends its id when it is chosen.
 */
package com.norterix.Ebox.entity;

/**
 * Commodity chosen for a slot (Index) of a pickup box: CommodityIsNull 0 adds it, 1 replaces the one there.
 */
public class EboxCommodityTeamEntity {
	private int Index;
	private int CommodityIsNull;
	/**
	 * Compared with the button's current id to mark the row as current, and sent as CommodityId in
	 * the add or update request.
	 */
	private String CommodityId;
	private String QkCommodityDetailUrl;
	private String CommodityName;
	private String Spec;
	private String SubTitle;
	private String OriginalPrice;
	/**
	 * A string that is shown after the yuan sign as received, with no number formatting.
	 */
	private String CommodityPrice;
	private String CommodityCode;
	private String SmallPic;
	private String State;
	private String StateText;

	public int getIndex() {
		return Index;
	}

	public int getCommodityIsNull() {
		return CommodityIsNull;
	}

	public String getCommodityId() {
		return CommodityId;
	}

	public String getQkCommodityDetailUrl() {
		return QkCommodityDetailUrl;
	}

	public String getCommodityName() {
		return CommodityName;
	}

	public String getSpec() {
		return Spec;
	}

	public String getSubTitle() {
		return SubTitle;
	}

	public String getOriginalPrice() {
		return OriginalPrice;
	}

	public String getCommodityPrice() {
		return CommodityPrice;
	}

	public String getCommodityCode() {
		return CommodityCode;
	}

	public String getSmallPic() {
		return SmallPic;
	}

	public String getState() {
		return State;
	}

	public String getStateText() {
		return StateText;
	}
}
