/*
 * Shows a vertical list of first-level categories in which a click highlights one row. Each click
 * clears every row's checked flag, checks the clicked category, reports its position to the owning
 * fragment's selectFirstLevel and rebinds the whole list. It then scrolls so the clicked row sits
 * near the middle. A checked row has a white background, a visible marker view and larger,
 * coloured title text. Unchecked rows are grey with smaller dark text.
 */
package com.norterix.honor.fragment;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norterix.entity.model.ECategoryParent;
import com.norterix.honor.R;

import java.util.ArrayList;

class CategoryIndexAdapter extends RecyclerView.Adapter {
    ArrayList<ECategoryParent> categories = new ArrayList<>();
    GoodsCategoryListFragment listFragment;
    DisplayMetrics metrics;
    private RecyclerView recyclerView;

    /**
     * Count of visible rows, measured from the layout manager on the first click and then reused.
     * Zero means it has not been measured yet, so later changes in list height do not update it.
     */
    int visibleCount = 0;

    public CategoryIndexAdapter(ArrayList<ECategoryParent> categories, GoodsCategoryListFragment listFragment,
                                @NonNull DisplayMetrics metrics, RecyclerView recyclerView) {
        this.listFragment = listFragment;
        // A null list keeps the empty default, so getItemCount returns 0 and nothing is bound.
        if (categories != null) {
            this.categories = categories;
        }
        this.metrics = metrics;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryIndexViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.layout_categoryfirstclassindex, null, true));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ECategoryParent category = categories.get(position);
        // The category and its position are stored as tags on the row, so the shared click logic
        // reads them from the clicked view and not from captured variables.
        holder.itemView.setTag(33554432, category);
        holder.itemView.setTag(67108864, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearChecked();
                ((ECategoryParent) v.getTag(33554432)).setChecked(true);
                listFragment.selectFirstLevel((int) v.getTag(67108864));
                // Rebinding every row is what removes the highlight from the row that was checked
                // before.
                notifyDataSetChanged();

                if (visibleCount == 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // This is last minus first visible position, so it is one less than the rows
                    // on screen. For example, rows 0 to 9 visible gives 9.
                    visibleCount = layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition();
                }
                // With visibleCount 9, half is 4 by integer division. A click on position 6 gives
                // 7 > 4, so ensureVisible(3) brings row 3 to the top. A click on position 2 gives
                // 3 > 4, which is false, so the list does not scroll.
                if ((int) v.getTag(67108864) + 1 > visibleCount / 2) {
                    //列表滚动使当前点击项位置居中
                    ensureVisible((int) v.getTag(67108864) - visibleCount / 2 + 1);
                }
            }
        });
        ((TextView) holder.itemView.findViewById(R.id.category_firsttitle)).setText(category.getCategoryName());
        holder.itemView.findViewById(R.id.category_firstselectindex)
                .setVisibility(category.isChecked() ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundColor(category.isChecked() ? Color.argb(255, 255, 255, 255) :
                Color.argb(255, 244, 244, 244));

        TextView categoryName = (TextView) holder.itemView.findViewById(R.id.category_firsttitle);
        if (category.isChecked()) {
            categoryName.setTextColor(Color.argb(255, 56, 92, 154));
            categoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        } else {
            categoryName.setTextColor(Color.argb(255, 51, 51, 51));
            categoryName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
    }

    /**
     * The index is the row that should end up at the top. Rows before or after the attached
     * children are reached with smoothScrollToPosition. An attached row is scrolled by its current
     * top offset, so it lands at the list's top edge.
     */
    private void ensureVisible(int index) {
        int first = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int last = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));


        if (index < first) {
            recyclerView.smoothScrollToPosition(index);
        } else if (index <= last) {
            // This is the child index among the attached views. For example, first = 2 and index =
            // 3 give child 1, and a top of 120px scrolls by 120.
            int movePosition = index - first;
            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(movePosition).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            recyclerView.smoothScrollToPosition(index);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Unchecks every category, so at most the one set by the click handler remains checked.
     */
    private void clearChecked() {
        if (categories != null) {
            for (ECategoryParent category : categories) {
                category.setChecked(false);
            }
        }
    }
}
