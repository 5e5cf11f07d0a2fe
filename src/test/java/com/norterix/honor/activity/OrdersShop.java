package com.norterix.honor.activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norterix.entity.Session;
import com.norterix.net.ApiClient2;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Test setup on the shop stand-in: a logged-in user and orders made as the settlement makes them. */
final class OrdersShop {
    private OrdersShop() {
    }

    /** Submits an order of the goods (id, count ...): paid from the balance, else online and still to pay. */
    static String order(boolean balance, String... goods) throws Exception {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < goods.length; i += 2) {
            lines.append(i > 0 ? "," : "").append("{\"CommodityId\":\"").append(goods[i]).append("\",\"Count\":").append(goods[i + 1]).append("}");
        }
        String body = "{\"Commoditys\":[" + lines + "],\"Payments\":[{\"PaymentId\":\"3\"}],\"PrepaidDeposit\":{\"IsUsePrepaidDeposit\":\""
                + (balance ? "1" : "0") + "\"}}";
        return call("norterix.mapi.v3.order.add", body).getAsJsonObject("Body").get("OrderId").getAsString();
    }

    /** Pays the order online, as the payment channel's notice does. */
    static void pay(String orderId) throws Exception {
        String amount = ApiClient2.queryOrder(orderId).getBody().getString("PayAmount");
        ApiClient2.notifyPay(orderId, "3", amount);
    }

    static JsonObject call(String apicode, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Session.getInstance().getServiceUrl() + "?apicode=" + apicode).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"Head\":{\"Token\":\"" + Session.getInstance().getToken() + "\"},\"Body\":" + body + "}").getBytes("UTF-8"));
        }
        return new JsonParser().parse(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
    }
}
