package com.norterix.entity.model;

/**
 * Reply to a web page that added a commodity to the cart: code 1 added, 0 not.
 */
public class EAddToCartSuccess {
	private int Code;
	private String Msg;

	public void setCode(int value) {
		this.Code = value;
	}

	public void setMsg(String value) {
		this.Msg = value;
	}
}
