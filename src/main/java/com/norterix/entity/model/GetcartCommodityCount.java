package com.norterix.entity.model;

/**
 * Reply to a web page asking for the number of commodities in the cart.
 */
public class GetcartCommodityCount {
	private int Code;
	private String Msg;
	private Count Data;

	public void setCode(int code) {
		this.Code = code;
	}

	public void setMsg(String msg) {
		this.Msg = msg;
	}

	public void setData(Count data) {
		this.Data = data;
	}

	public static class Count {
		private int Count;

		public Count(int count) {
			this.Count = count;
		}
	}
}
