package com.norterix.entity.model;

import java.util.ArrayList;

/**
 * Order row of the swap (换购) products.
 */
public class EOrderSwapCommodity {
	private ArrayList<EProduct> Products;

	public ArrayList<EProduct> getProducts() {
		return Products;
	}

	public void setProducts(ArrayList<EProduct> products) {
		this.Products = products;
	}
}
