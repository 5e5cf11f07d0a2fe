package com.norterix.utils;

import com.google.gson.Gson;
import com.norterix.entity.Session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The envelope the shop's service reads and writes, {"Head":{...},"Body":{...}}: ApiClient,
 * ApiClient2, EHttpRequestBuilder and PaymentManager build their requests with it and read the
 * replies with it.
 */
public class ApiResponse {
    private Head head;
    private JSONObject body;

    /**
     * A request: its head carries the session's token, user, city and district; its body is empty.
     */
    public ApiResponse() {
        head = new Head();
        head.Token = Session.getInstance().getToken();
        head.UserId = Session.getInstance().getUid();
        head.CityId = Session.getInstance().getCityId();
        head.DistrictId = Session.getInstance().getDistrictId();
        body = new JSONObject();
    }

    /**
     * A reply. Text that is no JSON object leaves head and body null, as does a missing part.
     */
    public ApiResponse(String json) {
        try {
            parse(new JSONObject(json));
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void parse(JSONObject json) {
        JSONObject jsonHead = json.optJSONObject("Head");
        head = jsonHead == null ? null : new Gson().fromJson(jsonHead.toString(), Head.class);
        body = json.optJSONObject("Body");
    }

    public Head getHead() {
        return head;
    }

    public JSONObject getBody() {
        return body;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    public String toJsonString() {
        return "{\"Head\":" + new Gson().toJson(head) + ",\"Body\":" + body + "}";
    }

    /**
     * The head of a request (ApiCode and the caller's context) and of a reply (RspCode "1" for
     * success, RspMsg, a new Token, LoginToken, Time, TotalPages). Gson writes and reads the
     * fields under their own names.
     */
    public static class Head {
        private String ApiCode;
        private int RequestFlag;
        private int DateType;
        private int From;
        private String Token;
        private String AuthToken;
        private String UserId;
        private String CityId;
        private String DistrictId;
        private String SessionId;
        private String ChannelId;
        private String Deduction;
        private int PageIndex;
        private int PageSize;
        private String RspCode;
        private String RspMsg;
        private String LoginToken;
        private String Time;
        private int TotalPages;

        public String getApiCode() {
            return ApiCode;
        }

        public void setApiCode(String apiCode) {
            ApiCode = apiCode;
        }

        public void setRequestFlag(int requestFlag) {
            RequestFlag = requestFlag;
        }

        public void setDateType(int dateType) {
            DateType = dateType;
        }

        public void setFrom(int from) {
            From = from;
        }

        public String getToken() {
            return Token;
        }

        public void setToken(String token) {
            Token = token;
        }

        public void setAuthToken(String authToken) {
            AuthToken = authToken;
        }

        public void setUserId(String userId) {
            UserId = userId;
        }

        public void setCityId(String cityId) {
            CityId = cityId;
        }

        public void setDistrictId(String districtId) {
            DistrictId = districtId;
        }

        public void setSessionId(String sessionId) {
            SessionId = sessionId;
        }

        public void setChannelId(String channelId) {
            ChannelId = channelId;
        }

        public void setDeduction(String deduction) {
            Deduction = deduction;
        }

        public void setPageIndex(int pageIndex) {
            PageIndex = pageIndex;
        }

        public void setPageSize(int pageSize) {
            PageSize = pageSize;
        }

        public String getCode() {
            return RspCode;
        }

        public String getMessage() {
            return RspMsg;
        }

        public String getLoginToken() {
            return LoginToken;
        }

        public String getTime() {
            return Time;
        }

        public int getTotalPages() {
            return TotalPages;
        }
    }
}
