package com.norterix.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norterix.entity.EAddressMod;
import com.norterix.entity.Session;
import com.norterix.entity.model.ECart;
import com.norterix.entity.model.EUser;
import com.yglibary.util.StringCodec;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the cart, the user and the address list out of the service's replies; and two device
 * helpers the web pages need.
 */
public class AddressParser {

    /**
     * The cart of the body, with the head's code and message as its RspCode and RspMsg; null
     * without a head.
     */
    public static ECart parseCart(ApiResponse response) {
        if (response.getHead() == null) {
            return null;
        }
        ECart cart = new Gson().fromJson(response.getBody() == null ? "{}" : response.getBody().toString(), ECart.class);
        cart.setRspCode(response.getHead().getCode());
        cart.setRspMsg(response.getHead().getMessage());
        return cart;
    }

    public static EUser parseUser(JSONObject body) {
        return body == null ? null : new Gson().fromJson(body.toString(), EUser.class);
    }

    /**
     * The addresses under the body's key Addresses; empty without a body.
     */
    public static ArrayList<EAddressMod> parseAddressList(ApiResponse response) throws JSONException {
        if (response.getBody() == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(response.getBody().getJSONArray("Addresses").toString(),
                new TypeToken<ArrayList<EAddressMod>>() {
                }.getType());
    }

    public static boolean isWifi(Context context) {
        return "WIFI".equals(Session.getInstance().getNetworkType());
    }

    /**
     * The user id as web pages receive it (UID): Base64 of its UTF-8 bytes.
     */
    public static String encode(String userId) {
        return userId == null ? "" : StringCodec.encode(userId);
    }
}
