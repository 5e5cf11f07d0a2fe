/*
 * Runs one order's in-app payment: startPayment posts a signed order request, handleOrderResponse
 * copies the returned fields into this manager, and launchPayment either opens a web pay page or,
 * on a background thread, picks a payment SDK by payMethod and paymentId. Results come back
 * through the Alipay and SNY handlers or through handleActivityResult, which build a PayResp and
 * store it in Session under "PayResp". reportResult then sends that result as JSON to the
 * JsCallback stored under "PayFunction", and onPaySuccess tracks a success and calls the optional
 * PayCallback. The order fields and channel are shared state, so the result methods depend on
 * handleOrderResponse and a launch having run first.
 */
package com.norterix.honor.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.bank.launcher.PluginLauncher;
import com.bestpay.app.PaymentTask;
import com.google.gson.Gson;
import com.snpay.sdk.app.PayResultStatus;
import com.snpay.sdk.app.PayTask;
import com.snpay.sdk.model.PayResult;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;
import com.yglibary.util.RequestSigner;
import com.norterix.entity.Session;
import com.norterix.honor.R;
import com.norterix.honor.UIWebCMB;
import com.norterix.honor.UIWebCMBC;
import com.norterix.honor.UIWebPay;
import com.norterix.honor.widget.dialog.ConfirmDialogBuilder;
import com.norterix.honor.jsbridge.JsCallback;
import com.norterix.honor.pay.channel.IcbcPayChannel;
import com.norterix.utils.AlipayResult;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.DialogHelper;
import com.norterix.utils.Logger;
import com.norterix.utils.ToastBuilder;
import com.norterix.utils.ValidateUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager {

    private String logTag = "NorteRixPay";

    private String orderId = "";


    private String callbackData;
    /**
     * Integer string, the order's pay amount times 100 as set by handleOrderResponse;
     * sendWeChatPay and onPaySuccess parse it with Integer.parseInt.
     */
    private String amount = "0";
    private String payUrl;
    private String payWay;
    private String payMethod;
    private String paymentId;
    /**
     * Signing fields from the order response, keyed by their response names; the WeChat request
     * and both UnionPay launches read from it.
     */
    private HashMap<String, String> payParams;
    /**
     * String handed to the chosen SDK: the raw PayData for ICBCEPAY, SNY, YiPay and ABCE, and for
     * any other method PayData with sign and sign_type appended.
     */
    private String payData;
    /**
     * Set on the payment thread to the channel that was launched; handleActivityResult and
     * reportProcessing branch on it.
     */
    private String channel;
    private String paymentName;

    private IWXAPI wxApi;

    private Activity activity;

    /**
     * SE type the order expects; startXxPay compares it with the type the device reports.
     */
    private String emulatorTag;

    /**
     * One instance reused for every launch; launchPayment overwrites all of its fields each time.
     */
    private PayParams params = new PayParams();

    /**
     * Mode argument passed to both UPPayAssistEx launches.
     */
    private String unionPayMode = "00";

    /**
     * Optional; onPaySuccess calls it only when it has been set.
     */
    private PayCallback callback;

    /**
     * With a null activity only an error is logged, and the activity field stays null.
     */
    public PaymentManager(Activity activity) {
        if (activity == null) {
            Logger.error(logTag, "context not be null !");
        } else {
            this.activity = activity;
        }
    }

    /**
     * Receives the callbackData given to startPayment each time onPaySuccess runs.
     */
    public interface PayCallback {

        void onPayResult(String callbackData);

    }

    /**
     * Stores the order id and callback data, shows a redirect toast, then posts the order pay
     * request; the flow continues in handleOrderResponse once the response arrives.
     */
    public void startPayment(String orderId, String callbackData) {

        this.orderId = orderId;

        this.callbackData = callbackData;

        ToastBuilder.makeText(activity, "正在为您跳转", 0).show();

        ApiResponse request = new ApiResponse();
        try {

            request.getHead().setApiCode("norterix.mapi.order.pay.get");
            request.getBody().putOpt("OrderId", orderId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The signature of the request JSON is appended to the API base URL, and the same
        // toJsonString output is sent as the body below.
        String url = Session.getInstance().getApiUrl() + RequestSigner.sign(request.toJsonString());

        OkHttpUtils.postString().url(url).content(request.toJsonString()).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

                Logger.debug(logTag, "onResponse:" + e.getMessage());
                ToastBuilder.makeText(activity, "网络请求错误", 0).show();


            }

            // A null response body is handled like a network error.
            public void handleResponse(String response, int id) {
                if (response != null) {
                    handleOrderResponse(new ApiResponse(response));
                } else {
                    ToastBuilder.makeText(activity, "网络请求错误", 0).show();
                }
            }

        });
    }

    /**
     * Any head code other than "1" shows the server's message and stops; on "1" the order fields
     * are copied into this manager and the payment is launched.
     */
    private void handleOrderResponse(ApiResponse response) {

        if (!response.getHead().getCode().equals("1")) {

            ToastBuilder.makeText(activity, response.getHead().getMessage(), 0).show();

        } else {

            JSONObject object = response.getBody();

            paymentName = object.optString("PaymentName");

            try {
                // PayAmount is scaled by 100 and rounded to an int, e.g. "12.34" becomes
                // "1234". An empty or unparsable value keeps the previous amount, so amount is
                // always an integer string.
                amount = "" + Math.round(Float.parseFloat(object.optString("PayAmount")) * 100);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            payUrl = object.optString("PayUrl");
            payWay = object.optString("PayWay");
            payMethod = object.optString("PayMethod");
            emulatorTag = object.optString("EmluatorTag");
            paymentId = object.optString("PaymentId");

            // A new map for each order, so values from an earlier order are not carried over.
            payParams = new HashMap<>();

            payParams.put("PayPrepayId", object.optString("PayPrepayId"));
            payParams.put("PayNonceStr", object.optString("PayNonceStr"));
            payParams.put("PayTimestamp", object.optString("PayTimestamp"));
            payParams.put("PaySign", object.optString("PaySign"));
            payParams.put("PayData", object.optString("PayData"));


            // These four methods take PayData unchanged; every other method gets quoted sign and
            // sign_type pairs appended, e.g. data&sign="..."&sign_type="RSA".
            if (ValidateUtils.equalsAny(payMethod, "ICBCEPAY", "SNY", "YiPay", "ABCE")) {

                payData = object.optString("PayData");

            } else {

                // The sign is URL-encoded before it is quoted, so characters such as + or / in it
                // are escaped.
                payData = object.optString("PayData") + "&sign=" + "\"" + URLEncoder.encode(object.optString("PaySign")) + "\"" + "&sign_type=" + "\"RSA\"";

            }

            launchPayment();


        }


    }

    /**
     * Copies the current order fields into params, then either starts a native SDK on a background
     * thread (payWay "0") or opens a web activity with PayUrl. payWay and paymentId are
     * dereferenced here, so handleOrderResponse must have set them first.
     */
    public void launchPayment() {

        params.setActivity(activity);
        params.setOrderId(orderId);
        params.setCallbackData(callbackData);
        params.setPayUrl(payUrl);
        params.setPayWay(payWay);
        params.setPayMethod(payMethod);
        params.setPaymentId(paymentId);
        params.setParams(payParams);
        params.setPayData(payData);
        params.setChannel(channel);
        params.setAmount(amount);
        params.setPaymentName(paymentName);

        if (payWay.equals("0")) {

            // The Alipay and SNY pay calls return their results directly and block until then, so
            // all SDK calls run off the main thread; UI work goes back through handlers or
            // runOnUiThread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // Returns a launcher only for ICBCEPAY; for other methods it is null and
                        // is not used.
                        IcbcPayChannel payChannel = PayChannelFactory.forChannel(payMethod);

                        // Checks run in order: payMethod first, then three fixed payment ids;
                        // anything unmatched falls through to Alipay.
                        if ("ICBCEPAY".equals(payMethod)) {
                            // reportProcessing only reports for this channel value.
                            channel = "REALLIANCE";
                            if (payChannel.isAppInstalled(params)) {
                                payChannel.launchIcbcIm(params);
                            }
                        } else if ("WeiXin".equals(payMethod)) {
                            channel = "WEIXIN";
                            // reportResult runs onPaySuccess for a successful result with callback
                            // data only when payState is 2.
                            payState = 2;
                            if (checkWeChatInstalled()) {
                                sendWeChatPay();
                            }
                        } else if ("UPOMP".equals(payMethod)) {
                            channel = "UPOMP";
                            // The UnionPay result comes back through handleActivityResult under
                            // channel UPOMP.
                            startUnionPay();
                        } else if ("XXPAY".equals(payMethod)) {
                            channel = "XXPAY";
                            startXxPay();
                        } else if ("YiPay".equals(payMethod)) {
                            channel = "YiPay";
                            // The YiPay result comes back through handleActivityResult, where
                            // resultCode and requestCode decide success, exit or failure.
                            PaymentTask paymentTask = new PaymentTask(activity);
                            paymentTask.pay(payData);
                        } else if ("SNY".equals(payMethod)) {
                            channel = "SNY";
                            PayTask payTask = new PayTask(activity);
                            // The result goes to snyHandler as message 0, so the toast and the
                            // Session update happen on the handler's thread.
                            PayResult payResult = payTask.pay(payData, true);
                            Logger.debug("NorteRixPay", "" + payResult);
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = payResult;
                            snyHandler.sendMessage(msg);
                        } else if ("ABCE".equals(payMethod)) {
                            channel = "ABCE";
                            // When the bank plugin is missing, the toast is posted through
                            // abceHandler because this is not the UI thread.
                            if (PluginLauncher.isInstalled(activity)) {
                                PluginLauncher.launch(activity, "com.norterix.honor", "com.norterix.honor.UIOrderSuccee", "pay", payData);
                            } else {
                                abceHandler.sendEmptyMessage(1);
                            }
                        } else if (paymentId.toUpperCase(Locale.getDefault()).equals("377A0EA8-D905-4561-A69C-67A05A1D3C88")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("PayUrl", payUrl);
                            openActivity(UIWebCMBC.class, bundle);
                        } else if (paymentId.toUpperCase(Locale.getDefault()).equals("FF72C6C7-A150-434C-9286-78CCC1355FFF")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("PayUrl", payUrl);
                            openActivity(UIWebCMB.class, bundle);
                        } else if (paymentId.toUpperCase(Locale.getDefault()).equals("9A72F8B0-8219-416C-BC68-6DD7F238D063")) {
                            // nothing is launched for this payment id
                        } else {
                            // Default branch: any method not matched above is paid through Alipay.
                            channel = "ALIPAY";
                            com.alipay.sdk.app.PayTask alipayTask = new com.alipay.sdk.app.PayTask(activity);
                            String result = alipayTask.pay(payData, true);
                            Message msg = new Message();
                            // Message 1 is the only case that aliPayHandler's switch handles.
                            msg.what = 1;
                            msg.obj = result;
                            aliPayHandler.sendMessage(msg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }.start();

        } else {

            // Web payment: the same CMB payment id as above opens UIWebCMB, and every other id
            // opens UIWebPay.
            Bundle bundle = new Bundle();
            bundle.putString("PayUrl", payUrl);
            if (paymentId.toUpperCase(Locale.getDefault()).equals("FF72C6C7-A150-434C-9286-78CCC1355FFF")) {
                openActivity(UIWebCMB.class, bundle);
            } else {
                openActivity(UIWebPay.class, bundle);
            }

        }

    }


    /**
     * On the UI thread, asks UnionPay which secure element the device has and starts an SE payment
     * only if its type equals emulatorTag; a mismatch or a query error shows the unsupported
     * dialog, whose confirm finishes the activity.
     */
    private void startXxPay() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UPPayAssistEx.getSEPayInfo(activity, new UPQuerySEPayInfoCallback() {
                    @Override
                    public void onResult(String actualType, String seType, int code, Bundle bundle) {
                        if (TextUtils.equals(emulatorTag, seType)) {
                            UPPayAssistEx.startSEPay(activity, null, null, payParams.get("PayData"), unionPayMode, seType);
                        } else {
                            Logger.error("XXPay:", "订单支付类型为：" + emulatorTag + ",但是实际支付类型为：" + actualType);
                            showUnsupportedDialog();
                        }
                    }

                    @Override
                    public void onError(String seName, String seType, String errorCode, String errorDesc) {
                        Logger.error("XXPay:", errorDesc);
                        showUnsupportedDialog();
                    }
                });
            }
        });

    }


    protected void openActivity(Class<?> pClass, Bundle param) {

        Intent intent = new Intent();
        intent.setClass(activity, pClass);
        // Extras are optional; with null the activity starts without them.
        if (param != null) {
            intent.putExtras(param);
        }
        activity.startActivity(intent);
    }


    //************************WeChat********************************
    public boolean checkWeChatInstalled() {

        boolean isPaySupported = true;

        wxApi = WXAPIFactory.createWXAPI(activity, "WECHAT_APP_ID");

        if (!wxApi.isWXAppInstalled()) {
            activity.runOnUiThread(new Runnable() { // called from the payment thread: the toast goes to the main thread
                @Override
                public void run() {
                    ToastBuilder.makeText(activity, "调用微信支付失败，请确定您是否已安装微信", 1).show();
                }
            });
            isPaySupported = false;
        }

        return isPaySupported;

    }


    /**
     * Stores the order id, amount and payment name in Session, then sends a PayReq built from the
     * prepay fields; no result comes back through this method.
     */
    public void sendWeChatPay() {
        Session.getInstance().setPayOrderId(orderId);
        try {
            // A non-numeric amount is ignored, and the Session amount is then not set.
            Session.getInstance().setPayAmount(Integer.parseInt(amount));
        } catch (Exception e) {
        }
        Session.getInstance().setPayPaymentName(paymentName);

        wxApi.registerApp("WECHAT_APP_ID");
        PayReq req = new PayReq();
        req.appId = "WECHAT_APP_ID";
        req.partnerId = "WECHAT_PARTNER_ID";
        req.prepayId = payParams.get("PayPrepayId");
        req.nonceStr = payParams.get("PayNonceStr");
        req.timeStamp = payParams.get("PayTimestamp");
        // Fixed package value that the WeChat SDK expects for app payments.
        req.packageValue = "Sign=WXPay";
        req.sign = payParams.get("PaySign");
        wxApi.sendReq(req);
    }

    //**************************upomp********************************
    public void startUnionPay() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UPPayAssistEx.startPay(activity, null, null, payParams.get("PayData"), unionPayMode);
            }
        });

    }


    //********************Alipay*****************************
    private Handler aliPayHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            AlipayResult payResult = new AlipayResult((String) msg.obj);
            BaseResp resp = new PayResp();
            switch (msg.what) {
                case 1:
                    if (payResult.getResultStatus().equals("9000")) {
                        resp.errCode = 1;
                        resp.errStr = "支付成功";
                        onPaySuccess();
                    } else {
                        if (payResult.getMemo() == null) {
                            ToastBuilder.makeText(activity, "支付失败", 0).show();
                            resp.errCode = 0;
                            resp.errStr = "支付失败";
                        } else {
                            ToastBuilder.makeText(activity, payResult.getMemo(), 0).show();
                            resp.errCode = 0;
                            resp.errStr = payResult.getMemo();
                        }
                    }
                    break;
            }
            Session.getInstance().setAttribute("PayResp", resp);
            reportResult();
        }

        ;
    };
    //********************PayTask*****************************
    private Handler snyHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            BaseResp resp = new PayResp();
            PayResult payResult = (PayResult) msg.obj;
            String resultInfo = payResult.getResult();
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals(resultStatus, PayResultStatus.REQ_SUCCESS_CODE.getText())) {
                resp.errCode = 1;
                resp.errStr = "支付成功";
                onPaySuccess();
            } else {
                resp.errCode = 0;
                resp.errStr = resultInfo;
                ToastBuilder.makeText(activity, resultInfo, 0).show();
            }
            Session.getInstance().setAttribute("PayResp", resp);
            reportResult();
        }
    };
    //********************ABCE*****************************
    private Handler abceHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ToastBuilder.makeText(activity, "没安装农行掌银，或已安装农行掌银版本不支持", 0).show();
        }
    };


    // set to 2 once a WeChat payment has been started
    private int payState = 0;

    /**
     * Returns 2 after a WeChat launch or a WEIXIN activity result, and 0 before either.
     */
    public int getPayState() {
        return payState;
    }


    /**
     * Turns an activity result into a PayResp for the current channel, stores it in Session and
     * calls reportResult. A null intent is ignored, and an empty channel returns before anything
     * is stored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (data != null) {

            BaseResp resp = new PayResp();
            if ("".equals(channel)) {
                return;
            }
            if ("WEIXIN".equals(channel)) {
                payState = 2;
            } else if ("UPOMP".equals(channel) || "XXPAY".equals(channel)) {

                // The pay_result text goes to handleResultStatus, which acts on "success",
                // "cancel" and "fail" and also becomes errStr.
                String str = data.getExtras().getString("pay_result");

                handleResultStatus(str);

                resp.errStr = str;

            } else if ("YiPay".equals(channel)) {

                // RESULT_OK counts as success; otherwise requestCode 0 is treated as an exit
                // (errCode 2) and any other code as a failure (errCode 0), and both show the SDK's
                // result text.
                if (Activity.RESULT_OK == resultCode) {
                    resp.errCode = 1;
                    resp.errStr = "支付成功";
                    onPaySuccess();

                } else if (requestCode == 0) {
                    resp.errCode = 2;
                    resp.errStr = activity.getString(R.string.dialog_pay_exit);
                    DialogHelper.getInstance().showAlert(activity, null, data.getExtras().getString("result"), null);

                } else {
                    resp.errCode = 0;
                    resp.errStr = data.getExtras().getString("result");
                    DialogHelper.getInstance().showAlert(activity, null, data.getExtras().getString("result"), null);
                }

            } else if ("ALIPAY".equals(channel)) {
                // Alipay results are delivered through aliPayHandler
            }
            // Reached for every channel except an empty one, so WEIXIN and ALIPAY results also
            // store a resp here.
            Session.getInstance().setAttribute("PayResp", resp);
            reportResult();
        }
    }


    /**
     * Compares case-insensitively; any other code does nothing.
     */
    public void handleResultStatus(String code) {
        if (code.equalsIgnoreCase("success")) {
            onPaySuccess();
        } else if (code.equalsIgnoreCase("cancel")) {
            ToastBuilder.makeText(activity, R.string.dialog_pay_exit, 0).show();
        } else if (code.equalsIgnoreCase("fail")) {
            ToastBuilder.makeText(activity, R.string.dialog_pay_failed, 0).show();
        }
    }

    private void onPaySuccess() {

        // Amount is parsed as an int, so a non-numeric amount throws here before the callback
        // runs.
        Session.getInstance().getPayTracker().trackPay(orderId, Integer.parseInt(amount), paymentName);

        if (callback != null) {
            callback.onPayResult(callbackData);
        }
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    /**
     * Sends the stored PayResp to the JS callback in Session as Gson JSON of errCode and errStr,
     * and does nothing without a PayFunction or a PayResp. A success (payresult "1") with
     * non-empty callbackData is not sent to JS; instead onPaySuccess runs when payState is 2, and
     * the PayResp stays in Session.
     */
    public void reportResult() {
        if (Session.getInstance().getAttribute("PayFunction") != null) {
            JsCallback PayFunction = (JsCallback) Session.getInstance().getAttribute("PayFunction");
            com.norterix.entity.model.PayResult payResult = new com.norterix.entity.model.PayResult();
            if (Session.getInstance().getAttribute("PayResp") != null) {
                BaseResp resp = (BaseResp) Session.getInstance().getAttribute("PayResp");
                payResult.setPayresult("" + resp.errCode);
                payResult.setMsg(resp.errStr);
                if (payResult.getPayresult().equals("1") && callbackData != null && !callbackData.isEmpty()) {
                    if (payState == 2) {
                        onPaySuccess();
                    }

                } else {
                    String jsonpResult = new Gson().toJson(payResult);
                    PayFunction.onCallBack(jsonpResult);
                    // Clearing PayResp keeps a later call from resending the same result.
                    Session.getInstance().setAttribute("PayResp", null);
                }
            }
        }

    }


    /**
     * Only for the ICBC channel (REALLIANCE): tells the JS callback payresult "1" with a
     * processing message and leaves PayResp untouched.
     */
    public void reportProcessing() {
        if ("REALLIANCE".equals(channel)) {
            if (Session.getInstance().getAttribute("PayFunction") != null) {
                JsCallback PayFunction = (JsCallback) Session.getInstance().getAttribute("PayFunction");
                com.norterix.entity.model.PayResult payResult = new com.norterix.entity.model.PayResult();
                payResult.setPayresult("1");
                payResult.setMsg("支付处理中");
                String jsonpResult = new Gson().toJson(payResult);
                PayFunction.onCallBack(jsonpResult);
            }
        }
    }

    /**
     * The dialog cannot be cancelled; confirm finishes the host activity, and the other listener
     * events do nothing.
     */
    private void showUnsupportedDialog() {
        new ConfirmDialogBuilder(activity).setType(3).setConfirmText("返回").setMessage("当前手机不支持此类型支付方式").setCancelable(false).setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
            @Override
            public void onBindView(View view, Object o) {
            }

            @Override
            public void onShow(Object o) {
            }

            @Override
            public void onCancel(Object o) {
            }

            @Override
            public void onConfirm(Object o) {
                activity.finish();
            }

            @Override
            public void onClose(Object o) {
            }
        }).create().show();
    }

}
