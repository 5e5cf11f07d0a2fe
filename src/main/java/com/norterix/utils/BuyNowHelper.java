package com.norterix.utils;

import android.app.Activity;
import android.content.Intent;

import com.norterix.entity.Session;
import com.norterix.entity.model.ECart;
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
     * 购物车去结算：结算购物车中选中的商品
     */
    public void start() {
        List<EProduct> commoditys = new ArrayList<>();
        List<EProduct> promotionCommoditys = new ArrayList<>();
        ECart cart = Session.getInstance().getCart();
        if (cart != null) {
            for (EProduct product : cart.getCommoditys()) {
                if ("1".equals(product.getSelected())) {
                    commoditys.add(product);
                }
            }
            if (cart.getPromotionCommoditys() != null) {
                for (EProduct product : cart.getPromotionCommoditys()) {
                    if ("1".equals(product.getSelected())) {
                        promotionCommoditys.add(product);
                    }
                }
            }
        }
        settle(commoditys, promotionCommoditys);
    }

    /**
     * 商品详情立即购买：只结算这一件商品
     */
    public void buyNow(EGood good) {
        List<EProduct> commoditys = new ArrayList<>();
        commoditys.add(good);
        settle(commoditys, new ArrayList<EProduct>());
    }

    private void settle(List<EProduct> commoditys, List<EProduct> promotionCommoditys) {
        EOrderInfo order = new EOrderInfo();
        order.setCommoditys(commoditys);
        order.setPromotionCommoditys(promotionCommoditys);
        order.setIsClickSettle("0");
        Session.getInstance().setOrderInfo(order);
        activity.startActivity(new Intent(activity, SettlementActivity.class));
    }
}
