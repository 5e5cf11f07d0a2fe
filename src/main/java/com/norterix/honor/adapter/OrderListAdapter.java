/*
 * Shows orders in a RecyclerView, one card per order with its serial number, time, paid amount,
 * state, product pictures and a row of action buttons whose visibility comes from "1" flags on the
 * order. When a card is bound, its position is stored as the tag of every button and of the
 * picture strip, and the adapter itself listens for their clicks, so onClick reads the tag back to
 * find the order. Each action opens another screen keyed by the order id, usually informs the
 * optional change listener, and sends a tracking event whose action code depends on the list type
 * given to the constructor. The order list is held by reference, so addOrders and clearOrders also
 * change the caller's list.
 */
package com.norterix.honor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norterix.EPlus.BaseEplusUtils;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.model.BuyAnotherOrderEntity;
import com.norterix.entity.model.OrderListDetailEntity;
import com.norterix.honor.R;
import com.norterix.honor.UIOrderDetails;
import com.norterix.honor.UIOrderEdit;
import com.norterix.honor.UIOrderSuccee;
import com.norterix.honor.UIPublishComment;
import com.norterix.honor.UITrack;
import com.norterix.honor.activity.BackCartActivity;
import com.norterix.honor.activity.RefundResultActivity;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.CartManager;
import com.norterix.utils.ImageLoader2;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.PriceFormatter2;
import com.norterix.utils.ToastBuilder;
import com.norterix.utils.ApiResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Manages the list of orders.
 *
 */
public class OrderListAdapter extends RecyclerView.Adapter implements View.OnClickListener{

    /**
     * Informs other views of order changes.
     */
    public interface OrderChangeListener {

        /**
         * Called when an order may have changed.
         */
        void onOrderChanged(boolean lazyRefresh);
    }

    /**
     * The list of orders.
     */
    private ArrayList<OrderListDetailEntity> orders;
    /**
     * The inflater for this view.
     */
    private LayoutInflater inflater;
    /**
     * The context.
     */
    private Context context;
    /**
     * The listener that will be informed when some order changes.
     */
    private OrderChangeListener changeListener;
    /**
     * To know which item was clicked.
     */
    private RecyclerView recyclerView;

    /**
     * List type from the constructor; selectActionCode maps 0, 4, 5 and 6 to one of its four codes
     * and any other value to an empty code.
     */
    private int orderType = 0;

    /**
     * The listener for click events on the items.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = recyclerView.getChildAdapterPosition(view) - 1;

            // Opens the details screen for the tapped card, then informs the change listener and
            // tracks a view action with the same codes as the picture-strip case in onClick.
            Intent intent = new Intent();
            intent.putExtra("OrderId", orders.get(position).getOrderId());
            intent.setClass(context, UIOrderDetails.class);
            context.startActivity(intent);
            notifyOrderChanged();
            trackAction(selectActionCode("ygm.order.orderall.order.view",
                    "ygm.order.nopay.order.view",
                    "ygm.order.orderreceiving.order.view",
                    "ygm.order.willvote.order.view"), orders.get(position).getSerialNumber());
        }
    };

    /**
     * Every holder comes from createItemHolder, so this cast always holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder t, int i) {
        bindItem((OrderListAdapter.OrderViewHolder) t, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    /**
     * Keeps the given list itself rather than a copy, so later additions or clears made here show
     * up in the caller's list.
     */
    public OrderListAdapter(Context context, ArrayList<OrderListDetailEntity> orders, int type) {
        this.context = context;
        this.orders = orders;
        inflater = LayoutInflater.from(context);
        this.orderType = type;
    }

    /**
     * Inflates one card without attaching it, since RecyclerView attaches it itself, and lets a
     * tap anywhere on the card open the order details. The second argument is the view type from
     * onCreateViewHolder and is not read here.
     */
    public OrderViewHolder createItemHolder(ViewGroup viewGroup, int position) {
        View view = inflater.inflate(R.layout.item_order_list, viewGroup, false);
        view.setOnClickListener(itemClickListener);
        return new OrderViewHolder(view);
    }

    public void bindItem(OrderViewHolder holder, int position) {
        OrderListDetailEntity item = orders.get(position);
        holder.serialNumText.setText(item.getSerialNumber());
        holder.orderTimeText.setText(item.getCreateTime());

        // The amount is prefixed with the yuan sign before the formatter gets it, together with
        // the fixed arguments 0.8f and 1.
        PriceFormatter2.getInstance().setRelativeSizeText(holder.actualPaymentText, "¥"+item.getActuallyPayAmount(), 0.8f, 1);
        holder.stateText.setText(item.getOrderStateText());

        String qkText = item.getQkBoxNickName();
        if (!TextUtils.isEmpty(qkText)) {
            holder.qkNickText.setVisibility(View.VISIBLE);
            // Nicknames longer than 16 characters keep their first 11 and get "...)" appended, so
            // a 20-character name is shown as 15 characters. Names of 16 characters or fewer are
            // shown whole.
            if (qkText.length() > 16) {
                String levelText = qkText.substring(0, 11) + "...)";
                holder.qkNickText.setText(levelText);
            } else {
                holder.qkNickText.setText(qkText);
            }
        } else {
            // Hidden explicitly because a recycled holder may still show another order's nickname.
            holder.qkNickText.setVisibility(View.GONE);
        }

        // Each tag holds the adapter position at bind time. onClick casts it back to int and
        // indexes orders with it, so the list must not change without a rebind.
        holder.modifyButton.setOnClickListener(this);
        holder.modifyButton.setTag(position);
        holder.payButton.setOnClickListener(this);
        holder.payButton.setTag(position);
        holder.refundButton.setOnClickListener(this);
        holder.refundButton.setTag(position);
        holder.trackButton.setOnClickListener(this);
        holder.trackButton.setTag(position);
        holder.voteButton.setOnClickListener(this);
        holder.voteButton.setTag(position);
        holder.itemLayout.setOnClickListener(this);
        holder.itemLayout.setTag(position);
        holder.buyAgainButton.setOnClickListener(this);
        holder.buyAgainButton.setTag(position);

        // Pictures are filled before the buttons, so updateStateViews sees a fully bound card.
        showPictures(holder.itemLayout, item.getPictures());
        updateStateViews(item, holder);
    }

    /**
     * Sets the state color and shows or hides each action button from the order's string flags.
     * Every branch sets the visibility either way, because a recycled holder keeps whatever the
     * previous order set.
     */
    private void updateStateViews(OrderListDetailEntity order, OrderViewHolder holder) {
        holder.stateText.setTextColor(Color.parseColor("#385c9a"));
        if ("16".equals(order.getOrderState())) {
            holder.stateText.setTextColor(Color.parseColor("#808080"));
        }

        /** 是否可以再来一单 */
        if ("1".equals(order.getIsCanAnotherOrder())) {
            holder.buyAgainButton.setVisibility(View.VISIBLE);
        } else {
            holder.buyAgainButton.setVisibility(View.GONE);
        }
        // Checked after the state "16" color, so an order waiting for online payment gets this
        // color even when its state is "16".
        if ("1".equals(order.getWaitForOnlinePay())) {
            holder.stateText.setTextColor(Color.parseColor("#fb3d3d"));
            holder.payButton.setVisibility(View.VISIBLE);
        } else {
            holder.payButton.setVisibility(View.GONE);//网络支付
        }
        /** 是否显示评价*/
        if ("1".equals(order.getIsShowOrderVote())) {
            holder.voteButton.setVisibility(View.VISIBLE);
            holder.voteButton.setText(order.getOrderVoteStateText());  //设置按钮内容
        } else {
            holder.voteButton.setVisibility(View.GONE);
        }
        /** 是否显示配送按钮 */
        if ("1".equals(order.getShowOrderTrack())) {
            holder.trackButton.setVisibility(View.VISIBLE);//是否显示配送按钮
        } else {
            holder.trackButton.setVisibility(View.GONE);
        }
        /** 是否可以修改订单  "1"--可以 */
        if ("1".equals(order.getCanModify())) {
            holder.modifyButton.setVisibility(View.VISIBLE);
        } else {
            holder.modifyButton.setVisibility(View.GONE);
        }
        /** 产品是否可以申请退款*/
        if (order.getRefundInfo() != null) {
            if ("1".equals(order.getRefundInfo().getIsHasRefund())) {
                if ("1".equals(order.getRefundInfo().getRefundState())) {
                    holder.refundButton.setVisibility(View.VISIBLE);
                } else {
                    holder.refundButton.setVisibility(View.GONE);
                }
            } else {
                holder.refundButton.setVisibility(View.GONE);
            }
        } else {
            holder.refundButton.setVisibility(View.GONE);
        }
    }

    private void showPictures(LinearLayout itemLayout, List<String> uris) {
        // Removes the pictures left from an earlier bind of this recycled holder; without this
        // they would pile up. One image view is then inflated and loaded for each URI string, in
        // list order.
        itemLayout.removeAllViews();
        for (int i = 0; i < uris.size(); i++) {
            View item = inflater.inflate(R.layout.item_horzview_img, null, false);
            SimpleDraweeView imgView = (SimpleDraweeView) item.findViewById(R.id.horzview_img);
            ImageLoader2.load(Uri.parse(uris.get(i)), imgView);
            itemLayout.addView(item);
        }
    }

    /**
     * Always asks for a lazy refresh, and does nothing when no listener is set.
     */
    private void notifyOrderChanged() {
        if (changeListener != null) {
            changeListener.onOrderChanged(true);
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        // Kept so itemClickListener can map a tapped card to its adapter position; it is null
        // until the adapter is attached.
        recyclerView = rv;
    }

    /**
     * Appends to the shared list and rebinds every item, which also refreshes the position tags.
     */
    public void addOrders(Collection<? extends OrderListDetailEntity> items) {
        orders.addAll(items);
        notifyDataSetChanged();
    }

    /**删除全部条目**/
    public void clearOrders() {
        // Empties the shared list and rebinds, so the list shows no cards.
        orders.clear();
        notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {
        // Works because bindItem tags every view it registers here with an int position.
        int position = (int) v.getTag();
        Intent intent;
        switch (v.getId()) {
            case R.id.orderlist_item_layscoll://直达订单详情页
                intent = new Intent();
                intent.putExtra("OrderId", orders.get(position).getOrderId());
                intent.setClass(context, UIOrderDetails.class);
                context.startActivity(intent);
                notifyOrderChanged();
                trackAction(selectActionCode("ygm.order.orderall.order.view",
                        "ygm.order.nopay.order.view",
                        "ygm.order.orderreceiving.order.view",
                        "ygm.order.willvote.order.view"), orders.get(position).getSerialNumber());
                break;

            // Pay has codes only for list types 0 and 4; the other types track an empty action
            // code.
            case R.id.order_payment_btn://跳转收银台
                intent = new Intent();
                intent.putExtra("OrderId", orders.get(position).getOrderId());
                intent.setClass(context, UIOrderSuccee.class);
                context.startActivity(intent);
                notifyOrderChanged();
                trackAction(selectActionCode(
                        "ygm.order.orderall.order.gotopay",
                        "ygm.order.nopay.order.gotopay",
                        "",
                        ""), orders.get(position).getSerialNumber());
                break;

            case R.id.order_vote_btn://发表评价
                intent = new Intent();
                intent.putExtra("PageTitle", orders.get(position).getOrderVoteStateText());
                intent.putExtra("OrderId", orders.get(position).getOrderId());
                intent.setClass(context, UIPublishComment.class);
                context.startActivity(intent);
                notifyOrderChanged();
                trackAction(selectActionCode(
                        "ygm.order.orderall.order.vote",
                        "",
                        "",
                        "ygm.order.willvote.order.vote"), orders.get(position).getSerialNumber());
                break;

            // Track is the only navigation action here that does not call notifyOrderChanged.
            case R.id.order_track_btn://订单跟踪
                intent = new Intent();
                intent.putExtra("OrderId", orders.get(position).getOrderId());
                intent.setClass(context, UITrack.class);
                context.startActivity(intent);
                trackAction(selectActionCode(
                        "ygm.order.orderall.order.track",
                        "ygm.order.nopay.order.track",
                        "ygm.order.orderreceiving.order.track",
                        "ygm.order.willvote.order.track"), orders.get(position).getSerialNumber());
                break;

            case R.id.order_modify_btn:
                intent = new Intent();
                intent.putExtra("OrderId", orders.get(position).getOrderId());
                intent.setClass(context, UIOrderEdit.class);
                context.startActivity(intent);
                notifyOrderChanged();

                trackAction(selectActionCode(
                        "ygm.order.orderall.order.modify",
                        "ygm.order.nopay.order.modify", "",
                        ""), orders.get(position).getSerialNumber());
                break;

            case R.id.order_refund_btn://退货申请
                // Refund opens its page through a static helper and sends no tracking event.
                RefundResultActivity.startResultPage(context, false,orders.get(position).getOrderId());
                notifyOrderChanged();
               break;
            case R.id.order_buyagain_btn: // 再来一单

                // Only the order id is sent to the "norterix.mapi.order.another" request.
                final BuyAnotherOrderEntity baoEntity = new BuyAnotherOrderEntity();
                // A click event is tracked with the order id as referrer before the request is
                // sent.
                baoEntity.setOrderId(orders.get(position).getOrderId());
                EPlusTracker.track(EPlusTracker.createEvent("ygm.myorder.onemore.click")
                        .setYgm_action_type("1")
                        .setYgm_action_referrer(baoEntity.getOrderId()));

                // The dialog is dismissed in both onSuccess and onError, so every finished request
                // closes it.
                LoadingDialog2.show(context);
                // The order's commodities are marked selected in the cart before the request is made.
                CartManager.getInstance().markSelectedFromOrder(orders.get(position).getCommoditys());
                // The request and its callbacks capture baoEntity and context; position is used
                // only before the call.
                ApiClient.postObject("norterix.mapi.order.another", baoEntity, new ApiCallback() {

                    @Override
                    public void onSuccess(Object res, ApiResponse.Head response) {
                        LoadingDialog2.dismiss();
                        String code = response.getCode();
                        // Only code "1" opens the cart screen and tracks a cart load event for
                        // page.userorder. Any other code shows the server message in a toast.
                        if (code.equals("1")) {//再来一单成功
                            BaseEplusUtils.getInstance().current().put(0, "page.userorder");
                            BackCartActivity.start(context);

                            EPlusTracker.track(EPlusTracker.createEvent(BaseEplusUtils.getInstance().current().put(0, "page.userorder").build(), "ygm.cart.load")
                                    .setYgm_action_type("0")
                                    );



                        } else {
                            ToastBuilder.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Exception e, int statusCode) {
                        // A failed request leaves the cart selection made above in place and only
                        // shows a generic error toast.
                        LoadingDialog2.dismiss();
                        ToastBuilder.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Returns the code for the current orderType: 0 gives the first argument, 4 the second, 5 the
     * third, 6 the fourth, any other type an empty string. For example, with orderType 5 the pay
     * action passes "" as its third argument, so an empty code is tracked.
     */
    private String selectActionCode(String actionCodeAll,String actionCodeNoPay,
                                    String actionCodeReceiving, String actionCodeCanCmt) {
        String actionCode = "";
        if(orderType == 0){
            actionCode = actionCodeAll;
        }else if(4 == orderType){
            actionCode = actionCodeNoPay;
        }else if(5 == orderType){
            actionCode = actionCodeReceiving;
        }else if(6 == orderType){
            actionCode = actionCodeCanCmt;
        }
        return actionCode;
    }
    private void trackAction(String actionCode, String actionTag){

        // Builds an event on the current page with action type "1". At every call here the tag is
        // the order's serial number.
        EPlusTracker.track(EPlusTracker.currentPageEvent()
                .setYgm_action_code(actionCode)  // ygm_action_code
                .setYgm_action_type("1") // ygm_action_type
                .setYgm_action_tag(actionTag));
    }

    /**
     * Looks each view up once in the constructor, so bindItem does not search the card on every
     * bind.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        TextView qkNickText;
        TextView serialNumText;
        TextView orderTimeText;
        TextView stateText;
        TextView modifyButton;
        TextView payButton;
        TextView refundButton;
        TextView voteButton;
        TextView trackButton;
        TextView buyAgainButton;
        TextView actualPaymentText;

        public OrderViewHolder(View itemView) {
            super(itemView);

            itemLayout = (LinearLayout) itemView.findViewById(R.id.orderlist_item_layscoll);
            serialNumText = (TextView) itemView.findViewById(R.id.txtSerialNum_orderlist_item);
            qkNickText = (TextView) itemView.findViewById(R.id.txtSerialtext_orderlist_qk_text);
            orderTimeText = (TextView) itemView.findViewById(R.id.txtOrderTime_orderlist_item);
            stateText = (TextView) itemView.findViewById(R.id.txtSerialtext_orderlist_item);
            payButton = (TextView) itemView.findViewById(R.id.order_payment_btn);
            voteButton = (TextView) itemView.findViewById(R.id.order_vote_btn);
            trackButton = (TextView) itemView.findViewById(R.id.order_track_btn);
            modifyButton = (TextView) itemView.findViewById(R.id.order_modify_btn);
            refundButton = (TextView) itemView.findViewById(R.id.order_refund_btn);
            buyAgainButton = (TextView) itemView.findViewById(R.id.order_buyagain_btn);
            actualPaymentText = (TextView) itemView.findViewById(R.id.order_actually_payment_text);
        }
    }

    /**
     * Allow the parent to be informed of changes to order items.
     *
     * @param listener is the listener that will be informed
     */
    public void setChangeListener(OrderChangeListener listener) {
        // Passing null turns notifications off, since notifyOrderChanged checks for null.
        this.changeListener = listener;
    }
}
