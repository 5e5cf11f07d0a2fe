package com.norterix.honor;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 验证手机号：与更换手机号第一步相同（短信验证码发到绑定的手机号），验证通过后去设置支付密码。
 */
public class UIPhoneVerification extends UIChangeTelephone1 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_titmain)).setText("验证手机号");
	}

	/**
	 * The first step redirects only once, on a verified code: here that leads to the pay password.
	 */
	@Override
	protected void Redirect(Class<?> cls) {
		super.Redirect(UISettingPayPassword.class);
	}
}
