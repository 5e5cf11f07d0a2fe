package com.norterix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norterix.entity.Session;
import com.norterix.entity.model.EProduct;

import java.util.List;

/**
 * The device's copy of the cart's lines (CartManager.saveCartSnapshot / restoreCommodities), and
 * the cart badge.
 */
public class CartUtils {

    private static SharedPreferences prefs() {
        return Session.getInstance().getSharedPreferences("cart", Context.MODE_PRIVATE);
    }

    public static String loadCart() {
        return prefs().getString("products", "");
    }

    public static List<EProduct> parseProducts(String json) {
        return new Gson().fromJson(json, new TypeToken<List<EProduct>>() {
        }.getType());
    }

    public static void saveProducts(List<EProduct> products) {
        prefs().edit().putString("products", new Gson().toJson(products)).commit();
    }

    public static void clear() {
        prefs().edit().remove("products").commit();
    }

    /**
     * Lets the cart's observers (the badge among them) show the session's cart again.
     */
    public static void refreshCount() {
        Session.getInstance().getCartObserver().notifyChanged();
    }
}
