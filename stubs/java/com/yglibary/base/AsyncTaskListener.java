// Stand-in for yglibary, the maker's own helper library (not published): own code written from this app's calls.
package com.yglibary.base;

/**
 * The hooks of a task run by AsyncTaskManager. Start, end, error and cancel run on the main
 * thread, the work itself on a background thread. A task ends in exactly one of end, error or
 * cancelled. code is a status: "OK" at the end, "ERROR" on an error.
 */
public interface AsyncTaskListener {

    void onAsyncTaskStart(String taskName, Object[] params);

    Object onAsyncTaskInBackground(String taskName, Object[] params) throws Exception;

    void onAsyncTaskEnd(String code, String taskName, Object[] params, Object result);

    void onAsyncTaskError(String code, String taskName, Exception error);

    void onAsyncTaskCancelled(String taskName);
}
