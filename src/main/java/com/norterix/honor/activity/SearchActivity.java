/*
 * Hosts one SearchFragment in the content container, with the fragment's right button hidden. A
 * fragment restored after recreation is reused in onCreate, and otherwise a new one is added in
 * onResume. The soft-keyboard and filter hooks forward to that fragment.
 */
package com.norterix.honor.activity;

import android.os.Bundle;
import android.view.View;

import com.norterix.honor.R;
import com.norterix.honor.base.BaseFragmentActivity;
import com.norterix.honor.fragment.SearchFragment;

public class SearchActivity extends BaseFragmentActivity {

    SearchFragment searchFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager has brought the fragment back; it is taken over
        // here, before its view is made, so that its right button stays hidden.
        if (this.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SearchFragment) {
            searchFragment = (SearchFragment) this.getSupportFragmentManager().findFragmentById(R.id.content);
            searchFragment.setHideRightBtn(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null only when no fragment was restored. commitNow adds the fragment synchronously, so
        // it is in place before the hooks below ask it for views.
        if (searchFragment == null) {
            searchFragment = (new SearchFragment());
            searchFragment.setHideRightBtn(true);
            this.getSupportFragmentManager().beginTransaction().add(R.id.content, searchFragment).commitNow();
        }
    }

    @Override
    protected int getLayoutResId() {
        setContentView(R.layout.activity_search);
        return R.layout.activity_search;
    }


    @Override
    public int[] hideSoftByEditViewIds() {
        // Dereferences searchFragment without a check. This relies on onCreate or onResume having
        // set it first.
        return searchFragment.getEditViewIds();
    }

    @Override
    public View[] filterViewByIds() {
        return searchFragment.getFilterViews();
    }
}
