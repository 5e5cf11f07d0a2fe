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

    private String productId;

    @SuppressLint("ValidFragment")
    public FragmentAppraiseModule2() {
    }

    @SuppressLint("ValidFragment")
    public FragmentAppraiseModule2(String productId) {
        this.productId = productId;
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
    public Object onAsyncTaskInBackground(String taskName, Object[] params) throws Exception {
        return ApiClient2.getGoodDetail(productId, Session.getInstance().getGoodsQueryParam());
    }

    @Override
    public void onAsyncTaskEnd(String resultCode, String taskName, Object[] params, Object result) {
        if (result instanceof EGood && ((EGood) result).getVotes() != null) {
            getChildFragmentManager().beginTransaction().add(R.id.fragment_appraise_module2_frame,
                    new FragmentAppraiseModule(null, ((EGood) result).getVotes().getComments())).commit();
        } else if (result instanceof String) {
            showToast((String) result);
        }
    }
}
