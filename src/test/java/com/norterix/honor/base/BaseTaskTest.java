package com.norterix.honor.base;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norterix.honor.fragment.LazyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseTaskTest {
    static final List<String> calls = new CopyOnWriteArrayList<String>();

    public static class TaskScreen extends BaseUI {
        @Override
        protected int getLayoutResId() {
            return 0;
        }

        @Override
        public void onAsyncTaskStart(String taskName, Object[] params) {
            calls.add("start " + taskName + " " + params.length);
        }

        @Override
        public Object onAsyncTaskInBackground(String taskName, Object[] params) throws Exception {
            calls.add("background " + taskName + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
            if (taskName.equals("fail")) {
                throw new IOException("offline");
            }
            return params.length > 0 ? "result of " + params[0] : null;
        }

        @Override
        public void onAsyncTaskEnd(String resultCode, String taskName, Object[] params, Object result) {
            calls.add("end " + taskName + " " + result);
        }

        @Override
        public void onAsyncTaskError(String resultCode, String taskName, Exception error) {
            calls.add("error " + taskName + " " + error.getMessage());
        }
    }

    public static class HookFragment extends BaseFragment {
        @Override
        public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            calls.add("createView");
            return rootView = new View(activity);
        }

        @Override
        public void setupAdapter() {
            calls.add("setupAdapter");
        }

        @Override
        public void initListeners() {
            calls.add("initListeners");
        }

        @Override
        public void initData() {
            calls.add("initData");
        }

        @Override
        public void loadData() {
            calls.add("loadData");
        }
    }

    public static class LazyHookFragment extends LazyFragment {
        @Override
        public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(activity);
        }

        @Override
        public void loadData() {
            calls.add("lazy loadData");
        }
    }

    private static void waitFor(String last) throws InterruptedException {
        for (int i = 0; i < 500 && !calls.contains(last); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void taskRunsStartThenBackgroundOffTheMainThreadThenEndWithItsName() throws Exception {
        calls.clear();
        TaskScreen screen = Robolectric.buildActivity(TaskScreen.class).setup().get();
        screen.executeAsyncTask("load", "cart");
        waitFor("end load result of cart");
        assertEquals("[start load 1, background load, end load result of cart]", calls.toString());

        calls.clear();
        screen.executeAsyncTask();
        waitFor("end default null");
        assertEquals("[start default 0, background default, end default null]", calls.toString());
    }

    @Test
    public void taskThatThrowsEndsInErrorOnly() throws Exception {
        calls.clear();
        TaskScreen screen = Robolectric.buildActivity(TaskScreen.class).setup().get();
        screen.executeAsyncTask("fail");
        waitFor("error fail offline");
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start fail 0, background fail, error fail offline]", calls.toString());
    }

    @Test
    public void fragmentHooksRunAfterTheViewAndLazyFragmentsLoadOnlyWhenShown() {
        calls.clear();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HookFragment()).commitNow();
        assertEquals("[createView, setupAdapter, initListeners, initData, loadData]", calls.toString());

        calls.clear();
        LazyHookFragment lazy = new LazyHookFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, lazy).commitNow();
        assertEquals("[]", calls.toString());
        lazy.setUserVisibleHint(true);
        lazy.setUserVisibleHint(true);
        assertEquals("[lazy loadData]", calls.toString());
    }
}
