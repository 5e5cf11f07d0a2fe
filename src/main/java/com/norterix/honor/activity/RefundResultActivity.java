/*
 * Shows the outcome of a refund for one order: a state icon, title and tips, a base-information
 * list, and optional balance and online-payment rows. The result either arrives in the intent's
 * "data" extra or is fetched on resume by order id. The fetch is stamped with requestTime so that
 * isRequestCurrent can reject a response after the user backs out. showRefundResult fills the
 * views from a result object, delegating to showBaseInfo and showBalanceDetails, which rebuild
 * their containers from scratch. One click handler serves the back, more-detail and next buttons.
 */
package com.norterix.honor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norterix.entity.rapidrefund.RefundResultF;
import com.norterix.honor.R;
import com.norterix.honor.UIOrderDetails;
import com.norterix.honor.UIWebPage;
import com.norterix.honor.base.BaseUI;
import com.norterix.net.ApiClient;
import com.norterix.net.TypedResponseCallback;
import com.norterix.utils.LoadingDialog2;

/**
 * 超速退结果页
 */
public class RefundResultActivity extends BaseUI implements View.OnClickListener {
    /**
     * True when the flow was entered from the order-detail screen. In that case the next button
     * only finishes, instead of opening order details.
     */
    boolean fromOrderDetail = false;
    String orderId = null;
    long requestTime;
    /**
     * Result passed in through the intent. When it is null, onResume fetches the result from the
     * server instead.
     */
    RefundResultF refundResult;

    ScrollView resultScroll;
    LinearLayout infoBlock1, infoBlock2, detailBlock;
    TextView moreDetailView;

    /**
     * Launches without a result, so the page fetches it from the server by order id.
     */
    public static final void startResultPage(Context ctx, boolean fromOrderDetail, String orderId) {
        Intent itt = new Intent(ctx, RefundResultActivity.class);
        itt.putExtra("fromorderdetail", fromOrderDetail);
        itt.putExtra("orderId", orderId);
        ctx.startActivity(itt);
    }

    /**
     * Launches with a result already in hand. The result travels as a serializable extra, and the
     * page skips the fetch.
     */
    public static final void startResultPageWithData(Context ctx, boolean fromOrderDetail, String orderId, RefundResultF result) {
        Intent itt = new Intent(ctx, RefundResultActivity.class);
        itt.putExtra("fromorderdetail", fromOrderDetail);
        itt.putExtra("orderId", orderId);
        itt.putExtra("data", result);
        ctx.startActivity(itt);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromOrderDetail = getIntent().getBooleanExtra("fromorderdetail", false);
        orderId = getIntent().getStringExtra("orderId");
        refundResult = (RefundResultF) getIntent().getSerializableExtra("data");
        resultScroll = findView(R.id.refundresult_result);
        infoBlock1 = findView(R.id.refundresult_block1);
        infoBlock2 = findView(R.id.refundresult_block2);
        detailBlock = findView(R.id.refundresult_block3);
        moreDetailView = findView(R.id.refunddetail_more);

        findView(R.id.refundresult_next).setOnClickListener(this);
        findView(R.id.imgview_back).setOnClickListener(this);

        ((TextView) findView(R.id.txt_titmain)).setText(getString(R.string.refundresult_loading));
    }

    protected void onResume() {
        super.onResume();
        // With no result from the intent, a fetch is started on resume. A new stamp replaces any
        // earlier one, so only the newest response still matches.
        if (refundResult == null) {
            LoadingDialog2.show(this);
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("OrderId", orderId);
            requestTime = System.currentTimeMillis();
            ApiClient.postMap("norterix.mapi.v4.order.refund.get", params, new TypedResponseCallback(requestTime,
                    new RefundResultCallback<>(this), RefundResultF.class));
        } else {
            showRefundResult(refundResult);
        }
    }

    protected void showRefundResult(RefundResultF refundResult) {
        // The detail URL is stored as the view's tag. The listener is attached only here, so the
        // link does nothing until a result has been shown.
        moreDetailView.setTag(refundResult.getQuicknessRefundURL());
        moreDetailView.setOnClickListener(this);
        resultScroll.setVisibility(View.VISIBLE);
        ((TextView) findView(R.id.txt_titmain)).setText(refundResult.getRefundStateText());
        String refundState = refundResult.getRefundState();
        ImageView promptImg = findView(R.id.ic_refundstate);
        promptImg.setVisibility(View.VISIBLE);
        // State "1" and state "2" each get their own icon. Any other value, including null, hides
        // the icon.
        if ("1".equals(refundState)) {
            promptImg.setImageResource(R.drawable.ic_refundprompt);
        } else if ("2".equals(refundState)) {
            promptImg.setImageResource(R.drawable.ic_refundthrough);
        } else
            promptImg.setVisibility(View.GONE);
        ((TextView) findView(R.id.title_1)).setText(refundResult.getRefundResultTitle());
        ((TextView) findView(R.id.title_2)).setText(refundResult.getRefundResultTips());
        showBaseInfo(refundResult);
        // Hidden first and shown again only when refund details exist. This keeps a repeated call
        // from leaving a stale block visible.
        infoBlock2.setVisibility(View.GONE);
        if (refundResult.getRefundDetails() != null) {
            infoBlock2.setVisibility(View.VISIBLE);
            showBalanceDetails(refundResult);
        }
        // The more-detail row is shown only when the flag is exactly "1". Any other value hides
        // it.
        if ("1".equals(refundResult.getIsHasQuicknessRefund())) {
            findView(R.id.refunddetail_more_layout).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.refunddetail_more_layout).setVisibility(View.GONE);
        }
    }

    private void showBalanceDetails(RefundResultF result) {
        // The block is cleared first so that repeated calls, such as one per resume, do not stack
        // duplicate rows.
        detailBlock.removeAllViews();
        // A row is added only when that part exists and its flag is "1". Zero, one or two rows may
        // result.
        if (result.getRefundDetails().getBalanceRefund() != null && "1".equals(result.getRefundDetails().getBalanceRefund().getIsHasBalanceRefund())) {
            // With a null root, inflate ignores the attach flag and returns the inflated row,
            // which is then added to detailBlock by hand.
            LinearLayout block1_item = (LinearLayout) getLayoutInflater().inflate(R.layout.view_refunddetailinfo, null, true);
            TextView label_1 = (TextView) block1_item.findViewById(R.id.refunddetail_label);
            TextView label_2 = (TextView) block1_item.findViewById(R.id.refunddetail_value);
            TextView hint = (TextView) block1_item.findViewById(R.id.refunddetail_hint);
            label_1.setText(result.getRefundDetails().getBalanceRefund().getPaymentName());
            // The currency sign is concatenated in front of the raw amount. For example, an amount
            // of 12.50 displays as ¥12.50.
            label_2.setText("¥" + result.getRefundDetails().getBalanceRefund().getRefundAmount());
            hint.setText(result.getRefundDetails().getBalanceRefund().getPaymentNameTips());
            detailBlock.addView(block1_item);
        }
        if (result.getRefundDetails().getOnLinePayRefund() != null && "1".equals(result.getRefundDetails().getOnLinePayRefund().getIsHasOnLineRefund())) {
            LinearLayout block1_item = (LinearLayout) getLayoutInflater().inflate(R.layout.view_refunddetailinfo, null, true);
            TextView label_1 = (TextView) block1_item.findViewById(R.id.refunddetail_label);
            TextView label_2 = (TextView) block1_item.findViewById(R.id.refunddetail_value);
            TextView hint = (TextView) block1_item.findViewById(R.id.refunddetail_hint);
            label_1.setText(result.getRefundDetails().getOnLinePayRefund().getPaymentName());
            // The online row takes its value from getOnLinePayRefundAmount, not getRefundAmount as
            // the balance row does.
            label_2.setText("¥" + result.getRefundDetails().getOnLinePayRefund().getOnLinePayRefundAmount());
            hint.setText(result.getRefundDetails().getOnLinePayRefund().getPaymentNameTips());
            detailBlock.addView(block1_item);
        }
    }

    private void showBaseInfo(RefundResultF result) {
        // The list is rebuilt on every call. Five rows are inflated, but only the non-empty
        // optional ones are attached.
        infoBlock1.removeAllViews();
        LinearLayout block1_item1 = (LinearLayout) getLayoutInflater().inflate(R.layout.view_refundbaseinfo, null, true);
        LinearLayout block1_item2 = (LinearLayout) getLayoutInflater().inflate(R.layout.view_refundbaseinfo, null, true);
        LinearLayout block1_item3 = (LinearLayout) getLayoutInflater().inflate(R.layout.view_refundbaseinfo, null, true);
        LinearLayout block1_item4 = (LinearLayout) getLayoutInflater().inflate(R.layout.view_refundbaseinfo, null, true);
        LinearLayout block1_item5 = (LinearLayout) getLayoutInflater().inflate(R.layout.view_refundbaseinfo, null, true);

        TextView txt_1 = (TextView) block1_item1.findViewById(R.id.refundbaseinfo_label);
        TextView txt_2 = (TextView) block1_item2.findViewById(R.id.refundbaseinfo_label);
        TextView txt_3 = (TextView) block1_item3.findViewById(R.id.refundbaseinfo_label);
        TextView txt_4 = (TextView) block1_item4.findViewById(R.id.refundbaseinfo_label);
        TextView txt_5 = (TextView) block1_item5.findViewById(R.id.refundbaseinfo_label);
        TextView txt_v1 = (TextView) block1_item1.findViewById(R.id.refundbaseinfo_value);
        TextView txt_v2 = (TextView) block1_item2.findViewById(R.id.refundbaseinfo_value);
        TextView txt_v3 = (TextView) block1_item3.findViewById(R.id.refundbaseinfo_value);
        TextView txt_v4 = (TextView) block1_item4.findViewById(R.id.refundbaseinfo_value);
        TextView txt_v5 = (TextView) block1_item5.findViewById(R.id.refundbaseinfo_value);
        txt_1.setText(getString(R.string.refundresult_baseinfo_ordersn));
        txt_2.setText(getString(R.string.refundresult_baseinfo_refundsn));
        txt_3.setText(getString(R.string.refundresult_baseinfo_applydate));
        txt_4.setText(getString(R.string.refundresult_baseinfo_refundmethod));
        txt_5.setText(getString(R.string.refundresult_baseinfo_refundreason));
        txt_v1.setText(result.getSerialNumber());
        txt_v2.setText(result.getRefundNumber());
        txt_v3.setText(result.getApplyDate());
        txt_v4.setText(result.getRefundTypeName());
        txt_v5.setText(result.getRefundReason());
        infoBlock1.addView(block1_item1);
        // Order number, apply date and refund method are always listed. Refund number and reason
        // appear only when non-empty. For example, with no refund number and a reason present,
        // four rows show.
        if (!TextUtils.isEmpty(result.getRefundNumber()))
            infoBlock1.addView(block1_item2);
        infoBlock1.addView(block1_item3);
        infoBlock1.addView(block1_item4);
        if (!TextUtils.isEmpty(result.getRefundReason()))
            infoBlock1.addView(block1_item5);
    }

    protected int getLayoutResId() {
        setContentView(R.layout.activity_refundresult);
        return R.layout.activity_refundresult;
    }

    private <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    /**
     * Exact match against the latest fetch stamp. After onBackPressed stores -1, an earlier fetch
     * no longer matches.
     */
    public boolean isRequestCurrent(long requestTime) {
        return this.requestTime == requestTime;
    }

    @Override
    public void onBackPressed() {
        // Invalidates the pending fetch before the activity closes.
        requestTime = -1L;
        super.onBackPressed();
    }

    protected void hideResultView() {
        resultScroll.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The ids are checked in separate if statements, not in an else chain. Each view still
        // matches at most one branch.
        if (v.getId() == R.id.imgview_back) {
            finish();
        }
        if (v.getId() == R.id.refunddetail_more) {
            Object o = v.getTag();
            // No URL in the tag, whether null or empty, means no page is opened.
            if (o == null || TextUtils.isEmpty((String) o)) {
                return;
            }
            UIWebPage.startActivityByLoadURL(this, (String) o);
        }
        if (v.getId() == R.id.refundresult_next) {
            // When the page was not reached from order details, it opens order details for this
            // order and then closes itself.
            if (fromOrderDetail) {
                finish();
            } else {
                Bundle mBundle = new Bundle();
                mBundle.putString("OrderId", this.orderId);
                Redirect(UIOrderDetails.class, mBundle);
                finish();
            }
        }
    }
}
