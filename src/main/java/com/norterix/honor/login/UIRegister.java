/*
 * Drives a screen that either registers a new account or resets a forgotten password by phone
 * number, picked by the "isRegister" intent extra. Clicks copy the form into fields, validate them
 * and start tasks named "send", "check", "regex" or "findpwd". The async callbacks overridden here
 * then run the matching API call and handle its result under that same name. After a successful
 * SMS send, the send time goes to UserPrefs and a countdown locks the send button for 60 seconds,
 * even across a reopened screen. A successful registration stores the token and profile before the
 * screen closes.
 */
package com.norterix.honor.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.yglibary.codec.TextEncoder;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.Session;
import com.norterix.entity.model.EPlus;
import com.norterix.entity.model.EUser;
import com.norterix.honor.R;
import com.norterix.honor.UIWebPage;
import com.norterix.honor.base.BaseFragmentUI;
import com.norterix.honor.fragment.VerificationCodeDialogFragment;
import com.norterix.net.ApiClient2;
import com.norterix.utils.AddressParser;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.DialogHelper;
import com.norterix.utils.KeyboardHider;
import com.norterix.utils.TokenStore;
import com.norterix.utils.UserPrefs;

/**
 * Serves as click handler for its own views and as the listener the image-code dialog reports back
 * to.
 */
public class UIRegister extends BaseFragmentUI implements View.OnClickListener, VerificationCodeDialogFragment.OnCodeVerifiedListener {
    private TextView titleText;
    private ImageView backImage;
    private ImageView editImage;
    private LinearLayout agreementLayout;
    private EditText phoneEdit;
    private EditText pwdEdit;
    private EditText confirmPwdEdit;
    private EditText requestCodeEdit;// 邀请码
    private EditText validCodeEdit;// 验证码
    private TextView getCodeButton;
    private TextView okButton;
    private TextView agreementText;
    /**
     * Snapshots of the form taken on each click; validation and the "regex"/"findpwd" requests
     * read these, not the live text fields.
     */
    private String phone;
    private String validCode;
    private String password;
    private String confirmPassword;
    /**
     * Holds only the most recently started countdown, so onDestroy can cancel it.
     */
    private CodeCountDownTimer timer;
    protected boolean webLogin;
    /**
     * Defaults to "app" unless a non-empty "projectid" extra replaces it; sent as referrer with
     * the confirm-click tracking event.
     */
    private String projectId = "app";

    /**
     * True means registration mode, false means password recovery; it decides the SMS type (1 or
     * 2), the visible fields and which task the confirm button starts.
     */
    private boolean isRegister = true;

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-right exit animation on every close, including the back key and
        // dialog-driven closes.
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //加载出场动画
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
        super.onCreate(savedInstanceState);
        // A missing extra keeps registration mode.
        isRegister = getIntent().getBooleanExtra("isRegister",true);
        this.initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick/onFinish from writing to the send button after the screen is
        // gone.
        if (timer != null){
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews() {
        // When true, a successful registration flags the session instead of setting an activity
        // result.
        webLogin = getIntent().getBooleanExtra("WebLogin", false);
        if (!(TextUtils.isEmpty(getIntent().getStringExtra("projectid")))) {
            projectId = getIntent().getStringExtra("projectid");
        }
        KeyboardHider.setup(findViewById(R.id.screen), this);
        titleText = (TextView) findViewById(R.id.txt_titmain);
        backImage = (ImageView) findViewById(R.id.imgview_back);
        editImage = (ImageView) findViewById(R.id.imgview_set);
        agreementLayout = (LinearLayout) findViewById(R.id.layout_register_agreement);
        editImage.setVisibility(View.GONE);
        editImage.setImageResource(R.drawable.cart_edit);
        // The user agreement link only matters when creating an account, so recovery mode hides
        // it.
        if(isRegister){
            agreementLayout.setVisibility(View.VISIBLE);
        }else{
            agreementLayout.setVisibility(View.GONE);
        }
        backImage.setOnClickListener(this);
        editImage.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.regex_edt_phone);
        pwdEdit = (EditText) findViewById(R.id.regex_edt_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.regex_edt_cofimpwd);
        requestCodeEdit = (EditText) findViewById(R.id.regex_edt_requestCode);
        validCodeEdit = (EditText) findViewById(R.id.regex_edt_viald);
        getCodeButton = (TextView) findViewById(R.id.regex_txt_getviald);
        okButton = (TextView) findViewById(R.id.regex_btn_ok);
        agreementText = (TextView) findViewById(R.id.register_agreement);
        agreementText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs when the phone field loses focus, and only in registration mode; a
                // well-formed number triggers the "check" task, whose result is shown only when
                // the server does not answer code "1".
                if (isRegister && !phoneEdit.hasFocus()) {
                    phone = phoneEdit.getText().toString().trim();
                    if (isPhoneValid()) {
                        executeAsyncTask("check");
                    }
                }
            }
        });
        // Recovery mode drops the invite code and relabels the title, button and password hints.
        if (!isRegister) {
            requestCodeEdit.setVisibility(View.GONE);
            okButton.setText("    确    定    ");
            titleText.setText("找回密码");
            pwdEdit.setHint("新密码");
            confirmPwdEdit.setHint("确认新密码");

        } else {
            titleText.setText("会员注册");
        }
        // Restores a running countdown: if the last successful send was 20000 ms ago, interval is
        // 20000 < 60000 and a 40000 ms timer starts, so the button shows about 40s remaining.
        long interval = System.currentTimeMillis() - UserPrefs.getLastSendTime(this);
        if (interval < 60000) {
            timer = new CodeCountDownTimer(60000 - interval, 1000);
            timer.start();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returning false after finish() still lets the key event continue to other handlers.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgview_back: {
                finish();
                break;
            }
            case R.id.regex_txt_getviald: {
                KeyboardHider.hideKeyboard(this);
                // The number is re-read here because isPhoneValid checks the phone field, not the
                // text box.
                phone = phoneEdit.getText().toString().trim();
                if (!isPhoneValid()) {
                    showShortText("手机格式不正确");
                    break;
                }
                executeAsyncTask("send");
                break;
            }

            case R.id.regex_btn_ok: {
                //统计代码
                EPlus gsMap = EPlusTracker.createEvent("ygm.register.ok.click").setYgm_action_type("1")
                        .setYgm_action_referrer(projectId);
                gsMap.setReferrer(projectId);
                EPlusTracker.track(gsMap);
                phone = phoneEdit.getText().toString().trim();
                validCode = validCodeEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();
                confirmPassword = confirmPwdEdit.getText().toString().trim();
                if (isInputValid()) {
                    if (isRegister) {
                        executeAsyncTask("regex");
                    } else {
                        executeAsyncTask("findpwd");
                    }
                }
                break;
            }
            case R.id.register_agreement:
                // The agreement page URL is built from the session's server base URL.
                UIWebPage.startActivityByLoadURL(mActivity, Session.getInstance().getServerUrl() + "app-vip/RegistrationAgreement.html");
                break;
            case R.id.regex_txt_tip: {
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    public boolean isPhoneValid() {
        boolean isVaild = false;
        // Accepts exactly 11 characters starting with 13 to 19: "13812345678" passes,
        // "12812345678" fails on its prefix and "1381234567" on its length.
        if (!phone.equals("") && phone.length() == 11
                && (phone.startsWith("13")
                || phone.startsWith("14")
                || phone.startsWith("15")
                || phone.startsWith("16")
                || phone.startsWith("17")
                || phone.startsWith("18") || phone.startsWith("19"))) {
            isVaild = true;
        }
        return isVaild;
    }

    /**
     * Checks run in order and only the first failure is shown as a toast; the result is true only
     * when every check passes.
     */
    public boolean isInputValid() {
        boolean isValid = false;
        if (!isPhoneValid()) {
            showShortText("请输入正确的手机号码");
        } else if (validCode.equals("")) {
            showShortText("验证码不能为空");
        } else if (password.equals("") && confirmPassword.equals("")) {
            showShortText("密码不能为空");
        } else if (!password.equals(confirmPassword)) {
            showShortText("两次密码不一致");
        } else {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onAsyncTaskStart(String taskid, Object[] params) {
        super.onAsyncTaskStart(taskid, params);
        // Only "send" and "regex" show a loading dialog; onAsyncTaskEnd and onAsyncTaskError
        // dismiss it for any task.
        if (taskid.equals("send")) {
            DialogHelper.getInstance().showLoading(this, getString(R.string.dialog_regexsending));
        }
        if (taskid.equals("regex")) {
            DialogHelper.getInstance().showLoading(this,
                    getString(R.string.dialog_regexloading));
        }
    }

    @Override
    public Object onAsyncTaskInBackground(String taskid, Object[] params) {
        Object objReturn = null;
        if (taskid.equals("send")) {
            // SMS type 1 is used for registration and 2 for password recovery; the same values go
            // to the image-code dialog as "1"/"2".
            if (isRegister) {
                objReturn = ApiClient2.sendSmsCode(phoneEdit.getText()
                        .toString().trim(), 1);
            } else {
                objReturn = ApiClient2.sendSmsCode(phoneEdit.getText()
                        .toString().trim(), 2);
            }
        } else if (taskid.equals("check")) {
            objReturn = ApiClient2.checkPhone(phoneEdit.getText()
                    .toString().trim());
        } else if (taskid.equals("regex")) {
            // The invite code is read straight from its field, and may be empty.
            objReturn = ApiClient2.register(phone,
                    password, validCode, requestCodeEdit.getText().toString()
                            .trim(), Session.getInstance().getRegisterSource());
        } else if (taskid.equals("findpwd")) {
            objReturn = ApiClient2.findPassword("userName",
                    validCode, phone, password, confirmPassword);
        }
        // Stays null for an unknown task id, which onAsyncTaskEnd reports as a network error.
        return objReturn;
    }

    @Override
    public void onAsyncTaskError(String resultCode, String taskName, Exception ex) {
        super.onAsyncTaskError(resultCode, taskName, ex);
        // Clears any loading dialog so a failed request does not leave the screen blocked.
        DialogHelper.getInstance().dismiss();
    }

    @Override
    public void onAsyncTaskEnd(String resultCode, String taskName, Object[] params,
                               Object objReturn) {
        DialogHelper.getInstance().dismiss();
        // A null result covers both a failed request and an unknown task id.
        if (objReturn != null) {
            if (taskName.equals("check")) {
                ApiResponse rtnObj = (ApiResponse) objReturn;
                // Head code "1" marks success in every response handled here.
                if (!rtnObj.getHead().getCode().equals("1")) {
                    showShortText(rtnObj.getHead().getMessage());
                }
            }
            if (taskName.equals("send")) {
                ApiResponse rtnObj = (ApiResponse) objReturn;
                if (!rtnObj.getHead().getCode().equals("1")) {
                    // 110: an image verification code has to be entered first
                    if (TextUtils.equals("110", rtnObj.getHead().getCode())) {
                        // The dialog gets the phone, the SMS type and the image-code id and
                        // picture from the response body; once the code is accepted it calls
                        // onCodeVerified.
                        VerificationCodeDialogFragment.newInstance(phone, isRegister ? "1" : "2", ((ApiResponse) objReturn)
                                .getBody().optString("VCodeId"), ((ApiResponse) objReturn)
                                .getBody().optString("VCodePic"))
                                .showDialog(getSupportFragmentManager(), this);
                    }

                    // The server message is shown even when the image-code dialog opens.
                    if (!TextUtils.isEmpty(rtnObj.getHead().getMessage())) {
                        showShortText(rtnObj.getHead().getMessage());
                    }
                } else {
                    // Saving the time before starting the timer lets initViews resume the
                    // countdown if the screen is reopened.
                    UserPrefs.setLastSendTime(this, System.currentTimeMillis());
                    timer = new CodeCountDownTimer(60000, 1000);
                    timer.start();
                }
            }
            if (taskName.equals("findpwd")) {
                ApiResponse rtnObj = (ApiResponse) objReturn;
                if (!rtnObj.getHead().getCode().equals("1")) {
                    showShortText(rtnObj.getHead().getMessage());
                } else {
                    // The screen closes only after the user dismisses the success alert.
                    DialogHelper.getInstance().showAlert(this,
                            getString(R.string.dialog_tips), "恭喜你，密码找回成功！",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            });
                }
            }
            if (taskName.equals("regex")) {
                ApiResponse rtnObj = (ApiResponse) objReturn;
                if (rtnObj.getHead().getCode().equals("1")) {
                    // Order matters: user id, session token and persisted token are set before
                    // saveUser, so analytics and later requests see the new account.
                    EUser euser = AddressParser.parseUser(rtnObj.getBody());
                    Session.getInstance().getAccountHelper().setUserId(euser.getUserId()); //给统计的key:v赋值
                    Session.getInstance().setToken(rtnObj.getHead().getToken());
                    TokenStore.saveToken(rtnObj.getHead().getToken(), this);
                    saveUser(euser);
                    MobclickAgent.onEvent(this, "Register");
                    DialogHelper.getInstance().showAlert(this,
                            getString(R.string.dialog_tips), "恭喜你，注册成功",
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Web-initiated flows read the session flag, while other
                                    // callers get RESULT_OK back.
                                    if (webLogin) {
                                        Session.getInstance().setWebLoginSuccess(true);
                                    } else {
                                        setResult(RESULT_OK);
                                    }
                                    finish();
                                }
                            });
                } else {
                    showShortText(rtnObj.getHead().getMessage());
                }
            }
        } else {
            // A null result always shows the generic network error, whatever the task.
            showShortText("网络异常，请重试");
        }

    }

    /**
     * The image-code dialog's success: the code went out. The dialog reports here also when it is
     * brought back after a recreation.
     */
    @Override
    public void onCodeVerified() {
        // Has the same effect as a successful send in onAsyncTaskEnd: records the time and starts
        // a fresh 60 s countdown.
        UserPrefs.setLastSendTime(mActivity, System.currentTimeMillis());
        timer = new CodeCountDownTimer(60000, 1000);
        timer.start();
    }

    public void saveUser(EUser user) {
        // Writes to the private "user" preferences file, with auto set to true.
        SharedPreferences sharedata = getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedata.edit();
        try {
            // Only the user name is passed through TextEncoder.encode; the other values are stored
            // as returned.
            editor.putString("username", TextEncoder.encode(user.getUserName()));
            editor.putString("userId", user.getUserId());
            editor.putString("openId", user.getOpenId());
            editor.putString("channel", user.getRegisterChannel());
            editor.putString("DisplayName", user.getDisplayName());
            editor.putBoolean("auto", true);
            editor.putString("LoginToken", user.getLoginToken());

            // If any earlier getter or encode throws, this line is skipped, but the finally block
            // still commits the values put so far.
            Session.getInstance().setOpenId(user.getOpenId());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // commit() writes synchronously on the calling thread.
            editor.commit();
        }
    }

    @Override
    protected int getLayoutResId() {
        // Sets the layout directly and returns 0 in place of a resource id.
        setContentView(R.layout.extra28_register);
        return 0;
    }

    /**
     * Inner class, so its callbacks reach the activity's send button directly.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is enabled again and shows the resend label.
            getCodeButton.setEnabled(true);
            getCodeButton.setText("重新发送");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setEnabled(false);
            // Whole seconds are truncated: 39998 ms left shows as 39.
            getCodeButton.setText(millisUntilFinished / 1000 + "s后重新发送");
        }
    }
}
