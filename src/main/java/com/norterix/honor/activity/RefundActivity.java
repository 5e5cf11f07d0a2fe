/*
 * Runs a two-step refund application for one order: a reason page and then a parameters page,
 * hosted as fragments in one container. On resume the order id is taken from the intent, and the
 * available refund methods are requested once. Their arrival hides the mask and shows the reason
 * page. The fragments get this activity, the shared refundRequest and the methods, and they call
 * back into goToParameters, showReasonPage and submitRefund. The step counter drives the back key.
 * requestTime is used to match responses to the request that is still current.
 */
package com.norterix.honor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.model.EPlus;
import com.norterix.entity.rapidrefund.RefundMethodsF;
import com.norterix.entity.rapidrefund.RefundRequestF;
import com.norterix.entity.rapidrefund.RefundResultF;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseFragmentUI;
import com.norterix.honor.fragment.RefundParametersFragment;
import com.norterix.honor.fragment.RefundReasonFragment;
import com.norterix.honor.refund.RefundBackClickListener;
import com.norterix.net.ApiClient;
import com.norterix.net.TypedResponseCallback;
import com.norterix.utils.LoadingDialog2;

/**
 * Description: 超速退入口页
 */
public class RefundActivity extends BaseFragmentUI {
    /**
     * Timestamp of the latest beforecreate request. It is set to -1 on back, so a response that
     * arrives later no longer matches isRequestCurrent.
     */
    long requestTime;
    String orderId;
    boolean referred = false;
    RefundMethodsF refundMethods;
    /**
     * A single request object is shared by both fragments. They fill in the reason and refund
     * type, and the whole object is posted by submitRefund.
     */
    RefundRequestF refundRequest = new RefundRequestF();
    RefundBackClickListener backListener;

    /**
     * 0 means the reason page is showing and 1 means the parameters page. onBackPressed reads this
     * value.
     */
    int step = 0;
    boolean canGoBack = true;
    /**
     * Returns the flag and clears it in the same call. After showReasonPage sets it to true, the
     * first caller gets true and every later caller gets false.
     */
    public boolean consumeCanGoBack() {
        boolean val = canGoBack;
        canGoBack = false;
        return val;
    }
    public static final void startRefund(Context ctx, String orderId, boolean referred) {
        Intent intent = new Intent(ctx, RefundActivity.class);
        intent.putExtra("OrderId", orderId);
        // Launches with "OrderId" and "refer" extras. The "refer" flag is later handed to the
        // result page as its from-order-detail flag.
        intent.putExtra("refer",referred);
        ctx.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backListener = new RefundBackClickListener(this);
    }

    protected void onResume() {
        super.onResume();
        // Extras are re-read and the order id is reapplied to the request on every resume. With a
        // non-empty id, a beforecreate request is sent until refund methods have been loaded.
        this.referred = getIntent().getBooleanExtra("refer", false);
        this.orderId = getIntent().getStringExtra("OrderId");
        // Recreates the shared request if it has become null, so setOrderId below has an object to
        // write to.
        if (refundRequest == null) {
            refundRequest = new RefundRequestF();
        }
        refundRequest.setOrderId(orderId);
        bindTitleBar();
        // Once refundMethods is set, later resumes skip the request. An empty order id never
        // starts the flow, and no fragment is added.
        if (!TextUtils.isEmpty(this.orderId) && refundMethods == null) {
            showLoadingMask();
            requestBeforeCreate();
        }
    }

    protected void showMask() {
        findView(R.id.refundapply_mask).setVisibility(View.VISIBLE);
    }

    private void requestBeforeCreate() {
        // The dialog is shown on top of the mask that onResume has already made visible. A fresh
        // timestamp identifies this request to isRequestCurrent.
        LoadingDialog2.show(this);
        requestTime = System.currentTimeMillis();
        ArrayMap<String, String> args = new ArrayMap<String, String>();
        args.put("OrderId", orderId);
        ApiClient.postMap("norterix.mapi.v4.order.refund.beforecreate", args, new TypedResponseCallback(requestTime,
                new RefundMethodsCallback<>(this), RefundMethodsF.class));
    }

    private void bindTitleBar() {
        findView(R.id.imgview_back).setOnClickListener(backListener);
        ((TextView) findView(R.id.txt_titmain)).setText(getString(R.string.refund_creason_title));
    }

    private void showLoadingMask() {
        findView(R.id.refundapply_mask).setVisibility(View.VISIBLE);
    }

    protected int getLayoutResId() {
        setContentView(R.layout.activity_refundapply);
        return R.layout.activity_refundapply;
    }

    private <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * 判断请求是否是当前页面的
     *
     * @param requestTime 当前页面发起的请求
     */
    protected boolean isRequestCurrent(long requestTime) {
        // Exact equality on the millisecond stamp. Once onBackPressed has stored -1, no real stamp
        // can match.
        return this.requestTime == requestTime;
    }

    /**
     * Hides the mask and opens the reason page. This is the point where reasonFragment gets
     * created, and goToParameters depends on it existing.
     */
    protected void onRefundMethodsLoaded(RefundMethodsF methods) {
        refundMethods = methods;
        bindTitleBar();
        findView(R.id.refundapply_mask).setVisibility(View.GONE);
        showReasonPage();
    }


    RefundReasonFragment reasonFragment;
    RefundParametersFragment parametersFragment;

    public void goToParameters() {
        // The reason page must have stored a non-empty reason before the flow may advance.
        // Otherwise only a hint is shown.
        if (TextUtils.isEmpty(refundRequest.getReason())) {
            showLongText(getString(R.string.refund_hint_creason));
            return;
        }
        step++;
        ((TextView) findView(R.id.txt_titmain)).setText(getString(R.string.refund_params_title));
        if (parametersFragment == null) {
            parametersFragment = new RefundParametersFragment();
            parametersFragment.setRefundData(this, refundRequest, refundMethods);
            // The parameters fragment is added once, under the tag "page1". Later visits only show
            // it and hide the reason fragment, after handing it fresh data.
            getSupportFragmentManager().beginTransaction().add(R.id.refundapply_content,parametersFragment, "page1").hide(reasonFragment).commit();
        } else {
            parametersFragment.setRefundData(this, refundRequest, refundMethods);
            getSupportFragmentManager().beginTransaction().show(parametersFragment).hide(reasonFragment).commit();
        }
    }

    public void showReasonPage() {
        // Resets the back state to the first page and re-arms canGoBack for consumeCanGoBack.
        step = 0;
        canGoBack = true;
        ((TextView) findView(R.id.txt_titmain)).setText(getString(R.string.refund_creason_title));
        if (reasonFragment == null) {
            reasonFragment = new RefundReasonFragment();
            reasonFragment.setRefundData(this, refundRequest, refundMethods);
            // On first use the reason fragment is added under "page0". On later calls it is shown
            // again, and the parameters fragment is hidden if it exists.
            getSupportFragmentManager().beginTransaction().add(R.id.refundapply_content,reasonFragment, "page0").commit();
        } else {
            reasonFragment.setRefundData(this, refundRequest, refundMethods);
            if (parametersFragment != null)
                getSupportFragmentManager().beginTransaction().show(reasonFragment).hide(parametersFragment).commit();
            else
                getSupportFragmentManager().beginTransaction().show(reasonFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Marks any outstanding beforecreate response as stale before leaving or stepping back.
        // From step 0 the activity finishes, and from step 1 it returns to the reason page.
        requestTime = -1L;
        if (step == 0)
            finish();
        if (step == 1)
            showReasonPage();
    }

    public void submitRefund() {
        // A refund type is required. refundMethods must already be loaded, because the tracking
        // tag is looked up from it.
        if (TextUtils.isEmpty(refundRequest.getRefundType())) {
            showLongText(getString(R.string.refund_params_hint));
            return;
        }
        EPlus tracker = EPlusTracker.createEvent("ygm.order.refund.create").setYgm_action_type("1");
        tracker.setYgm_action_tag(refundMethods.getRefundTypeText(refundRequest.getRefundType()));
        EPlusTracker.track(tracker);
        LoadingDialog2.show(this);
        // Passes 0L as the request stamp, not requestTime. The result is delivered through
        // RefundFlowCallback.
        ApiClient.postObject("norterix.mapi.v4.order.refund.create", refundRequest, new TypedResponseCallback(0L,
                new RefundFlowCallback<>(this), RefundResultF.class));
    }

    public void onRefundCreated(RefundResultF result) {
        // Hands the created result straight to the result page, so that page does not fetch it
        // again. This activity then finishes and is not left in the back stack.
        RefundResultActivity.startResultPageWithData(this, referred, orderId, result);
        finish();
    }
}
