package com.norterix.entity.model;

/**
 * Tracking values of a page, built by BaseEplusUtils and handed to EPlusTracker. Slots: 0 page,
 * 1 ad id, 2 promotion id, 3 category id, 4 commodity id, 5 activity id, 7 coupon code.
 */
public class BaseEplus {
	private final String[] values = new String[8];

	public BaseEplus put(int slot, String value) {
		values[slot] = value;
		return this;
	}

	/**
	 * A copy of the values as they are now.
	 */
	public BaseEplus build() {
		BaseEplus copy = new BaseEplus();
		System.arraycopy(values, 0, copy.values, 0, values.length);
		return copy;
	}

	public String getPageId() {
		return values[0];
	}

	/**
	 * All slots joined by "|", an unset one empty.
	 */
	public String getReferrer() {
		StringBuilder referrer = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			referrer.append(i > 0 ? "|" : "").append(values[i] != null ? values[i] : "");
		}
		return referrer.toString();
	}
}
