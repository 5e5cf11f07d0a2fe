/*
 * Gives fragments a fixed order of lifecycle hooks, each empty by default, plus helpers for
 * toasts, starting screens and tasks. activity and context are set in onAttach and used by
 * openActivity and showToast, so those helpers need the fragment to be attached. One
 * AsyncTaskManager, built with this fragment as its listener on first use, is shared by
 * startAsyncTask, requestData and cancelRequest.
 */
package com.norterix.honor.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yglibary.base.AsyncTaskManager;
import com.norterix.entity.Errors;
import com.norterix.honor.fragment.LazyFragment;

/**
 * Fragment 基类。onCreateView calls createView, then onCreateView(), setupAdapter, initListeners
 * and initData; onActivityCreated calls loadData (a LazyFragment loads on its own when visible)
 * and then onPageReady. Tasks run through AsyncTaskManager as in BaseUI.
 */
public abstract class BaseFragment extends Fragment implements AsyncTaskHooks {
    /**
     * Null until onAttach has run.
     */
    protected Activity activity;
    protected Context context;
    protected View rootView;
    private AsyncTaskManager taskManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hooks after createView run before the view is returned, so they can use what
        // createView stored, but getView() is still null at this point.
        View view = createView(inflater, container, savedInstanceState);
        onCreateView();
        setupAdapter();
        initListeners();
        initData();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A LazyFragment skips loadData here.
        if (!(this instanceof LazyFragment)) {
            loadData();
        }
        // onPageReady runs for every fragment, lazy or not, after any loadData.
        onPageReady();
    }

    @Override
    public void onDestroyView() {
        // onReleaseData runs before super, while the view still exists.
        onReleaseData();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Show and hide transactions arrive here, while pager pages arrive through
        // setUserVisibleHint; both lead to the same two hooks, so a subclass may see either path.
        if (hidden) {
            onFragmentHidden();
        } else {
            onFragmentVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // ViewPager can call this before the view is created, so onFragmentVisible may run before
        // createView.
        if (isVisibleToUser) {
            onFragmentVisible();
        } else {
            onFragmentHidden();
        }
    }

    /**
     * 创建页面视图
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Right after createView.
     */
    public void onCreateView() {
    }

    public void setupAdapter() {
    }

    public void initListeners() {
    }

    public void initData() {
    }

    public void loadData() {
    }

    public void onPageReady() {
    }

    /**
     * For subclasses to call when their refresh has finished.
     */
    public void onRefreshDone() {
    }

    public void onReleaseData() {
    }

    public void onFragmentVisible() {
    }

    public void onFragmentHidden() {
    }

    /**
     * 购物车数量角标；有底部栏的页面返回它。
     */
    public TextView getCartCountView() {
        return null;
    }

    protected void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    protected void openActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(activity, cls);
        // Null extras start the screen with a plain intent.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void showToast(CharSequence text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(int stringRes) {
        showToast(getString(stringRes));
    }

    /**
     * 服务器错误提示：文字后接错误码。
     */
    public void showError(int stringRes, Errors code) {
        // The string resource is followed by a colon and the code's string form.
        showToast(getString(stringRes) + ":" + code);
    }

    private AsyncTaskManager getTaskManager() {
        // Created on first use and kept, so cancelRequest reaches tasks started through both
        // startAsyncTask and requestData.
        if (taskManager == null) {
            taskManager = new AsyncTaskManager(this);
        }
        return taskManager;
    }

    public void startAsyncTask(String taskName, Object... params) {
        getTaskManager().execute(taskName, params);
    }

    /**
     * Starts the default task, whose name AsyncTaskManager gives.
     */
    public void requestData() {
        getTaskManager().execute();
    }

    /**
     * Cancels every task this fragment started.
     */
    public void cancelRequest() {
        getTaskManager().cancelAll();
    }
}
