/*
 * First step of changing the bound phone number. The user must prove they still own the number
 * stored in UserPrefs by entering an SMS code, and only then does the flow move on to
 * UIChangeTelephone2. initViews checks the stored number first. If it is empty or not a mobile
 * number, a dialog that cannot be cancelled offers only to dial support or leave. Otherwise the
 * send and OK buttons start the tagged async tasks "send" and "verifysmscode", and their results
 * come back in onAsyncTaskEnd. A 60-second ResendCodeTimer locks the send button, and its start is
 * worked out from the last-send time kept in UserPrefs.
 */
package com.norterix.honor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norterix.honor.base.BaseFragmentActivity;
import com.norterix.honor.fragment.VerificationCodeDialogFragment;
import com.norterix.honor.widget.dialog.ConfirmDialogBuilder;
import com.norterix.net.ApiClient2;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.DialogHelper;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.UserPrefs;
import com.norterix.utils.ValidateUtils;

public class UIChangeTelephone1 extends BaseFragmentActivity implements View.OnClickListener, VerificationCodeDialogFragment.OnCodeVerifiedListener {

	private EditText	codeEdit;
	private TextView	getCodeButton;
	private TextView	phoneHint;
	private TextView	okButton;
	private TextView	helpText;
	private TextView	titleView;
	/**
	 * Read once from UserPrefs in onCreate. Both the send request and the verify request use this
	 * value, never a number typed by the user.
	 */
	private String		phone;

	/**
	 * Current resend countdown. onDestroy cancels it so that its callbacks stop changing views
	 * once the activity is gone.
	 */
	private ResendCodeTimer	countDown;
	/**
	 * Enables the OK button only while the code field holds text. Input made only of spaces still
	 * counts as non-empty.
	 */
	private TextWatcher	codeWatcher	= new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String code = codeEdit.getText().toString();
			if (TextUtils.isEmpty(code)) {
				okButton.setEnabled(false);
			}
			else {
				okButton.setEnabled(true);
			}
		}
	};
	/**
	 * Every exit plays the slide-out animation: the back key, the title back arrow, and the finish
	 * after a successful verification.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
		super.onCreate(savedInstanceState);
		// Must be set before initViews, because initViews checks this value to choose between the
		// blocking dialog and the normal screen.
		phone = UserPrefs.getPhone(getApplicationContext());
		initTitle();
		initViews();
	}

	private void initTitle() {
		titleView = (TextView) findViewById(R.id.txt_titmain);
		titleView.setText("更换手机号");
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
		phoneHint = (TextView) findViewById(R.id.verifiPhone_4end_text);
		okButton = (TextView) findViewById(R.id.verification_phone_btn_ok);
		// Stays disabled until codeWatcher sees text, so an empty code cannot be submitted.
		okButton.setEnabled(false);
		okButton.setOnClickListener(this);
		helpText = (TextView) findViewById(R.id.verifiPhone_change_btn);
		helpText.setText(Html.fromHtml("若已绑定手机号无法接收到验证码，请联系客服<br /><font color='#385C9A'>400-555-0100</font>"));
		helpText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCallDialog();
			}
		});
		getCodeButton.setOnClickListener(this);
		// With an unusable stored number no code can be received. The screen is therefore blocked
		// by a dialog that either dials support or closes the activity when cancelled.
		if (TextUtils.isEmpty(phone) || !ValidateUtils.isMobileNumber(phone)) {
			// The raw stored value is passed to the prompt here, unshortened, because it may be
			// empty.
			phoneHint.setText(Html
					.fromHtml(getResources().getString(R.string.change_telephone_promtp, phone)));

			ConfirmDialogBuilder builder = new ConfirmDialogBuilder(mActivity);
			builder.setType(2)
					.setConfirmText("拨打电话")
					.setCancelText("取消")
					.setCancelable(false)
					.setMessage("你绑定的手机号码不正确，请先联系客服更改手机号码")
					.setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
						@Override
						public void onBindView(View view, Object extras) {

						}

						@Override
						public void onConfirm(Object extras) {
							try {
								Intent myIntentDial = new Intent("android.intent.action.DIAL", Uri
										.parse("tel:4005550100"));
								DialogHelper.getInstance().dismiss();
								startActivity(myIntentDial);
							} catch (Exception e) {
							}
						}

						@Override
						public void onCancel(Object extras) {
							finish();
						}

						@Override
						public void onDismiss(Object extras) {

						}

						@Override
						public void onShow(Object extras) {

						}
					}).create().show();
		}
		else {
			// Shows only the last four characters of the 11-character number. For example,
			// substring(7, 11) of 13800001234 gives 1234.
			phoneHint.setText(Html.fromHtml(getResources().getString(R.string.change_telephone_promtp,
					phone.substring(7, 11))));
			// Milliseconds since the last successful send. If that send was 20000 ms ago, the
			// timer starts with 40000 ms left, so the 60-second lock carries over when the screen
			// is reopened.
			long lastSendTime = System.currentTimeMillis() - UserPrefs.getLastSendTime(this);
			if (lastSendTime < 60000L) {
				countDown = new ResendCodeTimer(60000L - lastSendTime, 1000);
				countDown.start();
			}
		}
		codeEdit.addTextChangedListener(codeWatcher);
	}
	/**
	 * A back press calls the overridden finish, which adds the exit animation. The method returns
	 * false for every key.
	 */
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
				executeAsyncTask("send");
			}
				break;
			case R.id.verification_phone_btn_ok: {
				executeAsyncTask("verifysmscode");
			}
				break;
			default:
				break;
		}
	}

	@Override
	public void onAsyncTaskStart(String tag, Object[] params) {
		super.onAsyncTaskStart(tag, params);
		if (tag.equals("send")) {
			DialogHelper.getInstance().showLoading(this, getString(R.string.dialog_regexsending));
		}
		else if (tag.equals("verifysmscode")) {
			DialogHelper.getInstance().showLoading(this, getString(R.string.dialog_regexsending));
		}
	}

	/**
	 * Returns the ApiResponse for the tag. An unknown tag gives null, which onAsyncTaskEnd reports
	 * as a network error. The code is read from codeEdit at the moment the task runs.
	 */
	@Override
	public Object onAsyncTaskInBackground(String tag, Object[] params) {
		if (tag.equals("send")) {
			// The 5 passed here matches the "5" given to the image-code dialog in onAsyncTaskEnd,
			// so both requests use the same value.
			return ApiClient2.sendSmsCode(phone, 5);
		}
		else if (tag.equals("verifysmscode")) {
			return ApiClient2.verifySmsCode(phone, codeEdit.getText().toString());
		}
		return null;
	}

	@Override
	public void onAsyncTaskError(String resultCode, String taskName, Exception error) {
		super.onAsyncTaskError(resultCode, taskName, error);
		DialogHelper.getInstance().dismiss();
	}

	@Override
	public void onAsyncTaskEnd(String resultCode, String taskName, Object[] params, Object resultData) {
		// The loading dialog is dismissed first for every outcome, including a null result.
		DialogHelper.getInstance().dismiss();
		if (resultData != null) {
			if (taskName.equals("verifysmscode")) {
				ApiResponse response = (ApiResponse) resultData;
				// A head code of "1" means success. Only then does the flow continue to entering
				// the new number, and this screen closes so that back does not return to it.
				if (response.getHead().getCode().equals("1")) {
					Redirect(UIChangeTelephone2.class);
					finish();
				}
				else {
					// Clearing the field makes codeWatcher disable OK again until a new code is
					// typed.
					codeEdit.setText("");
					showShortText(response.getHead().getMessage());
				}
			}
			if (taskName.equals("send")) {
				ApiResponse response = (ApiResponse) resultData;
				if (response.getHead().getCode().equals("1")) {
					//获取验证码成功
					UserPrefs.setLastSendTime(this, System.currentTimeMillis());
					countDown = new ResendCodeTimer(60000L, 1000);
					countDown.start();
				}
				else {
					// code "110": an image verification code is required first
					if (TextUtils.equals("110", response.getHead().getCode())) {
						// The dialog receives the same phone together with the body's VCodeId and
						// VCodePic, and its success comes back through onCodeVerified. Any server
						// message is still shown as a toast just after.
						VerificationCodeDialogFragment.newInstance(phone, "5", response.getBody().optString
								("VCodeId"), response.getBody().optString("VCodePic")).showDialog
								(getSupportFragmentManager(), this);
					}
					if (!TextUtils.isEmpty(response.getHead().getMessage())) {
						showShortText(response.getHead().getMessage());
					}
				}
			}
		}
		else {
			showShortText("网络异常，请重试");
		}
	}

	/**
	 * The image-code dialog's success; it reports here also when brought back after a recreation.
	 */
	@Override
	public void onCodeVerified() {
		// Treats success in the image-code dialog like a sent SMS: it records the time and starts
		// a full 60-second lock, the same as a successful send.
		UserPrefs.setLastSendTime(mActivity,System
				.currentTimeMillis());
		countDown = new ResendCodeTimer(60000L,
				1000);
		countDown.start();
	}

	/**
	 * The confirm listener dismisses the dialog and opens the dialer for support. The second
	 * listener is empty.
	 */
	private void showCallDialog(){
		LoadingDialog2.showConfirm(this,getString(R.string.dialog_tips),
				getString(R.string.dialog_tip_phone),"拨打",null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent myIntentDial = new Intent("android.intent.action.DIAL", Uri
							.parse
									("tel:4005550100"));
					DialogHelper.getInstance().dismiss();
					startActivity(myIntentDial);
				} catch (Exception e) {
				}
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Ticks once per second. onTick disables the button and shows whole seconds left, so 42500 ms
	 * shows 42. onFinish re-enables the button.
	 */
	class ResendCodeTimer extends CountDownTimer {

		public ResendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			getCodeButton.setEnabled(true);
			getCodeButton.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setEnabled(false);
			getCodeButton.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}

	/**
	 * Sets the content view itself and returns 0 instead of a layout id.
	 */
	@Override
	protected int getLayoutResId() {
		setContentView(R.layout.activity_change_telephone1);
		return 0;
	}
}
