/*
 * Base of the box activities: after BaseActivity's onCreate it runs two hooks that do nothing
 * unless a subclass overrides them.
 */
package com.norterix.Ebox.activity;

import android.os.Bundle;

import com.norterix.honor.base.BaseActivity;

/**
 * 乐享盒子界面基类：布局之后依次调用 initViews、initContent。
 */
public abstract class BaseBoxFragmentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initContent();
    }

    protected void initViews() {
    }

    protected void initContent() {
    }
}
