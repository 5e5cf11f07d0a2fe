package com.norterix.honor;

import android.os.Looper;

import com.norterix.entity.Session;
import com.norterix.net.ApiClient2;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.UserPrefs;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.UnaryOperator;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the shop stand-in for a test and waits for the app's answers on the main looper. */
public final class TestShop {
    private static ShopServer server;
    // the app's client before answers() changed it; stop() puts it back
    private static OkHttpClient client;

    private TestShop() {
    }

    /** A fresh shop (seeded anew) on a free port, with the app's Session pointed at it. */
    public static ShopServer start() {
        stop();
        try {
            server = ShopServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Session.getInstance().setServerUrl(server.url());
        return server;
    }

    public static void stop() {
        if (client != null) {
            OkHttpUtils.initClient(client);
            client = null;
        }
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The shop's answers to apicode reach the app as change makes them, until stop(). */
    public static void answers(String apicode, UnaryOperator<String> change) {
        OkHttpClient before = OkHttpUtils.getInstance().getOkHttpClient();
        if (client == null) {
            client = before;
        }
        OkHttpUtils.initClient(before.newBuilder().addInterceptor(chain -> {
            Response answer = chain.proceed(chain.request());
            if (!chain.request().url().toString().contains("apicode=" + apicode)) {
                return answer;
            }
            String text = change.apply(answer.body().string());
            return answer.newBuilder().body(ResponseBody.create(answer.body().contentType(), text)).build();
        }).build());
    }

    /** Signs in as UILogin does on the shop's answer: token, user id, phone. */
    public static void login(String user, String password) {
        ApiResponse answer = ApiClient2.login(user, password, "test-device");
        assertEquals("1", answer.getHead().getCode());
        Session.getInstance().setToken(answer.getHead().getToken());
        Session.getInstance().getAccountHelper().setUserId(answer.getBody().optString("UserId"));
        UserPrefs.savePhone(Session.getInstance(), answer.getBody().optString("Mobile"));
    }

    /** Runs the main looper until done says true; fails after 10 seconds. */
    public static void waitUntil(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the app has no work left, twice in a row: no thread in the app's
     * code (its tasks, the cart's background sync) or in an OkHttp call, nothing due on the looper.
     */
    public static void settle() {
        final boolean[] quiet = {false};
        waitUntil(() -> {
            boolean now = idle();
            boolean twice = quiet[0] && now;
            quiet[0] = now;
            return twice;
        });
    }

    /** Runs the main looper for the given time (the start command's wait for the first screen). */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static boolean idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.norterix.") || frame.getClassName().startsWith("okhttp3.RealCall")) {
                    return false;
                }
            }
        }
        return shadowOf(Looper.getMainLooper()).isIdle();
    }
}
