/*
 * Turns order-list actions from Weex into native screen launches. Each method reads an id from a
 * JSON string and, only when that id is non-empty, starts the matching screen: order success,
 * order edit, tracking, refund result or product detail. Empty input, bad JSON or a missing id key
 * leaves the id as "", so nothing opens. The methods share no state.
 */
package com.norterix.weexapp.module;

import android.content.Intent;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.norterix.honor.UIOrderEdit;
import com.norterix.honor.UIOrderSuccee;
import com.norterix.honor.UITrack;
import com.norterix.honor.activity.RefundResultActivity;
import com.norterix.honor.gooddetailsfour.UIGoodDetailsFour;
import com.norterix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @订单状态模块
 */
public class UtiOrderOPModule extends WXModule {
    private final static String TAG = "UtiOrderOPModule";
    /**
     * 待支付
     * @param data
     */
    @JSMethod(uiThread = true)
    public void goPay(String data){
        Logger.debug(TAG, "goPay:" + data);
        String orderId = "";
        boolean isSmallPro = false;
        if(!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                orderId = json.getString("OrderId");
                // Read after OrderId in the same try, so a missing IS_FROM_SETTLEMENT still keeps
                // the id: {"OrderId":"A1"} opens the page with the flag false.
                isSmallPro = json.getBoolean("IS_FROM_SETTLEMENT");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(orderId)){
                Intent it = new Intent(mWXSDKInstance.getContext(), UIOrderSuccee.class);
                it.putExtra("OrderId",orderId);
                it.putExtra("IS_FROM_SETTLEMENT",isSmallPro);
                mWXSDKInstance.getContext().startActivity(it);
            }

        }
    }

    /**
     * 待审核
     * @param data
     */
    @JSMethod(uiThread = true)
    public void modify(String data){
        Logger.debug(TAG, "modify:" + data);
        String orderId = "";
        boolean isSmallPro = false;
        if(!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                orderId = json.getString("OrderId");
                // Same ordering as goPay: a missing flag still opens the edit page with false.
                isSmallPro = json.getBoolean("IS_FROM_SETTLEMENT");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(orderId)) {
                Intent it = new Intent(mWXSDKInstance.getContext(), UIOrderEdit.class);
                it.putExtra("OrderId",orderId);
                it.putExtra("IS_FROM_SETTLEMENT",isSmallPro);
                mWXSDKInstance.getContext().startActivity(it);
            }
        }
    }

    /**
     * 配送中
     * @param data
     */
    @JSMethod(uiThread = true)
    public void track(String data){
        Logger.debug(TAG, "track:" + data);
        String orderId = "";
        if(!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                // Only OrderId is read here; no settlement flag is passed on.
                orderId = json.getString("OrderId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(orderId)){
                Intent it = new Intent(mWXSDKInstance.getContext(), UITrack.class);
                it.putExtra("OrderId",orderId);
                mWXSDKInstance.getContext().startActivity(it);
            }

        }
    }

    /**
     * 已取消
     * @param data
     */
    @JSMethod(uiThread = true)
    public void refund(String data){
        Logger.debug(TAG, "refund:" + data);
        String orderId = "";
        if(!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                orderId = json.getString("OrderId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(orderId)){
                // The boolean argument is fixed at true on this path.
                RefundResultActivity.startResultPage(mWXSDKInstance.getContext(),true,orderId);
            }

        }
    }

    /**
     * 已完成
     * @param data
     */
    @JSMethod(uiThread = true)
    public void viewGood(String data){
        Logger.debug(TAG, "viewGood:" + data);
        String commodityId = "";
        if(!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                // Reads CommodityId rather than OrderId, since this action opens a product, not an
                // order.
                commodityId = json.getString("CommodityId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(!TextUtils.isEmpty(commodityId)){
                //view good detail
                Intent it = new Intent(mWXSDKInstance.getContext(), UIGoodDetailsFour.class);
                it.putExtra("CommodityId",commodityId);
                it.putExtra("referrerCode",8);
                mWXSDKInstance.getContext().startActivity(it);
            }

        }
    }

}
