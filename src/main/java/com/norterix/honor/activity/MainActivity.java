package com.norterix.honor.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.norterix.controls.CstBottomBar;
import com.norterix.entity.Session;
import com.norterix.entity.model.BaseResponseBean;
import com.norterix.honor.R;
import com.norterix.honor.cartfour.CartFragment;
import com.norterix.honor.fragment.GoodsCategoryListFragment;
import com.norterix.honor.fragment.HomeFragment;
import com.norterix.honor.fragment.MyAccountFragment;
import com.norterix.honor.fragment.ThreeTabFragment;
import com.norterix.net.ehttp.EHttpRequestBuilder;
import com.norterix.net.ehttp.ResponseCallback;
import com.norterix.update.UpdateDialog;
import com.norterix.update.VersionInfo;
import com.norterix.utils.CartManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

/**
 * 主界面：底部栏下的五个tab（0 首页，1 分类，2 网页，3 购物车，4 我的）。
 * It switches tab on the "change_activity" broadcast (ActivityCode), counts the unread messages
 * on ACTION_REFRESH_NEWS and tells the tabs through ACTION_MAINNEWS_UPDATED, keeps the bar in
 * Session under "cstBottomBar", and offers the update that the server's /version names.
 */
public class MainActivity extends FragmentActivity implements CstBottomBar.ButtonClickListener {
    public static final String ACTION_REFRESH_NEWS = "com.norterix.honor.action.ACTION_REFRESH_NEWS";
    public static final String ACTION_MAINNEWS_UPDATED = "com.norterix.honor.action.ACTION_MAINNEWS_UPDATED";
    private static final String MESSAGE_LIST = "api/message/Message/GetMessageList";

    /**
     * 当前显示的tab
     */
    public int currentIndex = 0;
    // A tab asked for by "change_activity" that waits until this screen is in front; -1 none.
    private static int pendingTab = -1;
    // Ids of the first page of messages, as the last count read them.
    private static List<String> latestMsgIds = new ArrayList<String>();
    private static boolean huanxinUnread = false;

    private Fragment[] tabs = new Fragment[5];
    private CstBottomBar bottomBar;
    private boolean resumed = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("change_activity".equals(intent.getAction())) {
                // Sent while a screen above this one shows, the tab waits until this one is back.
                pendingTab = intent.getIntExtra("ActivityCode", 0);
                if (resumed)
                    restorePendingTab(MainActivity.this);
            } else if ("refresh_cart".equals(intent.getAction())) {
                bottomBar.setCartCount(CartManager.getInstance().getCartBadgeText());
            } else {
                countMessages();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bottomBar = (CstBottomBar) findViewById(R.id.main_bottom_bar);
        bottomBar.setOnButtonClickListener(this);
        Session.getInstance().setAttribute("cstBottomBar", bottomBar);
        IntentFilter filter = new IntentFilter("change_activity");
        filter.addAction("refresh_cart");
        filter.addAction(ACTION_REFRESH_NEWS);
        registerReceiver(receiver, filter);
        showTab(0);
        checkVersion();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        resumed = true;
        restorePendingTab(this);
        bottomBar.setCartCount(CartManager.getInstance().getCartBadgeText());
        countMessages();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onIndexClick(int index) {
        showTab(index);
    }

    /**
     * Shows the tab, made on its first visit or taken back after a recreation, and hides the others.
     * currentIndex is set first: the tabs read it in onResume and onHiddenChanged. The bar has no
     * slot 2, so it keeps its mark.
     */
    private void showTab(int index) {
        if (index < 0 || index >= tabs.length)
            return;
        currentIndex = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == null)
                tabs[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (tabs[i] != null && i != index)
                transaction.hide(tabs[i]);
        }
        if (tabs[index] == null) {
            tabs[index] = newTab(index);
            transaction.add(R.id.main_content, tabs[index], "tab" + index);
        } else {
            transaction.show(tabs[index]);
        }
        transaction.commit();
        if (index != 2)
            bottomBar.setSelectIndexStatePro(index);
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new GoodsCategoryListFragment();
            case 2:
                return ThreeTabFragment.newInstance(Session.getInstance().getThreeTabUrl());
            case 3:
                return CartFragment.newInstance(false);
            default:
                return new MyAccountFragment();
        }
    }

    /**
     * 检查新版本：the server's /version goes into Session, and UpdateDialog offers it when it is newer.
     */
    private void checkVersion() {
        OkHttpUtils.get().url(Session.getInstance().getServerUrl() + "version").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                Session.getInstance().setVersionInfo(new Gson().fromJson(response, VersionInfo.class));
                if (!isFinishing())
                    new UpdateDialog(MainActivity.this).show();
            }
        });
    }

    /**
     * 统计未读消息：the first page of the message list, then the tabs are told.
     */
    private void countMessages() {
        if (!Session.getInstance().isLogin()) {
            latestMsgIds.clear();
            notifyMsgUpdated(this);
            return;
        }
        EHttpRequestBuilder.from(this)
                .addParam("PageNo", Integer.valueOf(1))
                .setShowDialog(false)
                .setApiCode(MESSAGE_LIST)
                .execute2(new ResponseCallback<BaseResponseBean<Map<String, Object>>>() {
                    @Override
                    public void onError(Exception e, int errorCode) {
                    }

                    @Override
                    public void onSuccess(BaseResponseBean<Map<String, Object>> result) {
                        if (!result.isSuccessful() || result.getData() == null
                                || result.getData().get("MessageList") == null)
                            return;
                        List<String> ids = new ArrayList<String>();
                        for (Map<String, Object> message : (List<Map<String, Object>>) result.getData().get("MessageList")) {
                            ids.add(String.valueOf(message.get("MessageId")));
                        }
                        latestMsgIds = ids;
                        notifyMsgUpdated(MainActivity.this);
                    }
                });
    }

    private static void notifyMsgUpdated(Activity activity) {
        CstBottomBar bar = (CstBottomBar) Session.getInstance().getAttribute("cstBottomBar");
        if (bar != null)
            bar.setAccountIndicator(getMsgCount(Session.getInstance()) > 0 || getHuanxinUnreadCount(Session.getInstance()) > 0);
        activity.sendBroadcast(new Intent(ACTION_MAINNEWS_UPDATED));
    }

    private static SharedPreferences msgPrefs(Context context) {
        return context.getSharedPreferences("msg_info", Context.MODE_PRIVATE);
    }

    /**
     * 未读消息数：messages of the last count that the message list has not shown yet.
     */
    public static int getMsgCount(Session session) {
        Set<String> read = msgPrefs(session).getStringSet("read", new HashSet<String>());
        int count = 0;
        for (String id : latestMsgIds) {
            if (!read.contains(id))
                count++;
        }
        return count;
    }

    /**
     * The message list showed this message: it is read.
     */
    public static void markMsgRead(Context context, String messageId) {
        Set<String> read = new HashSet<String>(msgPrefs(context).getStringSet("read", new HashSet<String>()));
        if (read.add(messageId))
            msgPrefs(context).edit().putStringSet("read", read).apply();
    }

    /**
     * Switches to the tab that "change_activity" asked for, if any, once the screen is in front.
     */
    public static void restorePendingTab(Activity activity) {
        if (pendingTab >= 0 && activity instanceof MainActivity) {
            int tab = pendingTab;
            pendingTab = -1;
            ((MainActivity) activity).showTab(tab);
        }
    }

    /**
     * 客服有新消息
     */
    public static void setHuanxinUnreadFlag(Activity activity) {
        huanxinUnread = true;
    }

    public static void clearHuanxinUnreadFlag(Context context) {
        huanxinUnread = false;
    }

    public static int getHuanxinUnreadCount(Session session) {
        return huanxinUnread ? 1 : 0;
    }

    /**
     * 退出登录：no unread messages or service chats are shown any more.
     */
    public static void clearUnreadIndicators(Activity activity) {
        huanxinUnread = false;
        latestMsgIds.clear();
        notifyMsgUpdated(activity);
    }
}
