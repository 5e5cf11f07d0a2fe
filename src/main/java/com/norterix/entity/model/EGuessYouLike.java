/*
 * Wraps the list of recommended commodities, read-only. toString prints the list through each
 * element's own toString.
 */
package com.norterix.entity.model;

import java.util.ArrayList;

/**
 * Commodities recommended to the user (猜你喜欢).
 */
public class EGuessYouLike {
	private ArrayList<Commodity> Commoditys;

	public ArrayList<Commodity> getCommoditys() {
		return Commoditys;
	}

	@Override
	public String toString() {
		return "EGuessYouLike{" +
				"Commoditys=" + Commoditys +
				'}';
	}
}
