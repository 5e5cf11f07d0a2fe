/*
 * Loads one product's details through ApiClient2 on a background task named "comments", then fills
 * its frame with a FragmentAppraiseModule built from the product's comments. The product id
 * travels in the arguments bundle, and the query settings come from the Session singleton at load
 * time. A String result is shown as a toast; any other result, or a product without votes, changes
 * nothing.
 */
package com.norterix.honor.gooddetailsfour;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norterix.entity.Session;
import com.norterix.entity.model.EGood;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseFragment;
import com.norterix.net.ApiClient2;

/**
 * 全部用户评价：按商品 id 取商品详情，把它的评价交给 FragmentAppraiseModule 显示。
 */
public class FragmentAppraiseModule2 extends BaseFragment {

    /**
     * Needed so the system can recreate the fragment; the id then comes back from the saved
     * arguments.
     */
    @SuppressLint("ValidFragment")
    public FragmentAppraiseModule2() {
    }

    @SuppressLint("ValidFragment")
    public FragmentAppraiseModule2(String productId) {
        // Kept in the arguments, which a recreation hands back to the restored fragment.
        Bundle arguments = new Bundle();
        arguments.putString("productId", productId);
        setArguments(arguments);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_appraise_module2, container, false);
        return rootView;
    }

    @Override
    public void loadData() {
        startAsyncTask("comments");
    }

    @Override
    public void onReleaseData() {
        // The view is gone, as in a recreation: a load still running is dropped.
        cancelRequest();
    }

    @Override
    public Object onAsyncTaskInBackground(String taskName, Object[] params) throws Exception {
        // Runs off the main thread; getArguments() is null if only the no-argument constructor was
        // used, so new instances must come from the id-taking one.
        return ApiClient2.getGoodDetail(getArguments().getString("productId"), Session.getInstance().getGoodsQueryParam());
    }

    @Override
    public void onAsyncTaskEnd(String resultCode, String taskName, Object[] params, Object result) {
        if (result instanceof EGood && ((EGood) result).getVotes() != null) {
            // A child transaction keeps the inner fragment inside this one, and each finished load
            // replaces the previous inner fragment instead of stacking another.
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_appraise_module2_frame,
                    new FragmentAppraiseModule(null, ((EGood) result).getVotes().getComments())).commit();
        } else if (result instanceof String) {
            showToast((String) result);
        }
    }
}
