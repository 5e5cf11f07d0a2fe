/*
 * Shows a two-pane category browser. requestData posts to the category API, maps each element of
 * the "Categorys" array with Gson into categoryParents, then fills the left list with every parent
 * (the first one checked) and the right list with rows for the first parent. setSecondLevel
 * flattens one parent into CategoryItem rows: an optional banner row (type 2), a header row (type
 * 0) for each named group, and rows (type 1) holding up to three categories. Any failure hides the
 * content and shows a reload view; tapping it repeats the request. onResume and onHiddenChanged
 * request again when the session's category refresh flag is set.
 */
package com.norterix.honor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norterix.entity.Session;
import com.norterix.entity.model.ECategoryBanner;
import com.norterix.entity.model.ECategoryGroup;
import com.norterix.entity.model.ECategoryParent;
import com.norterix.honor.R;
import com.norterix.honor.activity.MainActivity;
import com.norterix.honor.activity.SearchActivity;
import com.norterix.honor.base.BaseFragment;
import com.norterix.honor.exceptions.ServerConnectionErrorException;
import com.norterix.honor.exceptions.ServerDataErrorException;
import com.norterix.honor.exceptions.ServerInternalErrorException;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.Logger;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.ApiResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类列表 Fragment.
 */
public class GoodsCategoryListFragment extends BaseFragment implements View.OnClickListener {

    View rootView;
    /**
     * 一级分类.
     */
    RecyclerView firstLevelList;
    /**
     * 二级分类以及三级分类.
     */
    RecyclerView secondLevelList;
    View searchView;
    /**
     * Shared state that requestData clears and refills on each successful response;
     * showSecondLevel indexes into it, so positions must come from the current contents.
     */
    ArrayList<ECategoryParent> categoryParents = new ArrayList<ECategoryParent>();

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.goodscategory_page, null, true);

        firstLevelList = (RecyclerView) rootView.findViewById(R.id.firstclass_ids);
        firstLevelList.setLayoutManager(new LinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL, false));

        secondLevelList = (RecyclerView) rootView.findViewById(R.id.sencodeclass_ids);
        secondLevelList.setLayoutManager(new LinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL, false));
        // This view is only a click target: onClick opens SearchActivity rather than searching in
        // place.
        searchView = rootView.findViewById(R.id.category_edit_text);
        return rootView;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(int id) {
        if (rootView == null) {
            return null;
        }
        return (T) rootView.findViewById(id);
    }

    @Override
    public void initListeners() {
        // Needs createView to have run first, otherwise findView returns null and searchView is
        // unset, and these calls throw NullPointerException.
        findView(R.id.category_loadfailed).setOnClickListener(this);
        searchView.setOnClickListener(this);
    }

    @Override
    public void requestData() {
        // Both callbacks dismiss this dialog as their first step, so every outcome closes it.
        LoadingDialog2.show(activity);
        ApiClient.post("norterix.mapi.v4.category.all.get",
                new ApiCallback() {

                    @Override
                    public void onError(Exception e, int callid) {
                        LoadingDialog2.dismiss();
                        // Call id 10001 is reported as a connection error and any other id as an
                        // internal server error; in both branches the exception is created only
                        // for its toast text.
                        if (callid == 10001) {
                            try {
                                throw new ServerConnectionErrorException(activity);
                            } catch (ServerConnectionErrorException se) {
                                Toast.makeText(activity, se.toString(),
                                        Toast.LENGTH_LONG).show();
                                setLoadState(false);
                            }
                        } else {
                            try {
                                throw new ServerInternalErrorException(activity);
                            } catch (ServerInternalErrorException se) {
                                Toast.makeText(activity, se.toString(),
                                        Toast.LENGTH_LONG).show();
                                setLoadState(false);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Object result, ApiResponse.Head rs) {
                        LoadingDialog2.dismiss();
                        try {
                            JSONObject json = new JSONObject(((String) result));
                            // Head code "1" means success; any other code shows the server's own
                            // message and the failure view.
                            if ("1".equals(rs.getCode())) {
                                // The success view is shown before parsing; the catch blocks below
                                // switch back to the failure view if parsing fails.
                                setLoadState(true);
                                JSONArray catesArray = json.getJSONArray("Categorys");
                                // An empty array becomes a data error, which also keeps
                                // showFirstLevel's get(0) from running on an empty list.
                                if (catesArray == null
                                        || catesArray.length() == 0)
                                    throw new ServerDataErrorException(
                                            GoodsCategoryListFragment.this.activity);

                                int arrayLen = catesArray.length();
                                // A missing or empty array throws before this point, so in those
                                // cases the previous list is kept.
                                categoryParents.clear();
                                for (int j = 0; j < arrayLen; j++) {
                                    Gson gson = new Gson();
                                    // Each element is converted back to a JSON string and mapped
                                    // on its own.
                                    ECategoryParent parentGroup = gson
                                            .fromJson(catesArray.getJSONObject(j)
                                                    .toString(), ECategoryParent.class);
                                    categoryParents.add(parentGroup);
                                }
                                showFirstLevel();
                                // The right pane starts on parent 0 to match the item checked by
                                // showFirstLevel.
                                showSecondLevel(0);
                            } else {
                                Toast.makeText(activity, rs.getMessage(),
                                        Toast.LENGTH_LONG).show();
                                setLoadState(false);
                            }
                        } catch (JSONException e) {
                            try {
                                throw new ServerDataErrorException(
                                        GoodsCategoryListFragment.this.activity);
                            } catch (ServerDataErrorException se) {
                                Toast.makeText(activity, se.toString(),
                                        Toast.LENGTH_LONG).show();
                                setLoadState(false);
                            }
                        } catch (ServerDataErrorException e) {
                            Toast.makeText(activity, e.toString(),
                                    Toast.LENGTH_LONG).show();
                            setLoadState(false);
                        } catch (Exception e) {
                            setLoadState(false);
                            e.printStackTrace();
                            Logger.error(e.getMessage());
                        }
                    }
                });
    }

    // 设置一级分类.
    private void showFirstLevel() {
        // The metrics of the activity's default display are passed to CategoryIndexAdapter.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 默认选中第一项.
        categoryParents.get(0).setChecked(true);
        // A new adapter is built on each successful load and is given this fragment and the list
        // view along with the parents.
        CategoryIndexAdapter adapter = new CategoryIndexAdapter(categoryParents, this, dm, firstLevelList);
        firstLevelList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // 显示指定一级分类下的二级分类.
    private void showSecondLevel(int position) {
        // position must lie within categoryParents, or get throws IndexOutOfBoundsException.
        ECategoryParent parent = categoryParents.get(position);
        setSecondLevel(parent);
    }

    /**
     * 设置分类二级.
     */
    private void setSecondLevel(ECategoryParent parent) {
        // One flat list of mixed rows; each row's type field tells the adapter whether it is a
        // banner (2), a group header (0) or a row of categories (1).
        ArrayList<CategoryItem> caList = new ArrayList<CategoryItem>();
        ECategoryBanner banner = parent.getBanner();
        if (banner != null) {
            CategoryItem banItem = new CategoryItem();
            banItem.type = 2;
            banItem.iconId = banner.getIconId();
            banItem.iconName = banner.getIconName();
            banItem.linkCode = banner.getLinkCode();
            banItem.iconUrl = banner.getIconUrl();
            banItem.linkUrl = banner.getLinkUrl();
            banItem.linkType = banner.getLinkType();
            caList.add(banItem);
        }

        ArrayList<ECategoryGroup> groups = parent.getCategoryGroups();
        for (ECategoryGroup group : groups) {
            // A group with an empty or null name gets no header row, but its categories are still
            // added.
            if (!TextUtils.isEmpty(group.getGroupName())) {
                CategoryItem groupItem = new CategoryItem();
                groupItem.type = 0;
                groupItem.groupName = group.getGroupName();
                caList.add(groupItem);
            }

            ArrayList categorys = group.getCategorys();
            // Chunking example: with 7 categories, indices 2 and 5 satisfy i % 3 == 2 and close
            // rows of three, and [6] is added after the loop, giving rows of 3, 3 and 1. A group
            // with no categories adds no type-1 row.
            CategoryItem caItem = new CategoryItem();
            caItem.type = 1;
            if (categorys != null && categorys.size() > 0) {
                for (int i = 0; i < categorys.size(); i++) {
                    ((ArrayList) caItem.categories).add(categorys.get(i));
                    // 每三个为一行.
                    if (i % 3 == 2) {
                        caList.add(caItem);
                        caItem = new CategoryItem();
                        caItem.type = 1;
                    }
                }
                // Adds the trailing partial row; when the count is a multiple of three, the fresh
                // item is empty and is skipped.
                if (caItem.categories.size() > 0) {
                    caList.add(caItem);
                }
            }
        }
        // The adapter also receives the parent's category id along with the rows.
        CategoryLineAdapter sencondAdapter = new CategoryLineAdapter(activity, caList, parent.getCategoryId());
        secondLevelList.setAdapter(sencondAdapter);
        sencondAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh check runs only when the host is not a MainActivity, or when its
        // currentIndex is 4 or 1; restorePendingTab is called first in those cases.
        if (!(activity instanceof MainActivity)
                || ((MainActivity) activity).currentIndex == 4
                || ((MainActivity) activity).currentIndex == 1) {
            MainActivity.restorePendingTab(activity);
            // The flag is cleared before requesting, so one set of the flag causes one request;
            // isVisible leaves a hidden fragment to onHiddenChanged.
            if (Session.getInstance().isCategoryNeedRefresh() && isVisible()) {
                Session.getInstance().setCategoryNeedRefresh(false);
                requestData();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            // On becoming shown, the same refresh check runs without the tab index or visibility
            // tests.
            MainActivity.restorePendingTab(activity);
            if (Session.getInstance().isCategoryNeedRefresh()) {
                Session.getInstance().setCategoryNeedRefresh(false);
                requestData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The two ids are checked separately: the reload view repeats the request and the search
        // view opens SearchActivity.
        if (v.getId() == R.id.category_loadfailed) {
            requestData();
        }
        if (v.getId() == R.id.category_edit_text) {
            Intent it = new Intent(activity, SearchActivity.class);
            startActivity(it);
        }
    }

    /**
     * Exactly one of the success and failure containers is visible after each call; both ids must
     * exist in rootView.
     */
    private void setLoadState(boolean state) {
        if (!state) {
            findView(R.id.category_loadsuccess).setVisibility(
                    View.GONE);
            findView(R.id.category_loadfailed).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.category_loadsuccess).setVisibility(
                    View.VISIBLE);
            findView(R.id.category_loadfailed).setVisibility(View.GONE);
        }
    }

    /**
     * 点击一级分类.
     */
    public void selectFirstLevel(int position) {
        // Only the right pane is rebuilt; the checked flags on the parents are not changed here.
        showSecondLevel(position);
    }
}
