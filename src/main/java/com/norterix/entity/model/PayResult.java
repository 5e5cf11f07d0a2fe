package com.norterix.entity.model;

/**
 * Reply to a web page about a payment: payresult "1" paid, else the error code.
 */
public class PayResult {
	private String payresult;
	private String msg;

	public String getPayresult() {
		return payresult;
	}

	public void setPayresult(String value) {
		this.payresult = value;
	}

	public void setMsg(String value) {
		this.msg = value;
	}
}
