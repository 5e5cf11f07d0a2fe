/*
 * Calls from the page arrive at NativeBridge on a WebView background thread and are posted to the
 * main thread. There, dispatch checks the page's origin and hands the call to a named or default
 * BridgeHandler, whose reply goes back through _handleResponse. Calls to the page go out through
 * callHandler, which keeps the JsCallback under a numbered id until the page answers through
 * NativeBridge.response. The bridge object exists only after the client's onPageFinished has
 * injected BRIDGE_JS, so scripts run before that find no bridge and are dropped.
 */
package com.norterix.honor.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norterix.entity.Session;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 带 JS 桥的 WebView。页面加载完成时注入 window.WebViewJavascriptBridge：
 * 网页用 callHandler(name, data, callback) 调用按名注册的原生方法，结果交回 callback；
 * 用 registerHandler(name, fn) 注册方法，供原生 callHandler 调用（onpageshow 等事件）。
 * 网页的调用经 JS 接口 NativeBridge 进来，在主线程交给处理器；只有商城自己服务器的页面能调用。
 */
public class BridgeWebView extends WebView {

    /**
     * This is the name the page sees for NativeBridge; BRIDGE_JS embeds the same constant, so both
     * change together.
     */
    public static final String JS_INTERFACE = "NativeBridge";

    /**
     * The injected script returns early if the bridge already exists, so re-injecting it keeps the
     * page's pending callbacks. Page callbacks get the ids cb_1, cb_2 and so on, and each is
     * deleted after one reply. str turns null into '' and any non-string into JSON text. A native
     * call to a handler the page never registered gets no reply.
     */
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var n=0,cbs={},hs={};"
            + "function str(d){return d==null?'':(typeof d==='string'?d:JSON.stringify(d));}"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='cb_'+(++n);cbs[id]=cb;}" + JS_INTERFACE + ".callHandler(name,str(data),id);},"
            + "registerHandler:function(name,fn){hs[name]=fn;},"
            + "_handleResponse:function(id,data){var cb=cbs[id];delete cbs[id];if(cb)cb(data);},"
            + "_handleMessage:function(name,data,id){var h=hs[name];if(h)h(data,function(r){" + JS_INTERFACE + ".response(id,str(r));});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

    /**
     * JS interface methods run off the UI thread, while WebView calls and dispatch must run on it,
     * so work is posted here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    /**
     * Native callbacks waiting for a page reply, keyed native_cb_N; an entry is removed on its
     * first reply.
     */
    private final Map<String, JsCallback> responseCallbacks = new HashMap<String, JsCallback>();
    private BridgeHandler defaultHandler;
    /**
     * The counter only grows, so each native callback id is distinct and cannot collide with the
     * page's cb_N ids.
     */
    private int callbackIndex;
    private OnScrollChangedListener scrollChangedListener;
    private OnWebViewClientListener webViewClientListener;
    private OnPageStateListener pageStateListener;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The interface is added before any page loads, so the first page can already reach
     * NativeBridge; replacing the WebViewClient later would stop bridge injection.
     */
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeBridge(), JS_INTERFACE);
        setWebViewClient(new BridgeWebViewClient());
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * 网页调用未注册的方法时使用
     */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /**
     * 调用网页注册的方法，网页的应答交给 callback
     */
    public void callHandler(String handlerName, String data, JsCallback callback) {
        // An empty id means no reply is wanted: the page still answers with id '', and response
        // finds nothing stored under it.
        String callbackId = "";
        if (callback != null) {
            callbackId = "native_cb_" + (++callbackIndex);
            responseCallbacks.put(callbackId, callback);
        }
        // JSONObject.quote turns each argument into a JS string literal; for example, handler
        // onpageshow with data {} and no callback runs _handleMessage("onpageshow","{}","").
        runScript("WebViewJavascriptBridge._handleMessage(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data) + "," + JSONObject.quote(callbackId) + ")");
    }

    private void runScript(final String script) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The window.WebViewJavascriptBridge&& prefix turns the call into a no-op while
                // the bridge is not yet injected, instead of a script error.
                evaluateJavascript("window.WebViewJavascriptBridge&&" + script, null);
            }
        });
    }

    /**
     * 地址是否与商城服务器同源（协议、主机、端口都相同）
     */
    public static boolean isTrustedUrl(String url) {
        // A null url is parsed as an empty string, whose scheme is null, so equalsIgnoreCase
        // returns false and the check fails.
        Uri page = Uri.parse(url == null ? "" : url);
        Uri server = Uri.parse(Session.getInstance().getServerUrl());
        // Ports compare as parsed: an omitted port is -1, so a server address with an explicit
        // default port never matches a page that omits it.
        return server.getScheme().equalsIgnoreCase(page.getScheme())
                && server.getHost().equalsIgnoreCase(page.getHost())
                && server.getPort() == page.getPort();
    }

    private void dispatch(String handlerName, String data, final String callbackId) {
        // The check uses the page shown at dispatch time on the main thread, not the page that was
        // shown when the call was made.
        if (!isTrustedUrl(getUrl())) {
            return;
        }
        BridgeHandler handler = handlers.get(handlerName);
        // If there is neither a named nor a default handler, the page's callback is never
        // answered.
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler != null) {
            // The handler may call this from any thread, because runScript posts; a second call
            // still reaches the page but finds its callback already deleted.
            handler.handle(data, new JsCallback() {
                @Override
                public void onCallBack(String result) {
                    runScript("WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId) + ","
                            + JSONObject.quote(result) + ")");
                }
            });
        }
    }

    public void setOnWebViewScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    public void setOnWebViewClientListener(OnWebViewClientListener listener) {
        webViewClientListener = listener;
    }

    public void setPageState(OnPageStateListener listener) {
        pageStateListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * 网页脚本可调用的方法（在 JS 线程上被调用）
     */
    public class NativeBridge {

        /**
         * This runs on a WebView background thread, so the call is re-posted to make dispatch run
         * on the main thread.
         */
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }

        @JavascriptInterface
        public void response(final String callbackId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // remove makes each native callback run at most once per id.
                    JsCallback callback = responseCallbacks.remove(callbackId);
                    if (callback != null) {
                        callback.onCallBack(data);
                    }
                }
            });
        }
    }

    /**
     * Forwards WebView events to the optional listeners and injects BRIDGE_JS whenever a page
     * finishes loading.
     */
    private class BridgeWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Without a listener this returns false, letting the WebView load the URL itself.
            return webViewClientListener != null && webViewClientListener.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (pageStateListener != null) {
                pageStateListener.onUrlChanged(url);
            }
            if (webViewClientListener != null) {
                webViewClientListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bridge is injected on every finished load because each new page starts without
            // the bridge object.
            evaluateJavascript(BRIDGE_JS, null);
            if (webViewClientListener != null) {
                webViewClientListener.onPageFinished(view, url);
            }
            if (pageStateListener != null) {
                pageStateListener.onPageLoaded();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (webViewClientListener != null) {
                webViewClientListener.onReceivedError(view, request, error);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (webViewClientListener != null) {
                webViewClientListener.onReceivedHttpError(view, request, errorResponse);
            }
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public interface OnWebViewClientListener {
        boolean shouldOverrideUrlLoading(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
    }

    /**
     * 页面地址变化（可含 hidenavbar=1）与页面加载完成
     */
    public interface OnPageStateListener {
        void onUrlChanged(String url);

        void onPageLoaded();
    }
}
