/*
 * Calls loadData once per instance, as soon as the view exists and the fragment is marked visible;
 * whichever of onActivityCreated or setUserVisibleHint arrives second starts it.
 */
package com.norterix.honor.fragment;

import android.os.Bundle;

import com.norterix.honor.base.BaseFragment;

public abstract class LazyFragment extends BaseFragment {
    protected boolean visibleToUser;

    protected boolean viewCreated;

    protected boolean loaded;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.viewCreated = true;
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        lazyLoad();
    }

    /**
     * 在可见且视图已创建时加载一次数据。
     * @return true 表示执行了加载，否则未执行
     */
    public boolean lazyLoad() {
        return tryLoad(false);
    }

    public boolean tryLoad(boolean refresh) {
        // With refresh set to true, only the loaded check is skipped. loaded is set after loadData
        // returns, so if loadData throws, loaded stays false.
        if (visibleToUser && viewCreated && (!loaded || refresh)) {
            loadData();
            loaded = true;
            return true;
        }
        return false;
    }

    public abstract void loadData();
}
