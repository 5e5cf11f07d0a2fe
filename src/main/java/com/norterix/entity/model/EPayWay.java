/*
 * Describes one pay way offered for an order, with an id, name, icon, remarks and a combo flag. It
 * also carries a local Selected boolean.
 */
package com.norterix.entity.model;

/**
 * Pay way offered for an order. Selected is the local choice.
 */
public class EPayWay {
	private String PaymentId;
	private String PaymentName;
	private String PaymentIcon;
	private String MktRemark;
	private String OnlinePayDiscountNote;
	private String IsCanCombo;
	/**
	 * The only writable field. Being a plain boolean, it starts as false, so a newly filled pay
	 * way is unselected.
	 */
	private boolean Selected;

	public String getPaymentId() {
		return PaymentId;
	}

	public String getPaymentName() {
		return PaymentName;
	}

	public String getPaymentIcon() {
		return PaymentIcon;
	}

	public String getMktRemark() {
		return MktRemark;
	}

	public String getOnlinePayDiscountNote() {
		return OnlinePayDiscountNote;
	}

	public String getIsCanCombo() {
		return IsCanCombo;
	}

	public boolean isSelected() {
		return Selected;
	}

	public void setSelected(boolean selected) {
		this.Selected = selected;
	}
}
