/*
 * Collects a mobile number, an SMS code and a password typed twice, and sends them to the server
 * to complete the account. The get-code and submit clicks copy the trimmed inputs into fields.
 * isValidPhone, checkInput and onAsyncTaskInBackground then read those fields, so they must be
 * refreshed before each request. On success the phone is saved to UserPrefs and the INTENT_TYPE
 * extra picks the next screen. A 60-second resend lock shares UserPrefs' last-send time with the
 * phone-change screens.
 */
package com.norterix.honor;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norterix.honor.base.BaseUI;
import com.norterix.net.ApiClient2;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.DialogHelper;
import com.norterix.utils.KeyboardHider;
import com.norterix.utils.UserPrefs;

/**
 * 完善账户信息
 * 
 */
public class UICompleteAccountInfo extends BaseUI implements View.OnClickListener{

	private EditText phoneEdit;
	private EditText pwdEdit;
	private EditText rePwdEdit;
	private EditText codeEdit;

	private Button getCodeButton;
	private TextView submitButton;

	/**
	 * Filled from the inputs only in onClick. Until the first click it is null, which isValidPhone
	 * treats as invalid.
	 */
	private String phone;
	private String code;
	private String password;
	private String rePassword;

	private ResendCodeTimer	countDown;

	/**
	 * 1 leads to UISettingPayPassword after success. The default 0 and any other value lead to
	 * UICompleteAccountInfoSuccess.
	 */
	private int intentType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intentType = getIntent().getIntExtra("INTENT_TYPE",0);
		initTitle();
		initViews();
	}

	private void initTitle() {
		TextView txttitmain = (TextView) findViewById(R.id.txt_titmain);
		ImageView backView = (ImageView) findViewById(R.id.imgview_back);
		ImageView settingView = (ImageView) findViewById(R.id.imgview_set);
		txttitmain.setText("完善账户信息");
		settingView.setVisibility(View.INVISIBLE);
		backView.setOnClickListener(this);
	}

	private void initViews() {
		KeyboardHider.setup(findViewById(R.id.screen), this);
		phoneEdit = (EditText) findViewById(R.id.et_complete_account_info_mobile);
		pwdEdit = (EditText) findViewById(R.id.et_complete_account_info_pwd);
		rePwdEdit = (EditText) findViewById(R.id.et_complete_account_info_repwd);
		codeEdit = (EditText) findViewById(R.id.et_complete_account_info_verify_code);

		getCodeButton = (Button) findViewById(R.id.btn_complete_account_info_get_verify_code);
		submitButton = (TextView) findViewById(R.id.btn_complete_account_info_submit);

		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		// Prefills the stored number. The user can still edit it before requesting a code.
		phoneEdit.setText(UserPrefs.getPhone(getApplicationContext()));
		// Resumes any lock still running. A send 15000 ms ago leaves 45000 ms on the timer.
		long lastSendTime = System.currentTimeMillis() - UserPrefs.getLastSendTime(this);
		if (lastSendTime < 60000L) {
			countDown = new ResendCodeTimer(60000L - lastSendTime, 1000);
			countDown.start();
		}

	}

	@Override
	public void onAsyncTaskStart(String tag, Object[] params) {
		super.onAsyncTaskStart(tag, params);
		// Both tags show the same loading text.
		DialogHelper.getInstance().showLoading(this, getString(R.string.dialog_loading));
	}

	@Override
	public Object onAsyncTaskInBackground(String tag, Object[] params) {
		if ("REQUEST_VERIFY_CODE".equals(tag)) {
			// The 4 is what this screen passes as sendSmsCode's second argument. The phone comes
			// from the field set in onClick.
			return ApiClient2.sendSmsCode(phone, 4);
		}else if ("REQUEST_COMPLETE_INFO".equals(tag)){
			return ApiClient2.completeAccountInfo(phone,code,password,rePassword);
		}
		return null;
	}

	@Override
	public void onAsyncTaskEnd(String resultCode, String taskName, Object[] params, Object resultData) {
		DialogHelper.getInstance().dismiss();
		if (resultData != null) {
			if ("REQUEST_VERIFY_CODE".equals(taskName)) {
				ApiResponse response = (ApiResponse) resultData;
				if (response.getHead().getCode().equals("1")) {
					UserPrefs.setLastSendTime(this,System.currentTimeMillis());
					countDown = new ResendCodeTimer(60000L, 1000);
					countDown.start();
				}else {
					showShortText(response.getHead().getMessage());
				}
			}else if ("REQUEST_COMPLETE_INFO".equals(taskName)){
				ApiResponse response = (ApiResponse) resultData;
				if (response.getHead().getCode().equals("1")) {
					// Saves the number that was actually submitted, not whatever the field holds
					// now.
					UserPrefs.savePhone(getApplicationContext(),phone);
					if (1 == intentType){
						Redirect(UISettingPayPassword.class);
					}else {
						Redirect(UICompleteAccountInfoSuccess.class);
					}
					finish();
				}else {
					showShortText(response.getHead().getMessage());
				}
			}
		}
	}

	/**
	 * Accepts exactly 11 characters starting with 13 through 19. For example, 13900001111 passes,
	 * while 12900001111 and any 10-character string fail. Characters after the prefix are not
	 * checked.
	 */
	public boolean isValidPhone(){
		int totalLength = 11;
		if (!TextUtils.isEmpty(phone) && phone.length() == totalLength) {
			if (phone.startsWith("13") || phone.startsWith("14") || phone.startsWith("15")
					|| phone.startsWith("16") || phone.startsWith("17") || phone.startsWith("18")
					|| phone.startsWith("19")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The order of the checks decides which single message is shown: phone first, then code, then
	 * either password empty, then a mismatch. The passwords are compared after trimming.
	 */
	public boolean checkInput(){
		if (!isValidPhone()){
			showShortText("请输入正确的手机号码");
			return false;
		}
		if (TextUtils.isEmpty(code)){
			showShortText("验证码不能为空");
			return false;
		}
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword)){
			showShortText("密码不能为空");
			return false;
		}
		if (!password.equals(rePassword)){
			showShortText("两次密码不一致");
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		if (null != countDown) {
			countDown.cancel();
		}
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgview_back:
				finish();
				break;
			case R.id.btn_complete_account_info_get_verify_code:
				// phone must be refreshed here because isValidPhone reads the field, not the
				// EditText.
				phone = phoneEdit.getText().toString().trim();
				if (isValidPhone()) {
					executeAsyncTask("REQUEST_VERIFY_CODE");
				}else {
					showShortText("手机格式不正确");
				}
				break;
			case R.id.btn_complete_account_info_submit:
				phone = phoneEdit.getText().toString().trim();
				code = codeEdit.getText().toString().trim();
				password = pwdEdit.getText().toString().trim();
				rePassword = rePwdEdit.getText().toString().trim();
				if (checkInput()) {
					executeAsyncTask("REQUEST_COMPLETE_INFO");
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected int getLayoutResId() {
		setContentView(R.layout.complete_account_info);
		return 0;
	}

	/**
	 * Once-per-second countdown. onTick disables the button and shows whole seconds left. onFinish
	 * re-enables it with "重新发送".
	 */
	class ResendCodeTimer extends CountDownTimer {

		public ResendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			getCodeButton.setEnabled(true);
			getCodeButton.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setEnabled(false);
			getCodeButton.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}
}
