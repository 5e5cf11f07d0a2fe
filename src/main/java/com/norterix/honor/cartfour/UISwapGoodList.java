/*
 * Shows the commodities of one ActivityGroup, passed in the launching Intent under
 * "ActivityGroup", as a vertical list. onCreate reads the group, then sets up the title bar and
 * builds the RecyclerView adapter. Each bound row fills image, name, description, price and
 * quantity badge from its EProduct and picks an icon by state. Tapping the icon asks CartManager
 * whether one more unit fits the product's maximum and adds it if so, while tapping the row opens
 * the product detail screen. Row taps always send a tracking event, and icon taps do so unless the
 * state is "2" or "128".
 */
package com.norterix.honor.cartfour;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.Session;
import com.norterix.entity.model.ActivityGroup;
import com.norterix.entity.model.EProduct;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseUI;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.utils.CartManager;
import com.norterix.utils.PriceFormatter;
import com.norterix.utils.PriceFormatter2;

public class UISwapGoodList extends BaseUI {

    RecyclerView recyclerView;

    ActivityGroup activityGroup;

    /**
     * Sets the content view itself as a side effect and returns 0 in place of a layout id.
     */
    @Override protected int getLayoutResId() {
        setContentView(R.layout.activity_cart_swap_good_list);

        return 0;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this extra nothing below runs, so the title stays unset, the back image gets no
        // listener and the list has no adapter.
        activityGroup = (ActivityGroup) getIntent().getSerializableExtra("ActivityGroup");
        if(activityGroup != null) {
            initTitleBar();
            initRecyclerView();
        }
    }

    private void initTitleBar() {
        TextView txt_titmain = (TextView) findViewById(R.id.txt_titmain);
        ImageView back = (ImageView) findViewById(R.id.imgview_back);
        // A null or empty group title falls back to a fixed default label.
        txt_titmain.setText((activityGroup.getTitle() != null && !activityGroup.getTitle().equals(""))
                            ? activityGroup.getTitle() : "特惠换购");
        back.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View arg0) {

                finish();
            }
        });
    }

    private void initRecyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.activity_cart_swap_good_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        // The adapter binds directly to the group's commodity list, one row per EProduct.
        recyclerView.setAdapter(new com.zhy.base.adapter.recyclerview.CommonAdapter<EProduct>(mActivity, R.layout.goodslist_item_new, activityGroup.getCommoditys()) {

            @Override public void convert(com.zhy.base.adapter.ViewHolder holder, final EProduct product) {

                ((SimpleDraweeView) holder.getView(R.id.img_goodslist_item_icon)).setImageURI(product.getSmallPic());
                holder.setText(R.id.good_list_item_name_tv, product.getCommodityName());
                holder.setText(R.id.good_list_item_sell_spec, product.getDescription());
                // With a cost price, both current and cost prices are shown; for example, a price
                // of 9.9 yields "¥" plus the formatted 9.9 beside the formatted cost. Without one,
                // the second price is a single space.
                if(product.getCostPrice() != null && !product.getCostPrice().equals("")) {
                    PriceFormatter2.getInstance().setPriceWithOriginal((TextView) holder.getView(R.id.good_list_item_price_tv), PriceFormatter2.getInstance()
                            .toSpannable("¥" + PriceFormatter.formatPrice(product.getPrice().floatValue())), PriceFormatter2.getInstance().toSpannable(" ¥" + PriceFormatter.formatPrice(product.getCostPrice().floatValue())),
                            "", mActivity.getResources().getColor(R.color.Red));

                } else {

                    PriceFormatter2.getInstance().setPriceWithOriginal((TextView) holder.getView(R.id.good_list_item_price_tv), PriceFormatter2.getInstance()
                            .toSpannable("¥" + PriceFormatter.formatPrice(product.getPrice().floatValue())), " ", "", mActivity.getResources().getColor(R.color.Red));
                }
                // The amount arrives as text and is parsed as an int, and the badge shows only
                // above one, so "3" gives "x3" while null or "1" hides it.
                if(product.getPromotionAmount() != null && Integer.parseInt(product.getPromotionAmount()) > 1) {
                    holder.setText(R.id.good_list_item_sell_num, "x" + product.getPromotionAmount());
                    holder.setVisible(R.id.good_list_item_sell_num, true);
                } else {
                    holder.setVisible(R.id.good_list_item_sell_num, false);
                }

                // States "1" and "4", and any unknown state, get the add icon. "2" gets the
                // offline icon and "128" the stock-out icon. The click listener below is attached
                // whatever the state, but does nothing for those two.
                if("1".equals(product.getState()) || "4".equals(product.getState())) {
                    holder.setImageResource(R.id.good_list_item_add_to_cart_iv, R.drawable.im_goodlist_add);
                } else if("2".equals(product.getState())) {

                    holder.setImageResource(R.id.good_list_item_add_to_cart_iv, R.drawable.goodlist_v3_offline_list);
                } else if("128".equals(product.getState())) {

                    holder.setImageResource(R.id.good_list_item_add_to_cart_iv, R.drawable.goodlist_v3_stockout_list);
                } else {

                    holder.setImageResource(R.id.good_list_item_add_to_cart_iv, R.drawable.im_goodlist_add);
                }

                holder.setOnClickListener(R.id.good_list_item_add_to_cart_iv, new View.OnClickListener() {

                    @Override public void onClick(View v) {

                        // These two states keep the listener but return here, before the cart
                        // check and before tracking.
                        if("2".equals(product.getState()) || "128".equals(product.getState())) {
                            return;
                        }
                        // Asks whether adding one unit stays within the product's maximum; if not,
                        // the toast shows that maximum and the cart is left untouched.
                        if(!CartManager.getInstance().canAddCount(product.getCommodityId(), 1, product.getMaxCount())) {
                            showShortText(String.format(mActivity.getString(R.string.product_maxswap), product.getMaxCount()));
                        } else {
                            // The success toast is shown before the product is handed to
                            // CartManager.
                            showShortText("添加购物车成功！");
                            CartManager.getInstance().addPromotionProduct(product);
                        }
                        // Tracked for both outcomes of the cart check above.
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.promotionlist.item.addtocart").setYgm_action_type("1").setYgm_action_commdity_id(product.getCommodityId()));
                    }
                });

                holder.setOnClickListener(R.id.all_part, new View.OnClickListener() {

                    @Override public void onClick(View v) {

                        // Referrer code 3 travels to the detail screen as the "referrerCode"
                        // extra, next to the commodity id.
                        openGoodDetail(product.getCommodityId(), 3);
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.cart.promotionlist.item.click").setYgm_action_type("1").setYgm_action_commdity_id(product.getCommodityId()));

                    }
                });

            }

        });
    }

    private void openGoodDetail(String commodityId, int referrerCode) {
        Intent intent = new Intent(mActivity, UIGoodDetailsFour.class);
        intent.putExtra("CommodityId", commodityId);
        intent.putExtra("referrerCode", referrerCode);
        startActivity(intent);
    }
}
