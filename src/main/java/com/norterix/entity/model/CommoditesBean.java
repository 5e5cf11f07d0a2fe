package com.norterix.entity.model;

import java.util.ArrayList;

/**
 * Request body that adds commodities to the cart.
 */
public class CommoditesBean {
	private ArrayList<CommodityBean> CommodityBeen;

	public void setCommodityBeen(ArrayList<CommodityBean> commodityBeen) {
		this.CommodityBeen = commodityBeen;
	}
}
