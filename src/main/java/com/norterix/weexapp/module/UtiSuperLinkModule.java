package com.norterix.weexapp.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.norterix.entity.model.EHomeBannerItem;
import com.norterix.huanxin.CustomService;
import com.norterix.utils.Logger;
import com.norterix.utils.SuperLinkNavigator;
import com.norterix.weexapp.activity.WeexPageActivity;

/**
 * 通过超链跳转
 */
public class UtiSuperLinkModule extends WXModule {
    private final static String TAG = "UtiSuperLinkModule";
    /**
     * Lets Weex pages navigate by super link, show or hide a loading dialog, open customer service
     * and close themselves. go decodes an EHomeBannerItem from JSON and hands it to
     * SuperLinkNavigator, returning silently on null or malformed JSON. Unlike
     * NorterixEventModule, the loading dialog here only works when the host is a WeexPageActivity.
     */
    @JSMethod(uiThread = true)
    public void go(String data) {
        Logger.debug(TAG, "go");
     //跳转到指定页面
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

        SuperLinkNavigator.startActivityByBanner(mWXSDKInstance.getContext(),item);
    }

    /**
     * 显示弹出框
     */
    @JSMethod(uiThread = true)
    public void showLoadingDialog(String data){
        Logger.debug(TAG, "showLoadingDialog:"+data);
        boolean isShow = false;
        // Only the exact string "show" shows the dialog; anything else, null included, hides it.
        if(data != null && data.equals("show")){
            isShow = true;
        }
        Context context = mWXSDKInstance.getContext();
        // Other hosts, including WeexBlockModelPage, are ignored.
        if(context != null && context instanceof WeexPageActivity){
            WeexPageActivity activity = (WeexPageActivity)context;
            activity.showLoadingDialog(isShow);
            Logger.info(TAG, "closePage");
        }
    }


    @JSMethod(uiThread = true)
    public void goCustomService(){
        Logger.debug(TAG, "goCustomService:");
        Intent intent = new Intent(mWXSDKInstance.getContext(),CustomService.class);
        mWXSDKInstance.getContext().startActivity(intent);
    }

    @JSMethod(uiThread = true)
    public void closePage(){
        Logger.debug(TAG, "closePage");
        Context context = mWXSDKInstance.getContext();
        // Finishes any Activity host; a non-Activity context leaves the page open.
        if(context != null && context instanceof Activity){
            Activity activity = (Activity)context;
            activity.finish();
            Logger.info(TAG, "closePage");
        }
    }
}
