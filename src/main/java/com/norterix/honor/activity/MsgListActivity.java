/*
 * Shows a paged message list with pull-to-refresh and load-more, fetching pages from the message
 * list API and appending them to the `messages` list that the adapter displays. `onCreate` builds
 * the views and then calls `refreshMessages`, which resets paging and requests page 1 with a
 * dialog. Scrolling to the bottom calls `loadNextPage`, which requests page `pageNo + 1` without a
 * dialog. Both success handlers turn each returned map into a `MsgEntity`, skip ids already
 * present, advance `pageNo` and set the footer to TheEnd when the page is short or the last page
 * is reached. The footer state also acts as a lock: Loading blocks refreshes and further page
 * loads, and NetWorkError blocks automatic loads until the retry footer is tapped.
 */
package com.norterix.honor.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.util.RecyclerViewStateUtils;
import com.github.jdsjlzx.view.LoadingFooter;
import com.google.gson.Gson;
import com.norterix.entity.model.BaseResponseBean;
import com.norterix.entity.model.MsgEntity;
import com.norterix.honor.R;
import com.norterix.honor.adapter.MessageListAdapter;
import com.norterix.honor.base.BaseUI;
import com.norterix.net.ehttp.EHttpRequestBuilder;
import com.norterix.net.ehttp.ResponseCallback;

import java.util.ArrayList;
import java.util.Map;

public class MsgListActivity extends BaseUI implements View.OnClickListener {
    MessageListAdapter adapter;
    private TextView titleText;
    private ImageView backButton;
    private ImageView settingButton;
    private View friendHintPart;
    private View msgListPart;
    private View loadFailedPart;
    /**
     * Passed to the adapter at construction; both load callbacks append to it and then call
     * `notifyDataSetChanged`, and `showError` and `updateViewVisibility` read its size.
     */
    ArrayList<MsgEntity> messages = new ArrayList<>();

    // 下拉刷新和上拉刷新View
    private LRecyclerView recyclerView;
    private String messageListUrl = "api/message/Message/GetMessageList";
    /**
     * Count of pages loaded successfully; each request asks for `pageNo + 1`, so 0 requests page 1
     * and 2 requests page 3.
     */
    private int pageNo = 0;
    // 已加载的最后一条消息ID
    private String lastMessageId = "";

    // 每页的Size
    private int pageSize = 0;

    /**
     * 判断是否包含了这条消息
     */
    private boolean containsMessage(MsgEntity message) {
        // Linear scan over all loaded messages; `TextUtils.equals` also treats two null ids as
        // equal, so a second message without an id is skipped.
        for (MsgEntity listItem : messages) {
            if (TextUtils.equals(message.getMessageId(), listItem.getMessageId()))
                return true;
        }
        return false;
    }

    @Override
    protected int getLayoutResId() {
        setContentView(R.layout.activity_msglist);
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist first, because `refreshMessages` uses `adapter` and `recyclerView`
        // immediately.
        initViews();
        refreshMessages();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.txt_titmain);
        backButton = (ImageView) findViewById(R.id.imgview_back);
        settingButton = (ImageView) findViewById(R.id.imgview_set);

        titleText.setText(R.string.message);
        backButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        loadFailedPart = findViewById(R.id.load_failed);
        // The retry button hides the failure panel and reruns a full refresh from page 1.
        findViewById(R.id.failed_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFailedPart.setVisibility(View.GONE);
                refreshMessages();
            }
        });
        adapter = new MessageListAdapter(MsgListActivity.this, messages);
        recyclerView = (LRecyclerView) findViewById(R.id.msglist_listview);
        recyclerView.setAdapter(adapter);
        friendHintPart = findViewById(R.id.nomsghint_part);
        msgListPart = findViewById(R.id.msglist_part);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);
                // A refresh is ignored while a page load is in flight.
                if (state == LoadingFooter.State.Loading) {
                    recyclerView.refreshComplete();
                    return;
                }
                // Load-more is turned on again before reloading, so paging works after the refresh
                // even if the list had reached its end.
                recyclerView.setLoadMoreEnabled(true);
                refreshMessages();
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Passing false lets the footer state guard in `loadNextPage` drop this call while
                // a load is running or after a network error.
                loadNextPage(false);
            }
        });
    }

    /**
     * 刷新消息
     */
    private void refreshMessages() {
        // Paging state is reset before the request, so the call always asks for page 1.
        adapter.clearMessages();
        pageNo = 0;
        lastMessageId = "";
        EHttpRequestBuilder.from(this)
                .addParam("PageNo", Integer.valueOf(pageNo + 1))
                .setShowDialog(true)
                .setApiCode(messageListUrl)
                .execute2(new ResponseCallback<BaseResponseBean<Map<String, Object>>>() {
                    @Override
                    public void onError(Exception e, int errorCode) {
                        recyclerView.refreshComplete();
                        // The footer goes back to Normal so a later scroll can try another page
                        // load.
                        RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView,
                                pageSize, LoadingFooter.State.Normal, null);
                        showError(e.getMessage());
                    }

                    @Override
                    public void onSuccess(BaseResponseBean<Map<String, Object>> result) {
                        // The pull indicator is stopped first, whatever the result turns out to
                        // be.
                        recyclerView.refreshComplete();
                        // Snapshot of `pageNo`, so the catch block can undo the increment if
                        // parsing fails after it.
                        int curPage = pageNo;
                        try {
                            if (!result.isSuccessful()) {
                                showError("服务器返回:" + result.getMessage());
                            } else {
                                if (result.getData() == null) {
                                    showError("服务器数据异常");
                                } else {
                                    Map<String, Object> data = result.getData();
                                    // An unchecked cast; if MessageList is not a list, the
                                    // ClassCastException lands in the catch block below.
                                    ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) data.get("MessageList");
                                    if (list == null) {
                                        showError("服务器数据异常");
                                    } else {
                                        if (list.size() > 0) {
                                            MsgEntity newLastMessage = null;
                                            for (int i = 0; i < list.size(); i++) {
                                                Map<String, String> curMsgMap = list.get(i);
                                                // Each raw map is serialized back to JSON and parsed
                                                // with Gson into a `MsgEntity`, so the JSON field
                                                // names map onto the entity's fields.
                                                String newMessageJson = new Gson().toJson(curMsgMap);
                                                newLastMessage = new Gson().fromJson(newMessageJson, MsgEntity.class);
                                                // Entries whose id is already loaded are skipped, so
                                                // a page fetched again after a rollback adds no
                                                // duplicates.
                                                if (!containsMessage(newLastMessage))
                                                    messages.add(newLastMessage);
                                            }
                                            if (newLastMessage != null)
                                                lastMessageId = newLastMessage.getMessageId();
                                            adapter.notifyDataSetChanged();
                                            // Advanced only after a non-empty page; after the
                                            // first page it becomes 1, and the next load asks for
                                            // page 2.
                                            pageNo++;
                                            // PageCount and PageSize are read through their string
                                            // form and `Float.parseFloat`, so a value such as 3.0
                                            // becomes 3; a missing key throws and is handled by
                                            // the catch block.
                                            int pages = (int) Float.parseFloat(data.get("PageCount").toString());
                                            pageSize = (int) Float.parseFloat(data.get("PageSize").toString());
                                            // Normal is set first, and either check below may
                                            // override it with TheEnd.
                                            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView,
                                                    pageSize, LoadingFooter.State.Normal, null);
                                            // A short page means no more data: for example, 7
                                            // items with PageSize 20 sets TheEnd.
                                            if (list.size() < Float.parseFloat(data.get("PageSize").toString())) {
                                                RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView,
                                                        pageSize, LoadingFooter.State.TheEnd, null);
                                            }
                                            // With PageCount 3, loading the third page makes
                                            // `pageNo` 3, which is at least 3, so TheEnd is set
                                            // even when that page is full.
                                            if (pageNo >= pages) {
                                                RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView,
                                                        pageSize, LoadingFooter.State.TheEnd, null);
                                            }
                                        } else {
                                            // An empty page ends paging right away, and `pageNo`
                                            // is not advanced.
                                            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView,
                                                    pageSize, LoadingFooter.State.TheEnd, null);
                                        }
                                        // Run after every parsed page, including an empty one, so
                                        // an empty first page shows the hint instead of the list.
                                        updateViewVisibility();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            showError("数据解析失败");
                            // Undoes a `pageNo++` that happened before the exception, so the next
                            // load asks for the same page again.
                            pageNo = curPage;
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 显示错误消息
     */
    private void showError(String msg) {
        // With nothing loaded, the failure panel with its refresh button is shown as well as the
        // message; otherwise only the message is shown, through `showLongText`, and the loaded
        // list stays visible.
        if (recyclerView.getAdapter() == null || messages.size() == 0) {
            loadFailedPart.setVisibility(View.VISIBLE);
            showLongText(msg);
        } else {
            showLongText(msg);
        }
    }

    /**
     * 更新视图显示状态
     */
    private void updateViewVisibility() {
        // An empty list hides both the list and the settings button and shows the hint panel; any
        // loaded message reverses all three.
        if (recyclerView == null || recyclerView.getAdapter() == null || messages.size() == 0) {
            msgListPart.setVisibility(View.GONE);
            settingButton.setVisibility(View.GONE);
            friendHintPart.setVisibility(View.VISIBLE);
        } else {
            msgListPart.setVisibility(View.VISIBLE);
            settingButton.setVisibility(View.VISIBLE);
            friendHintPart.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK)
            finish();
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgview_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Asks the request builder to cancel requests registered under the list URL before the
        // activity is torn down.
        EHttpRequestBuilder.cancelRequest(messageListUrl);
        super.onDestroy();
    }

    /**
     * 加载下一页
     *
     * @param forceLoada 加载中或网络错误时也强制加载
     */
    private void loadNextPage(final boolean forceLoada) {
        LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);
        // Skips the call while a page is loading or after a network error; a forced call from the
        // retry footer passes both states.
        if (state == LoadingFooter.State.Loading || state == LoadingFooter.State.NetWorkError) {
            if (!forceLoada)
                return;
        }
        // Loading is set before the request is sent, so repeated scroll events and pull refreshes
        // are turned away until a callback resets it.
        RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, pageSize, LoadingFooter.State.Loading, null);
        EHttpRequestBuilder.from(this)
                .addParam("PageNo", Integer.valueOf(pageNo + 1))
                .setShowDialog(false)
                .setApiCode(messageListUrl)
                .execute2(new ResponseCallback<BaseResponseBean<Map<String, Object>>>() {
                    @Override
                    public void onError(Exception e, int errorCode) {
                        // The footer is reset to Normal first; the retry footer below replaces
                        // that state only when the error code is 10001.
                        recyclerView.refreshComplete();
                        RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView,
                                pageSize, LoadingFooter.State.Normal, null);
                        showError(e.getMessage());
                        if (errorCode == 10001) {
                            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView, pageSize,
                                    LoadingFooter.State.NetWorkError, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Forced so the NetWorkError state set above does not
                                            // block this retry.
                                            loadNextPage(true);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onSuccess(BaseResponseBean<Map<String, Object>> result) {
                        int curPage = pageNo;
                        recyclerView.refreshComplete();
                        // Normal is set before parsing, releasing the Loading lock; TheEnd may
                        // override it below.
                        RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView,
                                pageSize, LoadingFooter.State.Normal, null);
                        try {
                            if (!result.isSuccessful()) {
                                showError("服务器返回:" + result.getMessage());
                            } else {
                                // There is no null check on the data here, so a null map throws a
                                // NullPointerException at the next line and is reported as a parse
                                // failure by the catch block.
                                Map<String, Object> data = result.getData();
                                ArrayList<Map<String, String>> list = (ArrayList<Map<String, String>>) data.get("MessageList");
                                if (list == null){
                                    showError("服务器数据异常");
                                }else {
                                    if (list.size() > 0) {
                                        MsgEntity newLastMessage = null;
                                        for (int i = 0; i < list.size(); i++) {
                                            Map<String, String> curMsgMap = list.get(i);
                                            String newMessageJson = new Gson().toJson(curMsgMap);
                                            newLastMessage = new Gson().fromJson(newMessageJson, MsgEntity.class);
                                            if (!containsMessage(newLastMessage))
                                                messages.add(newLastMessage);
                                        }
                                        if (newLastMessage != null)
                                            lastMessageId = newLastMessage.getMessageId();
                                        adapter.notifyDataSetChanged();
                                        pageNo++;
                                        // The same parsing as in `refreshMessages`: for example,
                                        // PageSize "20.0" becomes 20 through `Float.parseFloat`
                                        // and the int cast.
                                        int pages = (int) Float.parseFloat(data.get("PageCount").toString());
                                        pageSize = (int) Float.parseFloat(data.get("PageSize").toString());
                                        if (list.size() < Float.parseFloat(data.get("PageSize").toString())) {
                                            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView,
                                                    pageSize, LoadingFooter.State.TheEnd, null);
                                        }
                                        if (pageNo >= pages) {
                                            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView,
                                                    pageSize, LoadingFooter.State.TheEnd, null);
                                        }
                                    } else {
                                        RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView,
                                                pageSize, LoadingFooter.State.TheEnd, null);
                                    }
                                    updateViewVisibility();
                                }
                            }
                        } catch (Exception e) {
                            // The footer is set to Normal again, so a parse failure does not leave
                            // paging stuck at TheEnd and a later scroll retries the same page.
                            RecyclerViewStateUtils.setFooterViewState(mActivity, recyclerView,
                                    pageSize, LoadingFooter.State.Normal, null);
                            showError("数据解析失败");
                            pageNo = curPage;
                            e.printStackTrace();
                        }
                    }
                });
    }
}
