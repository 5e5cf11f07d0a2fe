/*
 * Bridges Weex network requests and a few session helpers to native code. requestData and
 * requestDataByPageNo post a JSON body through ApiClient and route the reply to one of two JS
 * callbacks: okcb when IsSuccessful is true or when the body carries a Head with RspCode, errcb
 * otherwise with an errCode/errMsg object. isLogin answers from the Session singleton, and
 * sendEPlusReq decodes a tracking event with Gson and passes it to EPlusTracker.
 */
package com.norterix.weexapp.module;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.norterix.EPlus.EPlusTracker;
import com.norterix.entity.Session;
import com.norterix.entity.model.EPlus;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.Logger;
import com.norterix.utils.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

/*
* Http Module
 */
public class UtiHttpModule extends WXModule  {
    private final static String TAG = "UtiHttpModule";


    @JSMethod(uiThread = true)
    public void requestData(String url,String data,final JSCallback okcb,final JSCallback errcb){
        // Defaults to page 1.
        requestDataByPageNo(url, 1, data, okcb, errcb);
    }

    @JSMethod(uiThread = true)
    public void requestDataByPageNo(String url, int page, String data, final JSCallback okcb, final JSCallback errcb){
        Logger.debug(TAG, "requestData");
        ApiClient.postJsonBody(url, page, data, new ApiCallback() {
            @Override
            public void onSuccess(Object o, ApiResponse.Head r) {
                Logger.debug(TAG, "requestData onSuccess");

                // Fallbacks used when the body cannot be read: if it is not JSON, or IsSuccessful
                // is missing, the later fields are never read and errcb gets errCode 10000 with
                // this message.
                int statusCode = 10000;
                String statusMsg = "服务器返回数据失败";
                boolean isSuccessful = false;
                JSONObject obj = null;
                try {
                    obj = new JSONObject(o.toString());
                    isSuccessful = obj.getBoolean("IsSuccessful");
                    statusCode = obj.getInt("Code");
                    statusMsg = obj.getString("Message");
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                if(isSuccessful) {
                    if (okcb!= null)
                        okcb.invoke(o.toString());
                }else{
                    if (obj != null){
                        try {
                            // Bodies in the Head/RspCode format are passed to okcb even though
                            // IsSuccessful is false or absent; a missing Head or RspCode throws
                            // and falls through to errcb.
                            JSONObject head = (JSONObject)obj.get("Head");
                            if(head != null && head.getString("RspCode") != null ){
                                okcb.invoke(o.toString());
                                return;
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    if(errcb != null){
                        JSONObject jsobj = new JSONObject();
                        try {
                            jsobj.put("errCode", statusCode);
                            jsobj.put("errMsg", statusMsg);

                            String err = jsobj.toString();
                            errcb.invoke(err);
                        }catch (JSONException e){
                            e.printStackTrace();
                        }

                    }
                }
            }

            @Override
            public void onError(Exception e, int errorType) {
                Logger.debug(TAG, "requestData onError");
                if(errcb != null){
                    // Built by hand, with quote escaping the message; e.g. message "timeout" and
                    // type 2 give {"errMsg":"timeout", "errCode":2}.
                    String err = "{\"errMsg\":" + JSONObject.quote(e.getMessage()) + ", \"errCode\":" + errorType + "}";
                    errcb.invoke(err);
                }
            }
        });
    }

    /**
     * Runs off the UI thread, and its boolean is returned straight to the JS caller.
     */
    @JSMethod(uiThread = false)
    public boolean isLogin(){
        return Session.getInstance().isLogin();
    }

    /**
     * Parses the data as EPlus and sends it
     * @param data json string
     */
    @JSMethod(uiThread = true)
    public void sendEPlusReq(String data){
        Logger.debug(TAG, "sendEPlusReq :" + data);
        // Empty or null data is ignored without tracking.
        if(!TextUtils.isEmpty(data)) {
            EPlus eplus = null;
            try{
                Gson gson = new Gson();
                eplus = gson.fromJson(data,EPlus.class);
                if (eplus == null){
                    return;
                }

            }catch (JsonSyntaxException e){
                e.printStackTrace();
                return;
            }

            EPlusTracker.track(eplus);
        }
    }

}
