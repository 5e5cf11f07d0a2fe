/*
 * Runs ApiClient against a JDK HttpServer on a free local port, and points Session's server url at
 * it before each test. The server's handler records the query and body of each request and answers
 * with whatever reply holds at that moment, so every test sets reply before it posts. Recorder is
 * the callback passed to ApiClient, and await blocks the test until a callback has come. The tests
 * check four things: a typed reply mapped to an entity, the raw Body returned as text, the
 * envelope that is sent, and the error codes for faulty or refused requests.
 */
package com.norterix.net;

import android.support.v4.util.ArrayMap;

import com.norterix.entity.Session;
import com.norterix.entity.model.EDeveloperSetting;
import com.norterix.honor.TestShop;
import com.norterix.utils.ApiResponse;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private HttpServer server;
    private String reply;
    private String lastRequest;
    private String lastQuery;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // These fields are overwritten by every request, so each assertion reads the most
            // recent exchange.
            lastQuery = exchange.getRequestURI().getQuery();
            lastRequest = read(exchange.getRequestBody());
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // A length of -1 means no body; 0 would mean a chunked body of any length, so an empty
            // reply is sent as a response with no body.
            exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Each run gets a new port, so the url is reset before ApiClient.init in every test.
        Session.getInstance().setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        ApiClient.init();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void typedReplyIsMappedAndRequestCarriesTheEnvelope() throws Exception {
        // This token is expected back in the Head of the request.
        Session.getInstance().setToken("T-42");
        reply = "{\"Head\":{\"RspCode\":\"1\",\"RspMsg\":\"ok\"},\"Body\":{\"CanOpenDeveloperSetting\":\"1\"}}";
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("Keyword", "笔");
        // The empty braces make an anonymous subclass, whose superclass keeps the type argument
        // EDeveloperSetting at runtime; with the raw Recorder below, the entity instead arrives as
        // the Body text.
        Recorder<EDeveloperSetting> typed = new Recorder<EDeveloperSetting>() {
        };
        ApiClient.postMap("norterix.mapi.app.developersetting.get", params, typed);
        typed.await();
        assertEquals("1", ((EDeveloperSetting) typed.entity).getCanOpenDeveloperSetting());
        assertEquals("ok", typed.head.getMessage());

        JSONObject sent = new JSONObject(lastRequest);
        assertEquals("norterix.mapi.app.developersetting.get", sent.getJSONObject("Head").getString("ApiCode"));
        assertEquals("T-42", sent.getJSONObject("Head").getString("Token"));
        assertEquals("笔", sent.getJSONObject("Body").getString("Keyword"));
        // The api code also travels in the query string, and only the end of the query is checked.
        assertTrue(lastQuery, lastQuery.endsWith("apicode=norterix.mapi.app.developersetting.get"));

        Recorder raw = new Recorder() {
        };
        ApiClient.post("norterix.mapi.app.developersetting.get", raw);
        raw.await();
        assertEquals("1", new JSONObject((String) raw.entity).getString("CanOpenDeveloperSetting"));
    }

    @Test
    public void faultyRepliesGiveTheirCodes() {
        // Reply to code: an empty body gives 10007, truncated JSON gives 10008, a reply without
        // Head gives 10002, and a Body object where ArrayList<String> is expected gives 10004.
        assertEquals(10007, errorFor("", new Recorder() {
        }));
        assertEquals(10008, errorFor("{\"Head\":", new Recorder() {
        }));
        assertEquals(10002, errorFor("{\"Body\":{}}", new Recorder() {
        }));
        assertEquals(10004, errorFor("{\"Head\":{\"RspCode\":\"1\"},\"Body\":{\"A\":1}}", new Recorder<ArrayList<String>>() {
        }));
    }

    @Test
    public void aRequestWithoutApiCodeIsRefused() {
        reply = "{\"Head\":{\"RspCode\":\"1\"}}";
        Recorder noApiCode = new Recorder() {
        };
        // No await here: the code is read as soon as postMap returns, so the refusal must be
        // reported during the call.
        ApiClient.postMap("", null, noApiCode);
        assertEquals(10006, noApiCode.code);
    }

    /**
     * Posts with null params and waits. It also asserts that onSuccess never came first (head
     * stays null) and returns the error code.
     */
    private int errorFor(String text, Recorder recorder) {
        reply = text;
        ApiClient.postMap("norterix.mapi.test", null, recorder);
        recorder.await();
        assertNull(recorder.head);
        return recorder.code;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops at the first read that returns no bytes, including -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Keeps the first outcome; callbacks arrive on the main looper.
     */
    abstract static class Recorder<T> extends ApiCallback<T> {
        /**
         * Object, because a raw Recorder receives the Body as a String.
         */
        Object entity;
        ApiResponse.Head head;
        int code;
        /**
         * Set by whichever callback comes first; await polls it.
         */
        boolean done;

        @Override
        public void onSuccess(T entity, ApiResponse.Head head) {
            if (!done) {
                this.entity = entity;
                this.head = head;
                done = true;
            }
        }

        @Override
        public void onError(Exception e, int code) {
            if (!done) {
                this.code = code;
                done = true;
            }
        }

        void await() {
            TestShop.waitUntil(() -> done);
        }
    }
}
