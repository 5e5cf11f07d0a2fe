/*
 * Shows a titled list of recommended goods, horizontal unless another layout manager was assigned.
 * createView inflates the layout and fills the title and list, then setupAdapter attaches a
 * RecommendAdapter that reads the shared goods list. Each bound row offers an add-to-cart button
 * and a tap that opens the detail screen for that good. Both actions re-read goods by position
 * when they fire, and they notify the optional selection and touch listeners before doing their
 * own work. The background task hook wraps the first task parameter in a one-item list and queries
 * products with it.
 */
package com.norterix.honor.gooddetailsfour;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.model.EGood;
import com.norterix.entity.model.EProduct;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseFragment;
import com.norterix.net.ApiClient2;
import com.norterix.utils.CartManager;
import com.norterix.utils.PriceFormatter2;

import java.util.ArrayList;
import java.util.List;

/**
 * 简介：更多推荐模块
 */
@SuppressLint("ValidFragment")
public class FragmentMoreRecommendModule extends BaseFragment {

    /**
     * 抬头，默认是 “大家都在买”
     */
    private String defaultTitle;

    /**
     * 推荐商品数据集
     */
    private ArrayList<EGood> goods = new ArrayList<EGood>();

    /**
     * 抬头
     */
    private TextView title;

    /**
     * 主视图
     */
    private RecyclerView recyclerView;

    /**
     * 适配器
     */
    private RecommendAdapter adapter;

    /**
     * 视图组管理器
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * 添加购物车的监听器
     */
    private OnGoodSelectedListener goodSelectedListener;

    /**
     * 列表item被触动事件
     */
    private OnItemTouchedListener itemTouchListener;

    @Override
    public void loadData() {

    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.fragment_more_recommend_module, null);
        title = (TextView) rootView.findViewById(R.id.fragment_more_recommend_title);
        // Only null falls back to the default heading; an empty title is shown as an empty string.
        title.setText(defaultTitle == null ? "大家都在买" : defaultTitle);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_more_recommend_recyclerView);
        // A layout manager assigned beforehand wins; otherwise a left-to-right horizontal
        // LinearLayoutManager is built on the host activity.
        recyclerView.setLayoutManager(layoutManager != null ? layoutManager : new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        return rootView;
    }

    @Override
    public void setupAdapter() {
        // Needs createView to have run first, because recyclerView is assigned there; the new
        // adapter is also kept in the field.
        recyclerView.setAdapter(adapter = new RecommendAdapter());
    }

    @Override
    public void onAsyncTaskStart(String requestName, Object[] params) {
        super.onAsyncTaskStart(requestName, params);
    }

    @Override
    public Object onAsyncTaskInBackground(String requestName, Object[] params) {
        // params[0] must be an EGood, which the add shows is an EProduct; it is wrapped in a
        // one-element list, and the query's return value becomes this task's result.
        List<EProduct> productIds = new ArrayList<EProduct>();
        productIds.add(((EGood) params[0]));
        return ApiClient2.queryProducts(productIds);
    }

    @Override
    public void onAsyncTaskEnd(String resultCode, String taskName, Object[] params, Object result) {
        super.onAsyncTaskEnd(resultCode, taskName, params, result);
    }

    /**
     * 适配器
     */
    class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecommendViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public int getItemCount() {
            // The row count is read from goods on each layout pass, so it follows whatever the
            // list holds at that moment.
            return goods.size();
        }

        /**
         * 创建 item holder
         */
        public RecommendViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row root's XML layout size is not applied
            // against the RecyclerView.
            return new RecommendViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_good, null));
        }

        /**
         * 绑定 item holder
         */
        public void bindItem(RecommendViewHolder holder, int position) {

            // Every value comes straight from goods at bind time; the current price shows as its
            // plain string form, with no currency sign.
            holder.name.setText(goods.get(position).getCommodityName());
            holder.price.setText("" + goods.get(position).getPrice());
            // The original price is blanked when it is null or when its string form equals the
            // price's; for example, both "99.0" gives an empty field, while "89.0" and "99.0" show
            // 99.0 (restyled below).
            holder.originalPrice.setText((goods.get(position).getOriginalPrice() == null
                    || String.valueOf(goods.get(position).getOriginalPrice()).equals(String.valueOf(goods.get(position).getPrice()))) ? ""
                    : "" + goods.get(position).getOriginalPrice());
            // Uri.parse throws on null, so each good needs a small picture URL.
            holder.image.setImageURI(Uri.parse(goods.get(position).getSmallPic()));
            holder.name.setText(goods.get(position).getCommodityName());
            // 添加到购物车
            holder.addToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection listener is optional and runs before the cart add, whatever
                    // the cart result.
                    if (goodSelectedListener != null) {
                        goodSelectedListener.onGoodSelected(goods.get(position));
                    }
                    // Adds one unit with the price as a float, plus the good's max count, code and
                    // category; getPrice must be non-null here.
                    String result = CartManager.getInstance().addCommodityToCart(goods.get(position).getCommodityId(), 1, goods.get(position).getPrice().floatValue(), goods.get(position).getMaxCount(), goods.get(position).getCommodityCode(), goods.get(position).getCategoryName());
                    // An empty string from the cart means success; any other text is shown as the
                    // message.
                    if (result.equals("")) {
                        showToast("添加商品成功！");
                    }
                    else {
                        showToast(result);
                    }
                }
            });
            //设置原价
            if (goods.get(position).getOriginalPrice() != null && !String.valueOf(goods.get(position).getOriginalPrice()).equals(String.valueOf(goods.get(position).getPrice()))) {
                PriceFormatter2.getInstance().setStrikePriceText(holder.originalPrice, "", "\u00a5 " + goods.get(position).getOriginalPrice(), getResources().getColor(R.color.gray_btn));
            }

            // 列表item
            holder.itemLayout.setTag(goods.get(position));
            // The touch listener, not a click listener, drives navigation, so it fires on every
            // finger lift over the row.
            holder.itemLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the lift acts; down and move events pass through, so the list can still
                    // scroll.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Records a click event tagged with the good's commodity id and action
                        // type "1" before navigating.
                        EPlusTracker.track(EPlusTracker.createEvent("ygm.commdity.recommendlist.item.click")
                                .setYgm_action_commdity_id(goods.get(position).getCommodityId())
                                .setYgm_action_tag(goods.get(position).getCommodityId())
                                .setYgm_action_type("1"));
                        if (itemTouchListener != null) {
                            itemTouchListener.onItemTouched(v);
                        }
                        // Opens another UIGoodDetailsFour for the tapped good, with categoryID
                        // copied from the host activity's own intent and referrerCode 4.
                        Bundle bundle = new Bundle();
                        bundle.putString("CommodityId", goods.get(position).getCommodityId());
                        bundle.putString("categoryID", activity.getIntent().getStringExtra("categoryID"));
                        bundle.putInt("referrerCode", 4);
                        Intent intent = new Intent();
                        intent.setClass(FragmentMoreRecommendModule.this.activity, UIGoodDetailsFour.class);
                        if (bundle != null) {
                            intent.putExtras(bundle);
                        }
                        FragmentMoreRecommendModule.this.activity.startActivity(intent);
                    }
                    // Returning false leaves the event unconsumed, so other handlers and the
                    // list's own scrolling still receive it.
                    return false;
                }
            });

        }

        /**
         * Looks up each row widget once by id, so bindItem only has to set values.
         */
        class RecommendViewHolder extends RecyclerView.ViewHolder {

            /**
             * 图片
             */
            public SimpleDraweeView image;

            /**
             * 名字
             */
            public TextView name;

            /**
             * 价格
             */
            public TextView price;

            /**
             * 原始价格
             */
            public TextView originalPrice;

            /**
             * 添加到购物车
             */
            public ImageView addToCart;

            /**
             * 商品item
             */
            public LinearLayout itemLayout;

            public RecommendViewHolder(View itemView) {
                super(itemView);
                image = (SimpleDraweeView) itemView.findViewById(R.id.item_recommend_good_img);
                name = (TextView) itemView.findViewById(R.id.item_recommend_good_name);
                price = (TextView) itemView.findViewById(R.id.item_recommend_good_price);
                originalPrice = (TextView) itemView.findViewById(R.id.item_recommend_good_original_price);
                addToCart = (ImageView) itemView.findViewById(R.id.item_recommend_good_add_to_cart);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.item_recommend_good_item);
            }
        }
    }

    /**
     * 添加到购物车的监听器
     */
    interface OnGoodSelectedListener {
        /**
         * 商品被选中
         */
        public void onGoodSelected(EGood good);
    }

    /**
     * 列表item被触动的事件接口
     */
    interface OnItemTouchedListener {
        /**
         * 列表item被触动
         */
        public void onItemTouched(View view);
    }
}
