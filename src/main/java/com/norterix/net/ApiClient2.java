/*
 * Every request goes through postText, which wraps a body in an ApiResponse envelope with the
 * apicode and posts it with OkHttp's blocking execute. postText returns the reply text; post
 * parses that text back into an envelope, and entity maps a successful body with Gson. Public
 * methods only pick an apicode and build the body with params, commoditys or Gson, then return the
 * raw envelope, a mapped entity or text. Because execute blocks until the reply arrives, none of
 * these may run on the Android main thread.
 */
package com.norterix.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norterix.entity.EAddressMod;
import com.norterix.entity.Session;
import com.norterix.entity.model.BottomIcons;
import com.norterix.entity.model.ECart;
import com.norterix.entity.model.EDeveloperSetting;
import com.norterix.entity.model.EGood;
import com.norterix.entity.model.EProduct;
import com.norterix.utils.ApiResponse;
import com.yglibary.util.UrlParams;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Synchronous calls to the shop's service, made on the calling thread (an AsyncTaskManager worker
 * or a plain Thread) through the same envelope, URL and client as ApiClient. null means the request
 * or its reply failed.
 */
public class ApiClient2 {

    /**
     * Posts the envelope with the given body (a JSONObject, or any object as Gson writes it) and
     * returns the reply text.
     */
    private static String postText(String apicode, Object body) throws IOException {
        ApiResponse request = new ApiResponse();
        request.getHead().setApiCode(apicode);
        try {
            // A JSONObject is used as is; any other object makes a Gson round trip, so its JSON
            // field names follow Gson's rules. A null body leaves the envelope's body as
            // ApiResponse created it.
            if (body instanceof JSONObject) {
                request.setBody((JSONObject) body);
            } else if (body != null) {
                request.setBody(new JSONObject(new Gson().toJson(body)));
            }
        } catch (JSONException e) {
            // The exception is wrapped so callers see one exception type; post turns it into null.
            throw new IOException(e);
        }
        String json = request.toJsonString();
        // The apicode travels twice: in the envelope head, and as a query parameter after the text
        // UrlParams.fromBody builds from the envelope.
        String url = Session.getInstance().getServiceUrl() + UrlParams.fromBody(json) + "&apicode=" + apicode;
        Request httpRequest = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), json)).build();
        // execute throws IOException on transport failure; a reply with any HTTP status is
        // returned as its body text.
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(httpRequest).execute().body().string();
    }

    /**
     * The reply as an envelope, or null without a reply or its head.
     */
    private static ApiResponse post(String apicode, Object body) {
        try {
            ApiResponse response = new ApiResponse(postText(apicode, body));
            // A reply whose envelope has no head counts as a failure, so callers of post can rely
            // on a non-null head.
            return response.getHead() == null ? null : response;
        } catch (IOException e) {
            // Every IOException from postText becomes null, so callers cannot tell the causes
            // apart.
            e.printStackTrace();
            return null;
        }
    }

    private static JSONObject params(String... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            // Arguments are key, value pairs in order, so their count must be even. A null value
            // drops that key, because JSONObject.put removes a key set to null: params("Mobile",
            // "x", "SmsCode", null) gives {"Mobile":"x"}.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    private static JSONObject commoditys(List<EProduct> products) {
        JSONObject body = new JSONObject();
        try {
            // Gson writes the list, which is reparsed as a JSONArray under Commoditys; if that
            // fails, the body stays {}.
            body.put("Commoditys", new JSONArray(new Gson().toJson(products)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * The body mapped to type when the head's code is "1", else null.
     */
    private static <T> T entity(ApiResponse response, Class<T> type) {
        // The head is non-null here because post already returned null without one; the code is
        // compared as the string "1".
        if (response == null || !"1".equals(response.getHead().getCode()) || response.getBody() == null) {
            return null;
        }
        // The body is written back to text so Gson can map it onto type.
        return new Gson().fromJson(response.getBody().toString(), type);
    }

    public static BottomIcons getBottomIcons() {
        // Sends no body; null covers both a failed request and a reply code other than "1".
        return entity(post("norterix.mapi.v4.app.bottomicons.get", null), BottomIcons.class);
    }

    public static ApiResponse getLocationCity(String province, String city, String address) {
        // Returns the envelope as is, so the caller checks the head code.
        return post("norterix.mapi.v4.app.locationcity.get", params("Province", province, "City", city, "Address", address));
    }

    public static ApiResponse detectUser(String userName, String loginToken) {
        return post("norterix.mapi.user.detect", params("UserName", userName, "LoginToken", loginToken));
    }

    public static ApiResponse getHeaderImg(String userId) {
        return post("norterix.mapi.user.headerimg.get", params("UserId", userId));
    }

    public static EDeveloperSetting getDeveloperSetting() {
        return entity(post("norterix.mapi.app.developersetting.get", null), EDeveloperSetting.class);
    }

    /**
     * The recommended goods (body key Commoditys), or null.
     */
    public static ArrayList<EGood> getRecommend(String commodityId) throws UnsupportedEncodingException {
        ApiResponse response = post("norterix.mapi.v4.commodity.recommend.get", params("CommodityId", commodityId));
        if (response == null || !"1".equals(response.getHead().getCode()) || response.getBody() == null) {
            return null;
        }
        // A successful reply without Commoditys yields an empty list, so null means the call
        // failed or the code was not "1".
        JSONArray goods = response.getBody().optJSONArray("Commoditys");
        return new Gson().fromJson(goods == null ? "[]" : goods.toString(), new TypeToken<ArrayList<EGood>>() {
        }.getType());
    }

    /**
     * The goods on code "1", else the head's message; null without a reply.
     */
    public static Object getGoodDetail(String commodityId, Object queryParam) throws UnsupportedEncodingException {
        JSONObject body;
        try {
            // queryParam's fields come first, and CommodityId is put over any field of the same
            // name; on a JSON failure the body falls back to CommodityId alone.
            body = queryParam == null ? new JSONObject() : new JSONObject(new Gson().toJson(queryParam));
            body.put("CommodityId", commodityId);
        } catch (JSONException e) {
            body = params("CommodityId", commodityId);
        }
        ApiResponse response = post("norterix.mapi.v4.commodity.detail.get", body);
        if (response == null) {
            return null;
        }
        EGood good = entity(response, EGood.class);
        // The result is an EGood on code "1", otherwise the head's message as a String, so callers
        // must check it with instanceof.
        return good != null ? good : response.getHead().getMessage();
    }

    public static ApiResponse queryProducts(List<EProduct> products) {
        return post("norterix.mapi.v4.commodity.query", commoditys(products));
    }

    /**
     * The whole reply text, read by AddressParser.parseCart.
     */
    public static String syncCart(ECart cart) throws UnsupportedEncodingException {
        try {
            // Skips envelope parsing and returns the raw reply text, or null on an IOException.
            return postText("norterix.mapi.v4.cart.get", cart);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the changed lines (Action 1 add, 3 update; Count is the change).
     */
    public static ApiResponse syncCart(List<EProduct> products) throws IOException {
        // Unlike the other calls, here an IOException reaches the caller, and the reply's head is
        // not checked.
        return new ApiResponse(postText("norterix.mapi.v4.cart.update", commoditys(products)));
    }

    public static ApiResponse addToCart(List<EProduct> products) {
        return post("norterix.mapi.v4.cart.batchadd", commoditys(products));
    }

    public static ApiResponse checkInventory(ECart cart) throws UnsupportedEncodingException {
        // The cart object is serialized by Gson into the body.
        return post("norterix.mapi.v4.cart.checkinventory", cart);
    }

    public static ApiResponse queryOrder(String orderId) throws UnsupportedEncodingException {
        return post("norterix.mapi.v3.order.payinfo.get", params("OrderId", orderId));
    }

    public static ApiResponse notifyPay(String orderId, String paymentId, String payAmount) throws UnsupportedEncodingException {
        return post("norterix.mapi.order.pay.notify", params("OrderId", orderId, "PaymentId", paymentId, "PayAmount", payAmount));
    }

    public static ApiResponse login(String userName, String password, String deviceId) {
        return post("norterix.mapi.user.login", params("UserName", userName, "Password", password, "DeviceId", deviceId));
    }

    public static ApiResponse unionLogin(String nickName, String openId, String type, String deviceId, String avatarUrl) {
        return post("norterix.mapi.user.unionlogin", params("NickName", nickName, "OpenId", openId, "Type", type,
                "DeviceId", deviceId, "AvatarUrl", avatarUrl));
    }

    public static ApiResponse putMsgDevice(String pushToken, int deviceType) {
        // Numbers are sent as strings, like every value params writes.
        return post("norterix.mapi.user.msgdevice.put", params("PushToken", pushToken, "DeviceType", String.valueOf(deviceType)));
    }

    public static ApiResponse logout(String registrationId, int deviceType) {
        return post("norterix.mapi.user.logout", params("RegistrationId", registrationId, "DeviceType", String.valueOf(deviceType)));
    }

    public static ApiResponse checkPhone(String phone) {
        return post("norterix.mapi.user.phone.check", params("Mobile", phone));
    }

    /**
     * Sends a text message with a code: SmsType 1 register, 2 find password, 3 new phone, 4
     * complete account, 5 verify the own phone. Code "110" asks for the picture code in the body
     * (VCodeId, VCodePic).
     */
    public static ApiResponse sendSmsCode(String phone, int smsType) {
        return post("norterix.mapi.user.smscode.send", params("Mobile", phone, "SmsType", String.valueOf(smsType)));
    }

    public static ApiResponse verifySmsCode(String phone, String code) {
        return post("norterix.mapi.user.smscode.verify", params("Mobile", phone, "SmsCode", code));
    }

    public static ApiResponse register(String phone, String password, String smsCode, String inviteCode, Object source) {
        // String.valueOf turns a null source into the text "null", so unlike null string arguments
        // it is sent rather than dropped.
        return post("norterix.mapi.user.register", params("Mobile", phone, "Password", password, "SmsCode", smsCode,
                "InviteCode", inviteCode, "RegisterSource", String.valueOf(source)));
    }

    public static ApiResponse findPassword(String userName, String smsCode, String phone, String password, String confirmPassword) {
        return post("norterix.mapi.user.password.find", params("UserName", userName, "SmsCode", smsCode, "Mobile", phone,
                "Password", password, "ConfirmPassword", confirmPassword));
    }

    public static ApiResponse bindPhone(String phone, String code, String password) {
        return post("norterix.mapi.user.phone.bind", params("Mobile", phone, "SmsCode", code, "Password", password));
    }

    public static ApiResponse completeAccountInfo(String phone, String code, String password, String confirmPassword) {
        return post("norterix.mapi.user.accountinfo.complete", params("Mobile", phone, "SmsCode", code,
                "Password", password, "ConfirmPassword", confirmPassword));
    }

    /**
     * Adds, edits, deletes or retypes an address (its Action "1", "2", "3", "4"); the body of the
     * reply carries its ConsigneeId.
     */
    public static ApiResponse send(EAddressMod address) {
        // Every Action uses the same add apicode; the Action field in the body selects the
        // operation.
        return post("norterix.mapi.user.address.add", address);
    }
}
