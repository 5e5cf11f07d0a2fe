/*
 * Runs checkout in a multi-page bottom sheet. It opens on a payment group picker, then pushes a
 * cash-on-delivery or online payment page, and a payment password page when needed. The pushed
 * pages report back through the listener methods here, and picking group 3 or entering a password
 * calls submitOrder, which posts the session's order. The reply code selects a relogin prompt,
 * password dialogs, a captcha retry, a plain message, or success; success clears the cart and
 * order, opens the success screen and finishes the activity. Before a page enables payment, the
 * right button and cancel show an abandon prompt instead of closing.
 */
package com.norterix.bottomsheet.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.EWidget.PwdInputViewForOrder;
import com.norterix.bottomsheet.GuideHost;
import com.norterix.bottomsheet.GuideListener;
import com.norterix.bottomsheet.GuidePage;
import com.norterix.bottomsheet.PopupGuideBuilder;
import com.norterix.bottomsheet.fragment.BottomChoicePaymentFragment;
import com.norterix.bottomsheet.fragment.BottomDeliveryPaymentFragment;
import com.norterix.bottomsheet.fragment.BottomOnlinePaymentFragment;
import com.norterix.bottomsheet.fragment.BottomPaymentPasswordFragment;
import com.norterix.entity.Session;
import com.norterix.entity.model.ECart;
import com.norterix.entity.model.EOrderInfo;
import com.norterix.honor.R;
import com.norterix.honor.UIOrderSuccee;
import com.norterix.honor.UIPhoneVerification;
import com.norterix.honor.fragment.VerificationCodeDialogFragment2;
import com.norterix.honor.login.UILogin;
import com.norterix.honor.widget.dialog.ConfirmDialogBuilder;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.CartUtils;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.RequestParamsBuilder;
import com.norterix.utils.ToastBuilder;

/**
 * @description 订单支付流程控制类
 *
 */
public class OrderPaymentController implements GuideListener, BottomChoicePaymentFragment.PaymentSelectListener, BottomDeliveryPaymentFragment.DeliveryPaymentCallback, BottomOnlinePaymentFragment.OnlinePaymentCallback, BottomPaymentPasswordFragment.PaymentPasswordListener {

    private Activity activity;

    GuideHost sheet;

    BottomChoicePaymentFragment choiceFragment;

    BottomDeliveryPaymentFragment deliveryFragment;

    BottomOnlinePaymentFragment onlineFragment;

    BottomPaymentPasswordFragment passwordFragment;

    /**
     * Starts false and only setPaymentEnabled changes it; while it is false, both close paths show
     * the abandon prompt instead of hiding the sheet.
     */
    private boolean canDismiss = false;

    /**
     * Only when this is true does giving up in the abandon prompt report onSheetClosed(true) to
     * callback; otherwise the sheet just hides.
     */
    private boolean skipOnDismiss = false;

    private SheetCloseListener callback;

    /**
     * Password field handed over by onPasswordSet and kept so showResetPasswordDialog can
     * disconnect it. It stays null until a password has been entered.
     */
    PwdInputViewForOrder pwdInputView;

    public OrderPaymentController(Activity activity,int guideHeight,boolean skipOnDismiss){
        this.activity = activity;
        this.skipOnDismiss = skipOnDismiss;
        choiceFragment = BottomChoicePaymentFragment.newInstance();
        choiceFragment.setPaymentListener(this);
        // The first page is added only once the dialog is shown, after build() has assigned sheet.
        sheet = new PopupGuideBuilder(activity, 0)
                .setGuideHeight(guideHeight)
                .setListener(this)
                .addOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if(sheet!=null) {
                            sheet.addPage(choiceFragment,
                                    new GuidePage().setButtonsVisible(true, false)
                                            .setText("选择支付方式"));
                        }
                    }
                })
                .build();
        sheet.show();
    }

    @Override
    public void onLeftButtonClick(GuideHost sheet, int page) {
        sheet.goBack();
    }

    @Override
    public void onRightButtonClick(GuideHost sheet, int page) {
        // The right button and cancel share this gate, so before payment is enabled the user can
        // only leave through the abandon prompt.
        if(canDismiss){
            sheet.hideWithAnimation();
        }else{
            showAbandonDialog();
        }
    }

    @Override
    public void onCancel(GuideHost sheet, int page) {
        if(canDismiss){
            sheet.hideWithAnimation();
        }else{
            showAbandonDialog();
        }
    }

    @Override
    public void onCurrentView(View rootView) {
    }

    @Override
    public void onFragmentShown(Fragment fragment) {
    }

    @Override
    public void onFragmentHidden(Fragment fragment) {
    }

    @Override
    public void selectPayGroup(int paygroup) {
        // Pages are created once and reused on later picks, but the callback is set again each
        // time. 1 pushes delivery payment, 0 pushes online payment, 3 submits at once, and any
        // other value does nothing.
        if(1==paygroup){
            if(deliveryFragment==null){
                deliveryFragment = BottomDeliveryPaymentFragment.newInstance();
            }
            deliveryFragment.setCallback(this);
            if(sheet!=null) {
                sheet.addPage(deliveryFragment, new GuidePage().setButtonsVisible(false,true).setText("货到付款"));
            }
        }else if(0==paygroup){
            if(onlineFragment==null){
                onlineFragment = BottomOnlinePaymentFragment.newInstance();
            }
            onlineFragment.setCallback(this);
            if(sheet!=null) {
                sheet.addPage(onlineFragment, new GuidePage().setButtonsVisible(false,true).setText("在线支付"));
            }
        }else if(3==paygroup){
            submitOrder();
        }
    }

    @Override
    public void showPayError(String paymentId, String message) {
        // The fragment is built on the first error only. Later errors reuse it and pass the new
        // text and payment id through setTitle and setMode before it is added again.
        if(passwordFragment==null){
            passwordFragment = BottomPaymentPasswordFragment.newInstance(message,paymentId);
        }
        passwordFragment.setTitle(message);
        passwordFragment.setMode(paymentId);
        passwordFragment.setListener(this);
        if(sheet!=null) {
            sheet.addPage(passwordFragment, new GuidePage().setButtonsVisible(false,true).setText("输入支付密码"));
        }
    }

    @Override
    public void setPaymentEnabled(boolean enabled) {
        // A page calls this to allow or forbid closing; see canDismiss.
        canDismiss = enabled;
    }

    @Override
    public void onPaymentChanged() {
        // Both change callbacks pop back to the picker and reload it so it shows the current
        // payment state.
        sheet.goBack();
        choiceFragment.reload();
    }

    @Override
    public void onPaymentChanged2() {
        sheet.goBack();
        choiceFragment.reload();
    }

    /**
     * Only pops the password page; no navigation happens here.
     */
    @Override
    public void onForgetPassword() {
        sheet.goBack();
    }

    public void setCallback(SheetCloseListener callback) {
        this.callback = callback;
    }

    /**
     * Posts the order with the session's token, user id and session id in the header. The method
     * is called again for captcha retries and after each password entry.
     */
    private void submitOrder() {
        // Each callback dismisses the loading dialog first, so every reply path clears it,
        // including the early return.
        LoadingDialog2.show(activity);
        RequestParamsBuilder requestParamsBuilder = new RequestParamsBuilder();
        requestParamsBuilder.getHead().setApiCode("norterix.mapi.v3.order.add");
        requestParamsBuilder.getHead().setToken(Session.getInstance().getToken());
        requestParamsBuilder.getHead().setUserId(Session.getInstance().getUid());
        requestParamsBuilder.getHead().setSessionId(Session.getInstance().getSessionId());
        // The body is built from the whole session order info, so the payments, captcha fields and
        // flags set before this call are what get sent.
        ApiClient.postRaw("norterix.mapi.v3.order.add", requestParamsBuilder.build(Session.getInstance().getOrderInfo()),new ApiCallback() {
            @Override
            public void onError(Exception exception, int errorCode) {
                LoadingDialog2.dismiss();
                ToastBuilder.makeText(activity,"请求异常",0).show();
            }

            @Override
            public void onSuccess(Object o, ApiResponse.Head errorCode) {
                LoadingDialog2.dismiss();
                ApiResponse response = new ApiResponse((String) o);
                // Code 2001 is checked before anything else and ends handling. The dialog's
                // confirm opens the login screen and leaves the sheet as it is.
                if(null!=response.getHead() && "2001".equals(response.getHead().getCode())){
                    new ConfirmDialogBuilder(activity)
                            .setType(1)
                            .setMessage(activity.getString(R.string.duplicated_login))
                            .setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                                @Override
                                public void onConfirm(Object dialog) {
                                    // 重新登录
                                    Intent mIntent = new Intent();
                                    mIntent.setClass(activity, UILogin.class);
                                    activity.startActivity(mIntent);
                                }

                                @Override
                                public void onBindView(View view,Object dialog) {
                                }

                                @Override
                                public void onCancel(Object dialog) {
                                }

                                @Override
                                public void onClose(Object dialog) {

                                }

                                @Override
                                public void onDismiss(Object dialog) {

                                }
                            })
                            .create()
                            .show();
                    return;
                }
                if(null!=response.getHead()){
                    String mErrorCode=response.getHead().getCode();
                    // Head codes are compared as strings. "1" is success, "507" shows the server
                    // message with re-enter and forgotten-password choices, "506" goes straight to
                    // the reset prompt and "110" asks for a captcha.
                    if("1".equals(mErrorCode)){
                        recordPayment(response);
                    }else if("507".equals(mErrorCode)){
                        showPasswordErrorDialog(response.getHead().getMessage());
                    }else if("506".equals(mErrorCode)){
                        showResetPasswordDialog();
                    }else if("110".equals(response.getHead().getCode())){
                        if (!TextUtils.isEmpty(response.getHead()
                                .getMessage())) {
                            ToastBuilder toastBuilder = ToastBuilder.makeText(activity,response.getHead().getMessage(),0);
                            toastBuilder.show();
                        }
                        // The captcha id and image come from the reply body. Once a code is
                        // entered, both values are written to the order info and submitOrder runs
                        // again, so a further 110 reply repeats the prompt.
                        VerificationCodeDialogFragment2 codeDialogFragment2 = VerificationCodeDialogFragment2.newInstance(response.getBody().optString("VCodeId"), response.getBody()
                                .optString("VCodePic"));
                        codeDialogFragment2.showDialog(choiceFragment.getChildFragmentManager(), new VerificationCodeDialogFragment2.OnCodeEnteredListener() {
                            @Override
                            public void onCodeEntered(String vcodeid, String vcodepic) {
                                Session.getInstance().getOrderInfo().setVCodeId(
                                        vcodeid);
                                Session.getInstance().getOrderInfo().setVCodePic(
                                        vcodepic);
                                submitOrder();
                            }
                        });
                    } else {
                        // Any other code is logged as a failed submit, tagged with the server
                        // message and shown as a toast; the sheet stays open.
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.order.submit").setYgm_action_type("1").setYgm_action_tag(response.getHead().getMessage()));
                        ToastBuilder toastBuilder = ToastBuilder.makeText(activity,response.getHead().getMessage(),0);
                        toastBuilder.show();
                    }
                }else{
                    ToastBuilder.makeText(activity,"请求异常",0).show();
                }
            }
        });
    }

    /**
     * Stores the new order id with the user id in the pay tracker. It reports a paid amount only
     * for a single-payment order that uses prepaid deposit, then hands off to onOrderCreated.
     */
    private void recordPayment(ApiResponse mecResult){
        Session.getInstance()
                .getPayTracker()
                .saveOrder(
                        mecResult.getBody().optString("OrderId"), Session.getInstance().getUid());
        if (!"1".equals(Session
                .getInstance().getOrderInfo().getIsMultiPayment())
                && "1".equals(Session.getInstance().getOrderInfo()
                .getPrepaidDeposit().getIsUsePrepaidDeposit())) {
            try {
                // The amount is converted to whole cents: "12.34" becomes 12.34 * 100 = 1234.0,
                // which rounds to 1234. A bad number or an empty payments list throws; the
                // exception is printed and ignored, so the order still completes.
                Session.getInstance().getPayTracker().trackPay(
                        mecResult.getBody().optString("OrderId"),
                        (int) Math.round(Double.parseDouble(Session.getInstance()
                                .getOrderInfo().getPayAmount()) * 100),
                        Session.getInstance().getOrderInfo().getPayments()
                                .get(0).getPaymentName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onOrderCreated(mecResult.getBody().optString("OrderId"));
    }

    /**
     * Confirm leaves for phone verification to recover the password. Cancel only records the
     * re-enter choice and leaves the password page in place.
     */
    private void showPasswordErrorDialog(String message){
        ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(activity)
                .setType(2)
                .setCancelText("重新输入")
                .setConfirmText("忘记密码")
                .setMessage(message)
                .setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Object dialog) {
                        // 忘记密码
                        Intent mIntent = new Intent();
                        mIntent.setClass(activity, UIPhoneVerification.class);
                        activity.startActivity(mIntent);
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.popup.set.predeposit.password.forget.click"));
                    }

                    @Override
                    public void onBindView(View view,Object dialog) {
                    }

                    @Override
                    public void onCancel(Object dialog) {
                        // 重新输入
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.popup.set.predeposit.password.reenter.click"));
                    }

                    @Override
                    public void onClose(Object dialog) {

                    }

                    @Override
                    public void onDismiss(Object dialog) {

                    }
                });
        confirmDialogBuilder.create().show();
    }

    private void showResetPasswordDialog(){
        // Clearing the field's input callback and key listener and greying it stops further entry
        // from acting while the reset prompt is shown. This is skipped if no password has been
        // entered yet.
        if(pwdInputView!=null){
            pwdInputView.setInputCallBack(null);
            pwdInputView.setOnKeyListener(null);
            pwdInputView.setBackgroundColor(Color.parseColor("#E8E8E8"));
        }
        ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(activity)
                .setType(3)
                .setConfirmText("重置密码")
                .setMessage("忘记密码？快去重新设置吧")
                .setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Object dialog) {
                        // 忘记密码
                        Intent mIntent = new Intent();
                        mIntent.setClass(activity, UIPhoneVerification.class);
                        activity.startActivity(mIntent);
                    }

                    @Override
                    public void onBindView(View view,Object dialog) {
                    }

                    @Override
                    public void onCancel(Object dialog) {

                    }

                    @Override
                    public void onClose(Object dialog) {

                    }

                    @Override
                    public void onDismiss(Object dialog) {

                    }
                });
        confirmDialogBuilder.create().show();
    }

    private void showAbandonDialog(){
        // The confirm choice does nothing and keeps the user in checkout; only the cancel choice
        // hides the sheet.
        ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(activity)
                .setType(2)
                .setConfirmText("要要要")
                .setCancelText("忍痛放弃")
                .setMessage("真的不要了么？")
                .setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                    @Override
                    public void onBindView(View view,Object dialog) {
                    }

                    @Override
                    public void onConfirm(Object dialog) {
                    }

                    @Override
                    public void onCancel(Object dialog) {
                        sheet.hideWithAnimation();
                        // The callback is told only in skipOnDismiss mode; otherwise the close is
                        // silent.
                        if(skipOnDismiss){
                            if(callback!=null){
                                callback.onSheetClosed(true);
                            }
                        }
                    }

                    @Override
                    public void onClose(Object dialog) {

                    }

                    @Override
                    public void onDismiss(Object dialog) {

                    }
                });
        confirmDialogBuilder.create().show();
    }

    /**
     * Runs after a successful submit. It logs the event, empties the cart, clears the session's
     * cart and order info, opens the success screen with the order id and finishes this activity.
     */
    public void onOrderCreated(String orderId){
        EPlusTracker.track(EPlusTracker.createEvent("ygm.order.submit").setYgm_action_type("1").setYgm_action_tag("OK"));
        MobclickAgent.onEvent(activity,
                "CreateOrder");
        CartUtils.clear();
        // After these two lines the session holds no order info, so the success screen gets the
        // order id only through the intent.
        Session.getInstance().setCart((ECart) null);
        Session.getInstance().setOrderInfo((EOrderInfo) null);
        Intent intent2succee = new Intent();
        intent2succee.putExtra("OrderId", orderId);
        intent2succee.putExtra("IS_FROM_SETTLEMENT",true);
        intent2succee.setClass(activity, UIOrderSuccee.class);
        activity.startActivity(intent2succee);
        // The sheet is hidden before finish() so its dialog closes while the owning activity still
        // exists.
        sheet.hideWithAnimation();
        activity.finish();
    }

    @Override
    public void onPasswordSet(PwdInputViewForOrder pwdInputViewForOrder) {
        // Kept for showResetPasswordDialog, which disconnects the field if the server replies with
        // code 506.
        pwdInputView = pwdInputViewForOrder;
        submitOrder();
    }
}
