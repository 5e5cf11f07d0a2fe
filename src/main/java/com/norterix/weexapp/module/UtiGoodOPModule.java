/*
 * Handles product actions from Weex. Both methods decode a JSON string into an EHomeBannerItem
 * with Gson and return quietly on null or malformed input. viewDetail hands the item to
 * SuperLinkNavigator; addCart parses the price, adds one unit through the CartManager singleton,
 * shows a toast with the outcome and, on success, broadcasts "refresh_cart".
 */
package com.norterix.weexapp.module;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.norterix.entity.model.EHomeBannerItem;
import com.norterix.honor.R;
import com.norterix.utils.CartManager;
import com.norterix.utils.Logger;
import com.norterix.utils.SuperLinkNavigator;
import com.norterix.utils.ToastBuilder;

/**
 * @货品运算 module
 */
public class UtiGoodOPModule extends WXModule {
    /**
     * TAG for logging
     */
    private final static String TAG ="UtiGoodOPModule";

    @JSMethod(uiThread = true)
    public void viewDetail(String data){
        //跳转到商品详情
        Logger.debug(TAG, "viewDetail");
        EHomeBannerItem item = null;
        try{
            Gson gson = new Gson();
            // Gson returns null for null or empty input, which the following check turns into a
            // silent return.
            item = gson.fromJson(data,EHomeBannerItem.class);
            if (item == null){
                return;
            }
        }catch (JsonSyntaxException e){
            e.printStackTrace();
            return;
        }

        SuperLinkNavigator.startActivityByBanner(mWXSDKInstance.getContext(),item);

    }

    @JSMethod(uiThread = true)
    public void addCart(String data){
        Logger.debug(TAG, "addCart");
        //加入购物车
        EHomeBannerItem item = null;
        try{
            Gson gson = new Gson();
            item = gson.fromJson(data,EHomeBannerItem.class);
            if (item == null){
                return;
            }
        }catch (JsonSyntaxException e){
            e.printStackTrace();
            return;
        }

        float price = 0;
        try {
            // The price arrives as text: "12.5" becomes 12.5f, while a non-numeric or missing
            // price shows a failure toast and adds nothing.
            price = Float.valueOf(item.getCommodityPrice());
        }catch (NumberFormatException | NullPointerException e){
            e.printStackTrace();
            ToastBuilder.makeText(mWXSDKInstance.getContext(), "加入购物车失败", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // Adds a quantity of 1, passing the commodity name for both name arguments.
            String errorMas = CartManager.getInstance().addCommodity(item.getCommodityId(), 1, price, item.getCommodityName(),
                    item.getCommodityName());

            // An empty message from CartManager means success; any other text is shown to the user
            // as the error.
            if (!errorMas.isEmpty()){
                //添加失败显示
                ToastBuilder.makeText(mWXSDKInstance.getContext(),errorMas,Toast.LENGTH_SHORT).show();
            }else {
                ToastBuilder.makeText(mWXSDKInstance.getContext(), R.string.addcartok, Toast.LENGTH_SHORT).show();
                Intent it = new Intent("refresh_cart");
                // The cart refresh broadcast is sent only after a successful add.
                mWXSDKInstance.getContext().sendBroadcast(it);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }
}
