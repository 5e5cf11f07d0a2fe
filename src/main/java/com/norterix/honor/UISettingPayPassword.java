/*
 * Checks two password fields on the device and, once both checks pass, posts the value from
 * SecurityUtils.encrypt to the pay password call. The format is checked first and the match
 * second, so one message is shown at a time and no request is sent until both pass. On a "1" head
 * code the screen closes; otherwise the shop's message is shown and the fields keep what was
 * typed.
 */
package com.norterix.honor;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yglibary.base.SecurityUtils;
import com.norterix.honor.base.BaseUI;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.LoadingDialog2;

/**
 * 设置支付密码：六位数字输两次，编码后（与下单时相同）发给服务端。
 */
public class UISettingPayPassword extends BaseUI implements View.OnClickListener {

	private EditText pwdEdit;
	private EditText rePwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.txt_titmain)).setText("设置支付密码");
		findViewById(R.id.imgview_set).setVisibility(View.GONE);
		findViewById(R.id.imgview_back).setOnClickListener(this);
		pwdEdit = (EditText) findViewById(R.id.pay_pwd_edit);
		rePwdEdit = (EditText) findViewById(R.id.pay_pwd_confirm_edit);
		findViewById(R.id.pay_pwd_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks other than submit come from the back image and close the screen.
		if (v.getId() != R.id.pay_pwd_submit) {
			finish();
			return;
		}
		String pwd = pwdEdit.getText().toString();
		// matches needs the whole text to be exactly six digits: "12345" and "12345a" are refused,
		// "123456" passes.
		if (!pwd.matches("\\d{6}")) {
			showShortText("请输入6位数字支付密码");
		} else if (!pwd.equals(rePwdEdit.getText().toString())) {
			showShortText("两次密码不一致");
		} else {
			LoadingDialog2.show(this);
			ArrayMap<String, String> map = new ArrayMap<String, String>();
			map.put("PayPwd", SecurityUtils.encrypt(pwd));
			ApiClient.postMap("norterix.mapi.user.paypwd.set", map, new ApiCallback() {
				@Override
				public void onSuccess(Object body, ApiResponse.Head head) {
					// Both callbacks dismiss the dialog first, whatever the outcome.
					LoadingDialog2.dismiss();
					if ("1".equals(head.getCode())) {
						showShortText("支付密码设置成功");
						finish();
					} else {
						showShortText(head.getMessage());
					}
				}

				@Override
				public void onError(Exception e, int code) {
					LoadingDialog2.dismiss();
					showServerErrorText(R.string.server_error_2, ApiClient.errorOf(code));
				}
			});
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.setting_pay_password;
	}
}
