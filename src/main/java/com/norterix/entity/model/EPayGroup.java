package com.norterix.entity.model;

import java.util.ArrayList;

/**
 * Group of pay ways of an order.
 */
public class EPayGroup {
	private String GroupTitle;
	private ArrayList<EPayWay> PayWays;

	public String getGroupTitle() {
		return GroupTitle;
	}

	public ArrayList<EPayWay> getPayWays() {
		return PayWays;
	}
}
