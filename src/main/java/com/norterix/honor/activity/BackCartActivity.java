package com.norterix.honor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.norterix.honor.R;
import com.norterix.honor.base.BaseFragmentActivity;
import com.norterix.honor.cartfour.CartFragment;

/**
 * 购物车复用.
 */
public class BackCartActivity extends BaseFragmentActivity {

    /**
     * Opens the cart as a separate screen; no extras are passed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BackCartActivity.class);
        context.startActivity(intent);
    }

    private FragmentManager fragmentManager;

    @Override
    protected int getLayoutResId() {
        setContentView(R.layout.activity_four_cart);
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = this.getSupportFragmentManager();
        // Adds a new CartFragment on first creation only; a restored one is reused. The container
        // id comes from activity_four_cart, which getLayoutResId sets.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction().add(R.id.activity_four_cart_frame, CartFragment.newInstance(true)).commit();
        }
    }
}
