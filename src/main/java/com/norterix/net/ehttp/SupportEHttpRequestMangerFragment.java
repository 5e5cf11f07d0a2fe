/*
 * Support-library counterpart of the headless fragment: it holds a FragmentActivity's
 * RequestTagManager and cancels every tracked request when it is destroyed.
 */
package com.norterix.net.ehttp;

import android.support.v4.app.Fragment;

public class SupportEHttpRequestMangerFragment extends Fragment {
    private RequestTagManager requestManager;

    public RequestTagManager getRequestManager() {
        return requestManager;
    }

    public void setRequestManager(RequestTagManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestManager != null){
            requestManager.cancelAll();
        }
    }
}
