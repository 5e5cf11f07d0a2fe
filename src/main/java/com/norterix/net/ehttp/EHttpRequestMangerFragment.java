/*
 * Headless framework fragment that holds an activity's RequestTagManager; when it is destroyed
 * along with the activity, it cancels every request the manager still tracks.
 */
package com.norterix.net.ehttp;

import android.app.Fragment;

public class EHttpRequestMangerFragment extends Fragment {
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
