/*
 * Reuses the registration screen in its non-register mode and changes only the title.
 */
package com.norterix.honor;

import android.os.Bundle;
import android.widget.TextView;

import com.norterix.honor.login.UIRegister;

/**
 * 修改密码：用绑定的手机号收验证码后设新密码，即 UIRegister 的找回密码流程（isRegister=false）。
 */
public class UIEditPwd extends UIRegister {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the flag is already in the intent when the parent's setup
		// runs.
		getIntent().putExtra("isRegister", false);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_titmain)).setText("修改密码");
	}
}
