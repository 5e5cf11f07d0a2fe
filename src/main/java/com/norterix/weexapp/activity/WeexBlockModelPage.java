/*
 * Hosts a Weex page under a title bar. A static launcher stores request parameters and starts the
 * activity with a page URL. onCreate builds a config map from session values plus those
 * parameters, shows a loading dialog and renders the URL with that map as options. Render
 * callbacks put the created view into the container and release the dialog. JS callbacks handed to
 * setTitleLeftIcon and setTitleRightIcon take over the back key and the title-bar icon clicks, and
 * the activity lifecycle is forwarded to the Weex instance.
 */
package com.norterix.weexapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXRenderStrategy;
import com.norterix.entity.Session;
import com.norterix.honor.R;
import com.norterix.honor.base.BaseUI;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微服务容器，负责向容器注入基础参数信息，和加载接收指定页面资源
 * 微服务页面可以通过js的方式向此容器注册监听回调函数
 */
public class WeexBlockModelPage extends BaseUI implements View.OnClickListener, IWXRenderListener {
    /**
     * Created and registered as render listener in onCreate; the lifecycle overrides skip
     * forwarding while it is still null.
     */
    protected WXSDKInstance mWXSDKInstance;
    private ViewGroup mContainer;
    private View mWAView;
    private String mPageUrl = "";
    /**
     * Query part of mPageUrl after the first '?', e.g. "p.js?a=1&b=2" gives "a=1&b=2"; with two
     * '?' only the middle piece is kept.
     */
    private String mPageUrlParms = "";

    private TextView mTitleText;
    private ImageView mBackImg;
    private ImageView mHeadRightImg;
    /**
     * Render options passed to renderByUrl, holding "WeexBlockBaseConf" and, when present,
     * "WeexBlockInitParam".
     */
    private ArrayMap mConfigMap = new ArrayMap<String, Object>();
    /**
     * Static, so it is shared by every instance: startByReqURL writes it before starting the
     * activity and onCreate reads whatever the latest call stored.
     */
    private static ArrayMap<String, String> mReqMap;
    private static final String TAG = "WeexBlockModelPage";
    private static SimpleDateFormat sDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Reference count behind showLoadingDialog; the dialog is visible while it equals 1.
     */
    private int mDialogShowRefer = 0;

    /**
     * 加载业务里的微服务容器
     */
    public static void startByReqURL(Context context, String pageUrl, ArrayMap<String, String> reqMap) {
        Logger.info(TAG, "startByReqURL by:" + pageUrl);
        // Stored even when pageUrl is empty and no activity is started.
        mReqMap = reqMap;
        if (!TextUtils.isEmpty(pageUrl)) {
            Intent intent = new Intent(context, WeexBlockModelPage.class);
            // The "pageurl" key must match the getStringExtra call in onCreate.
            intent.putExtra("pageurl", pageUrl);
            context.startActivity(intent);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate start");
        overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
        super.onCreate(savedInstanceState);

        // initUI calls findViewById, so the content view must already be in place; this activity
        // sets activity_wxpage inside getLayoutResId.
        initUI();
        // Requires a non-null "pageurl" extra, as startByReqURL supplies, because split runs on it
        // directly; split takes a regex, hence the escaped '?'.
        mPageUrl = getIntent().getStringExtra("pageurl");
        String[] parray = mPageUrl.split("\\?");
        if (parray.length > 1) {
            mPageUrlParms = parray[1];
        }

        mWXSDKInstance = new WXSDKInstance(this);
        // The listener is registered before rendering so that onViewCreated and the success or
        // exception callbacks reach this activity.
        mWXSDKInstance.registerRenderListener(this);

        //需要给所有微服务页面注入的默认配置参数在这里来放入要的配置类信息
        mConfigMap.put("WeexBlockBaseConf", bindBaseConf());
        if (mReqMap != null)
            mConfigMap.put("WeexBlockInitParam", mReqMap);

        // Raises the count from 0 to 1 and shows the dialog; the matching decrement comes from
        // onRenderSuccess, onRefreshSuccess or onException.
        this.showLoadingDialog(true);
        loadWeexPage();
    }

    private void loadWeexPage(){
        //download weex resource by service then render
        if (!TextUtils.isEmpty(mPageUrl)) {
            Logger.debug(TAG, "load from netwrok once call by only pageurl");
            mWXSDKInstance.renderByUrl("YGWeexAPP", mPageUrl, mConfigMap, null, WXRenderStrategy.APPEND_ONCE);
            mWXSDKInstance.onActivityCreate();
        }
    }

    private void initUI() {
        mBackImg = (ImageView) findViewById(R.id.imgview_back);
        mTitleText = (TextView) findViewById(R.id.txt_main);
        mHeadRightImg = (ImageView) findViewById(R.id.imgview_set);

        mBackImg.setOnClickListener(this);
        mHeadRightImg.setOnClickListener(this);
        mContainer = (ViewGroup) findViewById(R.id.container);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // A previous Weex view is removed only while it is still a child of this container, so a
        // re-render replaces it rather than stacking.
        if (mWAView != null && mContainer != null && mWAView.getParent() == mContainer)
            mContainer.removeView(mWAView);
        mWAView = view;
        mContainer.addView(view);
        mContainer.requestLayout();
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        this.showLoadingDialog(false);
        Logger.info(TAG, "onRenderSuccess stop");
    }


    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        this.showLoadingDialog(false);
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // Failure also decrements the count, so the dialog does not remain after an error.
        this.showLoadingDialog(false);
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


    @Override
    protected int getLayoutResId() {
        // Sets the layout itself and returns 0 instead of a resource id.
        setContentView(R.layout.activity_wxpage);
        return 0;
    }


    /**
     * Set from the page through setTitleLeftIcon or setTitleRightIcon; while null, the back key
     * and back icon simply finish the activity.
     */
    private JSCallback onclick_lefticon;
    private JSCallback onclick_righticon;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The callback receives an empty string and true consumes the key; any other key
            // returns false without calling super.
            if(onclick_lefticon!=null)onclick_lefticon.invoke("");
            else this.finish();
            return true;
        }
        return false;
    }

    /**
     * Counts show and hide requests: show, show gives 2 and the second call returns early; hide
     * gives 1 and calls LoadingDialog2.show again; another hide gives 0 and dismisses. Any value
     * below 1, including negatives, dismisses.
     */
    public void showLoadingDialog(boolean showflg) {
        Logger.info(TAG, "showLoadingDialog showflg:" + showflg);
        if (showflg) {
            mDialogShowRefer++;
        } else {
            mDialogShowRefer--;
        }
        if (mDialogShowRefer > 1) {
            Logger.info(TAG, "showLoadingDialog escape with mDialogShowRefer:" + mDialogShowRefer);
            return;
        }
        if (mDialogShowRefer == 1) {
            LoadingDialog2.show(this);
        } else {
            LoadingDialog2.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgview_back:
                if(onclick_lefticon!=null)onclick_lefticon.invoke("");
                else this.finish();
                break;
            case R.id.imgview_set:
                if(onclick_righticon!=null)onclick_righticon.invoke("");
                break;
            default:
                break;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (title != null)
            mTitleText.setText(title);

    }

    public void setTitleLeftIcon(JSCallback onclick_lefticon) {
        if (mBackImg != null) {
            // Re-setting the listener is harmless since initUI already attached this activity to
            // mBackImg.
            this.onclick_lefticon = onclick_lefticon;
            mBackImg.setOnClickListener(this);
        }
    }

    public void setTitleRightIcon(String title_righticon_path, JSCallback onclick_righticon) {
        if (mHeadRightImg != null) {
            // The right icon stays as the layout defines it until a page calls this; the image
            // loads through Universal Image Loader, cached in memory and on disk and decoded as
            // RGB_565.
            this.mHeadRightImg.setVisibility(View.VISIBLE);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            ImageLoader.getInstance().displayImage(title_righticon_path, mHeadRightImg, options);

            this.onclick_righticon = onclick_righticon;
            mHeadRightImg.setOnClickListener(this);
        }
    }


    /**
     * Base values injected into every page, read from the Session singleton; DeviceId and IMEI
     * both come from getImei, and Token is always empty.
     */
    private ArrayMap<String, String> bindBaseConf() {
        ArrayMap<String, String> basemap = new ArrayMap<String, String>();
        basemap.put("Version", Session.getInstance().getAppVersion()); //统一app安装包版本号
        basemap.put("DeviceId", Session.getInstance().getImei()); //当前设备ID
        basemap.put("IMEI", Session.getInstance().getImei()); //当前设备IMEI
        basemap.put("MobileOS", "1"); //当前手机系统（1：Android）
        basemap.put("MobileOSVer", Session.getInstance().getMobileOsVersion()); //当前手机系统版本号
        basemap.put("NetworkType", Session.getInstance().getNetworkType()); //当前手机网络类型
        basemap.put("UserName", Session.getInstance().getUserName()); //当前用户账号
        basemap.put("UserId", Session.getInstance().getUid()); //当前会员账号
        basemap.put("CityCode", Session.getInstance().getCityCode()); //当前城市代码
        basemap.put("CityId", Session.getInstance().getCityId()); //当前城市ID
        basemap.put("DistrictId", Session.getInstance().getDistrictId()); //当前区代码
        basemap.put("LoginToken", Session.getInstance().getLoginToken()); //登录时的Token
        basemap.put("Token", ""); //其他通用Token

        return basemap;
    }

    /**
     * Builds a flat JSON object from the map's pairs and returns its text; a null map yields "{}",
     * and a pair that throws JSONException is logged and left out.
     */
    public static String map2JSONStr(ArrayMap<String, String> map) {
        JSONObject nuyroot = new JSONObject();
        if (map != null) {
            Set<Map.Entry<String, String>> set = map.entrySet();
            Iterator<Map.Entry<String, String>> it = set.iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> param = it.next();
                try {
                    nuyroot.put(param.getKey(), param.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return nuyroot.toString();
    }
}
