package com.norterix.EPlus;

import com.google.gson.Gson;
import com.norterix.entity.model.BaseEplus;
import com.norterix.entity.model.EPlus;
import com.norterix.utils.Logger;

/**
 * 埋点：由行为代码（ygm.*）生成事件，track 把事件以 JSON 记入日志。The last event handed on is
 * kept, so that a page reloading after a failure can send it again.
 */
public class EPlusTracker {
    private static final String TAG = "EPlus";
    private static EPlus lastEvent = new EPlus();

    public static EPlus createEvent(String code) {
        return new EPlus().setYgm_action_code(code);
    }

    public static EPlus createEvent(String page, String code) {
        return createEvent(code).setYgm_action_page(page);
    }

    /**
     * An event on the page that the record names, with the record's referrer.
     */
    public static EPlus createEvent(BaseEplus from, String code) {
        return createEvent(from.getPageId(), code).setReferrer(from.getReferrer());
    }

    public static EPlus createEvent(String type, String page, String code, String commodityId) {
        return createEvent(page, code).setYgm_action_type(type).setYgm_action_commdity_id(commodityId);
    }

    /**
     * 优惠券商品点击：券的 id 与券码。
     */
    public static EPlus couponExposureEvent(String couponId, String couponCode) {
        return createEvent("ygm.coupon.commodity.click").setYgm_action_type("1")
                .setYgm_action_referrer(couponId).setYgm_action_coupon_code(couponCode);
    }

    /**
     * 结算页“显示价格”开关："1" 打开，"0" 关闭。
     */
    public static EPlus createShowPriceEvent(String shown) {
        return createEvent("ygm.settle.showprice.click").setYgm_action_type("1").setYgm_action_tag(shown);
    }

    /**
     * 订单支付点击，以订单号为来源。
     */
    public static EPlus buildKey(String orderId) {
        return createEvent("ygm.order.pay.click").setYgm_action_type("1").setYgm_action_referrer(orderId);
    }

    /**
     * The last event handed on.
     */
    public static EPlus currentPageEvent() {
        return lastEvent;
    }

    public static void track(EPlus event) {
        lastEvent = event;
        Logger.info(TAG, new Gson().toJson(event));
    }
}
