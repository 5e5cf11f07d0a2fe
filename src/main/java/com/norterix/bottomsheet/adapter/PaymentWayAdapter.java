/*
 * Binds payment options to a RecyclerView list, one row per EPayWay, showing a name, an optional
 * remark and a checkbox driven by each item's selected flag. Tapping a row calls selectItem. If a
 * previous index is recorded, selectItem moves the selected flag and refreshes both rows. Then, if
 * a listener is set, it writes the chosen payment id into the shared Session order and notifies
 * the listener. setSelectedPosition should receive the initially selected index, since selectItem
 * uses it to find the row to clear.
 */
package com.norterix.bottomsheet.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norterix.entity.Session;
import com.norterix.entity.model.EPayWay;
import com.norterix.entity.model.EPayment;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseRecyclerAdapter;

import java.util.ArrayList;

/**
 * 支付方式列表适配器（RecyclerView版本）
 *
 */
public class PaymentWayAdapter extends BaseRecyclerAdapter<EPayWay> {
    /**
     * -1 means no index is recorded; in that case selectItem changes no selected flags.
     */
    private int selectedPosition = -1;
    private Activity activity;
    private LayoutInflater inflater;
    private PaymentWayListener listener;

    public PaymentWayAdapter(Activity mContext) {
        super();
        this.activity = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not used.
        return inflateViewHolder(parent, viewType);
    }

    public PaymentWayViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_delivery_payways_listview, parent, false);
        return new PaymentWayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PaymentWayViewHolder viewHolder = (PaymentWayViewHolder) holder;
        final EPayWay model = getData().get(position);

        // 设置支付方式名称
        viewHolder.nameText.setText(model.getPaymentName());

        // 设置备注
        if (TextUtils.isEmpty(model.getMktRemark())) {
            viewHolder.remarkText.setVisibility(View.GONE);
        } else {
            viewHolder.remarkText.setVisibility(View.VISIBLE);
            viewHolder.remarkText.setText(model.getMktRemark());
        }

        // 设置选中状态
        viewHolder.checkBox.setChecked(model.isSelected());

        // 设置点击事件
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(position);
            }
        });
    }

    /**
     * 选中支付方式
     *
     * @param position 选中item
     */
    private void selectItem(int position) {
        if (selectedPosition != -1) {
            // Unchecks the old row, then checks the new one, refreshing each. A move from row 0 to
            // row 2 rebinds rows 0 and 2.
            items.get(selectedPosition).setSelected(false);
            notifyItemChanged(selectedPosition);

            selectedPosition = position;
            items.get(selectedPosition).setSelected(true);
            notifyItemChanged(selectedPosition);
        }

        if (listener != null) {
            // 设置支付方式到Session
            applyPaymentId(getData().get(position).getPaymentId());
            listener.onPaymentWaySelected(position);
        }
    }

    /**
     * 应用支付方式ID到Session
     *
     * @param paymentId 支付方式ID
     */
    public void applyPaymentId(String paymentId) {
        // Replaces the order's payment list with a single entry holding only paymentId. It then
        // sets setIsSelectedOfflinePay to "1" and the prepaid deposit's setIsUsePrepaidDeposit to
        // "0". getPrepaidDeposit must return non-null, or this throws NullPointerException.
        ArrayList<EPayment> payments = new ArrayList<EPayment>();
        EPayment currentPay = new EPayment();
        currentPay.setPaymentId(paymentId);
        payments.add(currentPay);
        Session.getInstance().getOrderInfo().setPayments(payments);
        Session.getInstance().getOrderInfo().setIsSelectedOfflinePay("1");
        Session.getInstance().getOrderInfo().getPrepaidDeposit().setIsUsePrepaidDeposit("0");
    }

    /**
     * 设置初始选中位置
     */
    public void setSelectedPosition(int position) {
        // Only records the index; it sets no item's selected flag and refreshes no rows.
        this.selectedPosition = position;
    }

    /**
     * 设置监听器
     */
    public void setListener(PaymentWayListener listener) {
        this.listener = listener;
    }

    /**
     * 监听器接口
     */
    public interface PaymentWayListener {
        void onPaymentWaySelected(int position);
    }

    /**
     * ViewHolder类
     */
    private static class PaymentWayViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView remarkText;
        CheckBox checkBox;

        PaymentWayViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.delivery_paymentName);
            remarkText = (TextView) itemView.findViewById(R.id.delivery_paymentSurname);
            checkBox = (CheckBox) itemView.findViewById(R.id.delivery_checkbox);
        }
    }
}
