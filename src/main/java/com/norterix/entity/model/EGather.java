package com.norterix.entity.model;

/**
 * Cart row telling how much more to buy for free shipping (凑单).
 */
public class EGather {
	private String IsShowJAISTips;
	private String JAISMoney;

	public String getIsShowJAISTips() {
		return IsShowJAISTips;
	}

	public void setIsShowJAISTips(String isShowJAISTips) {
		this.IsShowJAISTips = isShowJAISTips;
	}

	public String getJAISMoney() {
		return JAISMoney;
	}

	public void setJAISMoney(String jAISMoney) {
		this.JAISMoney = jAISMoney;
	}
}
