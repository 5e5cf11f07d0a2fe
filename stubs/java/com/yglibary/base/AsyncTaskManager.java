// Stand-in for yglibary, the maker's own helper library (not published): own code written from this app's calls.
package com.yglibary.base;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs named tasks for one listener: onAsyncTaskStart on the main thread, then
 * onAsyncTaskInBackground on a thread of its own, then onAsyncTaskEnd with its result (or
 * onAsyncTaskError with its exception) back on the main thread. A cancelled task gets
 * onAsyncTaskCancelled instead, and its result is dropped.
 */
public class AsyncTaskManager {

    /** The name of a task started without one. */
    private static final String DEFAULT_TASK = "default";
    private static final String CODE_OK = "OK";
    private static final String CODE_ERROR = "ERROR";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final AsyncTaskListener listener;
    /** Started tasks that have not ended yet; touched on the main thread only. */
    private final List<Task> running = new ArrayList<Task>();

    public AsyncTaskManager(AsyncTaskListener listener) {
        this.listener = listener;
    }

    public String execute() {
        return execute(DEFAULT_TASK);
    }

    /** Starts the task and returns its name. */
    public String execute(String taskName, Object... params) {
        final Task task = new Task(taskName, params);
        onMainThread(new Runnable() {
            @Override
            public void run() {
                task.start();
            }
        });
        return taskName;
    }

    /** Cancels every running task of this name. */
    public void cancel(final String taskName) {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                for (Task task : new ArrayList<Task>(running)) {
                    if (task.name.equals(taskName)) {
                        task.cancel();
                    }
                }
            }
        });
    }

    /** Cancels every running task. */
    public void cancelAll() {
        onMainThread(new Runnable() {
            @Override
            public void run() {
                for (Task task : new ArrayList<Task>(running)) {
                    task.cancel();
                }
            }
        });
    }

    private static void onMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    private class Task implements Runnable {

        final String name;
        final Object[] params;
        Thread thread;

        Task(String name, Object[] params) {
            this.name = name;
            this.params = params;
        }

        void start() {
            running.add(this);
            listener.onAsyncTaskStart(name, params);
            thread = new Thread(this, "AsyncTask-" + name);
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void run() {
            Object result = null;
            Exception error = null;
            try {
                result = listener.onAsyncTaskInBackground(name, params);
            } catch (Exception e) {
                error = e;
            }
            final Object finalResult = result;
            final Exception finalError = error;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    finish(finalResult, finalError);
                }
            });
        }

        void finish(Object result, Exception error) {
            if (!running.remove(this)) {
                return;
            }
            if (error != null) {
                listener.onAsyncTaskError(CODE_ERROR, name, error);
            } else {
                listener.onAsyncTaskEnd(CODE_OK, name, params, result);
            }
        }

        void cancel() {
            running.remove(this);
            if (thread != null) {
                thread.interrupt();
            }
            listener.onAsyncTaskCancelled(name);
        }
    }
}
