/*
 * Describes one combo line of the cart or order: identifiers, title, quantity and prices as
 * strings, state flags, and two commodity lists for the paid and the gift items. Callers read it
 * and write back only the quantity, the selection and the action before the object is sent on.
 * toString prints every field, including both lists.
 */
package com.norterix.entity.model;

import java.util.List;

/**
 * Combo (组合) of commodities in the cart or order, sold together at ComboPrice.
 */
public class ComboInfo {
	private String ComboShoppingCartKey;
	private String ComboSetBaseId;
	private String Title;
	/**
	 * Quantity of the combo as text. It is one of the three fields with a setter, so a caller
	 * parses it, changes it and writes it back as a string.
	 */
	private String ComboAmount;
	private String ComboPrice;
	private String OriginalPrice;
	private String ShowOriginalPrice;
	private String MaxLimitCount;
	private String IsExpire;
	private String CanSelected;
	private String Selected;
	/**
	 * Has a setter but no getter, so the class only carries the chosen action outward; inside the
	 * class only toString reads it.
	 */
	private String Action;// 2 删除, 3 更新
	private String NotUseCouponText;
	/**
	 * No code here assigns either list, so both stay null unless filled from outside; iterate them
	 * only after a null check.
	 */
	private List<Commodity> Commoditys;
	private List<Commodity> GiftCommoditys;

	public String getComboShoppingCartKey() {
		return ComboShoppingCartKey;
	}

	public String getComboSetBaseId() {
		return ComboSetBaseId;
	}

	public String getTitle() {
		return Title;
	}

	public String getComboAmount() {
		return ComboAmount;
	}

	public void setComboAmount(String comboAmount) {
		this.ComboAmount = comboAmount;
	}

	public String getComboPrice() {
		return ComboPrice;
	}

	public String getOriginalPrice() {
		return OriginalPrice;
	}

	public String getShowOriginalPrice() {
		return ShowOriginalPrice;
	}

	public String getMaxLimitCount() {
		return MaxLimitCount;
	}

	public String getIsExpire() {
		return IsExpire;
	}

	public String getCanSelected() {
		return CanSelected;
	}

	public String getSelected() {
		return Selected;
	}

	public void setSelected(String selected) {
		this.Selected = selected;
	}

	public void setAction(String action) {
		this.Action = action;
	}

	public String getNotUseCouponText() {
		return NotUseCouponText;
	}

	public List<Commodity> getCommoditys() {
		return Commoditys;
	}

	public List<Commodity> getGiftCommoditys() {
		return GiftCommoditys;
	}

	@Override
	public String toString() {
		return "ComboInfo{" +
				"ComboShoppingCartKey='" + ComboShoppingCartKey + '\'' +
				", ComboSetBaseId='" + ComboSetBaseId + '\'' +
				", Title='" + Title + '\'' +
				", ComboAmount='" + ComboAmount + '\'' +
				", ComboPrice='" + ComboPrice + '\'' +
				", OriginalPrice='" + OriginalPrice + '\'' +
				", ShowOriginalPrice='" + ShowOriginalPrice + '\'' +
				", MaxLimitCount='" + MaxLimitCount + '\'' +
				", IsExpire='" + IsExpire + '\'' +
				", CanSelected='" + CanSelected + '\'' +
				", Selected='" + Selected + '\'' +
				", Action='" + Action + '\'' +
				", NotUseCouponText='" + NotUseCouponText + '\'' +
				", Commoditys=" + Commoditys +
				", GiftCommoditys=" + GiftCommoditys +
				'}';
	}
}
