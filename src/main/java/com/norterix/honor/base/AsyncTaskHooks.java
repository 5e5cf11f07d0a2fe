package com.norterix.honor.base;

import com.yglibary.base.AsyncTaskListener;

/**
 * The task hooks of the screen bases, each doing nothing until a screen overrides it. The second
 * String of onAsyncTaskEnd and onAsyncTaskError is the task name.
 */
public interface AsyncTaskHooks extends AsyncTaskListener {

    @Override
    default void onAsyncTaskStart(String taskName, Object[] params) {
    }

    @Override
    default Object onAsyncTaskInBackground(String taskName, Object[] params) throws Exception {
        return null;
    }

    @Override
    default void onAsyncTaskEnd(String resultCode, String taskName, Object[] params, Object result) {
    }

    @Override
    default void onAsyncTaskError(String resultCode, String taskName, Exception error) {
    }

    @Override
    default void onAsyncTaskCancelled(String taskName) {
    }
}
