package com.norterix.entity.model;

import java.util.List;

/**
 * One page of swap (换购) commodities.
 */
public class SwapListBean {
	private List<CommodityBean> Commoditys;
	private int PageCount;

	public List<CommodityBean> getCommoditys() {
		return Commoditys;
	}

	public int getPageCount() {
		return PageCount;
	}
}
