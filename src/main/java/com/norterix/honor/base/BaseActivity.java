package com.norterix.honor.base;

import android.view.View;

/**
 * 列表界面基类：BaseUI 加上按类型取控件的 findView。
 */
public abstract class BaseActivity extends BaseUI {

    /**
     * Unchecked cast: the type the caller assigns to must match the view in the layout.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }
}
