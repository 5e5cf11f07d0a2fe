/*
 * Binds the delivery addresses on the settlement sheet to a RecyclerView. Each row shows
 * consignee, phone, address type, default tag, full address and a checkbox from the item's
 * selected flag. Tapping an unselected row's content calls checkAddress, which stores that address
 * in the shared Session order and posts the order to the address-check API. The new address is
 * kept, and selectItem called, only when the head code is "1"; otherwise the address that was
 * there before is put back. Delete and edit taps go straight to the listener, and
 * setSelectedPosition should receive the initial index because both the delete callback and the
 * content tap compare against it.
 */
package com.norterix.bottomsheet.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.TextView;

import com.norterix.entity.EAddressMod;
import com.norterix.entity.Session;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseRecyclerAdapter;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.RequestParamsBuilder;
import com.norterix.utils.ToastBuilder;

/**
 * 结算页地址列表适配器（RecyclerView版本）
 *
 */
public class SettlementAddressAdapter extends BaseRecyclerAdapter<EAddressMod> {
    /**
     * -1 means nothing is selected. selectItem clears the old checkmark only when this is not -1.
     * The initial index is set through setSelectedPosition.
     */
    private int selectedPosition = -1;
    private Activity activity;
    private LayoutInflater inflater;
    private AddressSelectionListener listener;

    public SettlementAddressAdapter(Activity mContext) {
        super();
        this.activity = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public AddressViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.bottomsheet_settlement_address_item, parent, false);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AddressViewHolder viewHolder = (AddressViewHolder) holder;
        final EAddressMod model = getData().get(position);

        // 设置姓名
        viewHolder.nameText.setText(model.getConsignee());
        
        // 设置电话
        viewHolder.phoneText.setText(model.getConsigneeMobile());

        // 选中状态
        viewHolder.checkBox.setChecked(model.isSelected());

        // 地址类型：1公司，2家
        if ("1".equals(model.getConsigneeType())) {
            // Type "1" shows the company label and "2" the home label; any other value, including
            // null, hides the label.
            viewHolder.typeText.setText(R.string.company);
            viewHolder.typeText.setVisibility(View.VISIBLE);
        } else if ("2".equals(model.getConsigneeType())) {
            viewHolder.typeText.setText(R.string.home);
            viewHolder.typeText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.typeText.setVisibility(View.GONE);
        }

        // 是否默认地址
        if (model.IsDefault()) {
            viewHolder.defaultText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.defaultText.setVisibility(View.GONE);
        }

        // 设置地址
        viewHolder.addressText.setText(model.getFullAddress());

        // 设置删除按钮
        viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除
                if (listener != null) {
                	// 第二个参数表示是否为当前选中项
                	if (selectedPosition != position) {
                		// The adapter removes nothing itself; the listener acts on the tap. With
                		// selectedPosition 2, a delete on row 2 reports (2, true) and one on row 0
                		// reports (0, false).
                		listener.onSelectionChanged(position, false);
                	} else {
                		listener.onSelectionChanged(position, true);
                	}
                }
            }
        });

        // 设置内容区域点击效果
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果已经选中，不做处理
             	if (selectedPosition != position) {
           		 	// The current Session address is passed in so checkAddress can restore it if
           		 	// the check fails.
           		 	checkAddress(position, Session.getInstance().getOrderInfo().getConsigneeInfo());
           		}
            }
        });

        // 设置编辑按钮点击事件
        viewHolder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 编辑
                if (listener != null) {
                    listener.onEditClick(position);
                }
            }
        });
    }

    /**
     * 选中地址
     *
     * @param position 选中item
     */
    private void selectItem(int position) {
        // Clears the old row if there is one, marks the new one and refreshes both. The listener
        // is told the chosen position even when selectedPosition was -1.
        if (selectedPosition != -1) {
            items.get(selectedPosition).setSelected(false);
            notifyItemChanged(selectedPosition);
        }

        selectedPosition = position;
        items.get(selectedPosition).setSelected(true);
        notifyItemChanged(selectedPosition);

        if (listener != null) {
            // Called after the flags are updated and the rows refreshed, so the listener sees the
            // new selection in the items.
            listener.onItemChosen(position);
        }
    }

    /**
     * 配送验证
     *
     * @param position    要验证的地址索引
     * @param currentAddr 当前地址
     */
    private void checkAddress(final int position, final EAddressMod currentAddr) {
        // The loading dialog is shown before the request and dismissed in every callback path.
        LoadingDialog2.show(activity);
        // The candidate address goes into the Session order first because the request body is
        // built from that order. Every failure path below puts currentAddr back.
        Session.getInstance().getOrderInfo().setConsigneeInfo(items.get(position));

        RequestParamsBuilder builder = new RequestParamsBuilder();
        // The same API code is set in the header and passed as the first argument of postRaw.
        builder.getHead().setApiCode("norterix.mapi.v3.order.checkaddress");
        builder.getHead().setToken(Session.getInstance().getToken());
        builder.getHead().setCityId(Session.getInstance().getCityId());
        builder.getHead().setDistrictId(Session.getInstance().getDistrictId());
        ApiClient.postRaw("norterix.mapi.v3.order.checkaddress", builder.build(Session.getInstance().getOrderInfo()), new ApiCallback() {
            @Override
            public void onError(Exception e, int key) {
                LoadingDialog2.dismiss();
                ToastBuilder.makeText(activity, "请求异常", Toast.LENGTH_SHORT).show();
                Session.getInstance().getOrderInfo().setConsigneeInfo(currentAddr); // 还原地址
            }

            @Override
            public void onSuccess(Object obj, ApiResponse.Head head) {
            	LoadingDialog2.dismiss();
                // The success body is parsed as a string, and a missing head is treated like a
                // request error.
                ApiResponse result = new ApiResponse((String)obj);
                if (result.getHead() != null) {
                	// 验证成功
                	if ("1".equals(result.getHead().getCode())) {
                        // Only a head code of "1" keeps the new address and moves the checkmark.
                        // Any other code restores the previous address and shows the server's
                        // message.
                        selectItem(position);
					} else {
						Session.getInstance().getOrderInfo().setConsigneeInfo(currentAddr); // 还原地址
						ToastBuilder.makeText(activity, result.getHead().getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					ToastBuilder.makeText(activity, "请求异常", Toast.LENGTH_SHORT).show();
					Session.getInstance().getOrderInfo().setConsigneeInfo(currentAddr); // 还原地址
				}
            }
        });
    }

    /**
     * 设置初始选中位置
     */
    public void setSelectedPosition(int position) {
        // Only records the index; no item's selected flag changes and no row is refreshed, so each
        // checkbox still follows its item's own flag.
        this.selectedPosition = position;
    }

    /**
     * 设置监听器
     */
    public void setListener(AddressSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * 监听器接口
     */
    public interface AddressSelectionListener {
        /**
         * onItemChosen fires after a successful address check, onSelectionChanged on a delete tap
         * with whether that row is the selected one, and onEditClick on an edit tap.
         */
        void onItemChosen(int position);
        void onSelectionChanged(int position, boolean checked);
        void onEditClick(int position);
    }

    /**
     * ViewHolder类
     */
    private static class AddressViewHolder extends RecyclerView.ViewHolder {
        View contentLayout;
        TextView nameText;
        TextView phoneText;
        TextView typeText;
        TextView addressText;

        TextView defaultText;
        CheckBox checkBox;
        LinearLayout editLayout;

        TextView deleteText;

        AddressViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.content_layout);
            nameText = (TextView) itemView.findViewById(R.id.consignee_name_text);
            phoneText = (TextView) itemView.findViewById(R.id.consignee_telphone_text);
            typeText = (TextView) itemView.findViewById(R.id.consignee_type_text);
            addressText = (TextView) itemView.findViewById(R.id.consinee_address_text);
            defaultText = (TextView) itemView.findViewById(R.id.consignee_default_text);
            checkBox = (CheckBox) itemView.findViewById(R.id.consignee_selector_checkbox);
            editLayout = (LinearLayout) itemView.findViewById(R.id.consignee_imgedit);
            deleteText = (TextView) itemView.findViewById(R.id.item_address_delete);
        }
    }
}
