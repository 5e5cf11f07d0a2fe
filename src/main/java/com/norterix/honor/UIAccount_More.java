/*
 * Drives the account settings screen. It reads the stored phone and login state to decide which
 * account rows are shown and clickable. Each row's click goes through one onClick switch to a
 * dialog, another screen or a web page. The disk cache size is measured and cleared on worker
 * threads, and the results are posted back to the UI thread. Each resume re-reads the phone,
 * refreshes the rows and starts a background task whose result decides whether the developer
 * options row is shown. Logging out starts a server logout task and, without waiting for it, wipes
 * local preferences, tokens and session data before returning to the main screen.
 */
package com.norterix.honor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.Ebox.PreferenceStore;
import com.norterix.entity.Session;
import com.norterix.entity.UserCache;
import com.norterix.entity.model.ECart;
import com.norterix.entity.model.EDeveloperSetting;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.base.BaseUI;
import com.norterix.honor.dialog.BindPhoneDialog;
import com.norterix.honor.widget.dialog.ConfirmDialogBuilder;
import com.norterix.honor.widget.dialog.ConfirmDialogBuilder.ConfirmDialogListener;
import com.norterix.net.ApiClient2;
import com.norterix.utils.CartUtils;
import com.norterix.utils.PriceFormatter2;
import com.norterix.utils.TokenStore;
import com.norterix.utils.UserPrefs;

import java.io.File;
import java.util.List;

/**
 * 功能：设置
 */
public class UIAccount_More extends BaseUI implements View.OnClickListener {

	private View logoutView; // 退出登录
	private View modifyPwdView; // 修改密码
	private View bindPhoneView; // 绑定手机
	private TextView bindPhoneText; // 绑定手机号码
	private TextView bindPhoneAlertText; // 绑定手机 提示语
	private TextView cacheSizeText;
	private View clearCacheView;

	private TextView titleText;

	/**
	 * Push registration id, read once in initViews and sent with the server logout request in
	 * onAsyncTaskInBackground.
	 */
	private String registrationId;

	/**
	 * Cached copy of the stored phone. It is re-read before each use that picks a branch, since
	 * binding or changing the number elsewhere updates only the stored value.
	 */
	private String phone;// 电话
	private ImageView ivBack;
	private ImageView ivSet;

	private View bindPhoneLine;// 绑定手机横线
	private View modifyPwdLine;// 修改密码横线

	// 配送到
	private TextView sendToText;
	private View sendToView;

	// 版本
	private TextView versionText;
	private View versionView;

	// ===关于我们,配送说明,退换货说明
	private View aboutUsView, deliveryInfoView, refundInfoView, privacyView;

	private View callView;// 客服电话

	// ===支付密码==
	private LinearLayout payPwdLayout;

	private LinearLayout developerOptionsLayout;// 开发者选项

	/**
	 * Set only by a successful non-logout task in onAsyncTaskEnd, so it stays null until that task
	 * completes.
	 */
	private EDeveloperSetting developerSetting;

	@Override
	public void finish() {
		super.finish();
		// Pairs with the slide-in set in onCreate, so every close slides out to the right, whether
		// from the back arrow or after logout.
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the rows reflect a phone bound or changed on
		// another screen.
		refreshData();
	}

	private void refreshData() {
		phone = UserPrefs.getPhone(getApplicationContext());
		updateAccountItems();
		// Starts a background task without the logout id, so onAsyncTaskInBackground fetches the
		// developer setting and onAsyncTaskEnd shows or hides that row.
		executeAsyncTask();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the transition applies to this screen's entry.
		overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_remain);
		super.onCreate(savedInstanceState);
		phone = UserPrefs.getPhone(getApplicationContext());
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		developerOptionsLayout = (LinearLayout) findViewById(R.id.developer_options);

		logoutView = findViewById(R.id.btnLogout_account);
		callView = findViewById(R.id.account_more_call);

		titleText = (TextView) findViewById(R.id.txt_titmain);
		ivBack = (ImageView) findViewById(R.id.imgview_back);
		ivSet = (ImageView) findViewById(R.id.imgview_set);

		versionText = (TextView) findViewById(R.id.tv_account_more_version);
		sendToText = (TextView) findViewById(R.id.tv_account_more_send_to);
		clearCacheView = findViewById(R.id.account_more_personal_clear_cache);
		cacheSizeText = (TextView) findViewById(R.id.tv_account_more_cache_size);
		sendToView = findViewById(R.id.account_more_personal_sendto);
		bindPhoneView = findViewById(R.id.account_more_personal_bind_phone);
		bindPhoneLine = findViewById(R.id.v_line_bind_phone);
		modifyPwdView = findViewById(R.id.account_more_personal_modify_pwd);
		modifyPwdLine = findViewById(R.id.v_line_modify_pwd);
		bindPhoneText = (TextView) findViewById(R.id.tv_account_more_bind_phone);
		bindPhoneAlertText = (TextView) findViewById(R.id.tv_account_more_bind_phone_alert);
		versionView = findViewById(R.id.account_more_version);
		versionView.setOnClickListener(this);

		aboutUsView = findViewById(R.id.account_more_about_us);
		deliveryInfoView = findViewById(R.id.account_more_about_delivery_info);
		refundInfoView = findViewById(R.id.account_more_about_refund_info);
		privacyView = findViewById(R.id.setting_privacystate);

		payPwdLayout = (LinearLayout) findViewById(R.id.account_more_personal_modify_paypwd);
		payPwdLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Re-read at click time rather than taken from the field, since a number may have
				// been bound after the screen was built.
				phone = UserPrefs.getPhone(getApplicationContext());
				// A payment password needs a bound phone: with one, the user goes to phone
				// verification; without one, a dialog asks them to bind first.
				if (!TextUtils.isEmpty(phone)) {
					Redirect(UIPhoneVerification.class);
				} else {
					new ConfirmDialogBuilder(mActivity).setType(0).setConfirmText("绑定手机号")
							.setCancelText("取消").setTitle("提示")
							.setMessage("设置支付密码前,请先绑定手机号")
							.setListener(new ConfirmDialogListener() {
								@Override
								public void onBindView(View view, Object userTag) {

								}

								@Override
								public void onConfirm(Object userTag) {
									// Users without a union login id bind through the in-place
									// dialog, and union-login users go to account completion with
									// INTENT_TYPE 1. Unlike the bind-phone row, no dismiss
									// listener refreshes the screen here, so a new number shows on
									// the next resume.
									if (TextUtils.isEmpty(Session.getInstance()
											.getUnionLoginId())) {// 不是一键联登用户
										new BindPhoneDialog(
												UIAccount_More.this)
												.show();
									} else {// 一键联登用户
										Bundle bundle = new Bundle();
										bundle.putInt("INTENT_TYPE", 1);
										Redirect(UICompleteAccountInfo.class,
												bundle);
									}
								}

								@Override
								public void onCancel(Object userTag) {

								}

								@Override
								public void onClose(Object userTag) {
								}

								@Override
								public void onDismiss(Object userTag) {
								}
							}).create().show();
				}
			}
		});

		// Initial city; onActivityResult reloads it when the city picker returns.
		sendToText.setText(UserPrefs.getCity(getApplicationContext()));

		titleText.setText("设置");
		versionText.setText(Session.getInstance().getAppVersion());
		ivSet.setVisibility(View.GONE);

		ivBack.setOnClickListener(this);

		clearCacheView.setOnClickListener(this);

		sendToView.setOnClickListener(this);
		versionView.setOnClickListener(this);
		aboutUsView.setOnClickListener(this);
		deliveryInfoView.setOnClickListener(this);
		refundInfoView.setOnClickListener(this);
		privacyView.setOnClickListener(this);
		callView.setOnClickListener(this);

		developerOptionsLayout.setOnClickListener(this);

		updateAccountItems();

		// Summing cache files touches the disk, so it runs off the main thread. The label is set
		// back on the UI thread because views may only be changed there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final float size = getCacheSize();
				UIAccount_More.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// toMegabytes also tags clearCacheView false when the size rounds to zero,
						// and the clear-cache click reads that tag.
						cacheSizeText.setText(PriceFormatter2.getInstance()
								.formatPrice(toMegabytes(size))
								+ "M");
					}

				});
			}
		}).start();

		registrationId = PushAgent.getInstance(this).getRegistrationId();
	}

	/**
	 * 计算文件缓存大小（字节）
	 */
	private float getCacheSize() {
		// Sums the sizes of the image loader's disk cache files in bytes. Only the directory's
		// direct entries are counted; nested files are not walked. Returns 0 when the directory is
		// missing, cannot be listed or is empty. The long total is widened to float, which loses
		// precision only for very large totals.
		float len = 0;
		if (ImageLoader.getInstance().getDiskCache().getDirectory() != null) {
			File[] files = ImageLoader.getInstance().getDiskCache().getDirectory()
					.listFiles();
			if (files != null) {
				if (files.length > 0) {
					long k = 0;
					for (int i = 0; i < files.length; i++) {
						k += files[i].length();
					}
					len = k;
				}
			}
		}
		return len;
	}

	/**
	 * Converts bytes to megabytes and flags an empty cache. For example, 5,242,880 bytes gives
	 * 5.0, while 4,000 bytes gives about 0.0038, which is below 0.01 and becomes 0. For zero or
	 * such tiny sizes the clear-cache view is tagged false. That tag is never set back to null in
	 * this class, so later clear-cache clicks show the no-cache message.
	 */
	private float toMegabytes(float len) {
		float size;
		if (len == 0) {
			size = 0;
			clearCacheView.setTag(false);
		} else {
			size = len / 1024 / 1024;
			if (size < 0.01) {
				size = 0;
				clearCacheView.setTag(false);
			}
		}
		return size;
	}

	/**
	 * 更新用户账号列表
	 */
	private void updateAccountItems() {
		// Logged-in users get click listeners on the logout, password and phone rows. Logged-out
		// users have those rows and their divider lines hidden. The logout button is made
		// INVISIBLE rather than GONE, so it keeps its space.
		if (Session.getInstance().isLogin()) {
			logoutView.setOnClickListener(this);
			modifyPwdView.setOnClickListener(this);
			if (!TextUtils.isEmpty(phone)) {
				bindPhoneView.setOnClickListener(this);
				// Masks the middle of the number as the first three characters, four stars and the
				// last four, so 13812345678 shows as 138****5678. The min and max guards keep
				// substring in range for numbers shorter than seven characters; for example, 12
				// becomes 12****12.
				bindPhoneText.setText(phone.substring(0, Math.min(phone.length(),
						3))
						+ "****"
						+ phone.substring(Math.max(0, phone.length() - 4)));
				bindPhoneAlertText.setText("更改手机号码");
				bindPhoneView.setVisibility(View.VISIBLE);
			} else {
				bindPhoneView.setOnClickListener(this);
				// Without a phone, the hint depends on login type: ordinary users are offered
				// binding and union-login users are offered account completion.
				if (TextUtils.isEmpty(Session.getInstance().getUnionLoginId())) {
					bindPhoneAlertText.setText("绑定手机号码");
				} else {
					bindPhoneAlertText.setText("完善账户信息");
				}
			}
		} else {
			modifyPwdView.setVisibility(View.GONE);
			modifyPwdLine.setVisibility(View.GONE);

			bindPhoneView.setVisibility(View.GONE);
			bindPhoneLine.setVisibility(View.GONE);

			payPwdLayout.setVisibility(View.GONE);
			logoutView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 is the city picker started from the send-to row. Only a confirmed pick
		// reloads the stored city into the label.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				sendToText.setText(UserPrefs.getCity(getApplicationContext()));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.account_more_call:
			ConfirmDialogBuilder confirmDialog = new ConfirmDialogBuilder(
					mActivity)
					.setType(2)
					.setConfirmText("拨打")
					.setCancelText("取消")
					.setMessage(getString(R.string.dialog_tip_phone))
					.setListener(new ConfirmDialogListener() {
						@Override
						public void onBindView(View view, Object userTag) {

						}

						@Override
						public void onConfirm(Object userTag) {
							try {
								// ACTION_DIAL only opens the dialer with the number filled in, and
								// the user still places the call. If starting it throws, for
								// example when no app handles the intent, the exception is
								// swallowed and nothing happens.
								Intent intent = new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:4000000000"));
								startActivity(intent);
							} catch (Exception e) {
							}
						}

						@Override
						public void onCancel(Object userTag) {
						}

						@Override
						public void onClose(Object userTag) {
						}

						@Override
						public void onDismiss(Object userTag) {
						}
					});
			confirmDialog.create().show();

			break;
		case R.id.account_more_personal_modify_pwd:
			// Union-login users may open the password editor only once the stored flag says a
			// password was set; otherwise they see an info dialog. All other users go straight to
			// the editor.
			if (!TextUtils.isEmpty(Session.getInstance().getUnionLoginId())) {// 一键联登
				if (UserPrefs
						.isPwdModified(getApplicationContext())) {// true：有修改密码
					Intent intent0 = new Intent();
					intent0.setClass(UIAccount_More.this, UIEditPwd.class);
					startActivity(intent0);
				} else {// false:没有修改密码
					ConfirmDialogBuilder ed = new ConfirmDialogBuilder(
							mActivity)
							.setType(3)
							.setConfirmText("确定")
							.setMessage(getString(R.string.dialog_tip_unionedit));
					ed.create().show();
				}
			} else {
				Intent intent1 = new Intent();
				intent1.setClass(UIAccount_More.this, UIEditPwd.class);
				startActivity(intent1);
			}
			break;
		case R.id.account_more_personal_clear_cache:
			// The tag stays null until a size check finds the cache empty and toMegabytes sets it
			// to false.
			if (v.getTag() == null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Clearing and re-measuring run on a worker thread, and the size label and
						// confirmation dialog are updated on the UI thread. Re-measuring the
						// emptied cache sets the tag to false, so a second click reports nothing
						// to clear.
						ImageLoader.getInstance().clearDiskCache();
						final float size = getCacheSize();
						UIAccount_More.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cacheSizeText.setText(PriceFormatter2.getInstance()
										.formatPrice(toMegabytes(size))
										+ "M");
								new ConfirmDialogBuilder(mActivity)
										.setType(3)
										.setConfirmText("确定")
										.setMessage("缓存已清除！")
										.create().show();
							}

						});
					}
				}).start();
			} else {
				new ConfirmDialogBuilder(mActivity)
						.setType(3)
						.setConfirmText("确定")
						.setMessage("无缓存可清理")
						.create().show();
			}
			break;
		case R.id.account_more_personal_bind_phone:
			// With a phone, the row leads to changing it. Without one, ordinary users get the bind
			// dialog and union-login users the account completion screen.
			phone = UserPrefs.getPhone(getApplicationContext());
			if (!TextUtils.isEmpty(phone)) {
				Redirect(UIChangeTelephone1.class);
			} else {
				if (TextUtils.isEmpty(Session.getInstance().getUnionLoginId())) {// 不是一键联登用户
					final BindPhoneDialog enterBindPhoneDialog = new BindPhoneDialog(
							this);
					enterBindPhoneDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									// Refreshes the rows once the dialog closes, so a newly bound
									// number appears masked at once.
									refreshData();
								}

							});
					enterBindPhoneDialog.show();
				} else {// 一键联登用户
					Redirect(UICompleteAccountInfo.class);
				}
			}
			break;
		case R.id.account_more_personal_sendto:
			Intent selectCity = new Intent();
			selectCity.setClass(UIAccount_More.this, UISelectSites.class);
			selectCity.putExtra("city", UserPrefs.getCity(getApplicationContext()));
			// Request code 10 is matched in onActivityResult.
			startActivityForResult(selectCity, 10);
			break;
		case R.id.account_more_version:
			onVersionClick();
			break;
		case R.id.account_more_about_us:
			Bundle bundleS = new Bundle();
			// Each info row opens the web page screen with a title and a page path appended to the
			// session's server URL.
			bundleS.putString("PageUrl",
					Session.getInstance().getServerUrl() + "app-vip/About.html");
			bundleS.putString("PageTitle", "关于我们");
			Redirect(UIWebPage.class, bundleS);
			break;
		case R.id.setting_privacystate:
			Bundle bunde = new Bundle();
			bunde.putString("PageUrl",
					Session.getInstance().getServerUrl() + "app-vip/Privacyclause.html");
			bunde.putString("PageTitle", getString(R.string.setting_privacystate));
			Redirect(UIWebPage.class, bunde);
			break;
		case R.id.account_more_about_delivery_info:
			Bundle bundleD = new Bundle();
			bundleD.putString("PageUrl",
					Session.getInstance().getServerUrl() + "app-vip/DeliveryNotes.html");
			bundleD.putString("PageTitle", "配送说明");
			Redirect(UIWebPage.class, bundleD);
			break;
		case R.id.account_more_about_refund_info:
			Bundle bundleRI = new Bundle();
			bundleRI.putString("PageUrl",
					Session.getInstance().getServerUrl() + "app-vip/ReturnPolicy.html");
			bundleRI.putString("PageTitle", "退换货说明");
			Redirect(UIWebPage.class, bundleRI);
			break;
		case R.id.developer_options:
			Intent intent = new Intent(this, UIDeveloperOptions.class);
			// Passes the setting loaded by the background task, which is null if that task has not
			// yet succeeded.
			intent.putExtra("developer", developerSetting);
			startActivity(intent);
			break;

		case R.id.btnLogout_account:
			// The logout event is tracked when the dialog opens, before the user confirms.
			EPlusTracker
					.track(EPlusTracker
							.createEvent("ygm.logout")
							.setYgm_action_type("1"));
			ConfirmDialogBuilder outDialog = new ConfirmDialogBuilder(mActivity)
					.setType(2)
					.setConfirmText("登出")
					.setCancelText("取消")
					.setMessage(getString(R.string.dialog_exit_user))
					.setListener(new ConfirmDialogListener() {
						@Override
						public void onBindView(View view, Object userTag) {

						}

						@Override
						public void onConfirm(Object userTag) {
							// The server logout runs as a background task, while logout2 clears
							// local state at once without waiting for it; onAsyncTaskEnd ignores
							// the logout result.
							executeAsyncTask("Logout");
							logout2();
						}

						@Override
						public void onCancel(Object userTag) {

						}

						@Override
						public void onClose(Object userTag) {

						}

						@Override
						public void onDismiss(Object userTag) {

						}
					});
			outDialog.create().show();
			break;
		case R.id.imgview_back:
			finish();
			break;
		}
	}

	private void onVersionClick() {
	}

	/**
	 * Task id that onAsyncTaskInBackground and onAsyncTaskEnd compare against; it matches the
	 * literal passed when logout is confirmed.
	 */
	public static final String TASK_LOGOUT = "Logout";

	@Override
	public void onAsyncTaskStart(String taskId, Object[] params) {
		super.onAsyncTaskStart(taskId, params);
	}

	@Override
	public Object onAsyncTaskInBackground(String taskId, Object[] params) {
		// The logout id sends the push registration id to the server, and any other id fetches the
		// developer setting.
		if (taskId.equals(TASK_LOGOUT)) {
			return ApiClient2.logout(registrationId,
					1);
		}
		return ApiClient2.getDeveloperSetting();
	}

	@Override
	public void onAsyncTaskEnd(String resultCode, String taskName, Object[] params,
			Object results) {
		// Only a non-null developer setting result is applied: "1" shows the developer options row
		// and any other value hides it. A result of the wrong type or a null flag is caught and
		// leaves the row unchanged.
		if (results != null) {
			if (!taskName.equals(TASK_LOGOUT)) {
				try {
					developerSetting = (EDeveloperSetting) results;
					if (developerSetting.getCanOpenDeveloperSetting().equals("1") ) {
						developerOptionsLayout.setVisibility(View.VISIBLE);
					} else {
						developerOptionsLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {

				}
			}

		}
	}

	public void logout2() {

		// Clears local sign-in state in this order: unread indicators, chat preferences and chat
		// session, stored phone and login fields, tokens, session cart and order data, then cached
		// user data. commit() writes the preference changes synchronously, so they are in place
		// before the main screen opens.
		MainActivity.clearUnreadIndicators(mActivity);

		// 清除环信存储的用户信息
		getSharedPreferences("im_info", MODE_PRIVATE).edit().clear()
				.commit();
		// 退出时清除环信
		EMChatManager.getInstance().logout(new EMCallBack() {
			// The callbacks are empty, so the chat logout's result is neither awaited nor acted
			// on.
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}
		});

		UserPrefs.savePhone(getApplicationContext(), "");

		SharedPreferences userInfo = getSharedPreferences("user", MODE_PRIVATE);
		SharedPreferences.Editor editTag = userInfo.edit();
		// Turns off auto login and blanks every stored identity and credential field instead of
		// removing the keys.
		editTag.putBoolean("auto", false);
		editTag.putString("userId", "");
		editTag.putString("openId", "");
		editTag.putString("channel", "");
		editTag.putString("username", "");
		editTag.putString("pwd", "");
		editTag.putString("DisplayName", "");
		editTag.putString("LoginToken", "");
		editTag.commit();
		PreferenceStore.clear(getApplicationContext());

		// 清除所有的Token记录
		TokenStore.clearToken(this);
		Session.getInstance().setUserId("");
		Session.getInstance().setCart((ECart) null);
		Session.getInstance().setOrderInfo(null);
		MobclickAgent.onEvent(this, "Logout");

		// 刷新购物车数量
		CartUtils.refreshCount();
		Session.getInstance().setCartItems((List) null);
		UserCache.clear(mActivity);
		// 切换Tab
		Intent intent = new Intent("change_activity");
		Bundle bund = new Bundle();
		bund.putInt("ActivityCode", 0);
		bund.putBoolean("IsFromMain", false);
		intent.putExtras(bund);
		sendBroadcast(intent);

		Redirect(MainActivity.class);
		finish();

	}

	@Override
	protected int getLayoutResId() {
		// Sets the layout directly as a side effect; the returned 0 is not a layout id.
		setContentView(R.layout.account_more);
		return 0;
	}
}
