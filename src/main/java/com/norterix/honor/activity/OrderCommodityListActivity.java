/*
 * Shows the goods of the current order as one vertical list whose rows are built from the order
 * held in Session. loadItems flattens the order into a list of mixed objects. initRecyclerView
 * then gives that list to a multi-type adapter: getItemViewType picks a row type from each
 * object's class, and getLayoutId maps that type to a layout. convert sends each row to a bind
 * method, and every bind method fills a nested RecyclerView of its own, so each section is a list
 * inside a list. Plain, coupon and swap products are all drawn by bindProduct, member-group gifts
 * by bindProductWithoutLabel, and combos by bindComboInfo with its two helpers.
 */
package com.norterix.honor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norterix.entity.Session;
import com.norterix.entity.model.ComboInfo;
import com.norterix.entity.model.Commodity;
import com.norterix.entity.model.Commoditys;
import com.norterix.entity.model.ECouponCommodity;
import com.norterix.entity.model.EMemberGroup;
import com.norterix.entity.model.EOrderSwapCommodity;
import com.norterix.entity.model.EProduct;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseActivity;
import com.norterix.honor.cartfour.WrapContentLinearLayoutManager;
import com.norterix.honor.util.ColorUtils;
import com.norterix.utils.CartManager;
import com.norterix.utils.PriceFormatter;
import com.norterix.utils.PriceFormatter2;
import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.recyclerview.CommonAdapter;
import com.zhy.base.adapter.recyclerview.MultiItemCommonAdapter;
import com.zhy.base.adapter.recyclerview.MultiItemTypeSupport;

import java.util.ArrayList;

/**
 * Takes no extras and reads everything from Session once, when the screen is created, so the list
 * does not follow later changes to the order.
 */
public class OrderCommodityListActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Rows in display order: Commoditys, EMemberGroup, coupon entries, EOrderSwapCommodity and
     * ComboInfo objects mixed together. The adapter holds this same reference, so the list must be
     * filled before initRecyclerView runs.
     */
    private ArrayList<Object> listItems;

    @Override
    protected int getLayoutResId() {
        // The layout is installed here directly, and 0 is returned instead of a resource id.
        setContentView(R.layout.activity_order_commodity_list);
        return 0;
    }

    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, OrderCommodityListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        // Only forwards to super; all setup happens in the one-argument onCreate.
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        // loadItems must run before initRecyclerView, because the adapter is built around the list
        // that loadItems creates.
        loadItems();
        initRecyclerView();
    }

    private void initTitleBar() {
        ((TextView) (this.findViewById(R.id.txt_titmain))).setText("订单商品");

        final View backButton = this.findViewById(R.id.imgview_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the rows in display order: one merged product section, each member group, each coupon
     * entry, one swap section, then each combo. Null or empty lists add nothing, so an order with
     * none of them shows an empty list. Every call reads Session.getInstance().getOrderInfo(), which
     * must not be null.
     */
    private void loadItems() {
        listItems = new ArrayList<>();


        // Order commodities and gifts are merged into one list, commodities first, so they appear
        // together under a single untitled section.
        ArrayList<EProduct> ePromotionCommodity = new ArrayList<>();

        if (Session.getInstance().getOrderInfo().getCommoditys() != null && Session.getInstance().getOrderInfo().getCommoditys().size() > 0) {
            ePromotionCommodity.addAll(Session.getInstance().getOrderInfo().getCommoditys());
        }
        if (Session.getInstance().getOrderInfo().getGifts() != null && Session.getInstance().getOrderInfo().getGifts().size() > 0) {
            ePromotionCommodity.addAll(Session.getInstance().getOrderInfo().getGifts());
        }

        if (ePromotionCommodity.size() > 0) {
            Commoditys commoditys = new Commoditys();
            commoditys.setComditys(ePromotionCommodity);
            listItems.add(commoditys);
        }


        if (Session.getInstance().getOrderInfo().getMemberGroups() != null && Session.getInstance().getOrderInfo().getMemberGroups().size() > 0) {
            // Each member group becomes its own row, in the order the order info returns them.
            for (EMemberGroup eMemberGroup : Session.getInstance().getOrderInfo().getMemberGroups()) {
                listItems.add(eMemberGroup);
            }
        }

        if (Session.getInstance().getOrderInfo().getCouponCommoditys() != null && Session.getInstance().getOrderInfo().getCouponCommoditys().size() > 0) {
            // Each coupon entry becomes its own row.
            listItems.addAll(Session.getInstance().getOrderInfo().getCouponCommoditys());
        }

        if (Session.getInstance().getOrderInfo().getPromotionCommoditys() != null && Session.getInstance().getOrderInfo().getPromotionCommoditys().size() > 0) {
            EOrderSwapCommodity eOrderSwapCommodity = new EOrderSwapCommodity();
            // All promotion commodities are wrapped into one swap section. The raw ArrayList cast
            // requires that list to be an ArrayList at run time, or it throws ClassCastException.
            eOrderSwapCommodity.setProducts((ArrayList) Session.getInstance().getOrderInfo().getPromotionCommoditys());
            listItems.add(eOrderSwapCommodity);
        }

        if(Session.getInstance().getOrderInfo().getComboInfos() != null && Session.getInstance().getOrderInfo().getComboInfos().size() > 0){
            // Each combo becomes its own row, after every other section.
            listItems.addAll(Session.getInstance().getOrderInfo().getComboInfos());
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) this.findViewById(R.id.activity_order_commodity_list);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new MultiItemCommonAdapter<Object>(mActivity,
                listItems,
                new MultiItemTypeSupport<Object>() {
                    @Override
                    public int getLayoutId(int i) {
                        // Types 0, 1, 3 and 4 share the default layout, which is why
                        // bindCommoditys, bindCoupon and bindSwapCommodity look up the same view
                        // ids. Type 2 uses the member-group layout and type 5 the combo layout.
                        int layoutId = R.layout.item_order_commodity_list;
                        switch (i) {
                            case 1:
                            case 3:
                            case 4:
                                break;
                            case 2:
                                layoutId = R.layout.item_activity_order_list_vip;
                                break;
                            case 5:
                                layoutId = R.layout.item_orderlist_comboinfo;
                                break;
                        }
                        return layoutId;
                    }

                    @Override
                    public int getItemViewType(int i, Object obj) {
                        // Type 0 remains for objects of none of the five classes; such rows get
                        // the default layout, and convert binds nothing into them.
                        int type = 0;
                        if (obj instanceof Commoditys) {
                            type = 1;
                        } else if (obj instanceof EMemberGroup) {
                            type = 2;
                        } else if (obj instanceof ECouponCommodity) {
                            type = 3;
                        } else if (obj instanceof EOrderSwapCommodity) {
                            type = 4;
                        } else if(obj instanceof ComboInfo){
                            type = 5;
                        }
                        return type;
                    }
                }) {
            @Override
            public void convert(ViewHolder holder, Object item) {
                // These checks must stay in step with getItemViewType, since each bind method
                // expects the view ids of the layout chosen for that type.
                if (item instanceof Commoditys) {
                    bindCommoditys(holder, (Commoditys) item);
                } else if (item instanceof EMemberGroup) {
                    bindMemberGroup(holder, (EMemberGroup) item);
                } else if (item instanceof ECouponCommodity) {
                    bindCoupon(holder, (ECouponCommodity) item);
                } else if (item instanceof EOrderSwapCommodity) {
                    bindSwapCommodity(holder, (EOrderSwapCommodity) item);
                } else if (item instanceof ComboInfo) {
                    bindComboInfo(holder, (ComboInfo) item);
                }
            }
        });

    }

    /**
     * Fills a combo row with its title, a nested list of the combo's commodities drawn by
     * bindCommodityDetail, and an optional nested list of gifts drawn by bindCommodity. A new
     * layout manager and adapter are set on every bind.
     */
    private void bindComboInfo(ViewHolder holder, ComboInfo entity) {
        holder.setVisible(R.id.item_order_combo_commodity_list_title, true);
        holder.setText(R.id.item_order_commodity_list_title_content, entity.getTitle());

        RecyclerView comboRecylerview = holder.getView(R.id.item_order_combo_commodity_list);
        comboRecylerview.setLayoutManager(new WrapContentLinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        comboRecylerview.setAdapter(new CommonAdapter<Commodity>(mActivity, R.layout.item_combocommodity_list, entity.getCommoditys()) {
            @Override
            public void convert(ViewHolder viewHolder, Commodity commodity) {
                bindCommodityDetail(viewHolder, commodity);
            }
        });

        //赠品
        if (entity.getGiftCommoditys() != null && entity.getGiftCommoditys().size() > 0) {
            RecyclerView comboGiftRecylerview = holder.getView(R.id.item_order_combo_commoditygift_list);
            comboGiftRecylerview.setLayoutManager(new WrapContentLinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
            comboGiftRecylerview.setAdapter(new CommonAdapter<Commodity>(mActivity, R.layout.item_commoditygift_list, entity.getGiftCommoditys()) {
                @Override
                public void convert(ViewHolder viewHolder, Commodity commodity) {
                    bindCommodity(viewHolder, commodity);
                }
            });
        } else {
            RecyclerView comboGiftRecylerview = holder.getView(R.id.item_order_combo_commoditygift_list);
            // Clearing the adapter matters because this row view may be recycled from another
            // combo that had gifts; without it, those gifts would still show here.
            comboGiftRecylerview.setAdapter(null);
        }
    }

    /**
     * Binds one combo gift line. The commodity name must not be null, because it is trimmed.
     */
    private void bindCommodity(ViewHolder viewHolder, Commodity item) {
        SimpleDraweeView simpleDraweeView = viewHolder.getView(R.id.item_category_and_search_result_icon);
        simpleDraweeView.setImageURI(item.getSmallPic());
        viewHolder.setText(R.id.item_category_and_search_result_label,
                item.getCommodityLabel());
        viewHolder.setText(R.id.item_category_and_search_result_name,
                item.getCommodityName().trim());
        viewHolder.setText(R.id.item_category_and_search_result_name2, item.getCanNoReasonToReturnText());

        TextView txt_price = viewHolder.getView(R.id.item_category_and_search_result_price);
        // The sign, the main part and the last three characters each get their own style. If
        // formatPrice returns "12.50", the text is "¥12.50" (length 6): the sign covers [0,1),
        // "12" covers [1,3) and ".50" covers [3,6). The formatted price needs at least three
        // characters for these bounds to hold.
        String priceText = "¥" + PriceFormatter.formatPrice(item.getCommodityPrice());

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(priceText);
        ssb.setSpan(new TextAppearanceSpan(mActivity,
                R.style.CartRMBTextStyle), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new TextAppearanceSpan(mActivity,
                        R.style.Commodity_list_PriceTextStyle),
                1, priceText.length() - 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new TextAppearanceSpan(mActivity,
                        R.style.CartRMBTextStyle), priceText.length() - 3, priceText.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        txt_price.setText(ssb);

        // Only "1" shows the struck-through original price. Any other value, null included, hides
        // it, which also resets a reused view that showed one before.
        if("1".equals(item.getShowOriginalPrice())){
            TextView price2 = viewHolder.getView(R.id.item_category_and_search_result_price_2);
            PriceFormatter2.getInstance().setStrikePriceText(price2,"","¥"+ PriceFormatter.formatPrice(item.getOriginalPrice()), ColorUtils.getColor(mActivity, R.color.v4_cart_gray));
            viewHolder.setVisible(R.id.item_category_and_search_result_price_2,true);
        }else{
            viewHolder.setVisible(R.id.item_category_and_search_result_price_2,false);
        }

        // The count is shown as "x" followed by the amount.
        viewHolder.setText(R.id.textview_order_detail_item_count,
				"x" + item.getCommodityAmount());

    }


    /**
     * Binds one combo commodity line. Unlike bindCommodity, the price has no currency sign, so the
     * spans start at 0: for "12.50", "12" gets the price style on [0,2) and ".50" the smaller
     * style on [2,5). The name must not be null.
     */
    private void bindCommodityDetail(ViewHolder viewHolder, Commodity item) {
        SimpleDraweeView simpleDraweeView = viewHolder.getView(R.id.imageview_pro_img);
        simpleDraweeView.setImageURI(item.getSmallPic());
        viewHolder.setText(R.id.commodity_label,
                item.getCommodityLabel());
        viewHolder.setText(R.id.textview_order_detail_item_name,
                item.getCommodityName().trim());
        viewHolder.setText(R.id.textview_order_detail_item_subtitle, item.getCanNoReasonToReturnText());

        TextView txt_price = viewHolder.getView(R.id.textview_order_detail_item_sum);
        String priceText = PriceFormatter.formatPrice(item.getCommodityPrice());

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(priceText);
        ssb.setSpan(new TextAppearanceSpan(mActivity,
                        R.style.Commodity_list_PriceTextStyle),
                0, priceText.length() - 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new TextAppearanceSpan(mActivity,
                        R.style.CartRMBTextStyle), priceText.length() - 3, priceText.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        txt_price.setText(ssb);

        // Here the amount is shown bare, without the "x" prefix used for gift lines.
        viewHolder.setText(R.id.textview_order_detail_item_count, item.getCommodityAmount());

    }

    /**
     * Fills a coupon section. The tag and text go into the shared title bar, which is made visible
     * here because bindCommoditys hides it on the same layout. Each commodity is turned into an
     * EProduct by CartManager, so bindProduct can draw it like a plain product.
     */
    private void bindCoupon(ViewHolder viewHolder, ECouponCommodity item) {
        viewHolder.setVisible(R.id.item_order_commodity_list_title, true);
        viewHolder.setText(R.id.item_order_commodity_list_title_icon, item.getCouponTag());
        viewHolder.setText(R.id.item_order_commodity_list_title_content, item.getCouponText());
        RecyclerView recyclerView = viewHolder.getView(R.id.item_order_commodity_list);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new CommonAdapter<Commodity>(mActivity, R.layout.item_activity_order_commodity_list, item.getCommoditys()) {
            @Override
            public void convert(ViewHolder viewHolder, Commodity commodity) {
                EProduct eProduct = CartManager.getInstance().convertCommodityToProduct(commodity);
                bindProduct(viewHolder, eProduct);
            }
        });
    }

    /**
     * Fills the swap section with fixed title texts. Its products are already EProduct, so they go
     * straight to bindProduct without conversion.
     */
    private void bindSwapCommodity(ViewHolder viewHolder, EOrderSwapCommodity item) {
        viewHolder.setVisible(R.id.item_order_commodity_list_title, true);


        // The title views are checked for null before their fixed texts are set.
        if (viewHolder.getView(R.id.item_order_commodity_list_title_icon) != null) {
            viewHolder.setText(R.id.item_order_commodity_list_title_icon, "特惠换购");
        }

        if (viewHolder.getView(R.id.item_order_commodity_list_title_content) != null) {
            viewHolder.setText(R.id.item_order_commodity_list_title_content, "已满足");
        }

        RecyclerView recyclerView = viewHolder.getView(R.id.item_order_commodity_list);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new CommonAdapter<EProduct>(mActivity, R.layout.item_activity_order_commodity_list, item.getProducts()) {
            @Override
            public void convert(ViewHolder viewHolder, EProduct eProduct) {
                bindProduct(viewHolder, eProduct);
            }
        });
    }

    /**
     * Fills a member-group row in its own layout with the group title, when that view exists, and
     * a nested list of the group's commodities. Each commodity is converted to EProduct and drawn
     * by bindProductWithoutLabel, so no commodity label shows.
     */
    private void bindMemberGroup(ViewHolder viewHolder, EMemberGroup item) {
        if (viewHolder.getView(R.id.item_cart_vip_gift_title) != null) {
            viewHolder.setText(R.id.item_cart_vip_gift_title, item.getTitle());
        }

        RecyclerView cart_vip_gift_list = viewHolder.getView(R.id.item_cart_vip_gift_list);
        cart_vip_gift_list.setLayoutManager(new WrapContentLinearLayoutManager(mActivity,
                RecyclerView.VERTICAL, false));
        cart_vip_gift_list.setAdapter(new CommonAdapter<Commodity>(mActivity,
                R.layout.item_activity_order_commodity_list, item.getCommoditys()) {
            @Override
            public void convert(ViewHolder viewHolder, Commodity commodity) {
                EProduct eProduct = CartManager.getInstance().convertCommodityToProduct(commodity);
                bindProductWithoutLabel(viewHolder, eProduct);
            }
        });
    }

    private void bindCommoditys(ViewHolder viewHolder, Commoditys item) {

        // The merged product section has no header. Hiding the title here is needed because coupon
        // and swap rows make it visible on the same layout, and a recycled view may still show it.
        viewHolder.setVisible(R.id.item_order_commodity_list_title, false);

        RecyclerView recyclerView = viewHolder.getView(R.id.item_order_commodity_list);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new CommonAdapter<EProduct>(mActivity, R.layout.item_activity_order_commodity_list, item.getComditys()) {
            @Override
            public void convert(ViewHolder viewHolder, EProduct eProduct) {
                bindProduct(viewHolder, eProduct);
            }
        });
    }

    /**
     * Fills one product line of the item layout shared by the plain, coupon and swap sections.
     * Each optional view is either shown with fresh content or hidden, so a recycled line never
     * keeps another product's label, original price or promotion note.
     */
    private void bindProduct(ViewHolder viewHolder, EProduct eProduct) {
        viewHolder.setText(R.id.item_activity_order_commodity_name, eProduct.getCommodityName());
        SimpleDraweeView simpleDraweeView = viewHolder.getView(R.id.item_activity_order_commodity_icon);
        simpleDraweeView.setImageURI(eProduct.getSmallPic());

        if (!TextUtils.isEmpty(eProduct.getCommodityLabel())) {
            viewHolder.setVisible(R.id.item_activity_order_commodity_label, true);
            viewHolder.setText(R.id.item_activity_order_commodity_label, eProduct.getCommodityLabel());
        } else {
            viewHolder.setVisible(R.id.item_activity_order_commodity_label, false);
        }

        viewHolder.setText(R.id.item_activity_order_commodity_amount, "× " + eProduct.getCommodityAmount());


        TextView txt_price = viewHolder.getView(R.id.item_activity_order_commodity_price);
        // Uses the same three-part split as bindCommodity, but with CartPriceTextStyle for the
        // main part: "¥12.50" styles "¥", "12" and ".50" separately.
        String priceText = "¥" + PriceFormatter.formatPrice(eProduct.getCommodityPrice());

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(priceText);
        ssb.setSpan(new TextAppearanceSpan(mActivity,
                        R.style.CartRMBTextStyle), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new TextAppearanceSpan(mActivity,
                        R.style.CartPriceTextStyle),
                1, priceText.length() - 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new TextAppearanceSpan(mActivity,
                        R.style.CartRMBTextStyle),
                priceText.length() - 3, priceText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        txt_price.setText(ssb);

        boolean showOriginalPrice = TextUtils.equals(eProduct.getShowOriginalPrice(), "1");
        if (showOriginalPrice) {
            viewHolder.setVisible(R.id.item_activity_order_commodity_price_2, true);
            TextView txt_originPrice = viewHolder.getView(R.id.item_activity_order_commodity_price_2);
            PriceFormatter2.getInstance().setStrikePriceText(txt_originPrice,
                    "",
                    "¥" + PriceFormatter.formatPrice(eProduct.getOriginalPrice()),
                    ColorUtils.getColor(mActivity, R.color.v4_cart_gray));
        } else {
            viewHolder.setVisible(R.id.item_activity_order_commodity_price_2, false);
        }

        // The note shows only when the first promotion info has group type "300". Its text is the
        // first entry of that info's promotional texts, which must then be a non-empty array.
        // Later promotion infos are never checked.
        if (eProduct.getCommodityPromotionInfos() != null && eProduct.getCommodityPromotionInfos().size() > 0 && TextUtils.equals(eProduct.getCommodityPromotionInfos().get(0).getGroupType(), "300")) {
            viewHolder.setVisible(R.id.item_activity_order_commodity_bottom, true);
            viewHolder.setText(R.id.item_activity_order_commodity_bottom_context,
                    eProduct.getCommodityPromotionInfos() != null && eProduct.getCommodityPromotionInfos().size() > 0 ? eProduct.getCommodityPromotionInfos().get(0).getPromotionalTexts()[0] : "");
        } else {
            viewHolder.setVisible(R.id.item_activity_order_commodity_bottom, false);
        }

        // The extra info line is always set from the no-reason-return text, and its visibility is
        // never changed.
        viewHolder.setText(R.id.item_activity_order_commodity_extrainfo, eProduct.getCanNoReasonToReturnText());

    }


    /**
     * Works the same as bindProduct, except that the commodity label is always hidden. Any change
     * to the price, original-price or promotion handling must be made in both methods to keep
     * member-group lines consistent.
     */
    private void bindProductWithoutLabel(ViewHolder viewHolder, EProduct eProduct) {
        viewHolder.setText(R.id.item_activity_order_commodity_name, eProduct.getCommodityName());
        SimpleDraweeView simpleDraweeView = viewHolder.getView(R.id.item_activity_order_commodity_icon);
        simpleDraweeView.setImageURI(eProduct.getSmallPic());

        viewHolder.setVisible(R.id.item_activity_order_commodity_label, false);
        viewHolder.setText(R.id.item_activity_order_commodity_amount, "× " + eProduct.getCommodityAmount());

        TextView txt_price = viewHolder.getView(R.id.item_activity_order_commodity_price);
        String priceText = "¥" + PriceFormatter.formatPrice(eProduct.getCommodityPrice());

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(priceText);
        ssb.setSpan(new TextAppearanceSpan(mActivity,
                        R.style.CartRMBTextStyle), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new TextAppearanceSpan(mActivity,
                        R.style.CartPriceTextStyle),
                1, priceText.length() - 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ssb.setSpan(new TextAppearanceSpan(mActivity,
                        R.style.CartRMBTextStyle),
                priceText.length() - 3, priceText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        txt_price.setText(ssb);

        boolean showOriginalPrice = TextUtils.equals(eProduct.getShowOriginalPrice(), "1");
        if (showOriginalPrice) {
            viewHolder.setVisible(R.id.item_activity_order_commodity_price_2, true);
            TextView txt_originPrice = viewHolder.getView(R.id.item_activity_order_commodity_price_2);
            PriceFormatter2.getInstance().setStrikePriceText(txt_originPrice,
                    "",
                    "¥" + PriceFormatter.formatPrice(eProduct.getOriginalPrice()),
                    ColorUtils.getColor(mActivity, R.color.v4_cart_gray));
        } else {
            viewHolder.setVisible(R.id.item_activity_order_commodity_price_2, false);
        }

        if (eProduct.getCommodityPromotionInfos() != null && eProduct.getCommodityPromotionInfos().size() > 0 && TextUtils.equals(eProduct.getCommodityPromotionInfos().get(0).getGroupType(), "300")) {
            viewHolder.setVisible(R.id.item_activity_order_commodity_bottom, true);
            viewHolder.setText(R.id.item_activity_order_commodity_bottom_context,
                    eProduct.getCommodityPromotionInfos() != null && eProduct.getCommodityPromotionInfos().size() > 0 ? eProduct.getCommodityPromotionInfos().get(0).getPromotionalTexts()[0] : "");
        } else {
            viewHolder.setVisible(R.id.item_activity_order_commodity_bottom, false);
        }

        viewHolder.setText(R.id.item_activity_order_commodity_extrainfo, eProduct.getCanNoReasonToReturnText());

    }
}
