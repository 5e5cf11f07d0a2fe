/*
 * performAdd first lets the listener add the goods, then starts a fresh fly animation from the add
 * button to the cart icon. Neither step needs the other to succeed.
 */
package com.norterix.utils;

import android.app.Activity;
import android.view.View;

/**
 * 商品详情的加入购物车：加购后商品图从加购按钮飞向购物车图标。
 */
public class CartButtonHelper {

    public interface CartButtonListener {
        void onAddToCart();
    }

    private Activity activity;
    private View addButton;
    private View cartIcon;
    private String picUrl;
    private CartButtonListener listener;

    public CartButtonHelper(Activity activity, View addButton, View cartIcon, String picUrl) {
        this.activity = activity;
        this.addButton = addButton;
        this.cartIcon = cartIcon;
        this.picUrl = picUrl;
    }

    public void setListener(CartButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Adds through the listener, then flies the picture to the cart icon.
     */
    public void performAdd() {
        if (listener != null) {
            listener.onAddToCart();
        }
        // The animation runs even without a listener, or after release, and no end listener is set
        // on this animator.
        new CartFlyAnimator().start(activity, picUrl, addButton, cartIcon);
    }

    /**
     * Only the listener is cleared; the activity and views stay referenced.
     */
    public void release() {
        listener = null;
    }
}
