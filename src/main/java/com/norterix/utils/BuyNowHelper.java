/*
 * Both entry points go through settle. It puts a new order into the session in place of any
 * earlier one, then starts the settlement screen from the activity given at construction.
 */
package com.norterix.utils;

import android.app.Activity;
import android.content.Intent;

import com.norterix.entity.Session;
import com.norterix.entity.model.EGood;
import com.norterix.entity.model.EOrderInfo;
import com.norterix.entity.model.EProduct;
import com.norterix.honor.activity.SettlementActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 去结算 / 立即购买：把要结算的商品放进 Session 的订单，再打开结算页
 */
public class BuyNowHelper {
    private Activity activity;

    public BuyNowHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 购物车去结算：购物车已同步，订单不带商品，服务端按购物车中选中的商品、套餐与礼包结算
     */
    public void start() {
        settle(null);
    }

    /**
     * 商品详情立即购买：只结算这一件商品
     */
    public void buyNow(EGood good) {
        List<EProduct> commoditys = new ArrayList<>();
        commoditys.add(good);
        settle(commoditys);
    }

    /**
     * With a null list the order carries no goods, which is the cart case. The order is stored in
     * the session before the screen is started, so the two steps must stay in this order.
     */
    private void settle(List<EProduct> commoditys) {
        EOrderInfo order = new EOrderInfo();
        order.setCommoditys(commoditys);
        order.setIsClickSettle("0");
        Session.getInstance().setOrderInfo(order);
        activity.startActivity(new Intent(activity, SettlementActivity.class));
    }
}
