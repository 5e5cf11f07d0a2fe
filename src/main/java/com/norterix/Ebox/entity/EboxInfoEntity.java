/*
 * The top-level result for the box home: the list of boxes, the ads shown with them, the balance
 * and several page URLs.
 */
package com.norterix.Ebox.entity;

import java.util.ArrayList;

/**
 * The user's boxes, their ads, the account balance and the pages of the box home.
 */
public class EboxInfoEntity {
	/**
	 * One entry per box, each described by EboxInfoDataEntity.
	 */
	private ArrayList<EboxInfoDataEntity> Qks;
	private ArrayList<EBoxAdInfo> AdInfos;
	private String OrderCenterUrl;
	/**
	 * The balance as a string, not parsed here.
	 */
	private String Balance;
	private String CardRechargeDescUrl;
	private String RechargeUrl;
	private String QkVoiceDetailUrl;

	public ArrayList<EboxInfoDataEntity> getQks() {
		return Qks;
	}

	public ArrayList<EBoxAdInfo> getAdInfos() {
		return AdInfos;
	}

	public String getOrderCenterUrl() {
		return OrderCenterUrl;
	}

	public String getBalance() {
		return Balance;
	}

	public String getCardRechargeDescUrl() {
		return CardRechargeDescUrl;
	}

	public String getRechargeUrl() {
		return RechargeUrl;
	}

	public String getQkVoiceDetailUrl() {
		return QkVoiceDetailUrl;
	}
}
