/*
 * Runs the order checkout screen. loadOrder posts the Session's order to the order beforeSubmit
 * endpoint and keeps the returned order in orderInfo, and on code 1 also in the Session.
 * refreshView then redraws the address, delivery, item, invoice, price, coupon and remark sections
 * from it. User choices are written into the Session order and followed by another loadOrder so
 * the server recomputes the order; these include a delivery date, an address type, a newly added
 * address, or a bottom sheet that asks for a refresh. The settleStatus field holds the last result
 * code, and the coupon list, delivery picker and submit only act when it is 1, otherwise toasting
 * statusMessage. submitOrder checks company invoice fields, posts the order again with its click
 * flag set and, on code 1, creates OrderPaymentController.
 */
package com.norterix.honor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.umeng.analytics.MobclickAgent;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.EWidget.EScrollView;
import com.norterix.bottomsheet.controller.SheetCloseListener;
import com.norterix.bottomsheet.controller.ConsigneeSheetController;
import com.norterix.bottomsheet.controller.InvoiceContentSheetController;
import com.norterix.bottomsheet.controller.InvoiceTypeSheetController;
import com.norterix.bottomsheet.controller.OrderPaymentController;
import com.norterix.bottomsheet.controller.SheetCompletionListener;
import com.norterix.entity.Session;
import com.norterix.entity.model.ComboInfo;
import com.norterix.entity.model.Commodity;
import com.norterix.entity.model.ECart;
import com.norterix.entity.model.EInvoiceInfo;
import com.norterix.entity.model.EOrderInfo;
import com.norterix.entity.model.EPlus;
import com.norterix.entity.model.EProduct;
import com.norterix.honor.R;
import com.norterix.honor.UISettlementAddressNewEdit;
import com.norterix.honor.activity.CouponList4AllActivity;
import com.norterix.honor.activity.OrderCommodityListActivity;
import com.norterix.honor.base.BaseFragment;
import com.norterix.honor.util.ColorUtils;
import com.norterix.honor.dialog.AddressTypeDialog;
import com.norterix.honor.widget.dialog.ConfirmDialogBuilder;
import com.norterix.honor.login.UILogin;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.CartManager;
import com.norterix.utils.CartUtils;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.RequestParamsBuilder;
import com.norterix.utils.TokenStore;
import com.norterix.utils.UserPrefs;
import com.norterix.utils.ApiResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the listener for its own views, the invoice title field, the delivery picker dialogs and
 * the consignee, invoice and payment sheets, so those callbacks land in the overrides below and
 * mostly end in loadOrder or refreshInvoice.
 */
public class SettlementFragment extends BaseFragment implements TextWatcher, OnClickListener, com.jzxiang.pickerview.listener.OnDateSetListener, SheetCloseListener, SheetCompletionListener {

    public static SettlementFragment newInstance() {
        return new SettlementFragment();
    }
    private TextView titleText;
    private ImageView backImage;
    private ImageView moreImage;
    private LayoutInflater inflater;

    /**
     * Fallback height for bottom sheets; initTitleBar replaces it from the screen height before
     * any sheet can open.
     */
    private int sheetHeight = 500;

    /**
     * True until the first refreshView has copied the server remark into the remark field.
     */
    private boolean shouldFillRemark = true;

    /**
     * Width budget for item thumbnails, set in initTitleBar as screen width minus 120 pixels and
     * divided by 5.5 per thumbnail in refreshCommodities.
     */
    private int commodityImageSize = 0;

    /**
     * Cached picker dialogs: yearMonthDialog has a date wheel and a time wheel, yearDialog a
     * single date wheel.
     */
    TimePickerDialog yearMonthDialog;
    TimePickerDialog yearDialog;
    /**
     * Lists each cached dialog was built from; compared by reference to decide whether that dialog
     * must be rebuilt.
     */
    private List<EOrderInfo.DateTimeEntity> yearDialogList;
    private ArrayList<EOrderInfo.DeliveryDateTimeListEntity> yearMonthDialogList;


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Order matters: initViews must bind submitButton, scrollView and the failure layout before
     * loadOrder touches them, and the request starts as soon as the view is created.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settlement, container, false);

        initTitleBar();
        initViews();

        loadOrder();

        return rootView;
    }

    private void initTitleBar() {
        // Multiplying before dividing keeps integer precision, since 1188 / 2208 alone would
        // truncate to 0. For a 1920-pixel-high screen: 1920 * 1188 = 2280960, divided by 2208
        // gives 1033, minus 75 gives a sheet height of 958.
        sheetHeight = getActivity().getResources().getDisplayMetrics().heightPixels * 1188 / 2208 - 75;
        // For a 1080-pixel-wide screen this is 960, which later gives thumbnails of 960 / 5.5 =
        // 174 pixels.
        commodityImageSize = getActivity().getResources().getDisplayMetrics().widthPixels - 120;
        titleText = (TextView) rootView.findViewById(R.id.txt_titmain);
        backImage = (ImageView) rootView.findViewById(R.id.imgview_back);
        // The title reads "order settlement".
        titleText.setText("订单结算");
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private LinearLayout invoiceLayout;
    private LinearLayout invoiceInformationLayout;
    private TextView invoiceInformationText;
    private TextView invoiceTitleText;
    private TextView invoiceRiseEdit;
    private EditText invoiceIdEdit;
    private TextView invoiceContentText;
    private LinearLayout invoiceContentLayout;
    private TextView invoiceDescText;

    private TextView tipsText;
    private EditText remarkEdit;

    private TextView couponNumberText;
    private TextView couponPromptText;

    private TextView totalPriceText;
    private TextView carriagePriceText;
    private TextView carriageLabelText;
    private LinearLayout activityPrivilegePriceLayout;
    private TextView activityPrivilegePriceText;
    private LinearLayout deductionPriceLayout;
    private TextView deductionPriceText;
    private LinearLayout allPrivilegePriceLayout;
    private TextView allPrivilegePriceText;
    private TextView payPriceText;
    private TextView payPriceBottomText;

    private LinearLayout noAddressLayout;
    private RelativeLayout addressLayout;
    private TextView consigneeNameText;
    private TextView telephoneText;
    private TextView addressTypeText;
    private TextView addressText;

    private TextView productNumberText;
    private LinearLayout productAddLayout;

    private TextView dateText;
    private TextView dateTimeText;

    private ToggleButton invoiceSwitch;
    private LinearLayout invoiceIdLayout;
    private LinearLayout invoiceRiseLayout;

    private String invoiceDescription;
    private String invoiceDescUrl = "";

    private ToggleButton showPriceSwitch;
    private LinearLayout showPriceLayout;

    private Button submitButton;

    private EScrollView scrollView;
    private View loadFailedLayout;
    private TextView failedRefreshText;

    /**
     * Binds every view once and registers this fragment as the click listener for the address,
     * item, date, invoice, coupon, retry and submit views; the invoice title and tax number fields
     * mirror their text into the Session order as it changes.
     */
    private void initViews() {
        // Built once and appended after the thumbnails by refreshCommodities whenever more than
        // five preview items were collected; removeAllViews there detaches it each time so it can
        // be added again without already having a parent.
        moreImage = new ImageView(getActivity());
        moreImage.setImageResource(R.drawable.ic_settlement_more);
        moreImage.setPadding(10, 0, 0, 0);

        inflater = LayoutInflater.from(getActivity());

        tipsText = (TextView) rootView.findViewById(R.id.settlement_tips_text);

        scrollView = (EScrollView) rootView.findViewById(R.id.settlement_scrooll);
        loadFailedLayout = rootView.findViewById(R.id.layout_load_failed);
        failedRefreshText = (TextView) loadFailedLayout.findViewById(R.id.failed_refresh);
        // The retry text on the failure layout reaches loadOrder through onClick.
        failedRefreshText.setOnClickListener(this);

        addressLayout = (RelativeLayout) rootView.findViewById(R.id.layAddress_settlement);
        addressLayout.setOnClickListener(this);
        consigneeNameText = (TextView) rootView.findViewById(R.id.settlement_consignee_name);
        telephoneText = (TextView) rootView.findViewById(R.id.settlement_telphone);
        addressTypeText = (TextView) rootView.findViewById(R.id.settlement_address_type);
        addressText = (TextView) rootView.findViewById(R.id.settlement_address);

        rootView.findViewById(R.id.settlement_product_layout).setOnClickListener(this);

        productNumberText = (TextView) rootView.findViewById(R.id.settlement_product_number_text);
        productAddLayout = (LinearLayout) rootView.findViewById(R.id.settlement_product_add_layout);

        dateText = (TextView) rootView.findViewById(R.id.settlement_date_text);
        dateTimeText = (TextView) rootView.findViewById(R.id.settlement_datetime_text);
        rootView.findViewById(R.id.settlement_date_layout).setOnClickListener(this);

        invoiceSwitch = (ToggleButton) rootView.findViewById(R.id.settlement_switch_btn);
        invoiceLayout = (LinearLayout) rootView.findViewById(R.id.settlement_invoice_layout);
        invoiceInformationLayout = (LinearLayout) rootView.findViewById(R.id.settlement_invoice_information_layout);
        invoiceInformationText = (TextView) rootView.findViewById(R.id.settlement_invoice_information_text);
        invoiceInformationText.setOnClickListener(this);
        invoiceTitleText = (TextView) rootView.findViewById(R.id.settlement_invoice_title_text);
        invoiceTitleText.setOnClickListener(this);
        rootView.findViewById(R.id.settlement_invoice_information_btn).setOnClickListener(this);
        invoiceRiseEdit = (EditText) rootView.findViewById(R.id.settlement_invoice_rise_edit);
        // Handled by this fragment's afterTextChanged, which stores the text as the invoice title.
        invoiceRiseEdit.addTextChangedListener(this);
        invoiceIdEdit = (EditText) rootView.findViewById(R.id.settlement_invoice_id_edit);
        // Keeps the Session order's tax number equal to this field. It dereferences the Session
        // order's invoice, so that invoice must exist whenever the text changes, including during
        // the setText calls in refreshInvoice.
        invoiceIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field stores the empty string, which submitOrder rejects as a missing
                // tax number for a company invoice.
                if (!TextUtils.isEmpty(invoiceIdEdit.getText().toString()))
                    Session.getInstance().getOrderInfo().getInvoice().setTaxerNum(invoiceIdEdit.getText().toString());
                else
                    Session.getInstance().getOrderInfo().getInvoice().setTaxerNum("");
            }
        });
        invoiceContentText = (TextView) rootView.findViewById(R.id.settlement_invoice_content_text);
        invoiceContentLayout = (LinearLayout) rootView.findViewById(R.id.settlement_invoice_content_layout);
        invoiceContentLayout.setOnClickListener(this);
        invoiceRiseLayout = (LinearLayout) rootView.findViewById(R.id.settlement_invoice_rise_layout);
        invoiceIdLayout = (LinearLayout) rootView.findViewById(R.id.settlement_invoice_id_layout);

        remarkEdit = (EditText) rootView.findViewById(R.id.settlement_remark_edit);

        rootView.findViewById(R.id.settlement_coupon_layout).setOnClickListener(this);
        couponNumberText = (TextView) rootView.findViewById(R.id.settlement_coupon_number_text);
        couponNumberText.setOnClickListener(this);
        couponPromptText = (TextView) rootView.findViewById(R.id.settlement_coupon_prompt_text);

        totalPriceText = (TextView) rootView.findViewById(R.id.settlement_total_price_text);
        carriagePriceText = (TextView) rootView.findViewById(R.id.settlement_carriage_price_text);
        carriageLabelText = (TextView) rootView.findViewById(R.id.settlement_carriage_lable_text);
        activityPrivilegePriceLayout = (LinearLayout) rootView.findViewById(R.id.settlement_activity_privilege_price_layout);
        activityPrivilegePriceText = (TextView) rootView.findViewById(R.id.settlement_activity_privilege_price_text);
        deductionPriceLayout = (LinearLayout) rootView.findViewById(R.id.settlement_deduction_price_layout);
        deductionPriceText = (TextView) rootView.findViewById(R.id.settlement_deduction_price_text);
        allPrivilegePriceLayout = (LinearLayout) rootView.findViewById(R.id.settlement_all_privilege_price_layout);
        allPrivilegePriceText = (TextView) rootView.findViewById(R.id.settlement_all_privilege_price_text);
        payPriceText = (TextView) rootView.findViewById(R.id.settlement_pay_price_text);
        invoiceDescText = (TextView) rootView.findViewById(R.id.settlement_invoice_dec);

        showPriceLayout = (LinearLayout) rootView.findViewById(R.id.settlemnt_isshowprice_layout);
        showPriceSwitch = (ToggleButton) rootView.findViewById(R.id.settlement_switch_isshowprice_btn);
        // Nothing here seeds the switch from the order; each tap writes the display flag straight
        // into the Session order, and the next post sends it.
        showPriceSwitch.setEnabled(true);
        showPriceSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked stores "2" and tracks "1"; unchecked stores "1" and tracks "0".
                if (((ToggleButton) v).isChecked()) {
                    Session.getInstance().getOrderInfo().setIsDisplyPrice("2");
                    EPlusTracker.track(EPlusTracker.createShowPriceEvent("1"));
                } else {
                    Session.getInstance().getOrderInfo().setIsDisplyPrice("1");
                    EPlusTracker.track(EPlusTracker.createShowPriceEvent("0"));
                }
            }
        });
        payPriceBottomText = (TextView) rootView.findViewById(R.id.settlement_pay_price_bottom_text);

        submitButton = (Button) rootView.findViewById(R.id.btnOK_settlement);
        // Stays disabled until a load response decides whether the order can be acted on.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
    }

    /**
     * 如果没有收货地址，请添加收货地址
     */
    private void showNoAddressLayout() {

        // A ViewStub inflates only once and then leaves the view hierarchy, so the inflated layout
        // is kept in noAddressLayout and only made visible again on later calls.
        if (noAddressLayout == null) {
            noAddressLayout = (LinearLayout) ((ViewStub) rootView.findViewById(R.id.noaddress_layout)).inflate();
        } else {
            noAddressLayout.setVisibility(View.VISIBLE);
        }
        // Registered again on each call, replacing the previous listener with an equivalent one.
        noAddressLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //新增收货地址
                Intent intent = new Intent();
                intent.setClass(getActivity(), UISettlementAddressNewEdit.class);
                // Opens the address editor in new-address mode; request code 411 is matched in
                // onActivityResult, which reloads the order on RESULT_OK.
                intent.putExtra("IsNewAddress", true);
                intent.putExtra("IsAddressManager", false);
                startActivityForResult(intent, 411);
                EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.consigneeaddress.click").setYgm_action_type("1"));
            }
        });
    }


    /**
     * Holds -1 until the first response, then the result code of the last load. refreshAddress
     * overwrites it with 1002 when the order has no consignee. Only the value 1 lets coupons, the
     * delivery picker and submit proceed.
     */
    private int settleStatus = -1;
    /**
     * Server message for the current status, shown as a toast whenever a gated action is refused.
     */
    private String statusMessage = "";

    /**
     * Disables submit, shows the loading dialog and posts the Session order, then branches on the
     * response code. Every success branch dismisses the dialog. Each branch decides whether to
     * keep and draw the returned order, whether submit is enabled, and whether the screen stays,
     * closes or logs out.
     */
    public void loadOrder() {
        submitButton.setEnabled(false);
        LoadingDialog2.show(getActivity());
        RequestParamsBuilder builder = new RequestParamsBuilder();
        builder.getHead().setApiCode("norterix.mapi.v3.order.beforeSubmit");
        builder.getHead().setUserId(Session.getInstance().getUid());
        builder.getHead().setCityId(Session.getInstance().getCityId());
        builder.getHead().setDistrictId(Session.getInstance().getDistrictId());
        // Unlike the post in submitOrder, this head also carries the Session's deduction setting.
        builder.getHead().setDeduction(Session.getInstance().getDeduction());

        ApiClient.postBody("norterix.mapi.v3.order.beforeSubmit", builder.build(Session.getInstance().getOrderInfo()), new ApiCallback<EOrderInfo>() {
            @Override
            public void onSuccess(EOrderInfo info, ApiResponse.Head s) {
                // Both layouts are reset before branching; branches that cannot show an order hide
                // the scroll view again.
                scrollView.setVisibility(View.VISIBLE);
                loadFailedLayout.setVisibility(View.GONE);


                LoadingDialog2.dismiss();
                // Clears this flag on the returned order before any branch keeps it.
                if (info != null) info.setIsReloadAddress(null);
                // Code 1 is the only branch that stores the order in the Session and sets
                // settleStatus to 1, so only it unlocks coupons, delivery dates and submit, unless
                // refreshAddress then finds no consignee.
                if ("1".equals(s.getCode())) {
                    if (!TextUtils.isEmpty(s.getLoginToken())) {
                        Session.getInstance().setLoginToken(s.getLoginToken());
                    }
                    settleStatus = 1;
                    statusMessage = s.getMessage();
                    orderInfo = info;
                    // submitOrder sets this flag to "1" before posting to the same endpoint;
                    // resetting it here on both the new and the previous Session order keeps later
                    // reloads at "0".
                    orderInfo.setIsClickSettle("0");
                    if (Session.getInstance().getOrderInfo() != null) {
                        Session.getInstance().getOrderInfo().setIsClickSettle("0");
                    }
                    // The invoice help URL and text are replaced only when the config carries
                    // non-empty values, so an empty config keeps the previous ones.
                    if (info != null && orderInfo.getInvoiceConfig() != null && !TextUtils.isEmpty(orderInfo.getInvoiceConfig().getInvoiceDesUrl())) {
                        invoiceDescUrl = orderInfo.getInvoiceConfig().getInvoiceDesUrl();
                    }
                    if (info != null && orderInfo.getInvoiceConfig() != null && !TextUtils.isEmpty(orderInfo.getInvoiceConfig().getInvoiceDesc())) {
                        invoiceDescription = orderInfo.getInvoiceConfig().getInvoiceDesc();
                    }
                    // From here on orderInfo and the Session order are the same object, which
                    // refreshInvoice relies on when it reads from both.
                    Session.getInstance().setOrderInfo(orderInfo);
                    submitButton.setEnabled(true);
                    refreshView();
                } else if ("502".equals(s.getCode())) {
                    settleStatus = 502;
                    statusMessage = s.getMessage();
                    orderInfo = info;
                    submitButton.setEnabled(true);
                    refreshView();
                    showToast(s.getMessage());
                } else if ("504".equals(s.getCode())) {
                    submitButton.setEnabled(true);
                    settleStatus = 504;
                    statusMessage = s.getMessage();
                    orderInfo = info;
                    refreshView();
                    showToast(s.getMessage());
                    showTypeDialog();
                } else if ("203".equals(s.getCode())) {
                    orderInfo = info;
                    settleStatus = (203);
                    statusMessage = s.getMessage();
                    submitButton.setEnabled(true);
                    refreshView();
                    showToast(s.getMessage());
                } else if ("1001".equals(s.getCode())) {
                    submitButton.setEnabled(false);
                    showMessageDialog(s.getMessage(), "返回", true);
                    settleStatus = 1001;
                    statusMessage = s.getMessage();
                    scrollView.setVisibility(View.GONE);
                } else if ("2001".equals(s.getCode())) {
                    logout(s.getMessage());
                } else if ("10001".equals(s.getCode())) {
                    orderInfo = info;
                    settleStatus = 10001;
                    statusMessage = s.getMessage();
                    submitButton.setEnabled(true);
                    refreshView();
                    showMessageDialog(s.getMessage(), "确定", false);
                } else if ("10002".equals(s.getCode())) {
                    orderInfo = info;
                    settleStatus = 10002;
                    statusMessage = s.getMessage();
                    submitButton.setEnabled(true);
                    refreshView();
                    showToast(s.getMessage());
                } else if ("10003".equals(s.getCode())) {
                    settleStatus = 10003;
                    statusMessage = s.getMessage();
                    submitButton.setEnabled(false);
                    showMessageDialog(s.getMessage(), "返回上一页", true);
                    scrollView.setVisibility(View.GONE);
                } else if ("10004".equals(s.getCode())) {
                    settleStatus = 10004;
                    statusMessage = s.getMessage();
                    submitButton.setEnabled(false);
                    scrollView.setVisibility(View.GONE);
                    showToast(s.getMessage());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    }, 2000);
                } else {
                    // Any other code is parsed into settleStatus; a non-numeric code makes
                    // parseInt throw NumberFormatException here.
                    settleStatus = Integer.parseInt(s.getCode());
                    statusMessage = s.getMessage();
                    submitButton.setEnabled(false);
                    showMessageDialog(s.getMessage(), "返回上一页", true);
                    scrollView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e, int errorType) {
                LoadingDialog2.dismiss();

                submitButton.setEnabled(true);
                if (orderInfo == null) {
                    scrollView.setVisibility(View.GONE);
                    loadFailedLayout.setVisibility(View.VISIBLE);
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                    loadFailedLayout.setVisibility(View.GONE);
                }

            }
        });
    }

    @Override
    public void initData() {

    }

    public void lazyLoad() {

    }

    /**
     * Erases the saved phone, the "user" preferences, the token store and the Session's token,
     * cart and order, then shows a dialog whose confirm opens the login screen and closes this
     * one. Afterwards the Session order is null, so no code on this screen may read it again.
     */
    private void logout(String mssage) {
        UserPrefs.savePhone(activity, "");
        SharedPreferences mSharedPreferences = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor mSharedPreferencesEditor = mSharedPreferences.edit();
        mSharedPreferencesEditor.putBoolean("auto", false);
        mSharedPreferencesEditor.putString("userId", "");
        mSharedPreferencesEditor.putString("openId", "");
        mSharedPreferencesEditor.putString("channel", "");
        mSharedPreferencesEditor.putString("username", "");
        mSharedPreferencesEditor.putString("pwd", "");
        mSharedPreferencesEditor.putString("DisplayName", "");
        mSharedPreferencesEditor.putString("LoginToken", "");
        // commit writes synchronously, so the cleared values are stored before the dialog and the
        // login screen appear.
        mSharedPreferencesEditor.commit();
        TokenStore.clearToken(activity);

        //退出登录的时候,清除保存到本地的用户信息
        Session.getInstance().setLoginToken("");
        Session.getInstance().setCart((ECart) null);
        Session.getInstance().setOrderInfo(null);

        CartUtils.clear();

        Session.getInstance().setCartItems((List) null);

        // Records a "Logout" analytics event before the dialog.
        MobclickAgent.onEvent(activity, "Logout");
        // Only onConfirm acts; the other callbacks are empty.
        new ConfirmDialogBuilder(activity)
                .setType(1)
                .setMessage(mssage)
                .setConfirmText("确定")
                .setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Object self) {
                        openActivity(UILogin.class);
                        getActivity().finish();
                    }

                    @Override
                    public void onCancel(Object self) {

                    }

                    @Override
                    public void onBindView(View contentView, Object self) {

                    }

                    @Override
                    public void onClose(Object self) {

                    }

                    @Override
                    public void onDismiss(Object self) {

                    }

                })
                .create()
                .show();
    }

    /**
     * The dialog cannot be cancelled, so the user must press its single button; finishActivity
     * decides whether that press also closes the screen.
     */
    private void showMessageDialog(String message, String buttonText, final boolean finishActivity) {
        new ConfirmDialogBuilder(activity)
                .setType(1)
                .setConfirmText(buttonText)
                .setTitle(getResources().getString(R.string.coupon_notice))
                .setMessage(message)
                .setCancelable(false)
                .setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Object self) {
                        if (finishActivity)
                            getActivity().finish();
                    }

                    @Override
                    public void onCancel(Object self) {

                    }

                    @Override
                    public void onBindView(View contentView, Object self) {

                    }

                    @Override
                    public void onClose(Object self) {

                    }

                    @Override
                    public void onDismiss(Object self) {

                    }

                })
                .create()
                .show();
    }

    /**
     * Not cancelable, so the user must pick one: home sends type "2" and company "1", the same
     * codes refreshAddress maps to the home and company labels.
     */
    public void showTypeDialog() {
        final AddressTypeDialog dialog = new AddressTypeDialog(activity);
        dialog.setHomeListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAddressType("2");
                dialog.dismiss();

            }
        });
        dialog.setCompanyListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAddressType("1");
                dialog.dismiss();

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Does nothing when the order has no consignee. Otherwise it posts the consignee id and the
     * chosen type to the address endpoint with the other fields set to fixed strings, and reloads
     * the order on code 1 so the new type is drawn.
     */
    public void updateAddressType(String addressType) {
        if (orderInfo.getConsigneeInfo() != null) {

            LoadingDialog2.show(getActivity());
            ArrayMap<String, String> param = new ArrayMap<String, String>();
            param.put("Action", "4");
            param.put("ConsigneeId", orderInfo.getConsigneeInfo().getConsigneeId());
            param.put("Consignee", "");
            param.put("ConsigneeTel", "");
            param.put("ConsigneeMobile", "");
            param.put("ConsigneeType", addressType);
            param.put("AddressDetails", "1");
            param.put("IsDefault", "");
            param.put("ProvinceId", "1");
            param.put("AreaId", "1");
            param.put("DistrictId", "");
            param.put("IsOuterLoop", "");
            ApiClient.postMap("norterix.mapi.user.address.add", param, new ApiCallback() {
                @Override
                public void onError(Exception error, int code) {
                    LoadingDialog2.dismiss();
                    // The toast carries the error code passed to onError.
                    showToast("更新地址异常:" + code);
                }

                @Override
                public void onSuccess(Object data, ApiResponse.Head s) {
                    LoadingDialog2.dismiss();
                    if ("1".equals(s.getCode())) {
                        loadOrder();
                    } else {
                        showToast("删除地址异常：" + s.getMessage());
                    }
                }
            });
        }

    }

    /**
     * Requires orderInfo to be non-null; every loadOrder branch that calls it has assigned the
     * returned order first.
     */
    private void refreshView() {
        scrollView.setVisibility(View.VISIBLE);

        refreshAddress();
        refreshDelivery();
        refreshCommodities();
        refreshInvoiceSwitch();
        refreshPrice();
        refreshCoupon();

        // The payment promotion tip is shown only when the server sends one.
        if (TextUtils.isEmpty(orderInfo.getPaymentPromotionText())) {
            tipsText.setVisibility(View.GONE);
        } else {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(orderInfo.getPaymentPromotionText());
        }

        // The first refresh fills the remark field with the server's remark; later refreshes keep
        // what the user typed. Typed text reaches the order only in submitOrder.
        if (shouldFillRemark) {
            remarkEdit.setText(orderInfo.getWebRemark());
            shouldFillRemark = false;
        }
    }

    /**
     * The available-coupon badge is hidden when the count is "0" or null; the selected coupon text
     * falls back to an empty string.
     */
    private void refreshCoupon() {

        if (!"0".equals(orderInfo.getWillCanUseCouponCount()) && orderInfo.getWillCanUseCouponCount() != null) {
            couponNumberText.setText(orderInfo.getWillCanUseCouponCount());
            couponNumberText.setVisibility(View.VISIBLE);
        } else {
            couponNumberText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(orderInfo.getSelectedCouponText())) {
            couponPromptText.setText(orderInfo.getSelectedCouponText());
        } else {
            couponPromptText.setText("");
        }
    }

    /**
     * Without a chosen date the field shows "please select" and the time line is hidden; the
     * pickers then find no entry with that text and start at index 0.
     */
    private void refreshDelivery() {
        if (TextUtils.isEmpty(orderInfo.getDeliveryDateText())) {
            dateText.setText("请选择");
            dateTimeText.setVisibility(View.GONE);
        } else {
            dateText.setText(orderInfo.getDeliveryDateText());
            dateTimeText.setText(orderInfo.getCycleText());
            dateTimeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing consignee or empty consignee id hides the address card, shows the add-address
     * prompt and sets settleStatus to 1002. That status blocks coupons, dates and submit with the
     * message "please add a delivery address". This runs after loadOrder has set settleStatus, so
     * it overrides even code 1.
     */
    private void refreshAddress() {
        if (orderInfo.getConsigneeInfo() == null || TextUtils.isEmpty(orderInfo.getConsigneeInfo().getConsigneeId())) {
            settleStatus = 1002;
            statusMessage = "请添加收货地址";
            addressLayout.setVisibility(View.GONE);
            showNoAddressLayout();
        } else {
            addressLayout.setVisibility(View.VISIBLE);
            consigneeNameText.setText(orderInfo.getConsigneeInfo().getConsignee());
            telephoneText.setText(orderInfo.getConsigneeInfo().getConsigneeMobile());
            addressText.setText(orderInfo.getConsigneeInfo().getFullAddress());

            // Type "1" is labelled company and "2" home; any other value hides the label.
            if ("1".equals(orderInfo.getConsigneeInfo().getConsigneeType())) {
                addressTypeText.setText("公司");
                addressTypeText.setVisibility(View.VISIBLE);
            } else if ("2".equals(orderInfo.getConsigneeInfo().getConsigneeType())) {
                addressTypeText.setText("家庭");
                addressTypeText.setVisibility(View.VISIBLE);
            } else {
                addressTypeText.setVisibility(View.GONE);
            }

            if (noAddressLayout != null)
                noAddressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Server amounts are shown as strings with a currency prefix, never parsed. Each discount row
     * appears only when its amount is non-empty and not exactly "0.00"; for example a promotion
     * amount of "12.50" shows "-¥12.50", while "0.00" hides the row.
     */
    private void refreshPrice() {
        totalPriceText.setText("¥" + orderInfo.getTotalPrice());
        carriagePriceText.setText("¥" + orderInfo.getFreight());
        if (TextUtils.isEmpty(orderInfo.getFreightTip())) {
            carriageLabelText.setVisibility(View.GONE);
        } else {
            carriageLabelText.setText(orderInfo.getFreightTip());
            carriageLabelText.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(orderInfo.getPromotionAmount()) && !"0.00".equals(orderInfo.getPromotionAmount())) {
            activityPrivilegePriceLayout.setVisibility(View.VISIBLE);
            activityPrivilegePriceText.setText("-¥" + orderInfo.getPromotionAmount());
        } else {
            activityPrivilegePriceLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(orderInfo.getCouponAmount()) && !"0.00".equals(orderInfo.getCouponAmount())) {
            deductionPriceLayout.setVisibility(View.VISIBLE);
            deductionPriceText.setText("-¥" + orderInfo.getCouponAmount());
        } else {
            deductionPriceLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(orderInfo.getWholePromotionAmount()) && !"0.00".equals(orderInfo.getWholePromotionAmount())) {
            allPrivilegePriceLayout.setVisibility(View.VISIBLE);
            allPrivilegePriceText.setText("-¥" + orderInfo.getWholePromotionAmount());
        } else {
            allPrivilegePriceLayout.setVisibility(View.GONE);
        }

        // The two pay totals come from different fields: BeforeUseUbPayAmount in the price block
        // and PayAmount in the bottom bar.
        payPriceText.setText("¥" + orderInfo.getBeforeUseUbPayAmount());
        payPriceBottomText.setText("¥" + orderInfo.getPayAmount());
    }

    /**
     * Collects preview items in a fixed order: ordinary items, gifts, promotion items, coupon
     * items, combo items and combo gifts, then member-group items. It draws at most five
     * thumbnails and adds the more icon after them when more were collected.
     */
    private void refreshCommodities() {

        List<EProduct> productList = new ArrayList<>(5);

        if (orderInfo.getCommoditys() != null && orderInfo.getCommoditys().size() > 0) {
            productList.addAll(orderInfo.getCommoditys());
        }

        // Gifts and promotion items are added as whole lists whenever fewer than five items are
        // collected so far, so the list can grow past five here; for example 4 items plus 3 gifts
        // give 7.
        if (orderInfo.getGifts() != null && orderInfo.getGifts().size() > 0) {
            if (productList.size() < 5) {
                productList.addAll(orderInfo.getGifts());
            }
        }

        if (orderInfo.getPromotionCommoditys() != null && orderInfo.getPromotionCommoditys().size() > 0) {
            if (productList.size() < 5) {
                productList.addAll(orderInfo.getPromotionCommoditys());
            }
        }

        // Items from here on are converted one at a time and added only while fewer than five are
        // collected, so these sources never push the list past five; the more icon therefore
        // depends only on the first three sources.
        if (orderInfo.getCouponCommoditys() != null && orderInfo.getCouponCommoditys().size() > 0) {
            for (int i = 0; i < orderInfo.getCouponCommoditys().size(); i++) {
                if (orderInfo.getCouponCommoditys().get(i).getCommoditys() != null) {
                    for (int j = 0; j < orderInfo.getCouponCommoditys().get(i).getCommoditys().size(); j++) {
                        if (productList.size() < 5) {
                            productList.add(CartManager.getInstance().convertCommodityToProduct(orderInfo.getCouponCommoditys().get(i).getCommoditys().get(j)));
                        }
                    }
                }
            }

        }

        if (orderInfo.getComboInfos() != null && orderInfo.getComboInfos().size() > 0) {
            for (ComboInfo info : orderInfo.getComboInfos()) {
                if (info.getCanSelected() != null && info.getCommoditys().size() > 0) {
                    for (Commodity commodity : info.getCommoditys()) {
                        if (productList.size() < 5) {
                            productList.add(CartManager.getInstance().convertCommodityToProduct(commodity));
                        }
                    }
                }

                if (info.getCanSelected() != null && info.getGiftCommoditys().size() > 0) {
                    for (Commodity commodity : info.getGiftCommoditys()) {
                        if (productList.size() < 5) {
                            productList.add(CartManager.getInstance().convertCommodityToProduct(commodity));
                        }
                    }
                }
            }
        }

        if (orderInfo.getMemberGroups() != null && orderInfo.getMemberGroups().size() > 0) {
            for (int i = 0; i < orderInfo.getMemberGroups().size(); i++) {
                if (orderInfo.getMemberGroups().get(i).getCommoditys() != null) {
                    for (int j = 0; j < orderInfo.getMemberGroups().get(i).getCommoditys().size(); j++) {
                        if (productList.size() < 5) {
                            productList.add(CartManager.getInstance().convertCommodityToProduct(orderInfo.getMemberGroups().get(i).getCommoditys().get(j)));
                        }
                    }
                }
            }
        }

        // Renders "N items in total" with N in bold red, taken from the server's total count
        // rather than from the preview list size.
        Spanned countText = ColorUtils.fromHtml("共<b><font color=\"#FB3D3D\">" + orderInfo.getOrderCommodityTotalCount() + "</font></b>件商品");
        productNumberText.setText(countText);
        productAddLayout.removeAllViews();
        // With the 7 items from the example above, five thumbnails are drawn and the more icon
        // follows.
        int count = productList.size() > 5 ? 5 : productList.size();
        for (int i = 0; i < count; i++) {
            View view = inflater.inflate(R.layout.item_settlement_commodity_lable, null);
            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.imageview_pro_img);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Square thumbnails of commodityImageSize divided by 5.5.
            params.width = (int) (commodityImageSize / 5.50f);
            params.height = (int) (commodityImageSize / 5.50f);
            imageView.setLayoutParams(params);
            imageView.setImageURI(productList.get(i).getSmallPic());

            // The label view is shown only for items that carry a label.
            if (!TextUtils.isEmpty(productList.get(i).getCommodityLabel())) {

                TextView commodit_label = (TextView) view.findViewById(R.id.commodity_label);
                commodit_label.setVisibility(View.VISIBLE);
                commodit_label.setText(productList.get(i).getCommodityLabel());

            }

            productAddLayout.addView(view);
        }
        if (productList.size() > 5) productAddLayout.addView(moreImage);
    }

    /**
     * The invoice section appears only when the order's IsCanInvoice is "1". The switch listener
     * creates an empty invoice on the Session order if none exists and records the user's choice
     * as "1" or "0". When switched on, it also shows and fills the invoice detail block.
     */
    private void refreshInvoiceSwitch() {
        if ("1".equals(orderInfo.getIsCanInvoice())) {
            invoiceLayout.setVisibility(View.VISIBLE);
            invoiceSwitch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.invoice.switch.click"));
                    if (Session.getInstance().getOrderInfo().getInvoice() == null) {
                        Session.getInstance().getOrderInfo().setInvoice(new EInvoiceInfo());
                    }
                    if (((ToggleButton) v).isChecked()) {
                        Session.getInstance().getOrderInfo().getInvoice().setIsUserChoose("1");
                        invoiceInformationLayout.setVisibility(View.VISIBLE);
                        refreshInvoice();
                    } else {
                        Session.getInstance().getOrderInfo().getInvoice().setIsUserChoose("0");
                        invoiceInformationLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            invoiceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads invoice type and kind from orderInfo but the title, tax number and description from
     * the Session order, which is the same object after a code-1 load; the Session order's invoice
     * and invoice config must both be present.
     */
    private void refreshInvoice() {
        // Type "1" shows electronic invoice, any other type paper invoice; the content row is
        // hidden either way.
        if (orderInfo.getInvoice() != null && "1".equals(orderInfo.getInvoice().getInvoiceType())) {
            invoiceInformationText.setText("电子发票");
            invoiceContentLayout.setVisibility(View.GONE);
        } else {
            invoiceInformationText.setText("纸质发票");
            invoiceContentLayout.setVisibility(View.GONE);
        }
        // Kind "1" is a company invoice and shows the title, tax number and description rows; any
        // other kind is personal and hides them.
        if (orderInfo.getInvoice() != null && "1".equals(orderInfo.getInvoice().getInvoiceKind())) {
            invoiceTitleText.setText("单位");
            invoiceRiseLayout.setVisibility(View.VISIBLE);
            invoiceIdLayout.setVisibility(View.VISIBLE);
            invoiceDescText.setVisibility(View.VISIBLE);
        } else {
            invoiceTitleText.setText("个人");
            invoiceRiseLayout.setVisibility(View.GONE);
            invoiceIdLayout.setVisibility(View.GONE);
            invoiceDescText.setVisibility(View.GONE);
        }

        // These setText calls fire the two text watchers, which write the same values back into
        // the Session invoice.
        invoiceRiseEdit.setText(Session.getInstance().getOrderInfo().getInvoice().getInvoiceTitle());
        invoiceIdEdit.setText(Session.getInstance().getOrderInfo().getInvoice().getTaxerNum());
        invoiceDescText.setText(Session.getInstance().getOrderInfo().getInvoiceConfig().getInvoiceDesc());
    }

    /**
     * Time of the last accepted tap, shared by the address, delivery date and invoice title
     * actions, so a tap on any of them is ignored within 1500 ms of an accepted tap on another.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layAddress_settlement: // 更换收货人/编辑地址
                if (!isDoubleClick(new Date().getTime())) {

                    // refreshAddress shows this card only when the order has a consignee id; the
                    // sheet reports back through onSheetClosed.
                    new ConsigneeSheetController(getActivity(), sheetHeight, orderInfo.getConsigneeInfo().getConsigneeId()).setListener(this);
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.consigneeaddress.click"));
                }
                break;
            case R.id.settlement_product_layout:
                OrderCommodityListActivity.launch(activity);
                EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.commditylist.click.arrow"));
                break;
            case R.id.settlement_product_add_layout:
                EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.commditylist.click"));
                OrderCommodityListActivity.launch(activity);
                break;
            case R.id.settlement_date_layout://日期选择
                if (!isDoubleClick(new Date().getTime())) {
                    showDeliveryPicker();
                }
                break;
            case R.id.settlement_invoice_information_btn:
                // The help button does nothing until a load has supplied a non-empty help URL.
                if (!TextUtils.isEmpty(invoiceDescUrl)) {
                    new ConfirmDialogBuilder(activity)
                            .setType(4)
                            .setConfirmText(getResources().getString(R.string.coupon_iknow))
                            .setTitle(getResources().getString(R.string.invoice_uage_title))
                            .setUrl(invoiceDescUrl)
                            .create()
                            .show();
                    EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.invoice.type.click"));
                }
                break;
            case R.id.settlement_invoice_title_text:
                if (!isDoubleClick(new Date().getTime())) {
                    // Opens the invoice kind sheet with the current kind preselected; completing
                    // it calls onComplete, which redraws the invoice block.
                    new InvoiceTypeSheetController(getActivity(), sheetHeight, "1", "1", orderInfo.getInvoice().getInvoiceKind(), true).setListener(this);
                }
                break;
            case R.id.settlement_invoice_content_layout:
                new InvoiceContentSheetController(getActivity(), sheetHeight, orderInfo.getInvoiceConfig().getIsCommonInvoice(), orderInfo.getInvoiceConfig().getIsSupportTax(), orderInfo.getInvoice().getInvoiceContent(), orderInfo.getInvoiceConfig().getTaxRemark()).setListener(this);
                break;
            case R.id.settlement_coupon_layout:
                EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.coupons.click"));
                // The coupon list opens only at status 1; otherwise the current reason is toasted.
                if (1 == settleStatus) {
                    CouponList4AllActivity.start(getActivity(), 2, Session.getInstance().getOrderInfo().getCouponListJumpType());
                } else {
                    showToast(statusMessage);
                }
                break;
            case R.id.settlement_coupon_number_text:
                EPlus plus = EPlusTracker.createEvent("ygm.settle.coupons.counttag.click");
                // The selected coupon id is attached to the tracking event when one exists.
                if (!(Session.getInstance().getOrderInfo().getCoupon() == null || TextUtils.isEmpty(Session.getInstance().getOrderInfo().getCoupon().getCouponId())))
                    plus.setYgm_action_referrer(Session.getInstance().getOrderInfo().getCoupon().getCouponId());
                EPlusTracker.track(plus);
                if (1 == settleStatus) {
                    CouponList4AllActivity.start(getActivity(), 2, Session.getInstance().getOrderInfo().getCouponListJumpType());
                } else {
                    showToast(statusMessage);
                }
                break;
            case R.id.btnOK_settlement:
                // Any status other than 1, including 1002 for a missing address, only shows its
                // message.
                if (1 == settleStatus) {
                    submitOrder();
                } else {
                    showToast(statusMessage);
                }
                break;
            case R.id.failed_refresh:
                // Retry after a failed load.
                EPlusTracker.track(EPlusTracker.currentPageEvent());
                loadOrder();
                break;
            default:
                break;
        }
    }

    /**
     * The order last kept from a load or submit response and drawn by refreshView. After codes
     * other than 1 it can differ from the Session order, which then still holds what was sent.
     */
    private EOrderInfo orderInfo;

    /**
     * The button is disabled first so repeated taps cannot post twice, and every early return
     * below re-enables it.
     */
    private void submitOrder() {
        submitButton.setEnabled(false);

        // Marks this post as a settle click, as opposed to the "0" that loadOrder restores.
        Session.getInstance().getOrderInfo().setIsClickSettle("1");

        // The remark typed by the user reaches the order only here, trimmed.
        Session.getInstance().getOrderInfo().setWebRemark(remarkEdit.getText().toString().trim());

        // Company invoice fields are checked only when the user switched invoicing on and chose
        // kind "1".
        if (Session.getInstance().getOrderInfo().getInvoice() != null && "1".equals(Session.getInstance().getOrderInfo().getInvoice().getIsUserChoose()) && "1".equals(Session.getInstance().getOrderInfo().getInvoice().getInvoiceKind())) {
            // 判断抬头名称是否为空
            if (Session.getInstance().getOrderInfo().getInvoice().getInvoiceTitle() == null || Session.getInstance().getOrderInfo().getInvoice().getInvoiceTitle().length() == 0) {
                showToast("请输入单位抬头");
                submitButton.setEnabled(true);
                return;
            } else { // 判断结算人识别号是否为空,且为有效长度
                if (Session.getInstance().getOrderInfo().getInvoice().getTaxerNum() == null) {
                    showToast("请输入纳税人识别号");
                    submitButton.setEnabled(true);
                    return;
                } else {
                    // The tax number must be 15 or 18 characters long; a 17-character number, for
                    // example, is refused with a digit-count message and submit is enabled again.
                    int taxNermNum = Session.getInstance().getOrderInfo().getInvoice().getTaxerNum().length();
                    if (taxNermNum == 0) {
                        showToast("请输入纳税人识别号");
                        submitButton.setEnabled(true);
                        return;
                    } else if ("1".equals(Session.getInstance().getOrderInfo().getInvoice().getInvoiceKind()) && (taxNermNum != 15 && taxNermNum != 18)) {
                        submitButton.setEnabled(true);
                        showToast("您输入的税号位数不符");
                        return;
                    }
                }
            }
        }

        // Posts to the same endpoint as loadOrder, without the deduction setting in the head.
        LoadingDialog2.show(getActivity());
        RequestParamsBuilder builder = new RequestParamsBuilder();
        builder.getHead().setApiCode("norterix.mapi.v3.order.beforeSubmit");
        builder.getHead().setUserId(Session.getInstance().getUid());
        builder.getHead().setCityId(Session.getInstance().getCityId());
        builder.getHead().setDistrictId(Session.getInstance().getDistrictId());
        ApiClient.postBody("norterix.mapi.v3.order.beforeSubmit", builder.build(Session.getInstance().getOrderInfo()), new ApiCallback<EOrderInfo>() {
            @Override
            public void onSuccess(EOrderInfo info, ApiResponse.Head s) {
                LoadingDialog2.dismiss();
                // On code 1 the returned order replaces the Session order before
                // OrderPaymentController is created with false.
                if ("1".equals(s.getCode())) {
                    if (!TextUtils.isEmpty(s.getLoginToken())) {
                        Session.getInstance().setLoginToken(s.getLoginToken());
                    }
                    orderInfo = info;
                    Session.getInstance().setOrderInfo(orderInfo);
                    submitButton.setEnabled(true);
                    new OrderPaymentController(getActivity(), sheetHeight, false);
                } else if ("205".equals(s.getCode())) {
                    orderInfo = info;
                    submitButton.setEnabled(true);
                    Session.getInstance().setOrderInfo(orderInfo);
                    showContinueDialog(s.getMessage());
                } else if ("206".equals(s.getCode())) {
                    submitButton.setEnabled(false);
                    showMessageDialog(s.getMessage(), "返回购物车", true);
                } else if ("402".equals(s.getCode())) {
                    submitButton.setEnabled(true);
                    Session.getInstance().getOrderInfo().setCoupon(null);
                    showToast(s.getMessage());
                } else if ("703".equals(s.getCode())) {
                    submitButton.setEnabled(true);
                    orderInfo = info;
                    Session.getInstance().setOrderInfo(orderInfo);
                    showToast(s.getMessage());
                } else if ("2001".equals(s.getCode())) {
                    logout(s.getMessage());
                } else {
                    showToast(s.getMessage());
                    submitButton.setEnabled(false);
                    scrollView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception error, int code) {
                LoadingDialog2.dismiss();
                submitButton.setEnabled(true);
                showToast(getString(R.string.dialog_refresh_failed));
            }
        });

    }

    /**
     * Confirm creates OrderPaymentController with true and this fragment as callback; cancel
     * closes the screen.
     */
    private void showContinueDialog(String message) {
        new ConfirmDialogBuilder(activity)
                .setType(0)
                .setConfirmText("继续购买")
                .setCancelText("返回购物车")
                .setMessage(message)
                .setTitle(getResources().getString(R.string.coupon_notice))
                .setListener(new ConfirmDialogBuilder.ConfirmDialogListener() {
                    @Override
                    public void onConfirm(Object self) {
                        new OrderPaymentController(getActivity(), sheetHeight, true).setCallback(SettlementFragment.this);
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.popup.continuebuy.click"));
                    }

                    @Override
                    public void onCancel(Object self) {
                        getActivity().finish();
                    }

                    @Override
                    public void onBindView(View contentView, Object self) {

                    }

                    @Override
                    public void onClose(Object self) {

                    }

                    @Override
                    public void onDismiss(Object self) {

                    }

                })
                .create()
                .show();

    }

    /**
     * Chooses the picker from order flags. IsRTC "1" with RTCInfo present gives the two-wheel date
     * and time picker over RTCInfo's list. IsOpenGoldMember and GoldMember's IsGoldMember both "1"
     * give the same picker over GoldMember's list. Anything else gives the single date wheel.
     */
    private void showDeliveryPicker() {
        EPlusTracker.track(EPlusTracker.createEvent("ygm.settle.time.click.rightarrow"));
        if (1 == settleStatus) {
            if ("1".equals(orderInfo.getIsRTC()) && orderInfo.getRTCInfo() != null) {
                showYearMonthPicker(orderInfo.getRTCInfo().getDeliveryDateTimeList());
            } else if (orderInfo.getIsOpenGoldMember().equals("1") && orderInfo.getGoldMember() != null && orderInfo.getGoldMember().getIsGoldMember().equals("1")) {
                showYearMonthPicker(orderInfo.getGoldMember().getDeliveryDateTimeList());

            } else {
                showDayPicker();
            }
        } else {
            showToast(statusMessage);
        }
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {

    }

    /**
     * Receives the chosen wheel indexes. dateTimeAdapter stays set once the two-wheel picker was
     * built, so the index count is what separates it from the single-wheel picker. For days {2,
     * 1}, the third date's text and its second time slot's value go into the Session order.
     * loadOrder then returns the new delivery text.
     */
    @Override
    public void onDateIndexSet(TimePickerDialog timePickerView, int... days) {
        if (dateTimeAdapter != null && days.length > 1) {
            // Uses the same IsRTC test as onItemSelected, so the indexes point into the list the
            // wheels were showing.
            if ("1".equals(orderInfo.getIsRTC())) {
                Session.getInstance().getOrderInfo().setDeliveryDate(orderInfo.getRTCInfo().getDeliveryDateTimeList().get(days[0]).getText());
                Session.getInstance().getOrderInfo().setCycle(orderInfo.getRTCInfo().getDeliveryDateTimeList().get(days[0]).getTimeList().get(days[1]).getValue());
            } else {
                Session.getInstance().getOrderInfo().setDeliveryDate(orderInfo.getGoldMember().getDeliveryDateTimeList().get(days[0]).getText());
                Session.getInstance().getOrderInfo().setCycle(orderInfo.getGoldMember().getDeliveryDateTimeList().get(days[0]).getTimeList().get(days[1]).getValue());
            }
            loadOrder();
        } else {
            // The single-wheel picker stores the value of the chosen date, not its displayed text.
            Session.getInstance().getOrderInfo().setDeliveryDate(orderInfo.getDeliveryDateList().get(days[0]).getValue());
            loadOrder();
        }
    }

    /**
     * Adapter of the time wheel, created with the first two-wheel picker and refilled in
     * onItemSelected whenever the date wheel moves.
     */
    DateTimeAdapter dateTimeAdapter;

    /**
     * When the date wheel, group 0, moves, the time wheel is refilled with that date's time slots
     * from the same source onDateIndexSet later reads.
     */
    @Override
    public void onItemSelected(int groupIndex, int dataIndex) {
        if (dateTimeAdapter != null && groupIndex == 0) {
            dateTimeAdapter.clear();
            if ("1".equals(orderInfo.getIsRTC())) {
                dateTimeAdapter.setData(orderInfo.getRTCInfo().getDeliveryDateTimeList().get(dataIndex).getTimeList());
            } else {
                dateTimeAdapter.setData(orderInfo.getGoldMember().getDeliveryDateTimeList().get(dataIndex).getTimeList());
            }
        }
    }

    /**
     * Sheets report whether they changed the order; only then is it reloaded from the server.
     */
    @Override
    public void onSheetClosed(boolean isShouldRefresh) {
        if (isShouldRefresh) {
            loadOrder();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Mirrors the invoice title field into the Session invoice; like the tax number watcher it
     * needs that invoice to exist.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (!TextUtils.isEmpty(invoiceRiseEdit.getText().toString()))
            Session.getInstance().getOrderInfo().getInvoice().setInvoiceTitle(invoiceRiseEdit.getText().toString());
        else
            Session.getInstance().getOrderInfo().getInvoice().setInvoiceTitle("");
    }

    /**
     * Called when a sheet completes, such as the invoice kind sheet; redraws the invoice block
     * from the updated order.
     */
    @Override
    public void onComplete() {
        refreshInvoice();
    }

    /**
     * Shows nothing when the order has no date list.
     */
    private void showDayPicker() {

        if (orderInfo.getDeliveryDateList() != null) {

            // Built once per delivery date list and reused while that list stays the same.
            if (yearDialog == null || yearDialogList != orderInfo.getDeliveryDateList()) {
                yearDialogList = orderInfo.getDeliveryDateList();
                yearDialog = new TimePickerDialog.Builder()
                        .setType(Type.YEAR)
                        .a(true)
                        .setTitleStringId("配送日期")
                        .setWheelItemTextSize(15)
                        .setToolBarTextColor(0xff000000)
                        .setThemeColor(Color.parseColor("#F9F9F9"))
                        .setWheelItemTextNormalColor(ColorUtils.getColor(activity, R.color.CLR03))
                        .setWheelItemTextSelectorColor(ColorUtils.getColor(activity, R.color.CLR02))
                        .setCancelTextColor(ColorUtils.getColor(activity, R.color.CLR02))
                        .setSureTextColor(ColorUtils.getColor(activity, R.color.CLR02))
                        .b(true)
                        .setFirstAdapter(new DateTimeAdapter(getActivity(), orderInfo.getDeliveryDateList()))
                        .setCallBack(this)
                        .build();
            }
            // Preselects the entry whose text matches the date currently shown; "please select" or
            // an unknown date starts at 0.
            yearDialog.getPickerConfig().firstIndex = findDateTimeIndex(dateText.getText().toString(), orderInfo.getDeliveryDateList());
            yearDialog.show(getChildFragmentManager(), "year");
        }
    }

    /**
     * Shows nothing for a null or empty list.
     */
    private void showYearMonthPicker(ArrayList<EOrderInfo.DeliveryDateTimeListEntity> list) {
        if (list != null && list.size() >= 1) {
            // Index of the date already shown, or 0; computed before building so the time wheel
            // starts with that date's slots.
            int index = findDateIndex(dateText.getText().toString(), list);
            // The dialog and both adapters are built once per list and reused while the list
            // stays the same; later calls with it only move the selection.
            if (yearMonthDialog == null || yearMonthDialogList != list) {
                yearMonthDialogList = list;
                // The time wheel gets its own copy of the slot list, separate from the order's
                // list.
                dateTimeAdapter = new DateTimeAdapter(getActivity(), new ArrayList(list.get(index).getTimeList()));
                yearMonthDialog = new TimePickerDialog.Builder()
                        .setType(Type.YEAR_MONTH)
                        .a(true)
                        .setTitleStringId("配送日期")
                        .setWheelItemTextSize(15)
                        .setToolBarTextColor(0xff000000)
                        .setThemeColor(Color.parseColor("#F9F9F9"))
                        .setWheelItemTextNormalColor(ColorUtils.getColor(activity, R.color.CLR03))
                        .setWheelItemTextSelectorColor(ColorUtils.getColor(activity, R.color.CLR02))
                        .setCancelTextColor(ColorUtils.getColor(activity, R.color.CLR02))
                        .setSureTextColor(ColorUtils.getColor(activity, R.color.CLR02))
                        .b(true)
                        .setFirstAdapter(new DeliveryDateAdapter(getActivity(), list))
                        .setSecondAdapter(dateTimeAdapter)
                        .setCallBack(this)
                        .build();
            }
            yearMonthDialog.getPickerConfig().firstIndex = index;
            // The time wheel is preselected from the shown time text within the chosen date's
            // slots.
            yearMonthDialog.getPickerConfig().secondIndex = findDateTimeIndex(dateTimeText.getText().toString(), list.get(index).getTimeList());
            yearMonthDialog.show(getChildFragmentManager(), "year_month");
        }
    }

    /**
     * Scans the whole list, so with duplicate texts the last match wins; a null list, empty text
     * or no match gives 0. For example, "please select" against any list returns 0.
     */
    private int findDateIndex(String date, ArrayList<EOrderInfo.DeliveryDateTimeListEntity> list) {
        if (list == null || TextUtils.isEmpty(date)) {
            return 0;
        }
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (date.equals(list.get(i).getText())) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Same matching rule as findDateIndex, applied to day or time-slot entries.
     */
    private int findDateTimeIndex(String date, ArrayList<EOrderInfo.DateTimeEntity> list) {
        if (list == null || TextUtils.isEmpty(date)) {
            return 0;
        }
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (date.equals(list.get(i).getText())) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Only request 411, the add-address editor opened from the no-address prompt, is handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 411) { //新增地址后重新拉取数据
            // A cancelled edit leaves the order as it was.
            if (resultCode == Activity.RESULT_OK) {
                // Reset so the reload is sent as a plain load, not a settle click.
                Session.getInstance().getOrderInfo().setIsClickSettle("0");
                loadOrder();
            }
        }
    }

    /**
     * Cancels outstanding requests by the same API codes used when posting them, since their
     * callbacks touch this fragment's views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ApiClient.cancel("norterix.mapi.v3.order.beforeSubmit");
        ApiClient.cancel("norterix.mapi.user.address.add");
    }

    /**
     * A tap counts as new only when more than 1500 ms have passed since the last accepted tap;
     * rejected taps do not move lastClickTime. Example: accepted at t, rejected at t + 1000,
     * accepted at t + 1600 because it is measured from t.
     */
    private boolean isDoubleClick(long date) {

        boolean isDoubleClick = false;
        if (date - lastClickTime > 1500) {// 间隔超过1500毫秒不算重复点击
            isDoubleClick = false;
            lastClickTime = date;
        } else {
            isDoubleClick = true;
        }

        return isDoubleClick;
    }

    /**
     * Date wheel of the two-wheel picker, showing each entry's text.
     */
    public static class DeliveryDateAdapter extends com.jzxiang.pickerview.adapters.ListWheelAdapter<EOrderInfo.DeliveryDateTimeListEntity> {

        private List<EOrderInfo.DeliveryDateTimeListEntity> items;

        public DeliveryDateAdapter(Context context, List<EOrderInfo.DeliveryDateTimeListEntity> items) {
            super(context, items);
            this.items = items;
        }

        @Override
        public String getItemText(int index) {
            return items.get(index).getText();
        }


    }

    /**
     * Wheel showing entry texts; the single-wheel picker uses it for its date list and the
     * two-wheel picker for its time slots.
     */
    public static class DateTimeAdapter extends com.jzxiang.pickerview.adapters.ListWheelAdapter<EOrderInfo.DateTimeEntity> {

        private List<EOrderInfo.DateTimeEntity> items;

        public DateTimeAdapter(Context context, List<EOrderInfo.DateTimeEntity> items) {
            super(context, items);
            this.items = items;
        }

        @Override
        public String getItemText(int index) {
            return items.get(index).getText();
        }

    }

}
