/*
 * Builds a two-column picker from the category list: the left column names the categories, and a
 * tap on one refills the right column with that category's goods. A tap on a goods row sends one
 * request to the box settings service while a loading dialog shows, either an add or an update
 * depending on whether the button already has goods. Only when the server answers with code 1 does
 * the listener hear of the choice and the dialog close; otherwise a toast shows and the user can
 * pick again.
 */
package com.norterix.Ebox.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.norterix.Ebox.entity.EBoxAdInfo;
import com.norterix.Ebox.entity.EboxCommodityCategoryEnity;
import com.norterix.Ebox.entity.EboxCommodityTeamEntity;
import com.norterix.honor.R;
import com.norterix.net.ApiCallback;
import com.norterix.net.ApiClient;
import com.norterix.utils.ApiResponse;
import com.norterix.utils.LoadingDialog2;
import com.norterix.utils.ToastBuilder;

import java.util.ArrayList;

/**
 * 选择按键商品：左列分类，右列其商品，当前商品标“当前”。A tap puts the goods on the button
 * (locationIndex, 0-based): added when the button has none (selectedId empty), else in place of
 * the one there; the listener then shows it and the dialog closes.
 */
public class CategoryDialog extends Dialog {
    private final ArrayList<EboxCommodityCategoryEnity> categories;
    private final int locationIndex;
    private final String deviceId;
    private final String selectedId;
    private final ListView goodsList;
    /**
     * Holds the goods of the category shown now; the goods click handler indexes into it, so it
     * must stay in step with the adapter set in showGoods.
     */
    private ArrayList<EboxCommodityTeamEntity> goods;
    /**
     * It is called on success without a null check, so setListener must run before the user can
     * choose.
     */
    private CategoryDialogListener listener;

    public CategoryDialog(Context context, ArrayList<EboxCommodityCategoryEnity> categories, int locationIndex,
                          String deviceId, String selectedId, ArrayList<EBoxAdInfo> adInfos) {
        super(context);
        this.categories = categories;
        this.locationIndex = locationIndex;
        this.deviceId = deviceId;
        this.selectedId = selectedId;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ebox_category);
        ArrayList<String> names = new ArrayList<>();
        for (EboxCommodityCategoryEnity category : categories) {
            names.add(category.getCategoryName());
        }
        ListView categoryList = (ListView) findViewById(R.id.ebox_category_list);
        categoryList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showGoods(position);
            }
        });
        goodsList = (ListView) findViewById(R.id.ebox_goods_list);
        goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(goods.get(position));
            }
        });
        // Opens on the first category, so the list must hold at least one; an empty list makes
        // get(0) throw.
        showGoods(0);
    }

    public void setListener(CategoryDialogListener listener) {
        this.listener = listener;
    }

    private void showGoods(int position) {
        goods = categories.get(position).getCommoditys();
        ArrayList<String> rows = new ArrayList<>();
        for (EboxCommodityTeamEntity commodity : goods) {
            // equals is called on each goods id, so every goods entry needs an id for the rows to
            // build.
            rows.add((commodity.getCommodityId().equals(selectedId) ? "[当前] " : "") + commodity.getCommodityName()
                    + " (" + commodity.getSpec() + ")  ¥" + commodity.getCommodityPrice());
        }
        // Each category tap swaps in a new adapter rather than updating the old one.
        goodsList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
    }

    private void choose(final EboxCommodityTeamEntity commodity) {
        // An empty or null selectedId means the button holds no goods yet.
        boolean add = TextUtils.isEmpty(selectedId);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("QkDeviceId", deviceId);
        params.put("QkDevicePassword", "");
        // Evaluated left to right, so the sum comes first: locationIndex 2 sends "3", which makes
        // the location 1-based.
        params.put("Location", locationIndex + 1 + "");
        params.put("CommodityId", commodity.getCommodityId());
        params.put("CommodityCount", "1");
        // Only one of two keys is sent: an add carries an empty Url, and an update carries
        // ModifyType 4.
        params.put(add ? "Url" : "ModifyType", add ? "" : "4");
        LoadingDialog2.show(getOwnerActivity());
        ApiClient.postMap(add ? "norterix.mapi.v3.boxsetting.commoditysetting.add"
                : "norterix.mapi.v3.boxsetting.commoditysetting.update", params, new ApiCallback() {
            @Override
            public void onSuccess(Object entity, ApiResponse.Head head) {
                LoadingDialog2.dismiss();
                if ("1".equals(head.getCode())) {
                    listener.onCommodityChosen(commodity);
                    dismiss();
                } else {
                    ToastBuilder.makeText(getContext(), head.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e, int code) {
                // After a failed request the dialog stays open, so the user can tap the goods
                // again.
                LoadingDialog2.dismiss();
                ToastBuilder.makeText(getContext(), "请求服务器异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public interface CategoryDialogListener {
        void onCommodityChosen(EboxCommodityTeamEntity entity);
    }
}
