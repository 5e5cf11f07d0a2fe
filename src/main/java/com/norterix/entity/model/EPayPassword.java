package com.norterix.entity.model;

/**
 * Pay password state of the user: IsHasPayPwd "0" means none is set.
 */
public class EPayPassword {
	private String IsHasPayPwd;
	private String PayPwdErrorTime;
	private String ReturnMsg;

	public String getIsHasPayPwd() {
		return IsHasPayPwd;
	}

	public String getPayPwdErrorTime() {
		return PayPwdErrorTime;
	}

	public String getReturnMsg() {
		return ReturnMsg;
	}
}
