package com.norterix.honor.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.yglibary.base.AsyncTaskManager;
import com.norterix.entity.Errors;

/**
 * 界面基类：布局、异步任务、提示与跳转。
 * getLayoutResId runs inside onCreate; a non-zero id is set as the content view. Tasks run through
 * AsyncTaskManager: onAsyncTaskStart, onAsyncTaskInBackground off the main thread, then
 * onAsyncTaskEnd with the task name as its second argument, or onAsyncTaskError when the
 * background step throws.
 */
public abstract class BaseUI extends FragmentActivity implements AsyncTaskHooks {
    protected Activity mActivity = this;
    private AsyncTaskManager taskManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutResId = getLayoutResId();
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }
    }

    protected abstract int getLayoutResId();

    protected void Redirect(Class<?> cls) {
        Redirect(cls, null);
    }

    protected void Redirect(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void showShortText(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showShortText(int stringRes) {
        showShortText(getString(stringRes));
    }

    public void showLongText(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 服务器错误提示：文字后接错误码，如 "网络错误:E_10001"。
     */
    public void showServerErrorText(int stringRes, Errors code) {
        showShortText(getString(stringRes) + ":" + code);
    }

    private AsyncTaskManager getTaskManager() {
        if (taskManager == null) {
            taskManager = new AsyncTaskManager(this);
        }
        return taskManager;
    }

    /**
     * Starts the default task, whose name AsyncTaskManager gives.
     */
    public void executeAsyncTask() {
        getTaskManager().execute();
    }

    public void executeAsyncTask(String taskName, Object... params) {
        getTaskManager().execute(taskName, params);
    }

    public void cancelAsyncTask(String taskName) {
        getTaskManager().cancel(taskName);
    }
}
