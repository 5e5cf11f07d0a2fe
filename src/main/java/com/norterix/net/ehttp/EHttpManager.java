/*
 * Hands out a RequestTagManager tied to the lifetime of the calling screen. A Context is resolved
 * to its FragmentActivity or Activity on the main thread, unwrapping ContextWrapper layers on the
 * way. The activity is then checked as not destroyed, a headless fragment is found or added under
 * a fixed tag, and the manager is stored on that fragment, so repeated calls for the same activity
 * reuse one manager. A call from a background thread, or one with an Application or other
 * non-activity context, ends with null instead of a manager. The single shared instance keeps no
 * state of its own; that state lives in the fragments.
 */
package com.norterix.net.ehttp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

public class EHttpManager {
    private static final EHttpManager instance = new EHttpManager();

    public static EHttpManager getInstance() {
        return instance;
    }

    /**
     * FragmentActivity is tested before Activity because a FragmentActivity is also an Activity
     * and must go to the support fragment manager. When no activity can be reached, the result is
     * null.
     */
    public RequestTagManager getRequestManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("You cannot start a load on a null Context");
        } else if (RequestEnvironment.isOnMainThread() && !(context instanceof Application)) {
            if (context instanceof FragmentActivity) {
                return getRequestManager((FragmentActivity) context);
            } else if (context instanceof Activity) {
                return getRequestManager((Activity) context);
            } else if (context instanceof ContextWrapper) {
                // Unwraps one wrapper level and recurses until an activity or a context that is
                // not a wrapper is reached.
                return getRequestManager(((ContextWrapper) context).getBaseContext());
            }
        }

        return getNullManager();
    }


    public RequestTagManager getRequestManager(Activity activity) {
        // Off the main thread, the application context is passed on, and the Context overload
        // turns that into a null result.
        if (RequestEnvironment.isOnBackgroundThread()) {
            return getRequestManager(activity.getApplicationContext());
        } else {
            // Throws IllegalArgumentException for a destroyed activity before any fragment
            // transaction is attempted.
            checkNotDestroyed(activity);
            return obtainActivityManager(activity);
        }
    }

    public RequestTagManager getRequestManager(FragmentActivity activity){
        if (RequestEnvironment.isOnBackgroundThread()) {
            return getRequestManager(activity.getApplicationContext());
        } else {
            checkNotDestroyed(activity);
            return obtainSupportManager(activity);
        }
    }


    private RequestTagManager obtainActivityManager(Activity activity) {
        EHttpRequestMangerFragment fragment = findOrAddFragment(activity.getFragmentManager());
        RequestTagManager manager = fragment.getRequestManager();
        // A fragment just created by findOrAddFragment has no manager yet, so one is made here and
        // attached to it. Later calls reach the same manager through the fragment tag.
        if (manager == null) {
            manager = new RequestTagManager();
            fragment.setRequestManager(manager);
        }
        return manager;
    }

    private RequestTagManager obtainSupportManager(FragmentActivity activity) {
        SupportEHttpRequestMangerFragment fragment = findOrAddFragment(activity.getSupportFragmentManager());
        RequestTagManager manager = fragment.getRequestManager();
        if (manager == null) {
            manager = new RequestTagManager();
            fragment.setRequestManager(manager);
        }
        return manager;
    }

    private EHttpRequestMangerFragment findOrAddFragment(android.app.FragmentManager fm) {
        EHttpRequestMangerFragment fragment = (EHttpRequestMangerFragment) fm.findFragmentByTag("com.norterix.honor.ehttp.manager");
        if (fragment == null) {
            fragment = new EHttpRequestMangerFragment();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state. Because the commit runs asynchronously, the new fragment object is
            // returned directly.
            fm.beginTransaction().add(fragment, "com.norterix.honor.ehttp.manager").commitAllowingStateLoss();
        }

        return fragment;
    }

    private SupportEHttpRequestMangerFragment findOrAddFragment(android.support.v4.app.FragmentManager fm) {
        SupportEHttpRequestMangerFragment fragment = (SupportEHttpRequestMangerFragment) fm.findFragmentByTag("com.norterix.honor.ehttp.manager");
        if (fragment == null) {
            fragment = new SupportEHttpRequestMangerFragment();
            fm.beginTransaction().add(fragment, "com.norterix.honor.ehttp.manager").commitAllowingStateLoss();
        }

        return fragment;
    }


    private static void checkNotDestroyed(Activity activity) {
        // isDestroyed exists only from API level 17, so older devices skip the check.
        if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            throw new IllegalArgumentException("You cannot start a load for a destroyed activity");
        }
    }

    private RequestTagManager getNullManager() {
        return null;
    }
}
