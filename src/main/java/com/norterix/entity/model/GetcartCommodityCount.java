package com.norterix.entity.model;

/**
 * Reply to a web page asking for the number of commodities in the cart.
 */
public class GetcartCommodityCount {
	private int code;
	private String msg;
	private Count data;

	public void setCode(int code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setData(Count data) {
		this.data = data;
	}

	public static class Count {
		private int count;

		public Count(int count) {
			this.count = count;
		}
	}
}
