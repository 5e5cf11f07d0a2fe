package com.norterix.utils;

import android.app.Activity;
import android.webkit.WebView;

import com.umeng.socialize.controller.UMSocialService;

/**
 * 分享：标题、内容、图片、链接交给友盟分享服务。
 */
public class ShareHelper {

    private UMSocialService shareService;
    private Activity activity;

    public ShareHelper(UMSocialService shareService, Activity activity, WebView webView, String callback) {
        this.shareService = shareService;
        this.activity = activity;
    }

    public void share(String title, String content, String imgUrl, String targetUrl) {
        shareWithType(title, content, imgUrl, targetUrl, null);
    }

    /**
     * type names the platform the page asks for; the share service lets the user choose one.
     */
    public void shareWithType(String title, String content, String imgUrl, String targetUrl, String type) {
        shareService.share(activity, title, content + " " + targetUrl);
    }
}
