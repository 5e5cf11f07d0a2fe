/*
 * Exposes page-control calls to Weex JavaScript, each running on the UI thread against the context
 * of the Weex instance that owns the module. Dialing, web pages, the order success screen, the
 * main screen and login start activities from that context. The loading dialog, title and
 * back-button calls only take effect when the context is a WeexBlockModelPage and are ignored
 * otherwise. The closePage calls finish whatever Activity hosts the instance. No state is kept
 * between calls; the context is read from mWXSDKInstance each time.
 */
package com.norterix.weexapp.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.norterix.honor.UIOrderSuccee;
import com.norterix.honor.UIWebPage;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.login.UILogin;
import com.norterix.utils.Logger;
import com.norterix.weexapp.activity.WeexBlockModelPage;

/**
 * Event Module
 */
public class NorterixEventModule extends WXModule {

    private final static String TAG = "NorterixEventModule";

    private final static String WEEX_CATEGORY = "com.taobao.android.intent.category.WEEX";

    @JSMethod(uiThread = true)
    public void showDial(String tel){
        Logger.debug(TAG, "dial:" + tel);
        if(tel != null) {
            // The string is parsed as a complete URI and no scheme is added, so the JS side must
            // pass the "tel:" form itself.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }

    /**
     * 显示弹出框
     *
     */
    @JSMethod(uiThread = true)
    public void showProgress(String data){
        Logger.debug(TAG, "showProgress:" + data);
        boolean isShow = false;
        // Only the exact string "show" opens the dialog; null or any other value, e.g. "hide" or
        // "SHOW", closes it.
        if(data != null && data.equals("show")){
            isShow = true;
        }
        Context context = mWXSDKInstance.getContext();
        // Hosts other than WeexBlockModelPage have no loading dialog to drive, so the call does
        // nothing there.
        if(context instanceof WeexBlockModelPage){
            WeexBlockModelPage  activity = (WeexBlockModelPage)context;
            activity.showLoadingDialog(isShow);
        }
    }

    /**
     * 关闭页面
     */
    @JSMethod(uiThread = true)
    public void closePage(){
        Logger.debug(TAG, "closePage");
        // Delegates with an empty string; the parameter is only logged, so both overloads behave
        // the same.
        closePage("");
    }

    /**
     * 关闭页面
     */
    @JSMethod(uiThread = true)
    public void closePage(String params){
        Logger.debug(TAG, "closePage params" + params);
        Context context = mWXSDKInstance.getContext();
        // Finishes the hosting Activity; a non-Activity context leaves the page open.
        if(context != null && context instanceof Activity){
            Activity activity = (Activity)context;
            activity.finish();
        }
    }

    /**
     * 打开相应的页面
     * @param urlData
     */
    @JSMethod(uiThread = true)
    public void openURL(String urlData){
        Logger.debug(TAG, "openURL:" + urlData);
        // Null or empty URLs are dropped rather than opening a blank web page.
        if(!TextUtils.isEmpty(urlData)) {
        UIWebPage.startActivityByLoadURL(mWXSDKInstance.getContext(), urlData);
      }
    }

    /**
     * 设置title
     * @param title
     */
    @JSMethod(uiThread = true)
    public void setTitle(String title){
        Logger.debug(TAG, "setTitle");
        Context context = mWXSDKInstance.getContext();
        if(context instanceof WeexBlockModelPage){
            WeexBlockModelPage activity = (WeexBlockModelPage)context;
            activity.setTitle(title);
        }
    }

    /**
     * 设置title的 返回 图标的点击事件
     */
    @JSMethod(uiThread = true)
    public void setBackButtonTarget(JSCallback callback){
        Logger.debug(TAG, "setBackButtonTarget");
        Context context = mWXSDKInstance.getContext();
        if(context instanceof WeexBlockModelPage){
            WeexBlockModelPage activity = (WeexBlockModelPage)context;
            // The callback is handed to the page, which owns it from here; nothing happens if the
            // host is not a WeexBlockModelPage.
            activity.setTitleLeftIcon(callback);
        }
    }

    /**
     * 从某一个地址，打开相应的weex页面
     * @param reqUrl  地址
     */
    @JSMethod(uiThread = true)
    public void gotoWeexPage(String reqUrl){
        Logger.debug(TAG, "gotoPaymentInvoiceByUrl:" + reqUrl);
        // The third argument is left null.
        WeexBlockModelPage.startByReqURL(mWXSDKInstance.getContext(), reqUrl,null);
    }


    @JSMethod(uiThread = true)
    public void gotoOrderSuccssPage(String orderID){
       Logger.debug(TAG, "gotoPayPage: orderID:" + orderID);
        // 支付成功，跳转到成功页面
        Intent intent = new Intent();
        // Uses the same "OrderId" extra key as UtiOrderOPModule.goPay when it opens UIOrderSuccee.
        intent.putExtra("OrderId", orderID);
        intent.setClass(mWXSDKInstance.getContext(), UIOrderSuccee.class);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @JSMethod(uiThread = true)
    public void gotoMainPage(){
        Logger.debug(TAG, "gotoMainPage");
        // The "change_activity" broadcast with ActivityCode 0 and IsFromMain false is sent before
        // MainActivity is started, so receivers get it ahead of the launch.
        Intent intent = new Intent("change_activity");
        Bundle bundle = new Bundle();
        bundle.putInt("ActivityCode", 0);
        bundle.putBoolean("IsFromMain", false);
        intent.putExtras(bundle);
        mWXSDKInstance.getContext().sendBroadcast(intent);

        // A fresh explicit Intent is needed, because the broadcast intent carries an action and
        // extras that must not go to MainActivity.
        intent = new Intent();
        intent.setClass(mWXSDKInstance.getContext(), MainActivity.class);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    //跳转登陆页面
    @JSMethod(uiThread = true)
    public void gotoLoginPage(){
        Logger.debug(TAG, "gotoLoginPage");
        Intent intent = new Intent(mWXSDKInstance.getContext(), UILogin.class);
        mWXSDKInstance.getContext().startActivity(intent);
    }
}
