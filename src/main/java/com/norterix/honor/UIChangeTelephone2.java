/*
 * Second step of the phone change: the user types a new number, the server checks it, an SMS code
 * is sent to it, and the number is then bound with that code. Clicks start tagged async tasks.
 * Task_Check_Phone must succeed before onAsyncTaskEnd chains Task_Get_Code, and Task_Union_Phone
 * is allowed only after codeSent becomes true. After a successful bind the new number is saved to
 * UserPrefs and the screen closes.
 */
package com.norterix.honor;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norterix.honor.base.BaseFragmentActivity;
import com.norterix.honor.fragment.VerificationCodeDialogFragment;
import com.norterix.net.ApiClient2;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.UserPrefs;
import com.norterix.utils.ValidateUtils;

public class UIChangeTelephone2 extends BaseFragmentActivity implements View.OnClickListener, VerificationCodeDialogFragment.OnCodeVerifiedListener {

	private EditText	codeEdit;
	private TextView	getCodeButton;
	private EditText	newPhoneEdit;
	private TextView	titleView;

	private ResendCodeTimer	countDown;
	/**
	 * Set by a successful send or by image-code verification, and it stays true for the rest of
	 * the activity's life.
	 */
	private boolean	codeSent = false;
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
		super.onCreate(savedInstanceState);
		initTitle();
		initViews();
	}

	private void initTitle() {
		titleView = (TextView) findViewById(R.id.txt_titmain);
		titleView.setText("更改手机号");
		findViewById(R.id.imgview_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.imgview_set).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (null != countDown) {
			countDown.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initViews() {
		codeEdit = (EditText) findViewById(R.id.verifiPhone_edt_viald);
		getCodeButton = (TextView) findViewById(R.id.verifiPhone_txt_getviald);
		newPhoneEdit = (EditText) findViewById(R.id.new_telephone_edit);
		// OK is never disabled on this screen. All the checks happen in onClick instead.
		findViewById(R.id.verification_phone_btn_ok).setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.verifiPhone_txt_getviald: {
				String phone = newPhoneEdit.getText().toString();
				// Only the number's format is checked here. The server check and the SMS send
				// follow as chained tasks.
				if (ValidateUtils.isPhoneNumber(phone)) {
					executeAsyncTask("Task_Check_Phone");
				}
				else {
					showShortText("请输入正确的手机号码");
				}
			}
				break;
			case R.id.verification_phone_btn_ok: {
				// Blocks binding until a code has been sent or the image-code step has succeeded.
				if (!codeSent){
					showShortText("请先获取验证码");
					return;
				}
				String code = codeEdit.getText().toString();
				// A code made only of spaces is rejected. The same trimmed text is what
				// Task_Union_Phone sends.
				if (TextUtils.isEmpty(code.trim())) {
					showShortText("请输入验证码");
					return;
				}
				executeAsyncTask("Task_Union_Phone");
			}
				break;
			default:
				break;
		}
	}

	/**
	 * The same loading dialog is shown for all three tags. A checked number therefore shows it
	 * twice, once for the check and once for the chained send.
	 */
	@Override
	public void onAsyncTaskStart(String tag, Object[] params) {
		super.onAsyncTaskStart(tag, params);
		if (tag.equals("Task_Get_Code")) {
			LoadingDialog2.show(mActivity);
		}
		else if (tag.equals("Task_Union_Phone")) {
			LoadingDialog2.show(mActivity);
		}
		else if (tag.equals("Task_Check_Phone")) {
			LoadingDialog2.show(mActivity);
		}
	}

	@Override
	public Object onAsyncTaskInBackground(String tag, final Object[] params) {
		// Every request reads newPhoneEdit, trimmed, at the moment it runs. The 3 here matches the
		// "3" given to the image-code dialog.
		if (tag.equals("Task_Get_Code")) { return ApiClient2
				.sendSmsCode(newPhoneEdit.getText().toString().trim(), 3); }
		else if (tag.equals("Task_Union_Phone")) { return ApiClient2.bindPhone
				(newPhoneEdit.getText()
						.toString().trim(),
						codeEdit.getText().toString().trim(),"");
		}
		else if (tag.equals("Task_Check_Phone")) {
			return ApiClient2.checkPhone(newPhoneEdit.getText().toString().trim());
		}

		return null;
	}

	@Override
	public void onAsyncTaskError(String resultCode, String taskName, Exception error) {
		super.onAsyncTaskError(resultCode, taskName, error);
		LoadingDialog2.dismiss();
	}

	@Override
	public void onAsyncTaskEnd(String resultCode, String taskName, Object[] params, Object resultData) {
		LoadingDialog2.dismiss();
		// A null result is reported as a network error whichever task produced it.
		if (null == resultData) {
			showShortText("网络异常，请重试");
		}
		else if (taskName.equals("Task_Get_Code")) {
			ApiResponse response = (ApiResponse) resultData;
			if (response.getHead().getCode().equals("1")) {
				// The flag, the stored send time and the 60-second timer are all set together on
				// success.
				codeSent = true;
				UserPrefs.setLastSendTime(mActivity, System.currentTimeMillis());
				countDown = new ResendCodeTimer(60000L, 1000);
				countDown.start();
			}
			else {
				// code "110": an image verification code is required first
				if (TextUtils.equals("110", response.getHead().getCode())) {
					VerificationCodeDialogFragment.newInstance(newPhoneEdit.getText().toString()
							.trim(), "3", response.getBody()
							.optString
									("VCodeId"), response.getBody().optString("VCodePic")).showDialog
							(getSupportFragmentManager(), this);
				}
				if (!TextUtils.isEmpty(response.getHead().getMessage())) {
					showShortText(response.getHead().getMessage());
				}
			}
		}
		else if (taskName.equals("Task_Union_Phone")) {
			ApiResponse response = (ApiResponse) resultData;
			if (response.getHead().getCode().equals("1")) {
				showShortText("更改成功");
				// Runs before finish, while newPhoneEdit still holds the number that was just
				// bound.
				savePhone();
				finish();
			}
			else {
				showShortText(response.getHead().getMessage());
			}
		}
		else if (taskName.equals("Task_Check_Phone")) {
			ApiResponse response = (ApiResponse) resultData;
			if (response.getHead().getCode().equals("1")) {
				// Only a number the server accepts leads on to the SMS request.
				executeAsyncTask("Task_Get_Code");
			}
			else {
				showShortText(response.getHead().getMessage());
			}
		}
	}

	/**
	 * The image-code dialog's success; it reports here also when brought back after a recreation.
	 */
	@Override
	public void onCodeVerified() {
		// Counts the image-code success as a send: it allows binding and starts the full 60-second
		// lock.
		codeSent =true;
		UserPrefs.setLastSendTime(mActivity,System
				.currentTimeMillis());
		countDown = new ResendCodeTimer(60000L, 1000);
		countDown.start();
	}

	/**
	 * Stores the trimmed new number. UIChangeTelephone1 reads it back through UserPrefs.getPhone
	 * the next time it opens.
	 */
	void savePhone() {
		String phone = newPhoneEdit.getText().toString().trim();
		UserPrefs.savePhone(mActivity, phone);
	}

	/**
	 * Same ticking as the first step, but the finished button reads "重新发送".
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
	@Override
	protected int getLayoutResId() {
		// Sets the content view itself and returns 0 instead of a layout id.
		setContentView(R.layout.activity_change_telephone2);
		return 0;
	}

}
