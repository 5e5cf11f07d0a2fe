/*
 * Builds and sends one POST request for each execute2 call. A caller gets a builder through
 * from(...), which stores the activity in a static weak reference and fetches that activity's
 * RequestTagManager, and then sets an api code and parameters. execute2 can show a loading dialog,
 * wraps the api code and body in an ApiResponse, appends its encoded JSON to the URL, and tags the
 * request with a random tag registered with the tracker. Both completion paths dismiss the dialog,
 * clear the weak references and drop the tag, then hand the caller either a parsed result or an
 * error code.
 */
package com.norterix.net.ehttp;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yglibary.security.CryptoUtils;
import com.norterix.entity.Session;
import com.norterix.net.json.JsonValidator;
import com.norterix.net.exceptions.CustomizedMessageException;
import com.norterix.net.exceptions.NullResponseException;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EHttpRequestBuilder {
    private RequestTagTracker tagTracker;
    private boolean showDialog = true;
    /**
     * These references are static, so all builders share them: the latest from(...) call
     * overwrites the previous one, and any finished request clears all three.
     */
    private static WeakReference<Context> contextRef;
    private static WeakReference<Activity> activityRef;
    private static WeakReference<FragmentActivity> fragmentActivityRef;
    /**
     * Created on the first addParam. Values are keyed, so a repeated key keeps only its last
     * value.
     */
    private ArrayMap<String, Object> params;
    private String apiCode;
    /**
     * When non-null, this object becomes the whole request body and params are ignored.
     */
    private Object bodyObject;
    /**
     * When non-empty, this replaces the session base URL as the prefix of the request URL.
     */
    private String customUrl;
    private PostStringBuilder postBuilder;

    public EHttpRequestBuilder(RequestTagTracker requestTagTracker, PostStringBuilder postStringBuilder) {
        this.tagTracker = requestTagTracker;
        this.postBuilder = postStringBuilder;
    }

    public static EHttpRequestBuilder from(Activity activity) {

        activityRef = new WeakReference(activity);
        EHttpManager eHttpManager = EHttpManager.getInstance();

        // getRequestManager can return null, for example off the main thread; the builder then
        // runs without tag tracking.
        return new EHttpRequestBuilder(eHttpManager.getRequestManager(activity), OkHttpUtils.postString());
    }

    public static EHttpRequestBuilder from(FragmentActivity activity) {
        fragmentActivityRef = new WeakReference(activity);
        EHttpManager eHttpManager = EHttpManager.getInstance();

        return new EHttpRequestBuilder(eHttpManager.getRequestManager(activity), OkHttpUtils.postString());
    }


    public EHttpRequestBuilder setApiCode(String apiCode) {
        // TextUtils.isEmpty rejects both null and "".
        if (TextUtils.isEmpty(apiCode)) {
            throw new IllegalArgumentException("You cannot start a load on a null apiCode");
        }
        this.apiCode = apiCode;
        return this;
    }

    public EHttpRequestBuilder addParam(String key, Object value) {
        if (null == params) {
            params = new ArrayMap<>();
        }
        params.put(key, value);
        return this;
    }

    public EHttpRequestBuilder setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
        return this;
    }

    public String execute2(final ResponseCallback callback) {
        // Each reference that is still set gets its own show call, so a context and an activity
        // that are both set are both passed to LoadingDialog2.
        if (showDialog) {
            if (null != contextRef && null != contextRef.get()) {
                LoadingDialog2.show(contextRef.get());
            }
            if (null != activityRef && null != activityRef.get()) {
                LoadingDialog2.show(activityRef.get());
            }
            if (null != fragmentActivityRef && null != fragmentActivityRef.get()) {
                LoadingDialog2.show(fragmentActivityRef.get());
            }
        }

        final ApiResponse apiResponse = new ApiResponse();
        apiResponse.getHead().setApiCode(this.apiCode);
        if (null != bodyObject) {
            try {
                // Gson serialises the object and the result replaces the envelope body wholesale.
                // A conversion failure is logged and leaves the default body in place.
                apiResponse.setBody(new JSONObject(new Gson().toJson(bodyObject)));
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.error("EHttp", "requestContent 序列化异常");
            }

        } else if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                try {
                    // Each param is put into the body JSON on its own, so one failing entry is
                    // logged and skipped while the rest still go in.
                    apiResponse.getBody().put(params.keyAt(i), params.valueAt(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.error("EHttp", "body 序列化异常");
                }
            }
        }

        String url;


        // URL is the base URL followed by the encoded JSON of the envelope, and customUrl replaces
        // only the base part. The same JSON, unencoded, is also sent as the POST content.
        url = Session.getInstance().getBaseUrl()+ CryptoUtils.encode(apiResponse.toJsonString());
        if (!TextUtils.isEmpty(customUrl)) {
            url = customUrl + CryptoUtils.encode(apiResponse.toJsonString());
        }

        // Example: apiCode "A01" with Math.random() at 0.5 gives tag "A015000.0". The random
        // suffix keeps concurrent calls with the same api code apart, and the caller gets the tag
        // back for cancelRequest.
        final String tag =apiCode+Math.random()*10000;
        if (null != tagTracker) {
            tagTracker.addTag(tag);
        }
        postBuilder
                .url(url)
                .tag(tag)
                .content(apiResponse.toJsonString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissDialogAndClear();
                        if (null != tagTracker) {
                            tagTracker.removeTag(tag);
                        }
                        // A cancelled call carries the message "Canceled" and is dropped silently,
                        // so cancelAll or cancelRequest raise no error for the caller. Any other
                        // failure is reported as code 10001 with a generic network message.
                        if (null != callback && null != e && !"Canceled".equals(e.getMessage())) {
                            CustomizedMessageException customizedMessageException = new CustomizedMessageException();
                            customizedMessageException.setMsg("请求失败,请检查您的网络");
                            callback.onError(customizedMessageException, 10001);//请求失败,请检查您的网络
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    public void handleResponse(String response, int id) {
                        // Cleanup and tag removal run before any callback, and they run even when
                        // callback is null.
                        dismissDialogAndClear();
                        if (null != tagTracker) {
                            tagTracker.removeTag(tag);
                        }
                        if (null != callback) {
                            // Checks run in order: an empty body gives 10007, invalid JSON gives
                            // 10008, and only after that can parsing fail with 10004.
                            if (response == null ||response.equals("")) {
                                callback.onError(new NullResponseException("服务端返数据为空"),10007);
                                return;
                            }
                            if (!new JsonValidator().isValid(response)) {
                                callback.onError(new NullResponseException("服务端返数据不合法"),10008);
                                return;
                            }

                            // A null responseType means the callback subclass declared no type
                            // argument, so the raw string is delivered as it is.
                            if (null == callback.responseType) {
                                callback.onSuccess(response);
                            } else {
                                try {
                                    callback.onSuccess(new Gson().fromJson(response, callback.responseType));
                                } catch (JsonSyntaxException e) {

                                    CustomizedMessageException customizedMessageException = new CustomizedMessageException();
                                    customizedMessageException.setMsg("服务端返数据不合法");
                                    callback.onError(customizedMessageException, 10004);
                                } catch (Exception e) {

                                    CustomizedMessageException customizedMessageException = new CustomizedMessageException();
                                    customizedMessageException.setMsg("服务端返数据不合法");
                                    callback.onError(customizedMessageException, 10004);
                                }

                            }
                        }
                    }
                });

        return tag;
    }

    /**
     * Clears all three static references, including ones that other builders still in flight rely
     * on.
     */
    private void dismissDialogAndClear() {
        if (showDialog) {
            LoadingDialog2.dismiss();
        }
        if (null != contextRef) {
            contextRef.clear();
        }
        if (null != activityRef) {
            activityRef.clear();
        }
        if (null != fragmentActivityRef) {
            fragmentActivityRef.clear();
        }
    }

    /**
     * Cancels by tag on the shared OkHttp client. The tag stays in the tracker until the error
     * callback removes it.
     */
    public static void cancelRequest(String tag) {
        OkHttpUtils.getInstance().cancelTag(tag);
    }

}
