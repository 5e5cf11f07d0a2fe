// Stand-in for base-adapter (not served by Maven Central): only the members this app calls.
package com.zhy.base.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zhy.base.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One row layout for every item; subclasses bind an item in convert. The adapter shows the list
 * it was given (not a copy), so changes to that list show after a notify.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    final Context mContext;
    private final int mLayoutId;
    List<T> mDatas;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas != null ? datas : new ArrayList<T>();
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /** Shows these rows (null: none) and redraws the list. */
    public void replaceData(List<T> datas) {
        setDataWithoutNotify(datas);
        notifyDataSetChanged();
    }

    /** Shows these rows (null: none) without telling the list; the caller dispatches the change. */
    public void setDataWithoutNotify(List<T> datas) {
        mDatas = datas != null ? datas : new ArrayList<T>();
    }

    /** Empties the shown list and redraws. */
    public void clearData() {
        mDatas.clear();
        notifyDataSetChanged();
    }
}
