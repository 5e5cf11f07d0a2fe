/*
 * Builds a title-less dialog from a coupon's product list: each product becomes one text row, and
 * all outcomes reach the caller through one CouponDialogListener. Every listener call is skipped
 * while none is set, so setListener should run before show() for onDialogShown to arrive. Both the
 * close and collect buttons end in dismiss(), since cancel() closes through it, so every way of
 * closing reports onDialogDismissed.
 */
package com.norterix.honor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.entity.model.Commodity;
import com.norterix.entity.model.ECoupon;
import com.norterix.entity.model.EPromotionProductsWithDim;
import com.norterix.honor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券可用商品：列出可用此券的商品，点商品即选中它，“去凑单”去领券凑单，“关闭”取消对话框。
 */
public class CouponCommodityDialog extends Dialog {
    private CouponDialogListener listener;

    public CouponCommodityDialog(Activity activity, int screenWidth, int count, final EPromotionProductsWithDim data, final ECoupon coupon) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_coupon_commodity);
        ((TextView) findViewById(R.id.coupon_commodity_title)).setText(activity.getString(R.string.coupon_commodity_title, count));
        // Kept final because the row listener maps a clicked position back to this same list; rows
        // are built in its order, so position 2 yields the third product.
        final List<Commodity> commodities = data.getCommoditys();
        List<String> rows = new ArrayList<String>();
        for (Commodity commodity : commodities) {
            // For example, name Tea and price 12.5 give "Tea  ¥12.5", with two spaces before the
            // yuan sign.
            rows.add(commodity.getCommodityName() + "  ¥" + commodity.getCommodityPrice());
        }
        ListView list = (ListView) findViewById(R.id.coupon_commodity_list);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Choosing a product leaves the dialog open; closing it is up to the listener.
                    listener.onCouponSelected(commodities.get(position), coupon);
                }
            }
        });
        findViewById(R.id.coupon_commodity_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss() also fires any cancel listener, then closes
                // through the overridden dismiss().
                cancel();
            }
        });
        findViewById(R.id.coupon_commodity_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means onDialogDismissed reaches the listener before
                // onGoToCollect.
                dismiss();
                if (listener != null) {
                    listener.onGoToCollect(data, coupon);
                }
            }
        });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDialogShown();
                }
            }
        });
    }

    public void setListener(CouponDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }

    public interface CouponDialogListener {
        void onDialogShown();

        void onDialogDismissed();

        /**
         * obj is the chosen Commodity here, while onGoToCollect receives the whole
         * EPromotionProductsWithDim instead.
         */
        void onCouponSelected(Object obj, ECoupon coupon);

        void onGoToCollect(Object obj, ECoupon coupon);
    }
}
