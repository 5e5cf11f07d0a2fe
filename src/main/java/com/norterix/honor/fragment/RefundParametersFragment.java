/*
 * Shows the refund choices for a request: a top tip, the total amount, the payment text, an
 * explanation, and one checkable row per refund option. setRefundData must be called before the
 * view is created, because createView reads the explanation from refundMethods. refreshAll
 * rebuilds the tip, the prices and the option rows on every resume and whenever the fragment is
 * shown again, and each row is registered with a RefundOptionClickListener. The chosen type is
 * written into refundRequest, and the next button hands off to RefundActivity.submitRefund.
 */
package com.norterix.honor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norterix.entity.rapidrefund.RefundMethodsF;
import com.norterix.entity.rapidrefund.RefundOptionF;
import com.norterix.entity.rapidrefund.RefundRequestF;
import com.norterix.honor.R;
import com.norterix.honor.activity.RefundActivity;
import com.norterix.honor.base.BaseFragment;
import com.norterix.honor.widget.dialog.ConfirmDialogBuilder;

/**
 * 马上退款
 */

public class RefundParametersFragment extends BaseFragment implements View.OnClickListener {

    View rootView;
    /**
     * Receives the chosen refund type, both from the default applied in renderOptions and from
     * selectRefundType.
     */
    RefundRequestF refundRequest;
    RefundMethodsF refundMethods;
    LinearLayout optionContainer;
    /**
     * Set in onActivityCreated and used to inflate option rows; rows can be built only after that.
     */
    Context appContext;
    /**
     * Each option row is added to it on render; it is cleared before each rebuild and in
     * onDestroy.
     */
    RefundOptionClickListener optionSelector;
    TextView nextButton;
    RefundActivity refundActivity;

    TextView explainTextView;


    /**
     * Must run before createView, which dereferences refundMethods.
     */
    public void setRefundData(RefundActivity activity, RefundRequestF refundRequest, RefundMethodsF refundMethods) {
        this.refundActivity = activity;
        this.refundRequest = refundRequest;
        this.refundMethods = refundMethods;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, inflate returns the inflated layout itself, which is kept as
        // rootView for findViewById.
        this.rootView = inflater.inflate(R.layout.fragment_refundparams, null, true);
        optionContainer = findViewById(R.id.total_content);
        nextButton = findViewById(R.id.params_next);

        explainTextView = (TextView) findViewById(R.id.refund_longtext);
        String body = refundMethods.getRefundExplain();
        // Each "#" in the explanation becomes a line break: "A#B" shows as "A" and "B" on two
        // lines.
        explainTextView.setText(body.replaceAll("#", "\n"));

        // The listener gets this fragment and the next button when the view is created.
        optionSelector = new RefundOptionClickListener(this, nextButton);
        return rootView;
    }

    @Override
    public void initListeners() {
        // The next button's clicks come to onClick, which checks the view id.
        findViewById(R.id.params_next).setOnClickListener(this);
    }


    @Override
    public void onFragmentHidden() {

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAll();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appContext = getActivity().getApplicationContext();
    }

    /**
     * Looks views up in rootView, so it works only after createView has run.
     */
    private <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds when the fragment becomes visible again, not when it is hidden.
        if (!hidden) {
            refreshAll();
        }
    }


    /**
     * Clears both the container and the selector, then builds one row per option, so repeated
     * refreshes do not duplicate rows.
     */
    private void renderOptions() {
        optionContainer.removeAllViews();
        optionSelector.clearViews();
        if (refundMethods.getRefundOption() != null && refundMethods.getRefundOption().size() > 0) {
            for (RefundOptionF option : refundMethods.getRefundOption()) {
                LinearLayout layout = createOptionView();
                TextView baseText = layout.findViewById(R.id.refundparams_content);
                TextView tipsText = layout.findViewById(R.id.refundparams_subtitle);
                baseText.setText(option.getRefundTypeText());
                final ImageView chooser = layout.findViewById(R.id.refundparams_item_check);
                layout.setOnClickListener(optionSelector);

                // When a non-empty default type matches this option, the request's type is set to
                // it during rendering, so each render applies the default again.
                if (!TextUtils.isEmpty(refundMethods.getDefaultRefundType()) && TextUtils.equals(refundMethods.getDefaultRefundType(), option.getRefundType())) {
                    refundRequest.setRefundType(refundMethods.getDefaultRefundType());
                }

                // A row shows the checked box when its type equals the request's current type.
                if (refundRequest.getRefundType() != null && refundRequest.getRefundType().equals(option.getRefundType())) {
                    chooser.setImageResource(R.mipmap.cart_checkbox_checked);
                } else {
                    chooser.setImageResource(R.mipmap.cart_checkbox_normal);
                }

                // Each row carries its RefundOptionF as its tag.
                layout.setTag(option);
                optionSelector.addView(layout);
                // The recommend badge shows only when IsRecommend is "1".
                if ("1".equals(option.getIsRecommend())) {
                    layout.findViewById(R.id.refundparams_recommand).setVisibility(View.VISIBLE);
                } else {
                    layout.findViewById(R.id.refundparams_recommand).setVisibility(View.GONE);
                }
                optionContainer.addView(layout);
                tipsText.setText(option.getRefundTime());
            }
        } else {
            // With no options, the whole option container is hidden.
            findViewById(R.id.total_content).setVisibility(View.GONE);
        }
    }

    private LinearLayout createOptionView() {
        return (LinearLayout) LayoutInflater.from(appContext).inflate(R.layout.view_refundparamsitemplus, null, true);
    }

    /**
     * Called from onResume and onHiddenChanged.
     */
    private void refreshAll() {
        showTopHint();
        showPrices();
        renderOptions();
    }

    private void showTopHint() {
        if (TextUtils.isEmpty(refundMethods.getRefundTip())) {
            findViewById(R.id.refund_tophint).setVisibility(View.GONE);
        } else {
            findViewById(R.id.refund_tophint).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.refund_tophint_txt)).setText(refundMethods.getRefundTip());
        }
    }


    /**
     * The total amount is shown with a "¥" prefix.
     */
    private void showPrices() {
        ((TextView) findViewById(R.id.params_value1)).setText("¥" + refundMethods.getRefundTotalAmount());
        ((TextView) findViewById(R.id.params_value2)).setText(refundMethods.getPayMentText());
    }

    /**
     * Only updates the request; the rows' check icons are not redrawn here.
     */
    public void selectRefundType(String refundType) {
        refundRequest.setRefundType(refundType);
    }


    @Override
    public void onDestroy() {
        // The selector's views are cleared before the base class teardown.
        optionSelector.clearViews();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (R.id.params_next == view.getId()) {
            refundActivity.submitRefund();
        }
    }


    /**
     * Shows nothing when consumeCanGoBack returns false or when the option has no tip text;
     * otherwise it opens a type-3 confirm dialog whose button uses the all_button_iknow string.
     */
    public void showTipDialog(RefundOptionF option) {
        if (!refundActivity.consumeCanGoBack()) {
            return;
        }
        if (TextUtils.isEmpty(option.getTipText())) {
            return;
        }
        new ConfirmDialogBuilder(getActivity())
                .setType(3)
                .setMessage(option.getTipText())
                .setConfirmText(getString(R.string.all_button_iknow))
                .create()
                .show();
    }
}
