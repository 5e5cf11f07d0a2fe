/*
 * Hosts a FragmentAppraiseModule2 that shows user reviews for one product, under a header with a
 * back button and a fixed title. start() is the entry point: it puts the product id into the
 * intent extra that onCreate reads.
 */
package com.norterix.honor.gooddetailsfour;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.norterix.honor.R;
import com.norterix.honor.base.BaseFragmentActivity;

/**
 * 简介：用户评价
 */

public class UserCommentActivity extends BaseFragmentActivity {


    private FragmentManager fragmentManager;

    @Override
    protected int getLayoutResId() {
        // The layout is set inside this call rather than through the returned id, which is 0.
        setContentView(R.layout.activity_four_cart);
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is built on every create but added only on a fresh start; after recreation,
        // the fragment the manager restored is kept, so no second copy is stacked.
        FragmentAppraiseModule2 fragmentAppraiseModuleTwo =new FragmentAppraiseModule2(getIntent().getStringExtra("UserCommentActivity_productId"));
        if (savedInstanceState == null) {
            transaction.add(R.id.activity_four_cart_frame,fragmentAppraiseModuleTwo).commit();
        }
        // The shared layout's header is made visible here, and its back button simply finishes
        // this screen.
        findViewById(R.id.activity_four_cart_header).setVisibility(View.VISIBLE);
        findViewById(R.id.imgview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.txt_titmain)).setText("用户评价");
    }


    /**
     * The extra key must match the one read in onCreate; a missing id reaches the fragment as
     * null.
     */
    public static void start(Context context, String productId) {
        Intent intent = new Intent(context, UserCommentActivity.class);
        intent.putExtra("UserCommentActivity_productId",productId);
        context.startActivity(intent);
    }
}
