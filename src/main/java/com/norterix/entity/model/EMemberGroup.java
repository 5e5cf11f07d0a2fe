/*
 * Describes one member gift bag: id, title, coin text, expiry and selectability flags, the current
 * selection, an action and its commodities. Only the selection and the action can be written.
 * toString prints every field, including the list.
 */
package com.norterix.entity.model;

import java.util.List;

/**
 * Member gift bag (会员礼包) in the cart or order.
 */
public class EMemberGroup {
	private String GiftBagId;
	private String Title;
	private String UCoinText;
	private String IsExpire;
	/**
	 * CanSelect has no setter while Selected does, so a caller can change the selection but not
	 * whether selecting is allowed.
	 */
	private String CanSelect;
	private String Selected;
	private String Action;// 2 删除
	private List<Commodity> Commoditys;

	public String getGiftBagId() {
		return GiftBagId;
	}

	public String getTitle() {
		return Title;
	}

	public String getUCoinText() {
		return UCoinText;
	}

	public String getIsExpire() {
		return IsExpire;
	}

	public String getCanSelect() {
		return CanSelect;
	}

	public String getSelected() {
		return Selected;
	}

	public void setSelected(String selected) {
		this.Selected = selected;
	}

	/**
	 * No getter exists, so the action is read back only through toString.
	 */
	public void setAction(String action) {
		this.Action = action;
	}

	public List<Commodity> getCommoditys() {
		return Commoditys;
	}

	@Override
	public String toString() {
		return "EMemberGroup{" +
				"GiftBagId='" + GiftBagId + '\'' +
				", Title='" + Title + '\'' +
				", UCoinText='" + UCoinText + '\'' +
				", IsExpire='" + IsExpire + '\'' +
				", CanSelect='" + CanSelect + '\'' +
				", Selected='" + Selected + '\'' +
				", Action='" + Action + '\'' +
				", Commoditys=" + Commoditys +
				'}';
	}
}
