/*
 * Hosts the settlement fragment in its container, with slide-in and slide-out transitions. A new
 * intent for the running activity reloads the order through the fragment. The back key and finish
 * share one exit animation. Activity results that the base class does not route to a fragment are
 * passed to the hosted fragments.
 */
package com.norterix.honor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.norterix.honor.R;
import com.norterix.honor.base.BaseFragmentActivity;
import com.norterix.honor.fragment.SettlementFragment;
import com.norterix.utils.Logger;

import java.util.List;

public class SettlementActivity extends BaseFragmentActivity {

    private SettlementFragment settlementFragment;

    @Override
    protected int getLayoutResId() {
        setContentView(R.layout.activity_settlement);
        // The layout is set here, but 0 is returned instead of the layout id.
        return 0;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.log("SettlementActivity onNewIntent");
        super.onNewIntent(intent);
        // Reloads the order in the existing fragment when the activity receives a new intent while
        // it is running. Nothing happens before the fragment exists.
        if (settlementFragment != null) {
            settlementFragment.loadOrder();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including the one from the back key, so each exit uses the
        // slide-right-out animation.
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter transition is set before super.onCreate, so it applies to this launch.
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
        super.onCreate(savedInstanceState);
        // On a first start a new fragment is added. After recreation the fragment manager has
        // restored it, so it is only looked up again to avoid a duplicate.
        if (savedInstanceState == null) {
            settlementFragment = SettlementFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.settlement_container, settlementFragment).commit();
        } else {
            settlementFragment = (SettlementFragment) getSupportFragmentManager().findFragmentById(R.id.settlement_container);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returns false for every key, the back key included. A back press therefore goes through
        // finish, and the key is still reported as not consumed.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keeps the low 16 bits. Results that the base call did not route to a fragment reach
        // every non-null fragment, so each must check the code itself.
        int fragmentIndex = 65535 & requestCode;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            // Any bit set above the low 16 skips every fragment. For example, 0x10005 >> 16 = 1,
            // so no fragment gets it, while 5 >> 16 = 0 and the fragments receive 5.
            if (null != fragment && (requestCode >> 16) == 0) {
                fragment.onActivityResult(fragmentIndex, resultCode, data);
            }
        }
    }
}
