package com.norterix.entity.model;

import java.util.ArrayList;

/**
 * Cart or order row that lists products.
 */
public class Commoditys {
	private ArrayList<EProduct> Comditys;

	public ArrayList<EProduct> getComditys() {
		return Comditys;
	}

	public void setComditys(ArrayList<EProduct> comditys) {
		this.Comditys = comditys;
	}
}
