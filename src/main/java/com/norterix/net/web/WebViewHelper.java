/*
 * Offers a configureWebView entry point whose body leaves the given WebView unchanged.
 */
package com.norterix.net.web;

import android.webkit.WebView;

public class WebViewHelper{
    // Intentionally does nothing.
    public static void configureWebView(WebView webView){
    }
}
