package com.norterix.entity.model;

import java.io.Serializable;
import java.util.List;

/**
 * Cart group of swap (换购) commodities; UISwapGoodList receives it in an Intent.
 */
public class ActivityGroup implements Serializable {
	private String Title;
	private List<EProduct> Commoditys;

	public String getTitle() {
		return Title;
	}

	public List<EProduct> getCommoditys() {
		return Commoditys;
	}
}
