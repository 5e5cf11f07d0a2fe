/*
 * Shows an order's payment page and drives payment of that order. Each resume either reads a
 * result handed back by a payment app or runs the "get" task, which queries the order. showOrder
 * fills the views and payment fields from the reply. startCountdown then calls startPay after 1.6
 * seconds, and startPay dispatches on payWay, payMethod and paymentId to an SDK, a bank plugin or
 * a web page. SDK results come back through the three Handlers, onPayResult or onActivityResult.
 * On success they run the "call" task, and its end in onAsyncTaskEnd opens the pay-success screen.
 * The fields showOrder sets (payMethod, payData, payParamMap, paymentId) are read later by
 * startPay and the callbacks, so showOrder must run first.
 */
package com.norterix.honor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bestpay.app.PaymentTask;
import com.snpay.sdk.app.PayResultStatus;
import com.snpay.sdk.app.PayTask;
import com.snpay.sdk.model.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;
import com.norterix.entity.Session;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.activity.PaySuccessActivity;
import com.norterix.honor.base.BaseUI;
import com.norterix.honor.pay.PayParams;
import com.norterix.honor.pay.PayChannelFactory;
import com.norterix.honor.pay.channel.IcbcPayChannel;
import com.norterix.utils.AlipayResult;
import com.norterix.utils.ToastBuilder;
import com.norterix.utils.DialogHelper;
import com.norterix.utils.ValidateUtils;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.Logger;
import com.norterix.honor.widget.dialog.ConfirmDialogBuilder;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.net.ApiClient2;
import com.bankabc.plugin.PluginLauncher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Also listens for clicks on its own back image, back, detail and go buttons, all wired in
 * initViews.
 */
public class UIOrderSuccee extends BaseUI implements View.OnClickListener {
	
	//基本组件
	private Button backButton;
	private LinearLayout contentLayout;
	private ImageView backImage;
	private ImageView settingsImage;
	
	private TextView titleView;

	private Button detailButton;
	private Button goButton;
	
	private TextView descView;

	private TextView orderNumView;
	private TextView payPriceView;
	private TextView paymentView;

	private TextView tipPaymentView;
	private TextView deliveryView;

	private ImageView pointImage;
	
	//变量
	private String orderId = ""; //订单编号
	/**
	 * Sent with the "call" task and compared in startPay against fixed identifiers that pick
	 * WeChat and the web-page channels.
	 */
	private String paymentId = ""; //支付编号
	/**
	 * Null until showOrder runs, so onResume compares it with TextUtils.equals, which accepts
	 * null.
	 */
	private String payMethod; //支付方式代号
	/**
	 * Compared in payWithXXPay with the result code from the secure-element query; only an exact
	 * match starts the payment.
	 */
	private String emulatorTag;
	/**
	 * Built in showOrder, either as raw PayData or with the signature appended, depending on
	 * payMethod.
	 */
	private String payData = ""; //支付数据字符串
	private String payUrl = ""; //支付地址url
	/**
	 * "0" sends startPay down the in-app SDK branch; any other value opens a payment web page.
	 */
	private String payWay = "";
	/**
	 * Decides whether startCountdown starts payment by itself and how returnToMain and
	 * goToPaySuccess route back.
	 */
	private boolean fromSettlement = false;
	/**
	 * Once true, a later resume closes the page after 500 ms instead of querying the order again.
	 */
	private boolean countdownStarted = false;

	private String paymentName;

	/**
	 * Amount in cents for pay tracking, e.g. PayAmount "12.34" gives 1234; it keeps its old value,
	 * 0 at first, if parsing fails.
	 */
	private int payAmountCents;

	/**
	 * Null until showOrder creates it, so WeChat, UnionPay and XXPAY payment need showOrder to
	 * have run.
	 */
	private Map<String, String> payParamMap; //支付参数集合

	/**
	 * Cancelled in onPause. If the user leaves within 1.6 s, startPay never runs, and the next
	 * resume closes the page because countdownStarted is already true.
	 */
	private Timer countdownTimer;//定时器
	
	//------------------------微信支付-----------------------
	private IWXAPI wxApi;
	
	//------------------------新支付管理器变量-----------------------
	
	private String payChannel = ""; 						//支付渠道
	/**
	 * Filled from ReturnUrl and passed to payParams as callback data.
	 */
	private String returnUrl = ""; 							//返回地址
	/**
	 * Filled at the end of showOrder; the ICBCEPAY channel reads it in startPay.
	 */
	private PayParams payParams = new PayParams();			//支付参数对象
	/**
	 * Mode string handed to UPPayAssistEx in both payWithUnionPay and payWithXXPay.
	 */
	private String payMode = "00"; //传给银联控件的支付模式
	
	
	//支付宝异步
	private Handler alipayHandler = new Handler() {
		// Runs on the main thread, which created this Handler. It gets what=1 messages posted by
		// startPay's default branch, carrying the Alipay result string. Status "9000" is treated
		// as success: the payment is tracked and the "call" task notifies the server. Any other
		// status shows the memo, or a generic failure text, and closes the page.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			AlipayResult alipayResult = new AlipayResult((String) msg.obj);
			switch (msg.what) {
			case 1:
				if (alipayResult.getResultStatus().equals("9000")) {
					Session.getInstance().getPayTracker().trackPay(orderId,payAmountCents,paymentName); //推送统计
					executeAsyncTask("call");
				} else {
					if (alipayResult.getMemo() == null) {
						showShortText("支付失败");
						finish();
					} else {
						showShortText(alipayResult.getMemo());
						finish();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	//SNY支付异步
	private Handler snyHandler = new Handler(){
		// Gets the PayResult posted by startPay's SNY branch. A status equal to the
		// REQ_SUCCESS_CODE text is tracked and runs "call"; any other shows the result text and
		// closes the page.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			PayResult pr = (PayResult) msg.obj;
			
			String result = pr.getResult();
			
			if (TextUtils.equals(pr.getResultStatus(), PayResultStatus.REQ_SUCCESS_CODE.getText())) {
				Session.getInstance().getPayTracker().trackPay(orderId,payAmountCents,paymentName); //推送统计
				executeAsyncTask("call");
            } else {
            	//支付失败
            	showShortText(result);
				finish();
            }
			
		}
	};
	
	/**
	 * Used when the ABCE plugin is not installed: shows the text posted from the pay thread, then
	 * closes the page after 2 seconds.
	 */
	private Handler abceHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			showShortText((String) msg.obj);
			delayFinish(2000);
		}
	};

	//---------------------------------------------------------------------------------------------------------
	//
	//工作流程段
	//
	//---------------------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews looks up views with findViewById, so it depends on the content view that
		// getLayoutResId sets.
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Android calls onResume after onNewIntent, so storing the new intent here lets onResume
		// read the extras of the latest return from a payment app, not the launching intent.
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// ---------建行支付回调------------
		if (getIntent().getAction() != null && getIntent().getAction().equals("comccbpayMERCHANT_ID")) {
			
			// This action marks a return from a bank app. CCBPARAM holds a query string, and only
			// SUCCESS=Y counts as paid; an empty value or any other flag closes the page with a
			// hint to pay again.
			try {
				String dataResult = getIntent().getStringExtra("CCBPARAM");
				if (dataResult == null || TextUtils.isEmpty(dataResult)) {
					showShortText("支付失败,请尝试重新发起支付");
					finish();
				} else {
					// A fixed base URL is put in front only so that Uri can parse the parameters;
					// for example, "SUCCESS=Y&X=1" yields "Y" and opens the success screen.
					Uri uri = Uri
							.parse("http://www.shop.example"+ "?" + dataResult);
					String pay_code = uri
							.getQueryParameter("SUCCESS"); // 返回SUCCESS=Y 表示支付成功。
					if (pay_code.equals("Y")) {
						goToPaySuccess();
					} else {
						showShortText("支付异常,请尝试重新发起支付");
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			
			//工行电子支付处理
			if(TextUtils.equals(payMethod, "ICBCEPAY")){
				// For ICBCEPAY, every resume queries the order again instead of reading a returned
				// result; showOrder then restarts the countdown unless the page came from
				// settlement.
				descView.setText("正在查询支付结果");
				showShortText("正在查询支付结果");
				executeAsyncTask("get");
				return;
			}

			//农行App支付
			Logger.debug("UIOrderSuccess", payMethod);
			if(TextUtils.equals(payMethod, "ABCE")){
				// The plugin's reply is matched by substring. "STT=0000" notifies the server
				// through "call". "STT=9999", "STT=PA500401" and any other code show a message and
				// close after 3 s. An empty reply leaves the page as it is.
				String returnParams= getIntent().getStringExtra("from_bankabc_param");
				Logger.debug("UIOrderSuccess", returnParams);
				if(!TextUtils.isEmpty(returnParams)){
					if(returnParams.contains("STT=0000")){
						descView.setText("正在查询支付结果");
						executeAsyncTask("call");
						showShortText("支付成功");
					} else if (returnParams.contains("STT=9999")) {
						showShortText("支付未完成");
						delayFinish(3000);
					} else if (returnParams.contains("STT=PA500401")) {
						showShortText("已存在成功支付的订单");
						delayFinish(3000);
					} else {
						showShortText("支付异常,请尝试重新发起支付");
						delayFinish(3000);
					}
				}
				
				return;
			}
			//农行App支付end;
			
			//如果已经开始了倒计时,则延时关闭页面
			if (countdownStarted) {
				// Reached on the resume after leaving for a payment app that gives no direct
				// result here, so the page just closes.
				delayFinish(500);
				return;
			}else{
				// The first resume, and any resume before a countdown started, loads the order.
				executeAsyncTask("get");
			}
		}

		
	}
	
	/**
	 * 延时关闭页面
	 * @param delay
	 */
	private void delayFinish(int delay){
		// The Handler is created on the calling thread, here the main thread. Each call schedules
		// its own finish, so repeated calls are harmless.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				UIOrderSuccee.this.finish();
			}
			
		}, delay);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		//清理定时器
		if(countdownTimer != null){
			// Cancelling the timer stops a pending startPay from firing after the page is left.
			countdownTimer.cancel();
		}
		
	}

	
	//---------------------------------------------------------------------------------------------------------
	//
	//初始化视图段
	//
	//---------------------------------------------------------------------------------------------------------
	protected void initViews() {
		orderNumView = (TextView) findViewById(R.id.ordersucess_txtnum);			//订单编号
		payPriceView = (TextView) findViewById(R.id.ordersucess_txtpayprice);		//待支付金额
		paymentView = (TextView) findViewById(R.id.ordersucess_txtpayment);			//支付方式
		tipPaymentView = (TextView) findViewById(R.id.ordersucess_txttippaymt);		//提示支付方式
		deliveryView = (TextView) findViewById(R.id.ordersucess_txtdelivy);			//配送日期
		detailButton = (Button) findViewById(R.id.ordersucess_btndetl);				//详细按钮
		goButton = (Button) findViewById(R.id.ordersucess_btngo);					//前往支付按钮
		descView = (TextView) findViewById(R.id.ordersucess_txtdesp);				//提示文字
		pointImage = (ImageView) findViewById(R.id.ordersucess_txtpoint);			//点图片
		backButton = (Button) findViewById(R.id.ordersucess_btnback);
		titleView = (TextView) findViewById(R.id.txt_titmain);
		
		
		contentLayout = (LinearLayout) findViewById(R.id.ordersucess_lay);
		backImage = (ImageView) findViewById(R.id.imgview_back);
		settingsImage = (ImageView) findViewById(R.id.imgview_set);
		
		//设置头部标题
		titleView.setText(R.string.set_order_pay);
		settingsImage.setVisibility(View.GONE);
		
		//设置事件监听
		backImage.setOnClickListener(this);
		backButton.setOnClickListener(this);
		detailButton.setOnClickListener(this);
		goButton.setOnClickListener(this);
		
		//获取意图传过来的数据
		orderId = getIntent().getStringExtra("OrderId");
		// Read after the views are wired. showOrder may clear it later so that payment starts by
		// itself.
		fromSettlement = getIntent().getBooleanExtra("IS_FROM_SETTLEMENT", false);
	}

	//---------------------------------------------------------------------------------------------------------
	//
	//订单详细节
	//
	//---------------------------------------------------------------------------------------------------------
	/**
	 * 显示订单详细信息
	 * @param response
	 */
	public void showOrder(ApiResponse response) {
		try {
			// Re-enables the go button, which onClick disables while a payment starts.
			goButton.setClickable(true);
			goButton.setText("去支付");
			
			contentLayout.setVisibility(View.VISIBLE);
			
			JSONObject content = response.getBody();
			
			try{
				// Math.round avoids truncation: "0.29" times 100 is 28.999999999999996, which
				// rounds to 29, where a plain cast would give 28.
				payAmountCents = (int) Math.round(Double.parseDouble(content.optString("PayAmount"))*100);
			}catch(Exception e){
				
			}
			
			paymentName= content.optString("PaymentName");
			
			// optString gives an empty string for a missing key, so an absent field shows as empty
			// text.
			if (content.optString("SerialNumber") != null) {
				orderNumView.setText(content.optString("SerialNumber"));
			}
			if (content.optString("PayAmount") != null) {
				payPriceView.setText(content.optString("PayAmount"));
			}
			
			// An empty PaymentName clears the method text and hides its "支付方式:" label.
			if (content.optString("PaymentName") != null && !content.optString("PaymentName").equals("")) {
				paymentView.setText(content.optString("PaymentName"));
				tipPaymentView.setVisibility(View.VISIBLE); //显示"支付方式:"
			} else {
				paymentView.setText("");
				tipPaymentView.setVisibility(View.GONE); //隐藏"支付方式:"
			}

			returnUrl = content.optString("ReturnUrl");
			
			deliveryView.setText(content.optString("DeliveryDate"));
			payUrl = content.optString("PayUrl"); //支付网关
			payWay = content.optString("PayWay"); //支付方式
			payMethod = content.optString("PayMethod");//支付接口名
			emulatorTag = content.optString("EmluatorTag");

			//------------------------------------------------------------------------
			//初始化支付参数
			//------------------------------------------------------------------------
			paymentId = content.optString("PaymentId");
			// A new map is built on each call, so a re-query replaces all WeChat parameters and
			// PayData at once.
			payParamMap = new HashMap<String, String>();
			payParamMap.put("PayPrepayId", content.optString("PayPrepayId")); //微信prepayId
			payParamMap.put("PayNonceStr", content.optString("PayNonceStr")); //微信randomStr
			payParamMap.put("PayTimestamp", content.optString("PayTimestamp")); //微信timestamp
			payParamMap.put("PaySign", content.optString("PaySign")); //微信签名
			payParamMap.put("PayData", content.optString("PayData")); //支付数据

			//------------------------------------------------------------------------
			//详细按钮
			//------------------------------------------------------------------------

			detailButton.setVisibility(View.VISIBLE);
			
			//------------------------------------------------------------------------
			//继续支付按钮
			//------------------------------------------------------------------------
			if (content.optString("WaitForOnlinePay") != null) {
				// Clearing fromSettlement makes startCountdown run, which then hides these buttons
				// again and shows the loading text.
				if (content.optString("WaitForOnlinePay").equals("1") ) { //等待在线支付
					//显示继续支付
					goButton.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.GONE);
					descView.setText(getString(R.string.set_ordersucess_tip));
					
					//将fromSettlement设置为false,随后自动发起支付
					fromSettlement = false;
				} else {

					//显示返回首页
					goButton.setVisibility(View.GONE);
					// This layout holds only when startCountdown is skipped, that is, when the
					// page came from settlement; otherwise the countdown hides both buttons.
					backButton.setVisibility(View.VISIBLE);
					descView.setText(getString(R.string.set_ordersucess_tip2));
				}
			}
			
			// Order state "16" overrides the button layout chosen above, but it does not stop
			// startCountdown.
			if(content.optString("OrderState").equals("16")){
				//显示返回首页
				goButton.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
				descView.setText(getString(R.string.set_ordersucess_tip4));
			}
			
			// The other methods, including the default Alipay path, get the signature appended.
			// For example, PayData "a=1" and PaySign "x+y" become
			// a=1&sign="x%2By"&sign_type="RSA".
			if (ValidateUtils.equalsAny(payMethod, "ICBCEPAY", "SNY", "YiPay" , "ABCE")) {
				payData = content.optString("PayData"); //提交参数
			} else {
				payData = content.optString("PayData") + "&sign=" + '"' + URLEncoder.encode(content.optString("PaySign")) + '"' + "&sign_type=" + '"' + "RSA" + '"';//提交参数
			}
			
			//------------------------------------------------------------------------
			//初始化支付参数对象,开始支付
			//------------------------------------------------------------------------
			payParams.setActivity(this);		//Activity对象
			payParams.setOrderId(orderId);		//订单编号
			payParams.setCallbackData(returnUrl);		//返回地址
			payParams.setPayUrl(payUrl);		//支付地址
			payParams.setPayWay(payWay);		//支付方式
			payParams.setPayMethod(payMethod);	//支付接口名
			payParams.setPaymentId(paymentId);	//支付编号
			payParams.setParams(payParamMap);	//支付参数集合
			payParams.setPayData(payData);		//支付数据字符串(包含签名)
			payParams.setChannel(payChannel);	//支付渠道
			payParams.setAmount(content.optString("PayAmount")); //支付金额
			payParams.setPaymentName(content.optString("PaymentName")); //支付方式名称
			// Called last, so every field startPay reads is already set when the timer fires.
			startCountdown();

		} catch (Exception e) {

			// An exception here leaves the views and fields set up to the failing line, and no
			// countdown starts.
			e.printStackTrace();

		}

	}

	
	/**
	 * 开始等待倒计时
	 */
	public void startCountdown() {
		
		//如果不是从结算页面进入,则显示一个正在加载...,1.6秒后自动开始支付
		if (!fromSettlement) {
			// Runs only when fromSettlement is false; otherwise the user starts payment with the
			// go button.
			descView.setText(getString(R.string.set_ordersucess_tip3));
			pointImage.setVisibility(View.VISIBLE);
			((AnimationDrawable) pointImage.getDrawable()).start();

			goButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			detailButton.setVisibility(View.GONE);

			// Marks that payment is underway, so onResume will close the page instead of querying
			// again.
			countdownStarted = true;

			countdownTimer = new Timer();

			// TimerTask runs on the timer's own thread, so startPay starts off the main thread.
			countdownTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					startPay();
				}
			}, 1600);
		}

	}
	
	//---------------------------------------------------------------------------------------------------------
	//
	//支付模块
	//
	//---------------------------------------------------------------------------------------------------------
	public void payWithWeixin() {
		//保存订单信息
		Session.getInstance().setPayOrderId(orderId);
		// Stores order id, payment name and amount in the Session singleton before control passes
		// to WeChat.
		Session.getInstance().setPayPaymentName(paymentName);	
		Session.getInstance().setPayAmount(payAmountCents);
		
		//注册应用
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// wxApi must already exist; startPay creates it through checkWeixinInstalled before
		// calling this method.
		PayReq req = new PayReq(); //微信支付请求对象
		//封装支付参数
		{
			// The prepay id, nonce, timestamp and signature come from payParamMap, filled by
			// showOrder; packageValue is the fixed "Sign=WXPay".
			req.appId = "YOUR_WECHAT_APP_ID";
			req.partnerId = "YOUR_WECHAT_PARTNER_ID";
			req.prepayId = payParamMap.get("PayPrepayId");
			req.nonceStr = payParamMap.get("PayNonceStr");
			req.timeStamp = payParamMap.get("PayTimestamp");
			req.packageValue = "Sign=WXPay";
			req.sign = payParamMap.get("PaySign");
		}
		//发起支付
		wxApi.sendReq(req);
	}
	
	//银联支付
	public void payWithUnionPay() {
		// Moved to the UI thread because startPay calls it from its pay thread; the result comes
		// back in onActivityResult under channel "UPOMP".
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				UPPayAssistEx.startPay(mActivity, null, null, payParamMap.get("PayData"), payMode);
			}
	    });
	}
	
	/**
	 * Matches "success", "cancel" and "fail" ignoring case; any other string does nothing. Only
	 * success tracks the payment and runs "call".
	 */
	public void onPayResult(String resultStr) {
		if (resultStr.equalsIgnoreCase("success")) {
			Session.getInstance().getPayTracker().trackPay(orderId,payAmountCents,paymentName); //推送统计
			executeAsyncTask("call");
		} else if(resultStr.equalsIgnoreCase("cancel")) {
			showShortText(getString(R.string.dialog_pay_exit));
		} else if (resultStr.equalsIgnoreCase("fail")) {
			showShortText(getString(R.string.dialog_pay_failed));
		}
	}
	
	
	/**
	 * The client branch runs on a new thread because SDK calls such as Alipay's and SNY's pay
	 * block until the user finishes. Each branch sets payChannel, which onActivityResult later
	 * uses to read the result.
	 */
	public void startPay() {

		//统计
		EPlusTracker.track(EPlusTracker.buildKey(orderId));
		
		if (payWay.equals("0")) { //客户端支付
			
			new Thread(){
				@Override
				public void run() {
					super.run();
					
					try{
						
						// Created for every payMethod, though only the ICBCEPAY branch uses it.
						IcbcPayChannel channel = PayChannelFactory.forChannel(payMethod);
						
						if("ICBCEPAY".equals(payMethod)){
							
							// onActivityResult has no branch for this value; this method's result
							// is read by the order query in onResume.
							payChannel = "REALLIANCE";
							
							if(! channel.isAppInstalled(payParams)){
								
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										showShortText("没有安装工银融e联，或已安装工银融e联版本不支持");
									}
								});

							}else {
								channel.launchIcbcIm(payParams);
							}
						
						//微信支付
						}else if("WeiXin".equals(payMethod)
								|| paymentId.equalsIgnoreCase("780424a7-bd69-49d7-a52d-e4c41dd07f00")){
							
							// Chosen by payMethod "WeiXin" or by one fixed paymentId.
							// checkWeixinInstalled must run first because it creates wxApi.
							payChannel = "WEIXIN";
							
							if(checkWeixinInstalled()){
								payWithWeixin(); //调用微信支付
							}
							
						//银联	
						}else if("UPOMP".equals(payMethod)){
							payChannel = "UPOMP";
							// Any exception from the UnionPay call is caught and only logged at
							// the end of this thread.
							payWithUnionPay(); //调用银联支付
							
						//XXPAY支付
						}else if("XXPAY".equals(payMethod)) {
							payChannel = "XXPAY";
							// Its result comes back in onActivityResult, which handles it like
							// UPOMP.
							payWithXXPay();
						
						//YiPay支付
						}else if("YiPay".equals(payMethod)){
							payChannel = "YiPay";
							PaymentTask yiPayTask = new PaymentTask(UIOrderSuccee.this);
							// The result arrives in onActivityResult under channel "YiPay".
							yiPayTask.pay(payData);
							
						//SNY支付
						}else if("SNY".equals(payMethod)){
							payChannel = "SNY";
							// Blocks this pay thread until the SNY SDK returns, then hands the
							// PayResult to snyHandler on the main thread.
							PayResult pr = new PayTask(mActivity).pay(payData, true);
							Logger.debug("ShopPay",""+pr);
							Message msg = new Message();
							msg.what = 0;
							msg.obj = pr;
							snyHandler.sendMessage(msg);
							
						}else if ("ABCE".equals(payMethod)) {

							// The plugin call passes this app's package, this activity's class
							// name, the method "pay" and payData. onResume reads the reply from
							// the "from_bankabc_param" extra.
							payChannel = "ABCE";
							
							if (PluginLauncher.isInstalled(mActivity)) { // 农行掌银已安装
								
								PluginLauncher.launch(mActivity, 
										"com.norterix.honor",  //包名
										"com.norterix.honor.UIOrderSuccee", //Activity类名
										"pay", // 方法名
										payData); //参数
								
							} else {
								// The pay thread cannot show a toast itself, so the text goes to
								// abceHandler.
								Message msg= new Message();
								msg.what = 0;
								msg.obj ="没安装农行掌银，或已安装农行掌银版本不支持";
								abceHandler.sendMessage(msg);
							}
							
						}else if(paymentId.toUpperCase(Locale.getDefault()).equals("377A0EA8-D905-4561-A69C-67A05A1D3C88")){
							
							// Fixed payment ids open their own web pages; return ends the pay
							// thread without a further step.
							Bundle bundle = new Bundle();
							bundle.putString("PayUrl", payUrl);
							UIOrderSuccee.this.Redirect(UIWebCMBC.class,bundle);
							
							return;
							
						}else if(paymentId.toUpperCase(Locale.getDefault()).equals("FF72C6C7-A150-434C-9286-78CCC1355FFF")){
							Bundle bundle = new Bundle();
							bundle.putString("PayUrl", payUrl);
							UIOrderSuccee.this.Redirect(UIWebCMB.class,bundle);
							return;
						}else if(paymentId.toUpperCase(Locale.getDefault()).equals("9A72F8B0-8219-416C-BC68-6DD7F238D063")){
							//显示暂不支持此支付方式对话框
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Shown on the UI thread because this branch runs on the pay
									// thread.
									showUnsupportedDialog();
								}
							});
						}else {
							
							// The default when no other method or id matches. PayTask.pay blocks
							// and returns the result string, which must be posted with what=1, the
							// only case alipayHandler acts on.
							payChannel = "ALIPAY";
							com.alipay.sdk.app.PayTask task = new com.alipay.sdk.app.PayTask(UIOrderSuccee.this);
							String result = task.pay(payData, true);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = result;
							alipayHandler.sendMessage(msg);

						}

					}catch(Exception e){
						// Any failure on the pay thread is only logged; the page stays on its
						// loading state.
						e.printStackTrace();
					}
					
				}
			}.start();

		} else { //外网支付
			// In the web branch, the UIWebCMB page keeps this page open, while UIWebPay replaces
			// it.
			Bundle bundle = new Bundle();
			bundle.putString("PayUrl", payUrl);
			if(paymentId.toUpperCase(Locale.getDefault()).equals("FF72C6C7-A150-434C-9286-78CCC1355FFF")){
				UIOrderSuccee.this.Redirect(UIWebCMB.class,bundle);
			} else {
				UIOrderSuccee.this.Redirect(UIWebPay.class,bundle);
				
				finish();
			}
			
		}

	}
	
	/**
	 * XXPAY支付
	 */
	private void payWithXXPay() {
		// First asks the UnionPay SDK which secure-element pay is present. Payment starts only if
		// that result code equals emulatorTag; a mismatch or an error shows the unsupported
		// dialog.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				
				UPPayAssistEx.getSEPayInfo(mActivity, new UPQuerySEPayInfoCallback() {
					@Override
					public void onResult(String provider, String resultCode,int errorCode, Bundle bundle) {
						
						//判断当前支付类型,跟后台的对不对
						if (TextUtils.equals(emulatorTag, resultCode)) {
							
							UPPayAssistEx.startSEPay(mActivity, null, null,payParamMap.get("PayData"), payMode,resultCode);
						} else {
							
							//支付类型不一致
							{
								// Logs the expected tag against the provider actually found before
								// refusing the payment.
								Logger.error("XXPay:", "订单支付类型为：" + emulatorTag + ",但是实际支付类型为：" + provider);
								
								//不支持此种类型的支付
								showUnsupportedDialog();
								
							}

						}
					}

					@Override
					public void onError(String provider, String errorType,
							String errorCode, String errorInfo) {

						//错误
						Logger.error("XXPay:", errorInfo);
						
						showUnsupportedDialog();
					}
				});
			}
	    });

		
	}
	
	/**
	 * 显示暂不支持此种支付方式提示
	 */
	private void showUnsupportedDialog(){
		
		// The dialog cannot be cancelled, so confirming, which closes this page, is the only way
		// out.
		new ConfirmDialogBuilder(mActivity).setType(3).setConfirmText("返回").setMessage("当前手机不支持此类型支付方式").setCancelable(false)
				.setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {

					@Override
					public void onDismiss(Object tag) {

					}

					@Override
					public void onConfirm(Object tag) {
						// 关闭当前界面
						UIOrderSuccee.this.finish();

					}

					@Override
					public void onCancel(Object tag) {

					}

					@Override
					public void onBindView(View v, Object tag) {

					}

					@Override
					public void onClose(Object tag) {

					}
				}).create().show();
	}
	
	//---------------------------------------------------------------------------------------------------------
	//
	//内部支持段
	//
	//---------------------------------------------------------------------------------------------------------
	private void returnToMain(boolean checkFinish){
		//从结算页面走过来的,广播切换页面并回到主页
		if (fromSettlement) {
			// Acts only when the page came from settlement. Every caller passes false, so
			// ActivityCode is 0; true would send 4.
			Intent intent = new Intent("change_activity");
			Bundle bundle = new Bundle();
			bundle.putInt("ActivityCode", checkFinish ? 4 : 0);
			bundle.putBoolean("IsFromMain", false);
			intent.putExtras(bundle);
			sendBroadcast(intent);
			
			Redirect(MainActivity.class);
		}
	}
	
	public void goToPaySuccess(){
		// The success screen gets "from" 0 when the page came from settlement and 1 otherwise, and
		// this page is closed.
		Session.getInstance().getPayTracker().trackPay(orderId,payAmountCents,paymentName); //推送统计
		
		//跳转到支付成功页面
		Intent intent = new Intent();
		intent.putExtra("orderId", orderId);
		
		//根据是否从结算页面进入,处理逻辑
		int from = fromSettlement ? 0 : 1;
		intent.putExtra("from", from); 
		
		intent.setClass(this, PaySuccessActivity.class);
		startActivity(intent);
		
		finish();
	}
	
	public boolean checkWeixinInstalled(){
		// Creates wxApi on each call, which payWithWeixin relies on; it is called from the pay
		// thread, hence the toast goes through runOnUiThread.
		wxApi = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
		
		//未安装微信时提示
		if (!wxApi.isWXAppInstalled()) {
			runOnUiThread(new Runnable() { // 在支付线程中调用，提示回到主线程
				public void run() {
					ToastBuilder.makeText(UIOrderSuccee.this,"调用微信支付失败，请确定您是否已安装微信",Toast.LENGTH_LONG).show();
				}
			});
			return false;
		}else{
			return true;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling finishes the page; the settlement broadcast and redirect
		// follow.
		super.onBackPressed();
		returnToMain(false);
	}
	

	//---------------------------------------------------------------------------------------------------------
	//
	//点击事件段
	//
	//---------------------------------------------------------------------------------------------------------
	@Override
	public void onClick(View view) {

		// Back image and back button both return and finish; the detail button keeps this page
		// open under the order details.
		switch (view.getId()) {

		case R.id.imgview_back:
			returnToMain(false);
			finish();
			break;

		case R.id.ordersucess_btndetl: //详情
			Bundle bundle = new Bundle();
			bundle.putString("OrderId", orderId);
			bundle.putBoolean("IS_FROM_SETTLEMENT", fromSettlement);
			UIOrderSuccee.this.Redirect(UIOrderDetails.class, bundle);
			break;

		case R.id.ordersucess_btngo: //前往支付
			Button payButton = (Button)view;
			// Disabled so a second tap cannot start another payment; showOrder re-enables it after
			// the next query.
			payButton.setClickable(false);
			payButton.setText("正在跳转...");
			startPay();
			break;
			
		case R.id.ordersucess_btnback:
			returnToMain(false);
			finish();
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data, no channel yet, and WeChat, whose result does not come through here, are
		// ignored.
		if (data == null || "".equals(payChannel) || "WEIXIN".equals(payChannel)) {
			return;
		}
		//XXPAY和银联的返回结果通过银联SDK返回
		if ("UPOMP".equals(payChannel)||
				"XXPAY".equals(payChannel)) {
			
			// The UnionPay SDK puts the outcome in "pay_result", which onPayResult matches
			// case-insensitively.
			String state = data.getExtras().getString("pay_result");
			onPayResult(state);
			
		}else if("YiPay".equals(payChannel)){
			// -1 is Activity.RESULT_OK: the YiPay result text is shown as success and the server
			// is notified.
			if (-1 == resultCode) {
				
				String result = data.getExtras().getString("result");
				
				DialogHelper.getInstance().showAlert(this, "成功", result, null);
				executeAsyncTask("call");
				
			} else 	if (requestCode == 0) {
				
				// Cancel and failure look the same: the hint to pay again from the order page, a
				// stopped loading image and the SDK text.
				descView.setText("支付取消,请去订单页重新发起支付");
				pointImage.setVisibility(View.INVISIBLE);
				
				String result = data.getExtras().getString("result");
				
				DialogHelper.getInstance().showAlert(this, null, result, null);
				
				
			} else {
				
				descView.setText("支付取消,请去订单页重新发起支付");
				pointImage.setVisibility(View.INVISIBLE);
				
				String result = data.getExtras().getString("result");
				DialogHelper.getInstance().showAlert(this, null, result, null);
			}
			
		}else if("ALIPAY".equals(payChannel)){
			
		}
		
	}


	//---------------------------------------------------------------------------------------------------------
	//
	//接口请求段
	//
	//---------------------------------------------------------------------------------------------------------
	@Override
	public void onAsyncTaskStart(String taskName, Object[] params) {
		// The loading dialog stays until onAsyncTaskEnd dismisses it.
		DialogHelper.getInstance().showLoading(this,"");
		super.onAsyncTaskStart(taskName, params);
	}

	@Override
	public Object onAsyncTaskInBackground(String taskName, Object[] params)
			throws UnsupportedEncodingException {
		if (taskName.equals("get")) {
			// "get" reloads the order; "call" reports payment with the amount text shown in
			// payPriceView, which showOrder fills. Other names return null.
			return ApiClient2.queryOrder(orderId);
		} else if (taskName.equals("call")) {
			return ApiClient2.notifyPay(orderId, paymentId, payPriceView.getText().toString()); //通知后台,推送统计
		}
		return null;
	}

	@Override
	public void onAsyncTaskEnd(String resultCode, String taskName,
			Object[] params, Object resultData) {
		// The loading dialog is dismissed first, so it closes even if handling the result throws.
		DialogHelper.getInstance().dismiss();
		try {
			if (resultData != null) {
				if (taskName.equals("get")) {
					ApiResponse response = (ApiResponse) resultData;
					// Head code "1" is the only success; any other code shows the server message
					// and closes after 2 s.
					if (response.getHead().getCode().equals("1")) {
						showOrder(response);
					} else {
						showShortText(response.getHead().getMessage());
						
						//提示后延时2秒
						delayFinish(2000);
					}
				}
				// Any non-null reply to "call" leads to the success screen, without checking its
				// head code.
				if (taskName.equals("call")) { //通知后台,推送统计
					goToPaySuccess();
				}
			} else {
				// Null means the request gave nothing back; the page stays open so the user can
				// retry.
				showShortText("未获取到数据，请重试");
			}
		} catch (Exception e) {

			e.printStackTrace();

		}

	}

	@Override
	protected int getLayoutResId() {
		// Sets the content view itself and returns 0.
		setContentView(R.layout.ordersuccee);
		return 0;
	}
	
}
