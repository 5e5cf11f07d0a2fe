/*
 * Lets pages in a WebView pick files. Each entry point keeps the page's callback in a field and
 * starts a chooser for a result under one shared request code. The host activity later passes that
 * result to the matching delivery method, which hands it to the stored callback once and then
 * clears the field.
 */
package com.norterix.honor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 支持网页选择文件（上传）的 WebChromeClient：打开系统的文件选择，
 * 宿主在 onActivityResult 中把结果交回（SDK < 21 用 onActivityResult，其余用 onActivityResultInternal）。
 */
public class MyWebClient extends WebChromeClient {

    /**
     * Both paths use this one code, and each delivery method does nothing unless its own callback
     * field is set.
     */
    public static final int FILE_CHOOSER_REQUEST = 1001;

    private Activity activity;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> filePathCallback;

    public MyWebClient(Activity activity) {
        this.activity = activity;
    }

    // SDK < 21 的网页文件选择
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        this.filePathCallback = filePathCallback;
        activity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST);
        // Returning true tells the WebView the chooser is handled here, so the stored callback
        // must later receive a value, null included, or the page keeps waiting.
        return true;
    }

    public void onActivityResult(int resultCode, Intent data) {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
            uploadMessage = null;
        }
    }

    public void onActivityResultInternal(int resultCode, Intent data) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }
}
