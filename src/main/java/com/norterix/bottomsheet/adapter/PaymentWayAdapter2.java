/*
 * Binds a list of EPayWay entries to checkable rows that show an icon, a name, an optional remark
 * and an optional discount note, and turns a row tap into a new payment choice. When a previous
 * selection index is known, a tap moves the selected flag from that entry to the tapped one. It
 * then rewrites the payments of the session's order info in one of two shapes chosen by mode and
 * tells the listener which position was picked. Callers set the starting index, the mode and the
 * listener before taps arrive, and the session order info is written only while a listener is set.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.norterix.entity.Session;
import com.norterix.entity.constant.PaymentConstants;
import com.norterix.entity.model.EPayWay;
import com.norterix.entity.model.EPayment;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseRecyclerAdapter;

import java.util.ArrayList;

/**
 * @description 支付方式适配器
 */
public class PaymentWayAdapter2 extends BaseRecyclerAdapter<EPayWay> {

    private LayoutInflater inflater;

    private OnPaymentWaySelectedListener listener;

    /**
     * Position of the currently flagged entry. -1 means none is known, and in that state a tap
     * moves no selected flag.
     */
    private int selectedIndex = -1;

    /**
     * 1 picks the two-entry list (deposit plus the chosen method) on a tap; any other value picks
     * the single-method list.
     */
    private int mode = 0;

    private Activity activity;

    public PaymentWayAdapter2(Activity activity){
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    public PaymentWayViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new PaymentWayViewHolder(inflater.inflate(R.layout.item_online_payways_listview,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        PaymentWayViewHolder holder = (PaymentWayViewHolder) viewHolder;
        EPayWay ePayWay = getData().get(position);
        holder.iconView.setImageURI(ePayWay.getPaymentIcon());
        holder.nameView.setText(ePayWay.getPaymentName());
        // Rows are recycled, so visibility is set in both branches; setting only the text would
        // leave a view hidden or stale from an earlier binding.
        if(TextUtils.isEmpty(ePayWay.getMktRemark())){
            holder.remarkView.setVisibility(View.GONE);
        }else{
            holder.remarkView.setVisibility(View.VISIBLE);
            holder.remarkView.setText(ePayWay.getMktRemark());
        }
        if(TextUtils.isEmpty(ePayWay.getOnlinePayDiscountNote())){
            holder.discountView.setVisibility(View.GONE);
        }else{
            holder.discountView.setVisibility(View.VISIBLE);
            holder.discountView.setText(ePayWay.getOnlinePayDiscountNote());
        }
        // The checkbox follows the model's selected flag, not selectedIndex, so the two must agree
        // for a row to show the right state.
        holder.checkBox.setChecked(ePayWay.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(position);
            }
        });
    }

    private void selectItem(int index){
        // Clears the old entry, flags the new one and redraws only those two rows. With
        // selectedIndex at -1 this whole step is skipped, so the tapped row's flag is not set
        // here.
        if(selectedIndex!=-1) {
            items.get(selectedIndex).setSelected(false);
            notifyItemChanged(selectedIndex);
            selectedIndex= index;
            items.get(selectedIndex).setSelected(true);
            notifyItemChanged(selectedIndex);
        }
        // Without a listener, a tap changes neither the session order nor any callback.
        if(listener!=null){
            if(1==mode){
                selectPaymentWithDeposit(getData().get(index).getPaymentId());
            }else{
                selectPaymentOnly(getData().get(index).getPaymentId());
            }
            listener.onPaymentWaySelected(index);
        }
    }

    /**
     * @description 用于余额抵现时，切换预存款和其他支付方式
     */
    public void selectPaymentWithDeposit(String paymentId){
        // This list replaces the order's payments wholesale. The first entry is the id at
        // PaymentConstants.PAYMENT_IDS[0] and the second is the chosen method, so both are
        // submitted together, and the deposit flag is set to "1" to match.
        ArrayList<EPayment> mPayments = new ArrayList<>();
        EPayment mEPayment = new EPayment();
        mEPayment.setPaymentId(PaymentConstants.PAYMENT_IDS[0]);
        mPayments.add(mEPayment);
        EPayment mEPayment2 = new EPayment();
        mEPayment2.setPaymentId(paymentId);
        mPayments.add(mEPayment2);
        Session.getInstance().getOrderInfo().setPayments(mPayments);
        Session.getInstance().getOrderInfo().setIsSelectedOfflinePay("0");
        Session.getInstance().getOrderInfo().getPrepaidDeposit()
                .setIsUsePrepaidDeposit("1");
    }

    /**
     * @description 用于非余额抵现时，切换支付方式
     */
    public void selectPaymentOnly(String paymentId) {
        // A one-entry list replaces any earlier payments, including a deposit entry left by
        // selectPaymentWithDeposit, and the deposit flag is reset to "0" so the two stay
        // consistent.
        ArrayList<EPayment> mPayments = new ArrayList<>();
        EPayment mEPayment = new EPayment();
        mEPayment.setPaymentId(paymentId);
        mPayments.add(mEPayment);
        Session.getInstance().getOrderInfo().setPayments(mPayments);
        Session.getInstance().getOrderInfo().setIsSelectedOfflinePay("0");
        Session.getInstance().getOrderInfo().getPrepaidDeposit()
                .setIsUsePrepaidDeposit("0");
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setListener(OnPaymentWaySelectedListener listener) {
        this.listener = listener;
    }

    private static class PaymentWayViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView remarkView;
        TextView discountView;
        SimpleDraweeView iconView;
        CheckBox checkBox;

        PaymentWayViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.paymentName);
            remarkView = (TextView) itemView.findViewById(R.id.paymentSurname);
            discountView = (TextView) itemView.findViewById(R.id.payway_balance);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.paymentIcon);
            checkBox = (CheckBox) itemView.findViewById(R.id.consignee_selector_checkbox);
        }
    }

    public interface OnPaymentWaySelectedListener {

        void onPaymentWaySelected(int position);

    }
}
