package com.norterix.entity.model;

import java.util.ArrayList;

/**
 * Cart row holding the commodities that can no longer be bought.
 */
public class ECartFailureGroup {
	private ArrayList<Object> CartFailureGroup;

	public ArrayList<Object> getCartFailureGroup() {
		return CartFailureGroup;
	}

	public void setCartFailureGroup(ArrayList<Object> cartFailureGroup) {
		this.CartFailureGroup = cartFailureGroup;
	}
}
