// Stand-in for LRecyclerView (not served by Maven Central): only the members this app calls, on the real RecyclerView.
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.github.jdsjlzx.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter, shows its rows between the refresh header (position 0, as in the library; the
 * stand-in's header is empty) and the footer views, and reports clicks on its rows with their own
 * positions.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Footer i has view type FOOTER_TYPE - i, below any type the wrapped adapter uses. */
    private static final int FOOTER_TYPE = -1000;
    private static final int HEADER_TYPE = -999;

    private final RecyclerView.Adapter innerAdapter;
    private final List<View> footerViews = new ArrayList<View>();
    private OnItemClickListener onItemClickListener;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        // The inner rows follow the header, so their positions move down by one.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + 1, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                if (itemCount == 1) {
                    notifyItemMoved(fromPosition + 1, toPosition + 1);
                } else {
                    notifyDataSetChanged();
                }
            }
        });
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    public List<View> getFooterViews() {
        return footerViews;
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        notifyItemInserted(getItemCount() - 1);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return 1 + innerAdapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int innerCount = innerAdapter.getItemCount();
        if (position == 0) {
            return HEADER_TYPE;
        }
        return position <= innerCount ? innerAdapter.getItemViewType(position - 1) : FOOTER_TYPE - (position - 1 - innerCount);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_TYPE) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }
        if (viewType <= FOOTER_TYPE && FOOTER_TYPE - viewType < footerViews.size()) {
            View footer = footerViews.get(FOOTER_TYPE - viewType);
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position == 0 || position > innerAdapter.getItemCount()) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - 1);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition() - 1;
                    if (adapterPosition >= 0 && adapterPosition < innerAdapter.getItemCount()) {
                        onItemClickListener.onItemClick(v, adapterPosition);
                    }
                }
            });
        }
    }

    // The header and footer rows get no full-row span here, unlike the library, which makes them
    // fill a whole row under a GridLayoutManager.
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        innerAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        innerAdapter.onDetachedFromRecyclerView(recyclerView);
    }
}
