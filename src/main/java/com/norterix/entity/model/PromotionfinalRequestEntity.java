package com.norterix.entity.model;

import java.util.ArrayList;

/**
 * Commodity lines of a request body.
 */
public class PromotionfinalRequestEntity {
	private ArrayList<Commodity> Commodity;

	public void setCommodity(ArrayList<Commodity> commodity) {
		this.Commodity = commodity;
	}
}
