package com.norterix.entity.model;

import java.util.List;

/**
 * Products of a request body.
 */
public class CommoditysRequestEntity {
	private List<EProduct> Commodity;

	public void setCommodity(List<EProduct> commodity) {
		this.Commodity = commodity;
	}
}
