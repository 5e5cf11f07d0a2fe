package com.norterix.entity.model;

import java.util.List;

/**
 * One page of add-on (凑单) commodities.
 */
public class AddOnItemsBean {
	private List<CommodityBean> Commoditys;
	private int PageCount;

	public List<CommodityBean> getCommoditys() {
		return Commoditys;
	}

	public int getPageCount() {
		return PageCount;
	}
}
