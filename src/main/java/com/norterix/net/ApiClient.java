/*
 * Sends JSON requests and file uploads to the session's service URL through OkHttpUtils and turns
 * each reply into a callback with a numeric error code. Most JSON entry points first build an
 * ApiResponse envelope (head with the apicode, body from a map, object or JSON string), then
 * append a query built from that envelope plus "&apicode=…" to the service URL and post the
 * envelope as the body. Each request is tagged with its apicode, or its URL for uploads, so cancel
 * can drop it later. Reply handling checks for an empty reply, then for invalid JSON, then for a
 * missing head, then decodes the body into the callback's mType. The numeric codes map back to
 * Errors values through errorOf.
 */
package com.norterix.net;

import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.yglibary.util.UrlParams;
import com.norterix.entity.Errors;
import com.norterix.entity.Session;
import com.norterix.net.json.JsonValidator;
import com.norterix.net.exceptions.ApiCodeException;
import com.norterix.net.exceptions.NullFileExpection;
import com.norterix.net.exceptions.NullHeadExpection;
import com.norterix.net.exceptions.NullResponseException;
import com.norterix.utils.ApiResponse;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API网络请求入口
 */

public class ApiClient {

    /**
     * Okhttp初始化
     */
    public static void init() {
        // Both the connect and read timeouts are 10000 ms, so a server that needs longer than ten
        // seconds to accept the connection, or leaves a gap of more than ten seconds while
        // sending, produces a transport error that is reported as 10001.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        // Every post and upload below goes through OkHttpUtils, so init should run once before the
        // first request so that those calls use this client and its timeouts.
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * 返回带参数的apicode
     *
     * @param ar 请求报文
     * @return apicode参数
     */
    private static String apiCodeParam(ApiResponse ar) {
        // When the envelope or its head is null, the parameter is still appended, but with an
        // empty value. For apicode "A1" the result is "&apicode=A1".
        return ar != null && ar.getHead() != null ? "&apicode=" + ar.getHead().getApiCode() : "&apicode=";
    }

    /**
     * 返回带参数的apicode
     *
     * @param apicode apicode
     * @return apicode参数
     */
    private static String apiCodeParamOf(String apicode) {
        // This takes the apicode straight from the caller and not from an envelope, because
        // postBody and postRaw receive a ready-made body string. A null apicode is joined as the
        // text "null" by string concatenation.
        return "&apicode=" + apicode;
    }

    /**
     * Passing a null map sends an envelope whose head carries only the apicode and whose body has
     * no entries added.
     */
    public static void post(String apicode, final ApiCallback callback) {
        postMap(apicode, null, callback);
    }

    /**
     * 统一的POST入口（带泛型返回）
     *
     * @param apicode  apicode
     * @param map      请求参数
     * @param dateType 报文头dateType
     * @param from     报文头from
     * @param callback 返回回调
     */
    public static void postWithParams(final String apicode, final ArrayMap<String, String> map, int dateType, int from, final ApiCallback callback) {
        // The request is rejected before any network work. If a callback is given it gets code
        // 10006, and without a callback the call just returns.
        if (apicode == null || apicode.equals("")) {
            if (callback != null) {
                callback.onError(new ApiCodeException("apiCode 不能为空字符串或null"), 10006);
            }
            return;
        }
        // The code relies on a new ApiResponse already holding a head and a body, because it calls
        // setters on them without a null check.
        final ApiResponse _request = new ApiResponse();
        _request.getHead().setApiCode(apicode);
        // Unlike postMap, this entry point sets the request flag to 1 and copies the caller's
        // dateType and from values into the head.
        _request.getHead().setRequestFlag(1);
        _request.getHead().setDateType(dateType);
        _request.getHead().setFrom(from);
        if (map != null) {
            try {
                // ArrayMap is walked by index with keyAt and valueAt. Each key is put into the
                // body, so a value for a key already in the body replaces it, and under org.json a
                // null value removes the key instead of storing null.
                for (int i = 0; i < map.size(); i++) {
                    _request.getBody().put(map.keyAt(i), map.valueAt(i));
                }
            } catch (JSONException e1) {
                // A key that JSONObject.put rejects, such as null, stops the whole request:
                // nothing is sent, and the callback, if present, gets code 10004.
                e1.printStackTrace();
                if (callback != null) {
                    callback.onError(e1, 10004);
                }
                return;
            }
        }
        // The envelope is serialised twice, once to build the URL query through UrlParams.fromBody
        // and once as the posted content. Both strings come from the same unchanged envelope.
        String url = Session.getInstance().getServiceUrl() + UrlParams.fromBody(_request.toJsonString()) + apiCodeParam(_request);
        // The apicode is the tag, so cancel(apicode) cancels every request still in flight that
        // was started with the same apicode.
        OkHttpUtils.postString().url(url).tag(apicode).content(_request.toJsonString()).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A transport failure becomes code 10001. An exception whose message is exactly
                // "Canceled", as produced when a call is cancelled, is dropped so that cancelled
                // requests don't reach the caller as errors.
                if (callback != null && e != null && !"Canceled".equals(e.getMessage())) {
                    callback.onError(e, 10001);
                }
            }

            // The checks run in a fixed order, and each one ends the path: empty reply 10007,
            // invalid JSON 10008, missing head 10002, then the body is decoded. With a null
            // callback the reply is ignored completely.
            public void handleResponse(String response, int id) {
                if (callback != null) {
                    if (response != null && !response.equals("")) {
                        JsonValidator jsonValidator = new JsonValidator();
                        // JsonValidator is run before ApiResponse parses the text, so text that is
                        // not valid JSON is reported as 10008 and never reaches the ApiResponse
                        // constructor.
                        if (!jsonValidator.isValid(response)) {
                            callback.onError(new NullResponseException("服务端返数据不合法"), 10008);
                        } else {
                            ApiResponse ar = new ApiResponse(response);
                            ApiResponse.Head head = ar.getHead();
                            // A reply that is valid JSON but has no head is treated as an error,
                            // because every success callback below passes the head on.
                            if (head == null) {
                                callback.onError(new NullHeadExpection("服务端返回报文缺少Head"), 10002);
                            } else {
                                // A head without a body still counts as success, and the callback
                                // receives a null entity together with the head.
                                if (ar.getBody() == null) {
                                    callback.onSuccess(null, head);
                                } else {
                                    // When the callback declares no target type, it receives the
                                    // body as a JSON string instead of a decoded object.
                                    if (callback.mType == null) {
                                        callback.onSuccess(ar.getBody().toString(), head);
                                    } else {
                                        try {
                                            Gson gson = new Gson();
                                            // Gson decodes the body's JSON text into
                                            // callback.mType. For example, with a body of {"id":1}
                                            // and an mType describing a class with an int id, the
                                            // callback gets an instance whose id is 1.
                                            Object entity = gson.fromJson(ar.getBody().toString(), callback.mType);
                                            callback.onSuccess(entity, head);
                                        } catch (JsonSyntaxException e) {
                                            // Both a Gson syntax error and any other exception
                                            // thrown while decoding or inside onSuccess are
                                            // reported with the same code, 10004.
                                            callback.onError(e, 10004);
                                        } catch (Exception e) {
                                            callback.onError(e, 10004);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A null or zero-length reply is reported as 10007 before any JSON check
                        // runs.
                        callback.onError(new NullResponseException("服务端返数据为空"), 10007);
                    }
                }
            }
        });
    }

    /**
     * 统一的POST入口（带泛型返回）
     *
     * @param apicode  apicode
     * @param map      请求参数
     * @param callback 返回回调
     */
    public static void postMap(final String apicode, final ArrayMap<String, String> map, final ApiCallback callback) {
        // This has the same guard and code 10006 as postWithParams. Only the head fields that are
        // set differ.
        if (apicode == null || apicode.equals("")) {
            if (callback != null) {
                callback.onError(new ApiCodeException("apiCode 不能为空字符串或null"), 10006);
            }
            return;
        }
        final ApiResponse _request = new ApiResponse();
        // Only the apicode goes into the head here. dateType, from, the request flag and paging
        // are left at whatever a new ApiResponse holds.
        _request.getHead().setApiCode(apicode);
        if (map != null) {
            try {
                for (int i = 0; i < map.size(); i++) {
                    _request.getBody().put(map.keyAt(i), map.valueAt(i));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                if (callback != null) {
                    callback.onError(e1, 10004);
                }
                return;
            }
        }
        String url = Session.getInstance().getServiceUrl() + UrlParams.fromBody(_request.toJsonString()) + apiCodeParam(_request);
        // The URL, the tag and the way the reply is handled are the same as in postWithParams,
        // including the cancellation filter and the 10007, 10008, 10002 and 10004 paths.
        OkHttpUtils.postString().url(url).tag(apicode).content(_request.toJsonString()).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null && e != null && !"Canceled".equals(e.getMessage())) {
                    callback.onError(e, 10001);
                }
            }

            // The callback receives the head on every success path here, as in postWithParams.
            public void handleResponse(String response, int id) {
                if (callback != null) {
                    if (response != null && !response.equals("")) {
                        JsonValidator jsonValidator = new JsonValidator();
                        if (!jsonValidator.isValid(response)) {
                            callback.onError(new NullResponseException("服务端返数据不合法"), 10008);
                        } else {
                            ApiResponse ar = new ApiResponse(response);
                            ApiResponse.Head head = ar.getHead();
                            if (head == null) {
                                callback.onError(new NullHeadExpection("服务端返回报文缺少Head"), 10002);
                            } else {
                                if (ar.getBody() == null) {
                                    callback.onSuccess(null, head);
                                } else {
                                    if (callback.mType == null) {
                                        callback.onSuccess(ar.getBody().toString(), head);
                                    } else {
                                        try {
                                            Gson gson = new Gson();
                                            Object entity = gson.fromJson(ar.getBody().toString(), callback.mType);
                                            callback.onSuccess(entity, head);
                                        } catch (JsonSyntaxException e) {
                                            callback.onError(e, 10004);
                                        } catch (Exception e) {
                                            callback.onError(e, 10004);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        callback.onError(new NullResponseException("服务端返数据为空"), 10007);
                    }
                }
            }
        });
    }


    /**
     * 分页的POST入口（带泛型返回）
     *
     * @param apicode   apicode
     * @param map       请求参数
     * @param pageIndex 报文头pageIndex
     * @param pageSize  报文头pageSize
     * @param callback  返回回调
     */
    public static void postMap(final String apicode, final ArrayMap<String, String> map, int pageIndex, int pageSize, final ApiCallback callback) {
        // A missing apicode is rejected with 10006 before the paging values are used.
        if (apicode == null || apicode.equals("")) {
            if (callback != null) {
                callback.onError(new ApiCodeException("apiCode 不能为空字符串或null"), 10006);
            }
            return;
        }
        final ApiResponse _request = new ApiResponse();
        _request.getHead().setApiCode(apicode);
        // pageIndex and pageSize are copied into the head unchanged, with no range check, so zero
        // or negative values are sent as given.
        _request.getHead().setPageIndex(pageIndex);
        _request.getHead().setPageSize(pageSize);
        if (map != null) {
            try {
                for (int i = 0; i < map.size(); i++) {
                    _request.getBody().put(map.keyAt(i), map.valueAt(i));
                }
            } catch (JSONException e1) {
                // A body put that fails ends the call with 10004, and postBody is never reached.
                e1.printStackTrace();
                if (callback != null) {
                    callback.onError(e1, 10004);
                }
                return;
            }
        }
        // The finished envelope goes out and comes back as in postBody.
        postBody(apicode, _request.toJsonString(), callback);
    }

    /**
     * 取消指定apicode的请求
     *
     * @param apicode apicode
     */
    public static void cancel(String apicode) {
        // Tags are matched against the value given here, so apicode-based posts are cancelled by
        // their apicode, while uploads are cancelled by their URL. A cancelled request reports
        // nothing to its callback.
        OkHttpUtils.getInstance().cancelTag(apicode);
    }

    /**
     * 通过JavaBean与Service交互
     *
     * @param apicode  apicode
     * @param callback 返回回调（带泛型）
     */
    public static void postObject(final String apicode, Object object, final ApiCallback callback) {
        // Here the callback is used without a null check, so this entry point expects a non-null
        // callback on every error path.
        if (apicode == null || apicode.equals("")) {
            callback.onError(new ApiCodeException("apiCode 不能为空字符串或null"), 10006);
            return;
        }
        final ApiResponse _request = new ApiResponse();
        _request.getHead().setApiCode(apicode);
        if (object != null) {
            try {
                // The object goes through Gson and then org.json, so it must serialise to a JSON
                // object. For example, the string "abc" becomes "\"abc\"", and the JSONObject
                // constructor throws, which is reported as 10004.
                _request.setBody(new JSONObject(new Gson().toJson(object)));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(e, 10004);
                return;
            }
        } else {
            // A null object is reported as 10005 and nothing is sent.
            callback.onError(new NullPointerException("object 不能为空"), 10005);
            return;
        }
        // The object's JSON replaces the body entirely, and the URL and reply handling are the
        // same as in postWithParams.
        String url = Session.getInstance().getServiceUrl() + UrlParams.fromBody(_request.toJsonString()) + apiCodeParam(_request);
        OkHttpUtils.postString().url(url).tag(apicode).content(_request.toJsonString()).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null && e != null && !"Canceled".equals(e.getMessage())) {
                    callback.onError(e, 10001);
                }
            }

            public void handleResponse(String response, int id) {
                if (callback != null) {
                    if (response != null && !response.equals("")) {
                        JsonValidator jsonValidator = new JsonValidator();
                        if (!jsonValidator.isValid(response)) {
                            callback.onError(new NullResponseException("服务端返数据不合法"), 10008);
                        } else {
                            ApiResponse ar = new ApiResponse(response);
                            ApiResponse.Head head = ar.getHead();
                            if (head == null) {
                                callback.onError(new NullHeadExpection("服务端返回报文缺少Head"), 10002);
                            } else {
                                if (ar.getBody() == null) {
                                    callback.onSuccess(null, head);
                                } else {
                                    if (callback.mType == null) {
                                        callback.onSuccess(ar.getBody().toString(), head);
                                    } else {
                                        try {
                                            Gson gson = new Gson();
                                            Object entity = gson.fromJson(ar.getBody().toString(), callback.mType);
                                            callback.onSuccess(entity, head);
                                        } catch (JsonSyntaxException e) {
                                            callback.onError(e, 10004);
                                        } catch (Exception e) {
                                            callback.onError(e, 10004);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        callback.onError(new NullResponseException("服务端返数据为空"), 10007);
                    }
                }
            }
        });
    }

    /**
     * 通过完整报文字符串与Service交互
     *
     * @param apicode  apicode
     * @param body     请求报文
     * @param callback 返回回调（带泛型）
     */
    public static void postBody(final String apicode, String body, final ApiCallback callback) {
        // The body string is sent exactly as given and also feeds the URL query. No apicode or
        // envelope checks are made here, so the caller owns both the string's format and its
        // apicode.
        String url = Session.getInstance().getServiceUrl() + UrlParams.fromBody(body) + apiCodeParamOf(apicode);
        OkHttpUtils.postString().url(url).tag(apicode).content(body).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // This uses the same cancellation filter as the other entry points. Any other
                // transport failure is 10001.
                if (callback != null && e != null && !"Canceled".equals(e.getMessage())) {
                    callback.onError(e, 10001);
                }
            }

            public void handleResponse(String response, int id) {
                if (callback != null) {
                    if (response != null && !response.equals("")) {
                        JsonValidator jsonValidator = new JsonValidator();
                        if (!jsonValidator.isValid(response)) {
                            callback.onError(new NullResponseException("服务端返数据不合法"), 10008);
                        } else {
                            // The reply is parsed into an envelope and decoded as in
                            // postWithParams, so the callback gets the head and the body, not the
                            // raw text.
                            ApiResponse ar = new ApiResponse(response);
                            ApiResponse.Head head = ar.getHead();
                            if (head == null) {
                                callback.onError(new NullHeadExpection("服务端返回报文缺少Head"), 10002);
                            } else {
                                if (ar.getBody() == null) {
                                    callback.onSuccess(null, head);
                                } else {
                                    if (callback.mType == null) {
                                        callback.onSuccess(ar.getBody().toString(), head);
                                    } else {
                                        try {
                                            Gson gson = new Gson();
                                            Object entity = gson.fromJson(ar.getBody().toString(), callback.mType);
                                            callback.onSuccess(entity, head);
                                        } catch (JsonSyntaxException e) {
                                            callback.onError(e, 10004);
                                        } catch (Exception e) {
                                            callback.onError(e, 10004);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        callback.onError(new NullResponseException("服务端返数据为空"), 10007);
                    }
                }
            }
        });
    }

    /**
     * 通过JSONObject与Service交互
     *
     * @param apicode     apicode
     * @param dateType    报文头dateType
     * @param bodyJsonStr 请求体JSON字符串
     * @param callback    返回回调（带泛型）
     */
    public static void postJsonBody(final String apicode, int dateType, String bodyJsonStr, final ApiCallback callback) {
        // An empty or null apicode is reported as 10006. As in postObject, the callback must be
        // non-null.
        if (apicode == null || apicode.equals("")) {
            callback.onError(new ApiCodeException("apiCode 不能为空字符串或null"), 10006);
            return;
        }
        final ApiResponse _request = new ApiResponse();
        _request.getHead().setApiCode(apicode);
        // dateType is the only extra head field set here.
        _request.getHead().setDateType(dateType);
        // A null or zero-length body string is reported as 10005. A string that is not a JSON
        // object, such as "[]", fails in the JSONObject constructor and is reported as 10004.
        if (bodyJsonStr != null && bodyJsonStr.length() != 0) {
            try {
                _request.setBody(new JSONObject(bodyJsonStr));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(e, 10004);
                return;
            }
        } else {
            callback.onError(new NullPointerException("bodystr 不能为空"), 10005);
            return;
        }
        // The parsed body replaces the envelope body, and the URL and tag follow the same pattern
        // as postWithParams.
        String url = Session.getInstance().getServiceUrl() + UrlParams.fromBody(_request.toJsonString()) + apiCodeParam(_request);
        OkHttpUtils.postString().url(url).tag(apicode).content(_request.toJsonString()).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null && e != null && !"Canceled".equals(e.getMessage())) {
                    callback.onError(e, 10001);
                }
            }

            public void handleResponse(String response, int id) {
                // This handler skips the envelope step: the whole reply is neither split into head
                // and body nor checked for a head.
                if (callback != null) {
                    if (response != null && !response.equals("")) {
                        JsonValidator jsonValidator = new JsonValidator();
                        if (!jsonValidator.isValid(response)) {
                            callback.onError(new NullResponseException("服务端返数据不合法"), 10008);
                        } else {
                            // When no target type is set, the reply text is passed on untouched,
                            // with a null head.
                            if (callback.mType == null) {
                                callback.onSuccess(response, null);//这种情况返回的是后台原生的JsonString
                            } else {
                                try {
                                    Gson gson = new Gson();
                                    // Gson decodes the entire reply, head included, into mType, so
                                    // the target type must model the full envelope. The head
                                    // argument is always null here, and a decode failure is 10004.
                                    Object entity = gson.fromJson(response, callback.mType);
                                    callback.onSuccess(entity, null);
                                } catch (Exception e) {
                                    callback.onError(e, 10004);
                                }
                            }
                        }
                    } else {
                        callback.onError(new NullResponseException("服务端返数据为空"), 10007);
                    }
                }
            }
        });
    }

    /**
     * 通过完整报文字符串与Service交互，返回服务端原始报文
     *
     * @param apicode  apicode
     * @param body     请求报文
     * @param callback 返回回调
     */
    public static void postRaw(final String apicode, String body, final ApiCallback callback) {
        // The body string is sent exactly as given, and the apicode is appended through
        // apiCodeParamOf as in postBody.
        String serviceName = Session.getInstance().getServiceUrl();
        String url = serviceName + UrlParams.fromBody(body) + apiCodeParamOf(apicode);
        OkHttpUtils.postString().url(url).tag(apicode).content(body).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null && e != null && !"Canceled".equals(e.getMessage())) {
                    callback.onError(e, 10001);
                }
            }

            public void handleResponse(String response, int id) {
                if (callback != null) {
                    // Only emptiness and JSON validity are checked. No head or body is extracted.
                    if (response != null && !response.equals("")) {
                        JsonValidator jsonValidator = new JsonValidator();
                        if (!jsonValidator.isValid(response)) {
                            callback.onError(new NullResponseException("服务端返数据不合法"), 10008);
                        } else {
                            // Every valid reply goes to the callback unchanged, whatever its
                            // structure, and the head argument is null.
                            callback.onSuccess(response, null);//这种情况返回的是后台原生的JsonString
                        }
                    } else {
                        callback.onError(new NullResponseException("服务端返数据为空"), 10007);
                    }
                }
            }
        });
    }

    /**
     * 文件上传
     *
     * @param url      上传地址
     * @param file     上传文件
     * @param callback 上传回调
     */
    public static void uploadFile(String url, File file, final ApiCallback callback) {
        // An empty or null URL is reported as 10006, the same code used for a missing apicode.
        if (url == null || url.equals("")) {
            if (callback != null) {
                callback.onError(new ApiCodeException("url不能为空"), 10006);
            }
            return;
        }

        // A null file is reported with 11000, a code that errorOf maps to E_65535.
        if (file == null && callback != null) {
            callback.onError(new NullFileExpection("file不能为空"), 11000);
            return;
        }

        // This request posts the file to the given URL and not to the session's service URL. The
        // URL is also the tag, so cancel(url) stops the upload.
        OkHttpUtils.postFile()
                .url(url)
                .tag(url)
                .file(file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Upload transport failures use the same 10001 code and the same
                        // "Canceled" filter as the posts.
                        if (callback != null && e != null && !"Canceled".equals(e.getMessage())) {
                            callback.onError(e, 10001);
                        }
                    }

                    public void handleResponse(String response, int id) {
                        if (callback != null) {
                            if (response != null && !response.equals("")) {
                                //json格式的正确要在此检测
                                JsonValidator jsonValidator = new JsonValidator();
                                // A reply that fails the validator is 10008, and only a valid
                                // reply is handed to JSONObject.
                                if (!jsonValidator.isValid(response)) {
                                    callback.onError(new NullResponseException("服务端返数据不合法"), 10008);
                                } else {
                                    try {
                                        // The reply must be a JSON object. A valid JSON array
                                        // passes the validator but fails here and is reported as
                                        // 10004. On success the callback gets the JSONObject
                                        // itself and a null head.
                                        JSONObject json = new JSONObject(response);
                                        callback.onSuccess(json, null);
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                        callback.onError(e1, 10004);
                                    }
                                }
                            } else {
                                // An empty upload reply is 10007, as for the posts.
                                callback.onError(new NullResponseException("服务端返数据为空"), 10007);
                            }
                        }
                    }
                });
    }

    /**
     * 根据错误代码进行错误转换
     * @param code | int | 错误代码
     */
    public static Errors errorOf(int code) {
        // Each of the codes 10001 through 10008 maps to the Errors constant with the same number.
        switch (code) {
            case 10001:
                return Errors.E_10001;
            case 10002:
                return Errors.E_10002;
            case 10003:
                return Errors.E_10003;
            case 10004:
                return Errors.E_10004;
            case 10005:
                return Errors.E_10005;
            case 10006:
                return Errors.E_10006;
            case 10007:
                return Errors.E_10007;
            case 10008:
                return Errors.E_10008;
            // Any other code falls back to E_65535. For example, 11000 from uploadFile, or 0,
            // gives E_65535.
            default:
                return Errors.E_65535;
        }

    }
}
