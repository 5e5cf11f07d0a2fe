/*
 * Base for bottom-sheet fragments: every BaseFragment hook is a no-op and createView returns null,
 * so subclasses supply their own view.
 */
package com.norterix.bottomsheet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norterix.honor.base.BaseFragment;

/**
 * 底部弹出页面 基类
 */
public class BottomBaseFragment extends BaseFragment {

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return null;
    }

    @Override
    public void initData() {
    }

    @Override
    public void loadData() {
    }

    public void showMessage(String msg) {
        // Forwards to the inherited showToast; subclasses route server and error messages through
        // it.
        showToast(msg);
    }
}
