/*
 * Renders a Weex bundle into a container view. The static launchers pack a block's id, version id
 * and bundle source into a JSON string extra. onCreate chooses the target URL from the intent's
 * data URI, then a non-empty "PageUrl" extra, then the bundle source parsed from that JSON, each
 * later source overriding the earlier one. It keeps the raw JSON in the render options and
 * downloads and renders the target. Any render exception closes the activity, and one error code
 * first reopens the URL in a web page. findWeexBlockCacheByUrl looks up cached bundle text in Weex
 * storage, renders it when its stored version prefix matches, and otherwise downloads.
 */
package com.norterix.weexapp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.appfram.storage.IWXStorageAdapter;
import com.taobao.weex.common.WXRenderStrategy;
import com.norterix.honor.R;
import com.norterix.honor.UIWebPage;
import com.norterix.utils.LoadingDialog2;
import com.norterix.weexapp.model.WeexBlockVModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeexPageActivity extends AppCompatActivity  implements IWXRenderListener {
    protected WXSDKInstance mWXSDKInstance;
    private ViewGroup mContainer;
    private View mWAView;

    private Uri mUri;
    protected String targetUrl="";
    private HashMap mConfigMap = new HashMap<>();
    /**
     * Text of a cached bundle found by findWeexBlockCacheByUrl, prefixed by its version; it is
     * written on the storage callback and read later on the UI thread.
     */
    private String find_weexjsbundle="";
    private static SimpleDateFormat sDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * 加载微服务容器
     */
    public static void startByLoadURL(Context context, String url) {
        WeexBlockVModel blockModel = new WeexBlockVModel();
        blockModel.WeexBlockJsBundleSrc = url;
        // Id and version id stay null, and org.json's put with a null value removes the key, so
        // the extra ends up holding only WeexBlockJsBundleSrc.
        startByLoadBlockModel(context, blockModel, null);
    }

    public static void startByLoadBlockModel(Context context, WeexBlockVModel blockModel, JSONObject objectInit) {
        JSONObject object;
        // A supplied objectInit is modified in place: its three block keys are overwritten and its
        // other keys pass through. With a null blockModel it is sent unchanged.
        if (objectInit != null) object = objectInit;
        else object=new JSONObject();
        if (blockModel != null) {
            try {
                object.put("WeexBlockId", blockModel.WeexBlockId);
                object.put("WeexBlockVerId", blockModel.WeexBlockVerId);
                object.put("WeexBlockJsBundleSrc", blockModel.WeexBlockJsBundleSrc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(context, WeexPageActivity.class);
        // Sent as a string and parsed back with Gson in onCreate.
        intent.putExtra("WeexBlockVModel", object.toString());
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpage);

        initUI();
        mWXSDKInstance = new WXSDKInstance(this);
        mWXSDKInstance.registerRenderListener(this);

        mUri = this.getIntent().getData();
        if (mUri != null)
            targetUrl = mUri.toString();
        String url = this.getIntent().getStringExtra("PageUrl");
        if(url!=null&&url.length()>0)
            targetUrl=url;


        String configurl=this.getIntent().getStringExtra("WeexBlockVModel");
        // The raw JSON string, which may be null, becomes a render option; findWeexBlockCacheByUrl
        // later parses it again to read WeexBlockVerId.
        mConfigMap.put("WeexBlockVModel",configurl);
        // Gson returns null for a null string, which leaves targetUrl from the URI or the
        // "PageUrl" extra.
        WeexBlockVModel blockModel=new Gson().fromJson(configurl,WeexBlockVModel.class);
        if(blockModel!=null){
            if(blockModel.WeexBlockJsBundleSrc!=null)
                targetUrl=blockModel.WeexBlockJsBundleSrc;
        }


        //download weex resource by service then render
        mWXSDKInstance.renderByUrl("WeexTest", targetUrl, mConfigMap, null, WXRenderStrategy.APPEND_ASYNC);
        mWXSDKInstance.onActivityCreate();
        // The dialog shows only after the render has been started; every render callback dismisses
        // it.
        showLoadingDialog(true);

    }


    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        if (mWAView != null && mContainer != null && mWAView.getParent() == mContainer)
            mContainer.removeView(mWAView);
        mWAView = view;
        mContainer.addView(view);
        mContainer.requestLayout();
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        this.showLoadingDialog(false);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        this.showLoadingDialog(false);
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // This error code triggers opening the same targetUrl in UIWebPage, and every exception
        // then dismisses the dialog and finishes this activity.
        if(TextUtils.equals(errCode,"wx_targetfile_isof_html_error")){
            UIWebPage.startActivityByLoadURL(this, targetUrl);
        }
        this.showLoadingDialog(false);
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
        }
    }

    /**
     * Not counted: each call shows or dismisses directly, so one render callback is enough to hide
     * it.
     */
    public void showLoadingDialog(boolean showflg) {
        if (showflg)
            LoadingDialog2.show(this);
        else
            LoadingDialog2.dismiss();
    }


    /**
     * 初始化view
     */
    private void initUI() {
        mContainer = (ViewGroup) findViewById(R.id.container);
    }


    /**
     * 根据uri 查找 对应的weex文件 缓存在本地的 通过 storage 接口实现的缓存
     */
    protected void findWeexBlockCacheByUrl(String uri){
        IWXStorageAdapter adapter = WXSDKManager.getInstance().getIWXStorageAdapter();
        if(adapter == null){
            return;
        }
        adapter.getItem(uri, new IWXStorageAdapter.OnResultReceivedListener() {
            @Override
            public void onReceived(Map<String, Object> data) {
                Log.d("onReceived", data.toString());

                boolean isFoundflg=false;
                // When storage reports "failed", the field keeps its earlier value rather than
                // being cleared.
                if(!"failed".equals((String) data.get("result")))//1.find native
                    find_weexjsbundle = (String) data.get("data");
                if (find_weexjsbundle != null && find_weexjsbundle.length() > 0){
                    try {
                        String oldDateVer=new JSONObject((String)mConfigMap.get("WeexBlockVModel")).optString("WeexBlockVerId", null);
                        String newDateVer = sDateFormatter.format(new Date()); //获取当前时间
                        // The formatted current time supplies only its length, 19 for this
                        // pattern, so the first 17 characters of the cached text must equal
                        // WeexBlockVerId. Text that is too short or an unparseable config throws;
                        // the catch leaves the flag false and the page is downloaded.
                        if(oldDateVer!=null&&oldDateVer.equals(find_weexjsbundle.substring(0,newDateVer.length()-2)))isFoundflg=true; //时间版本一致 不需要更新本地文件
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(isFoundflg)//find native
                    runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("onReceived:",find_weexjsbundle);
                        String newDateVer = sDateFormatter.format(new Date()); //获取当前时间
                        // Skips the 17 version characters and renders the remainder as bundle
                        // source, without a network load.
                        mWXSDKInstance.render("weexpage", find_weexjsbundle.substring(newDateVer.length() - 2), mConfigMap, null, WXRenderStrategy.APPEND_ASYNC);
                        mWXSDKInstance.onActivityCreate();
                        showLoadingDialog(true);
                    }
                });
                else //download weex resource by service then render
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No matching cache, so the bundle is downloaded from targetUrl exactly as
                        // in onCreate.
                        mWXSDKInstance.renderByUrl("weexpage", targetUrl, mConfigMap, null, WXRenderStrategy.APPEND_ASYNC);
                        mWXSDKInstance.onActivityCreate();
                        showLoadingDialog(true);
                    }
                });
            }
        });
        adapter.close();
    }

}
