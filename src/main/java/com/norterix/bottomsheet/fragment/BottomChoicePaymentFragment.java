/*
 * Bottom-sheet fragment that lets the user choose how to pay for the order held in Session. On
 * view creation it runs the UPPayAssistEx SE-pay query, stores the returned type on the order,
 * then posts the order to the cash-refresh API. A successful reply replaces the session order and
 * rebuilds the option rows. The prepaid toggle edits the session order and re-runs the same
 * query-and-refresh chain. The online and offline rows and the pay button pass the choice to a
 * PaymentSelectListener as a group code, except that prepaid payment first checks for a payment
 * password.
 */
package com.norterix.bottomsheet.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.Session;
import com.norterix.entity.model.EOrderInfo;
import com.norterix.entity.model.EPayGroup;
import com.norterix.entity.model.EPayPassword;
import com.norterix.entity.model.EPayWay;
import com.norterix.honor.R;
import com.norterix.honor.UICompleteAccountInfo;
import com.norterix.honor.UIPhoneVerification;
import com.norterix.honor.dialog.AccountPromptDialog;
import com.norterix.honor.widget.dialog.ConfirmDialogBuilder;
import com.norterix.honor.login.UILogin;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.Logger;
import com.norterix.utils.RequestParamsBuilder;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.UserPrefs;

/**
 * 选择支付方式
 */
public class BottomChoicePaymentFragment extends BottomBaseFragment {

    /**
     * Container whose rows are rebuilt on every render; it is also cleared on refresh failure and
     * on reload.
     */
    private LinearLayout paymentAddLayout;
    private TextView     paymentButton;
    private TextView     dealText;
    private TextView     favorableText;

    /**
     * Cached from the activity in initViews and used to inflate each option row with a null
     * parent.
     */
    private LayoutInflater   inflater;
    /**
     * Optional; every call through it is null-checked, so without a listener the row taps and the
     * non-prepaid pay path do nothing.
     */
    private PaymentSelectListener paymentListener;

    public static BottomChoicePaymentFragment newInstance() {
        return new BottomChoicePaymentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_choice_payment, container, false);
        Logger.debug("bottom", "BottomChoicePaymentFragment---onCreateView");
        // Views must be bound before querySEPayInfo starts, because its refresh callbacks write to
        // paymentButton and paymentAddLayout.
        initViews(view);
        querySEPayInfo();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("bottom", "BottomChoicePaymentFragment---onResume");
    }

    /**
     * 查询支付密码状态
     */
    private void queryPayPassword() {
        // The loading dialog is dismissed first in both callbacks, before any other handling.
        LoadingDialog2.show(getActivity());
        ApiClient.post("norterix.mapi.user.paypwd.getinfo", new ApiCallback(EPayPassword.class) {

            @Override
            public void onSuccess(Object result, ApiResponse.Head apiResponse) {
                EPayPassword params = (EPayPassword) result;
                LoadingDialog2.dismiss();
                // Header code "1" means success; any other code only shows the server message and
                // opens no dialog.
                if ("1".equals(apiResponse.getCode())) {
                    handlePayPassword(params);
                } else {
                    showMessage(apiResponse.getMessage());
                }
            }

            @Override
            public void onError(Exception error, int errorCode) {
                LoadingDialog2.dismiss();
                showMessage(getString(R.string.dialog_refresh_failed));
            }
        });
    }

    /**
     * 处理支付密码
     */
    private void handlePayPassword(EPayPassword params) {
        // "0" means no payment password is set; any other value, null included, goes to the
        // listener's showPayError with the reply's error-time value and message.
        if ("0".equals(params.getIsHasPayPwd())) {
            final String phone = UserPrefs.getPhone(activity.getApplicationContext());
            // The stored phone only picks the dialog text; both confirm buttons pass it to
            // checkAccountInfo, so here confirming leads to phone verification.
            if (!TextUtils.isEmpty(phone)) {
                new ConfirmDialogBuilder(activity).setType(3)
                        .setConfirmText("去设置")
                        .setMessage("您还未设置支付密码，为了您账户安全，快去设置支付密码吧~")
                        .setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                            @Override
                            public void onBindView(View v, Object data) {

                            }

                            @Override
                            public void onConfirm(Object data) {
                                checkAccountInfo(phone);
                                EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.popup.set.predeposit.password.click"));
                            }

                            @Override
                            public void onCancel(Object data) {

                            }

                            @Override
                            public void onDismiss(Object data) {

                            }

                            @Override
                            public void onClose(Object data) {

                            }
                        }).create().show();
            } else {
                // The phone is empty on this branch, so confirming sends checkAccountInfo into its
                // no-phone cases.
                new ConfirmDialogBuilder(activity).setType(3)
                        .setConfirmText("去绑定")
                        .setMessage(getResources().getString(R.string.verifi_nosetting_dialog_prompt1))
                        .setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                            @Override
                            public void onBindView(View v, Object data) {

                            }

                            @Override
                            public void onConfirm(Object data) {
                                checkAccountInfo(phone);
                            }

                            @Override
                            public void onCancel(Object data) {

                            }

                            @Override
                            public void onDismiss(Object data) {

                            }

                            @Override
                            public void onClose(Object data) {

                            }
                        }).create().show();
            }
        } else {
            if (paymentListener != null) {
                paymentListener.showPayError(params.getPayPwdErrorTime(),params.getReturnMsg());
            }
        }
    }

    /**
     * 根据手机号判断跳转的页面
     */
    private void checkAccountInfo(String phone) {
        // Three outcomes: no phone and no user name shows AccountPromptDialog; no phone but a user
        // name opens UICompleteAccountInfo with INTENT_TYPE 1; any phone opens
        // UIPhoneVerification.
        if (TextUtils.isEmpty(phone)) {
            if (TextUtils.isEmpty(Session.getInstance().getUserName())) {
                new AccountPromptDialog(activity).show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("INTENT_TYPE", 1);
                openActivity(UICompleteAccountInfo.class, bundle);
            }
        } else {
            openActivity(UIPhoneVerification.class);
        }
    }

    /**
     * 查询UPPay的SEPay信息，获取模拟器标识后刷新订单金额
     */
    private void querySEPayInfo() {
        // Both callbacks end in refreshCashInfo, so a cash refresh always follows whether the
        // query succeeds or fails.
        UPPayAssistEx.getSEPayInfo(activity, new UPQuerySEPayInfoCallback() {
            @Override
            public void onResult(String message, String strType, int intType, Bundle reserved) {
                /* 获取成功，并且有可用的sepay 信息 */
                Logger.debug("XXPay","成功获取到XXPay可用信息:" + message + "支付类型:" + strType);
                // Stored on the session order before the refresh, so the value is part of the
                // order passed to the refresh request.
                Session.getInstance().getOrderInfo().setEmluatorTag(strType);
                refreshCashInfo();
            }

            @Override
            public void onError(String errorCode, String strType, String intType, String message) {
                /* 错误处理 */
                Logger.error("XXPay:", message);
                // On error the tag is left unchanged and the refresh still runs.
                refreshCashInfo();
            }
        });
    }

    /**
     * 刷新当前订单付款金额信息
     */
    private void refreshCashInfo() {
        // The pay button stays disabled until a refresh succeeds; the duplicate-login and failure
        // branches leave it disabled.
        paymentButton.setEnabled(false);
        LoadingDialog2.show(getActivity());

        // The head carries the session token, user id and channel id, and the body is built from
        // the current session order.
        RequestParamsBuilder paramsBuilder = new RequestParamsBuilder();
        paramsBuilder.getHead().setApiCode("norterix.mapi.v4.cash.refresh");
        paramsBuilder.getHead().setAuthToken(Session.getInstance().getToken());
        paramsBuilder.getHead().setUserId(Session.getInstance().getUid());
        paramsBuilder.getHead().setChannelId(Session.getInstance().getChannelId());

        ApiClient.postBody("norterix.mapi.v4.cash.refresh", paramsBuilder.build(Session.getInstance().getOrderInfo()),
                new ApiCallback(EOrderInfo.class) {

                    @Override
                    public void onSuccess(Object result, ApiResponse.Head apiResponse) {
                        EOrderInfo params = (EOrderInfo) result;
                        LoadingDialog2.dismiss();
                        // The body code "2001" is checked before the header code, so a
                        // duplicate-login reply shows only the re-login prompt and leaves the
                        // session order and rows untouched.
                        if ("2001".equals(params.getRspCode())) {
                            new ConfirmDialogBuilder(activity).setType(1)
                                    .setMessage(activity.getString(R.string.duplicated_login))
                                    .setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                                        @Override
                                        public void onBindView(View v, Object data) {
                                        }

                                        @Override
                                        public void onConfirm(Object data) {
                                            Intent intent = new Intent();
                                            intent.setClass(activity, UILogin.class);
                                            // Confirming starts the login screen; every other
                                            // dialog callback does nothing.
                                            activity.startActivity(intent);
                                        }

                                        @Override
                                        public void onCancel(Object data) {

                                        }

                                        @Override
                                        public void onDismiss(Object data) {

                                        }

                                        @Override
                                        public void onClose(Object data) {

                                        }
                                    }).create().show();
                        } else if ("1".equals(apiResponse.getCode())) {
                            // A token returned in the header replaces the session token; an empty
                            // one keeps the old token.
                            if (!TextUtils.isEmpty(apiResponse.getToken())) {
                                Session.getInstance().setToken(apiResponse.getToken());
                            }
                            // The reply becomes the session order, which later pay-button and
                            // toggle taps read and edit.
                            Session.getInstance().setOrderInfo(params);
                            paymentButton.setEnabled(true);
                            showOrderInfo(params);
                        } else {
                            // A rejected reply clears the option rows and tells the listener to
                            // enable its own payment control, while this fragment's pay button
                            // stays disabled.
                            paymentButton.setEnabled(false);
                            paymentAddLayout.removeAllViews();
                            showMessage(apiResponse.getMessage());
                            if (null != paymentListener) {
                                paymentListener.setPaymentEnabled(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception error, int errorCode) {
                        // A network failure takes the same path as a rejected reply, but shows a
                        // generic refresh-failed message.
                        LoadingDialog2.dismiss();
                        showMessage(getString(R.string.dialog_refresh_failed));
                        error.printStackTrace();
                        paymentButton.setEnabled(false);
                        paymentAddLayout.removeAllViews();
                        if (null != paymentListener) {
                            paymentListener.setPaymentEnabled(true);
                        }
                    }
                });
    }

    private void showOrderInfo(final EOrderInfo info) {
        // The discount text is shown only when non-empty, and the amount gets a ¥ prefix, so a
        // payAmount of 99.00 reads "¥99.00".
        if (TextUtils.isEmpty(info.getOnlinePayDiscountText())) {
            favorableText.setVisibility(View.GONE);
        } else {
            favorableText.setVisibility(View.VISIBLE);
            favorableText.setText(info.getOnlinePayDiscountText());
        }
        dealText.setText("¥" + info.getPayAmount() + "");
        paymentAddLayout.removeAllViews();
        // A null or empty group list adds no rows, two or more groups build the full choice list,
        // and exactly one group shows a single row with img_btn hidden.
        if (info.getPayGroups() != null && info.getPayGroups().size() >= 1) {
            if (info.getPayGroups().size() > 1) {
                //多个支付组
                buildPayGroups(info);
            } else {
                //单个支付组
                View view = inflater.inflate(R.layout.item_payment_layout, null);
                view.findViewById(R.id.img_btn).setVisibility(View.GONE);
                TextView paymentWayText = (TextView) view.findViewById(R.id.payment_way_text);
                // Only the first way of the single group is named; with no ways, the row keeps the
                // layout's own text.
                if (info.getPayGroups().get(0).getPayWays() != null && info.getPayGroups().get(0).getPayWays().size() > 0) {
                    paymentWayText.setText(info.getPayGroups().get(0).getPayWays().get(0).getPaymentName());
                }
                paymentAddLayout.addView(view);
            }
        }
        // The click listener is replaced on every render and reads the session order rather than
        // info, so it acts on whatever the latest refresh stored.
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With prepaid balance in use, an invoice whose isUserChoose is "1" first gets the
                // no-invoice warning before the password check; otherwise the password check runs
                // at once. Without prepaid balance, the listener gets group code 3.
                if ("1".equals(Session.getInstance().getOrderInfo().getPrepaidDeposit().getIsUsePrepaidDeposit())) {
                    if ("1".equals(Session.getInstance().getOrderInfo().getInvoice().getIsUserChoose())) {
                        confirmPrepaidPayment();
                    } else {
                        queryPayPassword();
                    }
                } else {
                    if (paymentListener != null) {
                        paymentListener.selectPayGroup(3);
                    }
                }
            }
        });
    }

    /**
     * 确定进行储值支付
     */
    private void confirmPrepaidPayment() {
        // Only "continue" runs queryPayPassword; cancel and close leave the sheet as it is.
        new ConfirmDialogBuilder(activity).setType(2).setConfirmText("继续支付").setCancelText("取消")
                .setMessage("账户余额支付的金额将不可开具发票，是否继续?")
                .setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                    @Override
                    public void onBindView(View v, Object data) {

                    }

                    @Override
                    public void onConfirm(Object data) {
                        queryPayPassword();
                    }

                    @Override
                    public void onCancel(Object data) {

                    }

                    @Override
                    public void onDismiss(Object data) {

                    }

                    @Override
                    public void onClose(Object data) {

                    }
                }).create().show();
    }

    /**
     * 构建多个支付组的选项
     */
    private void buildPayGroups(final EOrderInfo info) {
        // Rows are added in a fixed order: an optional red no-discount note, the prepaid row, the
        // online row from group 1, then the offline row from group 2.
        if (!TextUtils.isEmpty(info.getOnlinePayNoDiscountNote())) {
            View view = inflater.inflate(R.layout.include_configuration_prompt_textview, null);
            TextView textView = (TextView) view.findViewById(R.id.settlement_tips_text);
            textView.setTextColor(Color.parseColor("#FB3D3D"));
            textView.setText(info.getOnlinePayNoDiscountNote());
            paymentAddLayout.addView(view);
        }

        View view = inflater.inflate(R.layout.item_payment_prepaid_layout, null);
        TextView prepaidMoneyText = (TextView) view.findViewById(R.id.prepaid_money_text);
        final ToggleButton switchButton = (ToggleButton) view.findViewById(R.id.prepaid_money_switch_btn);
        // The red span starts at index 2, after the two leading characters, so a balance of 12.50
        // gives "可用¥12.50" with "¥12.50" coloured.
        SpannableString spannableString = new SpannableString("可用¥" + info.getAcct().getBalance());
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FB3D3D")), 2, spannableString.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // When the balance may be used, the toggle mirrors isUsePrepaidDeposit; otherwise it is
        // unchecked, and it is disabled with a low-balance text only when no tip is given.
        if ("1".equals(info.getPrepaidDeposit().getIsCanUsePrepaidDeposit())) {
            prepaidMoneyText.setText(spannableString);
            switchButton.setEnabled(true);
            if ("1".equals(info.getPrepaidDeposit().getIsUsePrepaidDeposit())) {
                switchButton.setChecked(true);
            } else {
                switchButton.setChecked(false);
            }
        } else {
            if (TextUtils.isEmpty(info.getPrepaidDeposit().getPrepaidDepositTip())) {
                prepaidMoneyText.setText("您当前的账户余额不足");
                switchButton.setEnabled(false);
            } else {
                // Kept enabled when a tip exists, so that a tap reaches the click handler and
                // shows the tip.
                switchButton.setEnabled(true);
                prepaidMoneyText.setText(spannableString);
            }
            switchButton.setChecked(false);
        }
        // Captured once per render; the toggle and both rows use this snapshot rather than
        // re-reading the order.
        final boolean isSelectedOffline = "1".equals(info.getIsSelectedOfflinePay()) ? true : false;
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tip blocks the switch: the check is undone, the tip is shown, and no refresh
                // is made.
                if (!TextUtils.isEmpty(info.getPrepaidDeposit().getPrepaidDepositTip())) {
                    switchButton.setChecked(false);
                    showMessage(info.getPrepaidDeposit().getPrepaidDepositTip());
                    return;
                }
                if (((ToggleButton) v).isChecked()) {
                    // 切换为储值支付
                    if (isSelectedOffline) {
                        // Choosing prepaid while the offline group is selected empties the
                        // selected payments; in every case the offline flag is cleared.
                        Session.getInstance().getOrderInfo().getPayments().clear();
                    }
                    Session.getInstance().getOrderInfo().setIsSelectedOfflinePay("0");
                    Session.getInstance().getOrderInfo().getPrepaidDeposit().setIsUsePrepaidDeposit("1");
                } else {
                    Session.getInstance().getOrderInfo().getPrepaidDeposit().setIsUsePrepaidDeposit("0");
                }
                // Re-runs the SE-pay query and the refresh, so the totals and rows reflect the new
                // prepaid choice.
                querySEPayInfo();
            }
        });
        paymentAddLayout.addView(view);
        // buildPayGroups is only called with more than one group, so this row is always added; its
        // title comes from group index 1.
        if (info.getPayGroups().size() > 1) {
            //大于1才有在线支付
            View onlineView = inflater.inflate(R.layout.item_payment_layout, null);
            ((TextView) onlineView.findViewById(R.id.payment_type_text)).setText(info.getPayGroups().get(1)
                    .getGroupTitle());
            // Payment text shows only when offline is not selected, and while prepaid balance is
            // in use only when isMultiPayment is "1".
            if (!isSelectedOffline) {
                //没有选择货到付款的情况下才显示在线支付的支付方式
                if ("1".equals(info.getPrepaidDeposit().getIsUsePrepaidDeposit())) {
                    if ("1".equals(info.getIsMultiPayment())) {
                        TextView textView = (TextView) onlineView.findViewById(R.id.payment_way_text);
                        textView.setText(info.getPaymentText());
                    }
                } else {
                    TextView textView = (TextView) onlineView.findViewById(R.id.payment_way_text);
                    textView.setText(info.getPaymentText());
                }
            }
            onlineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paymentListener != null) {
                        // Code 0 asks for the online group; code 1 below is the offline group, and
                        // code 3 comes from the pay button.
                        paymentListener.selectPayGroup(0);
                    }
                }
            });
            paymentAddLayout.addView(onlineView);
        }
        // A third group adds the offline row, titled from index 2, which shows the payment text
        // only when offline is selected.
        if (info.getPayGroups().size() > 2) {
            //大于2才有货到付款
            View offlineView = inflater.inflate(R.layout.item_payment_layout, null);
            ((TextView) offlineView.findViewById(R.id.payment_type_text)).setText(info.getPayGroups().get(2)
                    .getGroupTitle());
            if (isSelectedOffline) {
                TextView textView = (TextView) offlineView.findViewById(R.id.payment_way_text);
                textView.setText(info.getPaymentText());
            }
            offlineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paymentListener != null) {
                        paymentListener.selectPayGroup(1);
                    }
                }
            });
            paymentAddLayout.addView(offlineView);
        }
    }

    private void initViews(View view) {
        // The inflater is taken from the activity, not the view, and reused for every row built
        // later.
        inflater = LayoutInflater.from(getActivity());
        paymentAddLayout = (LinearLayout) view.findViewById(R.id.payment_add_layout);
        paymentButton = (TextView) view.findViewById(R.id.payment_btn);
        dealText = (TextView) view.findViewById(R.id.payment_deal_text);
        favorableText = (TextView) view.findViewById(R.id.payment_favorable_text);

        // Starts disabled; only a successful refresh enables it.
        paymentButton.setEnabled(false);

        EOrderInfo orderInfo = Session.getInstance().getOrderInfo();
        Session.getInstance().setOrderInfo(orderInfo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug("bottom", "BottomChoicePaymentFragment--onDestroyView");
        // Cancels pending requests by the API codes they were posted under.
        ApiClient.cancel("norterix.mapi.v4.cash.refresh");
        ApiClient.cancel("norterix.mapi.user.paypwd.getinfo");
        ApiClient.cancel("norterix.mapi.v3.order.add");
    }

    /**
     * 重新加载支付信息
     */
    public void reload() {
        // Clears the rows at once, then runs the same query-and-refresh chain as view creation.
        paymentAddLayout.removeAllViews();
        querySEPayInfo();
    }

    public void setPaymentListener(PaymentSelectListener listener) {
        this.paymentListener = listener;
    }

    /**
     * Callbacks to the host screen. selectPayGroup gets 0 for online, 1 for offline, and 3 from
     * the pay button without prepaid. showPayError gets the password reply's error-time value and
     * message. setPaymentEnabled is only called with true, after a failed refresh.
     */
    public interface PaymentSelectListener {
        void selectPayGroup(int groupType);
        void showPayError(String errorNum, String msg);
        void setPaymentEnabled(boolean enable);
    }
}
