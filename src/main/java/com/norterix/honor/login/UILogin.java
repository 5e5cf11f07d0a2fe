/*
 * Runs an Android login screen that signs a user in with a user name and password, or through QQ,
 * Weibo or Alipay, and then stores the session and user profile. The password and the QQ and Weibo
 * paths all end in BaseUI's named async tasks. "login" or "union" runs in the background, and
 * onAsyncTaskEnd checks the response head code. On success it saves the token and user and chains
 * a "putmsgdevice" task that sends the push id. When that task ends, resultHandler gets 0x100 and
 * the screen returns RESULT_OK. Callbacks share fields such as userName, loginType, nickname and
 * loginFailCount, so each flow must set them before it starts its task.
 */
package com.norterix.honor.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yglibary.util.StringCodec;
import com.norterix.EWidget.EDeleteEditText;
import com.norterix.entity.Session;
import com.norterix.entity.model.EPlus;
import com.norterix.entity.model.EUser;
import com.norterix.honor.R;
import com.norterix.honor.UIWebPage;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.base.BaseUI;
import com.norterix.honor.widget.dialog.ConfirmDialogBuilder;
import com.norterix.net.ApiClient2;
import com.norterix.utils.AddressParser;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.DialogHelper;
import com.norterix.utils.Logger;
import com.norterix.utils.TokenStore;
import com.norterix.utils.UserPrefs;
import com.norterix.utils.ValidateUtils;
import com.norterix.utils.WeiboTokenStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every button; the QQ and Weibo listener classes at
 * the end of the class feed their results back into executeAsyncTask.
 */
public class UILogin extends BaseUI implements View.OnClickListener {

    /**
     * Only used to tag the log line written when a QQ login result is forwarded in
     * onActivityResult.
     */
    private static final String LOG_TAG = UILogin.class.getName();

    private EDeleteEditText userEdit;
    private EDeleteEditText passwordEdit;
    private TextView loginButton;
    private ImageView qqButton;
    private ImageView alipayButton;
    private ImageView weiboButton;
    private ImageView backButton;
    private ImageView settingButton;
    private TextView registerText;
    private TextView findPwdText;
    private TextView titleText;
    /**
     * Filled with trimmed field text by doLogin; the background "login" task reads these fields,
     * and userName also keys loginFailCount.
     */
    private String userName = "", password = "";
    /**
     * Only the QQ and Weibo flows assign this ("qq" or "weibo"); it is sent as the union type and
     * chooses the analytics event in reportLoginEvent.
     */
    private String loginType = "";

    /****
     * WeiBo
     ***/
    private WeiboAuthListener weiboAuthListener = new WeiboAuthListener();

    /**
     * Created on the first Weibo login and reused after that; onActivityResult passes any request
     * code it does not match itself to this handler.
     */
    private com.sina.weibo.sdk.auth.sso.SsoHandler weiboSsoHandler;

    /*** QQ **/
    public static Tencent qqTencent;
    /**
     * Static and rebuilt from appId on every startQqLogin call, so it always reflects the latest
     * QQ attempt.
     */
    public static String appId = "";

    /***
     * AliPay
     **/
    private static String alipayPid = "";
    /**
     * These four static values are passed as-is into the Alipay auth request in startAlipayLogin.
     */
    private static String alipayTarget = "";
    private static String alipayAppId = "";
    private static String alipayRsaKey = "";
    /**
     * Push registration id read once in initData and sent by the "putmsgdevice" task after a
     * successful login.
     */
    private String pushToken = "";
    private boolean autoLogin = true;
    /**
     * Read from the "WebLogin" intent extra; when true, a successful login also sets the session's
     * web-login-success flag.
     */
    private boolean webLogin;//is webview login
    private String qqOpenId = "";
    private String nickname = "";
    /**
     * Defaults to "app" unless a non-empty "projectId" extra is passed; it is attached as the
     * referrer of every tracking event and is passed to UIRegister under the lowercase key
     * "projectid".
     */
    private String projectId = "app";
    private String avatarUrl = "";

    /**
     * Holds at most one user name at a time: a failure for a new name clears the map before
     * counting, so only consecutive failures for the same name add up.
     */
    private ArrayMap<String, Integer> loginFailCount = new ArrayMap<String, Integer>();

    /**
     * onComplete in QqAuthListener casts the SDK response and calls onAuthorized, which here
     * forwards to handleQqAuthorize; these onCancel and onError overrides replace the base toasts
     * and only log.
     */
    IUiListener qqListener = new QqAuthListener() {
        @Override
        protected void onAuthorized(JSONObject response) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            handleQqAuthorize(response);
        }

        @Override
        public void onCancel() {
            Logger.log(" onCancel");
        }

        @Override
        public void onError(UiError error) {
            Logger.log(" onError" + error.toString());
        }

    };

    /**
     * Runs on the main thread. Message 0 copies a "nickname" from the JSON in msg.obj into the
     * user field, and 0x100 closes the screen. onDestroy drops any pending messages.
     */
    @SuppressLint("HandlerLeak")
    Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                JSONObject res = (JSONObject) msg.obj;
                if (res.has("nickname")) {
                    try {
                        userEdit.setText(res.getString("nickname"));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (msg.what == 0x100) {
                // setResult must come before finish so the caller receives RESULT_OK; the session
                // flag is still set afterwards because finish only schedules the close.
                setResult(RESULT_OK);
                finish();
                Session.getInstance().setLoginChanged(true);
            }
        }
    };


    /**
     * Success path for a login done elsewhere: the first argument is a response JSON string and
     * the second the token, taken from the "intent_body" and "intent_token" extras of request 130.
     * An empty token skips everything. A JSON error is only printed, so parseUser gets whatever
     * body the unparsed response holds.
     */
    private void handleLoginResponse(String isSuccess, String user) {
        if (!TextUtils.isEmpty(user)) {
            ApiResponse rsp = new ApiResponse();
            try {
                rsp.parse(new JSONObject(isSuccess));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EUser j = AddressParser.parseUser(rsp.getBody());
            Session.getInstance().setToken(user);
            TokenStore.saveToken(user, UILogin.this);
            saveUserInfo(j);
            reportLoginEvent(loginType);
            if (webLogin) {
                Session.getInstance().setWebLoginSuccess(true);
            }
            // As in onAsyncTaskEnd, the push-device task is chained last; its completion is what
            // finally closes the screen.
            executeAsyncTask("putmsgdevice");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the QQ and Weibo buttons that onClick disabled. The toast runs only when the
        // launch intent carries a data URI; with none, the exception is swallowed after the
        // buttons are already re-enabled.
        try {
            qqButton.setClickable(true);
            weiboButton.setClickable(true);
            showShortText((getIntent().getData().getQueryParameter("resultCode") + "," + getIntent().getData().getQueryParameter("authCode")));
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        // Every way of closing the screen, including back and success, goes through here, so the
        // slide-out animation always plays.
        super.finish();
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter transition is set before super.onCreate, as the first step of creating the
        // screen.
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
        super.onCreate(savedInstanceState);
        // bindViews must run before initData, because initData writes the saved user name into
        // userEdit.
        bindViews();
        initData();
        initWeiboButton();
        // Records a login-page view event tagged with projectId as both action referrer and
        // referrer.
        EPlus referrerVo = com.norterix.EPlus.EPlusTracker.createEvent("ygm.login.view");
        referrerVo.setYgm_action_type("0");
        referrerVo.setYgm_action_referrer(projectId);
        referrerVo.setReferrer(projectId);
        com.norterix.EPlus.EPlusTracker.track(referrerVo);
    }

    /**
     * 初始化控件
     */
    private void bindViews() {
        loginButton = (TextView) findViewById(R.id.login_btnsure);
        titleText = (TextView) findViewById(R.id.txt_titmain);
        backButton = (ImageView) findViewById(R.id.imgview_back);
        settingButton = (ImageView) findViewById(R.id.imgview_set);
        titleText.setText(R.string.login_title);
        settingButton.setVisibility(View.GONE);
        settingButton.setImageResource(R.drawable.cart_edit);

        backButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        userEdit = (EDeleteEditText) findViewById(R.id.edtUer_login);
        passwordEdit = (EDeleteEditText) findViewById(R.id.edtPwd_login);
        findPwdText = (TextView) findViewById(R.id.login_layfindpwd);
        registerText = (TextView) findViewById(R.id.login_layregx);

        qqButton = (ImageView) findViewById(R.id.login_qq);
        alipayButton = (ImageView) findViewById(R.id.login_zfb);

        findPwdText.setOnClickListener(this);
        registerText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    public void initWeiboButton() {
        weiboButton = (ImageView) findViewById(R.id.login_weibo);
        weiboButton.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Session.getInstance().getAccountHelper().init(this);

        webLogin = getIntent().getBooleanExtra("WebLogin", false);
        String temp = getIntent().getStringExtra("projectId");
        if (!TextUtils.isEmpty(temp)) {
            projectId = temp;
        }
        SharedPreferences info = getSharedPreferences("user", Context.MODE_PRIVATE);
        String userNameTems = info.getString("username", "");
        if (!userNameTems.equals("")) {
            try {
                String u = StringCodec.decode(userNameTems);
                userEdit.setText(u);
                userEdit.setSelection(u.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Read once here; if push registration has not finished yet, this may be empty when it is
        // later sent.
        pushToken = mPushAgent.getRegistrationId();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgview_back:
                finish();
                break;
            case R.id.login_layfindpwd:
                // 忘记密码
                EPlus referrerVo1 = com.norterix.EPlus.EPlusTracker.createEvent("ygm.login.forgotpwd");
                referrerVo1.setYgm_action_type("1");
                referrerVo1.setYgm_action_referrer(projectId);
                referrerVo1.setReferrer(projectId);
                com.norterix.EPlus.EPlusTracker.track(referrerVo1);
                // Opens the same UIRegister screen with isRegister set to false; it is started
                // without a result, so coming back does not close the login screen.
                Intent intent = new Intent();
                intent.putExtra("isRegister", false);
                intent.setClass(UILogin.this, UIRegister.class);
                startActivity(intent);
                break;
            case R.id.login_btnsure:
                // 登陆

                // 数据上报
                EPlus referrerVo5 = com.norterix.EPlus.EPlusTracker.createEvent("ygm.login");
                referrerVo5.setYgm_action_type("1");
                referrerVo5.setYgm_action_tag("");
                referrerVo5.setYgm_action_referrer(projectId);
                referrerVo5.setReferrer(projectId);
                com.norterix.EPlus.EPlusTracker.track(referrerVo5);

                doLogin();
                break;
            case R.id.login_layregx:
                // 数据上报
                EPlus referrerVo8 = com.norterix.EPlus.EPlusTracker.createEvent("ygm.register");
                referrerVo8.setYgm_action_type("1");
                referrerVo8.setYgm_action_referrer(projectId);
                referrerVo8.setReferrer(projectId);
                com.norterix.EPlus.EPlusTracker.track(referrerVo8);

                Intent intent4 = new Intent();
                intent4.setClass(UILogin.this, UIRegister.class);
                intent4.putExtra("projectid", projectId);
                // Request code 120 lets onActivityResult close the login screen with RESULT_OK
                // when registration reports success.
                startActivityForResult(intent4, 120);
                break;
            case R.id.login_qq:// QQ登录
                v.setClickable(false);
                // 数据上报
                EPlus referrerVo6 = com.norterix.EPlus.EPlusTracker.createEvent("ygm.login");
                referrerVo6.setYgm_action_type("1");
                referrerVo6.setYgm_action_tag("QQ");
                referrerVo6.setYgm_action_referrer(projectId);
                referrerVo6.setReferrer(projectId);
                com.norterix.EPlus.EPlusTracker.track(referrerVo6);
                EPlus referrerVo = com.norterix.EPlus.EPlusTracker.createEvent("");
                referrerVo.setYgm_action_type("1");
                referrerVo.setYgm_action_referrer(projectId);
                referrerVo.setReferrer(projectId);
                com.norterix.EPlus.EPlusTracker.track(referrerVo);

                startQqLogin();
                break;
            case R.id.login_weibo:// 微薄登陆
                v.setClickable(false);

                // 数据上报
                EPlus referrerVo7 = com.norterix.EPlus.EPlusTracker.createEvent("ygm.login");
                referrerVo7.setYgm_action_type("1");
                referrerVo7.setYgm_action_tag("");
                referrerVo7.setYgm_action_referrer(projectId);
                referrerVo7.setReferrer(projectId);
                com.norterix.EPlus.EPlusTracker.track(referrerVo7);
                EPlus referrerVo2 = com.norterix.EPlus.EPlusTracker.createEvent("ygm.login.weibo");
                referrerVo2.setYgm_action_type("1");
                referrerVo2.setYgm_action_referrer(projectId);
                referrerVo2.setReferrer(projectId);
                com.norterix.EPlus.EPlusTracker.track(referrerVo2);


                startWeiboLogin();
                break;
            case R.id.login_zfb:// 支付宝登陆
                // Unlike QQ and Weibo, Alipay login neither records an event nor disables its
                // button.
                startAlipayLogin();
                break;
            default:
                break;
        }
    }

    /**
     * AuthInfo is rebuilt on every call, but only the first call uses it, because the handler is
     * kept afterwards. The SDK result comes back through onActivityResult into authorizeCallBack
     * and then to weiboAuthListener.
     */
    private void startWeiboLogin() {
        com.sina.weibo.sdk.auth.AuthInfo authInfo = new com.sina.weibo.sdk.auth.AuthInfo(this, "", "",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        if (weiboSsoHandler == null) {
            weiboSsoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(this, authInfo);
        }
        weiboSsoHandler.authorize(weiboAuthListener);
    }

    /**
     * Validates locally before any network call. For example, a user field of "   " trims to ""
     * and shows the empty-user toast, and the "login" task starts only when both trimmed fields
     * are non-empty.
     */
    public void doLogin() {
        userName = userEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        if (userName == null || userName.equals("")) {
            this.showShortText(getString(R.string.login_user_not_empty));
        } else if (password == null || password.equals("")) {
            this.showShortText(getString(R.string.login_pwd_not_empty));
        } else {
            executeAsyncTask("login");
        }
    }

    /**
     * If the cached QQ session is already valid, this logs out and re-enables the buttons instead
     * of signing in, so the user must tap QQ a second time to get a fresh authorization.
     */
    public void startQqLogin() {
        qqTencent = Tencent.createInstance(appId, mActivity);
        if (!qqTencent.isSessionValid()) {
            qqTencent.login(mActivity, "all", qqListener);
            Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());

        } else {
            qqTencent.logout(this);
            qqButton.setClickable(true);
            weiboButton.setClickable(true);

        }

    }


    public void startAlipayLogin() {
        // Only starts Alipay authorization; nothing here handles its result.
        com.alipay.sdk.auth.AlipaySDK.auth(this, new com.alipay.sdk.auth.APAuthInfo(alipayPid, alipayAppId, alipayRsaKey, alipayTarget));

    }


    /**
     * All three keys must be present: getString throws on a missing key, which is caught and
     * printed, and empty values are skipped. The loading dialog shown here stays up until
     * onAsyncTaskEnd or onAsyncTaskError dismisses it.
     */
    private void handleQqAuthorize(JSONObject object) {
        try {
            String access_token = object.getString("access_token");
            String timestamp = object.getString("expires_in");
            String openid = object.getString("openid");
            if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(timestamp) && !TextUtils.isEmpty(openid)) {
                qqTencent.setAccessToken(access_token, timestamp);

                qqTencent.setOpenId(openid);
                DialogHelper.getInstance().showLoading(this, getString(R.string.login_logining));
                fetchQqUserInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets loginType to "qq" before the request so the union task and analytics see it. If parsing
     * the profile fails, nickname and avatar fall back to "". On error the nickname is sent empty,
     * but avatarUrl keeps whatever value it already had.
     */
    private void fetchQqUserInfo() {
        com.tencent.connect.UserInfo qqUserInfo = new com.tencent.connect.UserInfo(mActivity, qqTencent.getQQToken());
        loginType = "qq";
        qqUserInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                try {
                    JSONObject object = (JSONObject) o;
                    nickname = object.getString("nickname");
                    avatarUrl = object.getString("figureurl_qq_2");
                } catch (Exception e) {
                    nickname = "";
                    avatarUrl = "";
                    e.printStackTrace();
                }
                // The argument order nickname, open id, type, avatar must match how
                // onAsyncTaskInBackground reads objs[0] to objs[3].
                executeAsyncTask("union", nickname, qqTencent.getOpenId(), loginType, avatarUrl);//调用第三方登录
            }

            @Override
            public void onError(UiError error) {
                executeAsyncTask("union", "", qqTencent.getOpenId(), loginType, avatarUrl);//调用第三方登录
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onAsyncTaskStart(String taskName, Object[] objs) {
        if (taskName.equals("login")) {

            DialogHelper.getInstance().showLoading(this, getString(R.string.login_logining));

        }

        if (taskName.equals("union")) {
        }
    }

    @Override
    public Object onAsyncTaskInBackground(String taskName, Object[] objs) {
        if (taskName.equals("login")) {
            return ApiClient2.login(userName, password, Session.getInstance().getImei());
        }
        if (taskName.equals("union")) {
            nickname = objs[0].toString();
            qqOpenId = objs[1].toString();
            String type = objs[2].toString();
            avatarUrl = objs[3].toString();
            return ApiClient2.unionLogin(nickname, qqOpenId, type, Session.getInstance().getImei(), avatarUrl);
        }
        if (taskName.equals("putmsgdevice")) {
            return ApiClient2.putMsgDevice(pushToken, 0);
        }
        return null;
    }

    /**
     * The user argument is ignored; the method only posts 0x100 so resultHandler finishes the
     * screen on the main thread.
     */
    private void notifyLoginDone(EUser user) {
        resultHandler.sendEmptyMessage(0x100);
    }

    @Override
    public void onAsyncTaskError(String resultCode, String taskName, Exception e) {
        super.onAsyncTaskError(resultCode, taskName, e);
        // Any task failure removes the loading dialog, so a failed QQ or Weibo union call does not
        // leave it on screen.
        DialogHelper.getInstance().dismiss();
    }

    @Override
    public void onAsyncTaskEnd(String resultCode, String taskName, Object[] params, Object result) {
        DialogHelper.getInstance().dismiss();
        MainActivity.clearHuanxinUnreadFlag(this);
        SharedPreferences preferences = this.getSharedPreferences("im_info", Context.MODE_PRIVATE);// 清除环信共享数据
        preferences.edit().clear().commit();

        EMChatManager.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int i, String s) {
            }
        });
        // A null result counts as a failure for "login" and "union", but "putmsgdevice" still
        // finishes the screen when it returns nothing.
        if (result == null && !taskName.equals("putmsgdevice")) {
            this.showShortText(getString(R.string.login_fail));
        } else {
            if (taskName.equals("putmsgdevice")) {
                notifyLoginDone(null);
            } else {
                ApiResponse rsp = (ApiResponse) result;
                // Head code "1" means success: the head's token goes to the session and
                // TokenStore, then the user is saved, and the push-device task is chained.
                if (rsp.getHead().getCode().equals("1")) {
                    EUser j = AddressParser.parseUser(rsp.getBody());
                    Session.getInstance().setToken(rsp.getHead().getToken());
                    TokenStore.saveToken(rsp.getHead().getToken(), this);
                    saveUserInfo(j);
                    reportLoginEvent(loginType);
                    if (webLogin) {
                        Session.getInstance().setWebLoginSuccess(true);
                    }
                    executeAsyncTask("putmsgdevice");
                } else if (rsp.getHead().getCode().equals("8") || rsp.getHead().getCode().equals("4") || rsp.getHead().getCode().equals("0")) {

                    // 同一账号连续失败达到3次后提示注册
                    if (loginFailCount.containsKey(userName)) {
                        loginFailCount.put(userName, loginFailCount.get(userName) + 1);
                    } else {
                        loginFailCount.clear();
                        loginFailCount.put(userName, 1);
                    }
                    // Once the count reaches 3, each further failure for the same name shows the
                    // prompt again, because the counter is never reset here.
                    if (loginFailCount.get(userName) >= 3) {
                        ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(this);
                        confirmDialogBuilder.setCancelable(true);
                        confirmDialogBuilder.setType(3);
                        confirmDialogBuilder.setConfirmText("");
                        confirmDialogBuilder.setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                            @Override
                            public void onBindView(View view, Object tag) {

                            }

                            @Override
                            public void onConfirm(Object tag) {
                                Intent intent = new Intent();
                                intent.setClass(UILogin.this, UIRegister.class);
                                intent.putExtra("projectid", projectId);
                                startActivityForResult(intent, 120);
                            }

                            @Override
                            public void onCancel(Object tag) {

                            }

                            @Override
                            public void onClose(Object tag) {

                            }

                            @Override
                            public void onDismiss(Object tag) {

                            }
                        });
                        confirmDialogBuilder.setTitle("");
                        // A fixed prompt inviting the user to register, shown instead of the
                        // server's failure message.
                        confirmDialogBuilder.setMessage("仅需30秒即可完成示例商城的注册哦~");
                        confirmDialogBuilder.create().show();
                    } else {
                        showShortText(rsp.getHead().getMessage());
                    }
                } else if (rsp.getHead().getCode().equals("512") || rsp.getHead().getCode().equals("2") || rsp.getHead().getCode().equals("16")) {

                    final String ActivateUrl = rsp.getBody().optString("ActivateUrl");
                    DialogHelper.getInstance().showAlert(this, getString(R.string.dialog_tips), rsp.getHead().getMessage(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Bundle bundle = new Bundle();
                            bundle.putString("PageUrl", ActivateUrl);
                            Redirect(UIWebPage.class, bundle);
                        }
                    });
                } else {
                    showShortText(rsp.getHead().getMessage());
                }
            }
        }
    }


    public void saveUserInfo(EUser userModel) {
        // Writes to the same "user" preferences that initData reads, with the user name passed
        // through StringCodec.encode. Session fields are updated along the way.
        SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            Session.getInstance().getAccountHelper().setUserId(userModel.getUserId());
            editor.putString("username", StringCodec.encode(userModel.getUserName()));
            editor.putString("userId", userModel.getUserId());
            editor.putString("openId", userModel.getOpenId());
            editor.putString("channel", userModel.getRegisterChannel());
            editor.putString("DisplayName", userModel.getDisplayName());
            editor.putString("DisplayNameForAccountActivity", userModel.getDisplayName());
            editor.putString("Mobile", userModel.getMobile());
            UserPrefs.savePhone(getApplicationContext(), userModel.getMobile());
            editor.putBoolean("auto", true);
            editor.putString("LoginToken", userModel.getLoginToken());
            Session.getInstance().setOpenId(userModel.getOpenId());
            Session.getInstance().setLoginToken(userModel.getLoginToken());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Committing in finally keeps any values written before an exception; for example, a
            // failing encode still persists nothing after it but everything before it.
            editor.commit();
        }
    }

    public void reportLoginEvent(String type) {
        // Maps "qq" to the "QQLogin" event, "weibo" to the event name "", and any other value,
        // including the password flow's "", to "Login".
        MobclickAgent.onEvent(this, type.equals("qq") ? "QQLogin" : type.equals("weibo") ? "" : "Login");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports RESULT_CANCELED before closing; the method returns false for every key,
        // including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(RESULT_CANCELED);
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Drops a queued 0x100 so the handler cannot finish or touch an activity that is already
        // destroyed.
        resultHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for 11101 go to the QQ SDK with qqListener only when OK and after a QQ instance
        // exists; 120 closes on successful registration; 130 carries a login done elsewhere;
        // anything else goes to the Weibo handler.
        if (requestCode == 11101) {
            if (resultCode == RESULT_OK) {
                if (qqTencent != null && qqListener != null) {
                    Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
                    Log.d(LOG_TAG, "-->onActivityResult handle logindata");
                }
            } else if (resultCode == RESULT_CANCELED) {
                showShortText("");
            }
        } else if (requestCode == 120) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 130) {
            if (data != null) {
                handleLoginResponse(data.getStringExtra("intent_body"), data.getStringExtra("intent_token"));
            }
        } else {
            if (weiboSsoHandler != null) {
                weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 微博登入
     */
    private class WeiboAuthListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {
        @Override
        public void onComplete(Bundle bundle) {
            try {
                // 从 Bundle 中解析 Token
                if (bundle.getString("userName") != null) {
                    bundle.getString("userName");
                }
                // Set before the token check, so the union task started from WeiboUserInfoCallback
                // sends "weibo" as its type.
                loginType = "weibo";
                final com.sina.weibo.sdk.auth.Oauth2AccessToken oauthToken = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(bundle);
                if (oauthToken != null && oauthToken.isSessionValid()) {
                    WeiboTokenStore.saveToken(getApplicationContext(), oauthToken);

                    DialogHelper.getInstance().showLoading(UILogin.this, getString(R.string.login_logining));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            com.sina.weibo.sdk.openapi.UsersAPI oauth2AccessToken = new com.sina.weibo.sdk.openapi.UsersAPI(mActivity, "", oauthToken);
                            // The Weibo uid is parsed as a long for the profile request, and the
                            // reply arrives in WeiboUserInfoCallback.
                            oauth2AccessToken.show(Long.valueOf(oauthToken.getUid()), new WeiboUserInfoCallback());
                        }
                    }).start();

                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onCancel() {
            showShortText(R.string.weibosdk_demo_toast_auth_canceled);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            showShortText(e.getMessage() + "");
        }

    }

    /**
     * Turns the Weibo profile JSON into union arguments: "idstr" as the third-party id, "name" as
     * the nickname and "avatar_large" as the avatar. Missing keys become "" through optString.
     */
    public class WeiboUserInfoCallback implements com.sina.weibo.sdk.net.RequestListener {
        @Override
        public void onComplete(String response) {
            try {
                JSONObject object = new JSONObject(response);
                String uid = object.optString("idstr");
                String userName = object.optString("name");
                String figureurl_qq_2 = object.optString("avatar_large");
                executeAsyncTask("union", userName, uid, loginType, figureurl_qq_2);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        public void onWeiboException(final WeiboException e) {
            // Posted to the UI thread because it dismisses the dialog and shows a toast, both of
            // which touch views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.getInstance().dismiss();
                    showShortText(e.getMessage() + "");
                }
            });
        }

    }


    /**
     * Base QQ listener: it casts the raw SDK response to JSONObject and passes it to onAuthorized,
     * which subclasses override. A failed cast, an error or a cancel shows a toast and dismisses
     * the ValidateUtils dialog, unless a subclass overrides those methods.
     */
    class QqAuthListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            JSONObject jsonResponse = null;
            try {
                jsonResponse = (JSONObject) response;
            } catch (Exception e) {
                ValidateUtils.showToast(UILogin.this, "QQ Error");
                ValidateUtils.dismissDialog();
                return;
            }
            onAuthorized(jsonResponse);
        }

        protected void onAuthorized(JSONObject response) {

        }

        @Override
        public void onError(UiError error) {
            ValidateUtils.showToast(UILogin.this, "onError: " + error.errorDetail);
            ValidateUtils.dismissDialog();
        }

        @Override
        public void onCancel() {
            ValidateUtils.showToast(UILogin.this, "onCancel: ");
            ValidateUtils.dismissDialog();
        }
    }

    @Override
    protected int getLayoutResId() {
        setContentView(R.layout.extra28_login);
        return 0;
    }
}
