// Stand-in for LRecyclerView (not served by Maven Central): only the members this app calls, on the real RecyclerView.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

/**
 * A RecyclerView that asks for a refresh when pulled down at its top, asks for more rows when
 * scrolled to its end, and shows an empty view while the wrapped adapter has no rows. It draws no
 * refresh header.
 */
public class LRecyclerView extends RecyclerView {

    /** Scroll callbacks; onScrolled gets the distance scrolled from the top, not the last step. */
    public interface LScrollListener {

        void onScrollUp();

        void onScrollDown();

        void onScrolled(int distanceX, int distanceY);

        void onScrollStateChanged(int state);
    }

    private static final int PULL_DISTANCE_DP = 80;

    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean noMore;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private LScrollListener scrollListener;
    private View emptyView;
    private float pullStartY;
    private int scrolledX;
    private int scrolledY;

    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLScrollListener(LScrollListener listener) {
        scrollListener = listener;
    }

    /** Ends a refresh, so the next pull can start another. */
    public void refreshComplete() {
        refreshing = false;
    }

    /** While true, reaching the end asks for no more rows. */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /** The stand-in has no refresh header to show or hide; pull-to-refresh follows setPullRefreshEnabled. */
    public void setIsUseRefreshView(boolean use) {
    }

    /** The stand-in has no refresh header to put a picture in. */
    public void setTopImageUrl(String url, int width) {
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        Adapter adapter = getAdapter();
        if (emptyView == null || adapter == null) {
            return;
        }
        if (adapter instanceof LRecyclerViewAdapter) {
            adapter = ((LRecyclerViewAdapter) adapter).getInnerAdapter();
        }
        boolean empty = adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || !atTop()) {
            // The pull is measured from where the list last stood at its top.
            pullStartY = event.getY();
        } else if (action == MotionEvent.ACTION_UP && pullRefreshEnabled && !refreshing && refreshListener != null
                && event.getY() - pullStartY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
            refreshing = true;
            refreshListener.onRefresh();
        }
        return super.dispatchTouchEvent(event);
    }

    /** At the top: the first row (the adapter's empty header) is laid out at the list's top edge. */
    private boolean atTop() {
        View first = getChildAt(0);
        return first == null || getChildAdapterPosition(first) == 0 && first.getTop() >= getPaddingTop();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        scrolledX = Math.max(0, scrolledX + dx);
        scrolledY = Math.max(0, scrolledY + dy);
        if (scrollListener != null) {
            if (dy > 0) {
                scrollListener.onScrollUp();
            } else if (dy < 0) {
                scrollListener.onScrollDown();
            }
            scrollListener.onScrolled(scrolledX, scrolledY);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(state);
        }
        if (state == SCROLL_STATE_IDLE && loadMoreEnabled && !noMore && !refreshing && loadMoreListener != null
                && getAdapter() != null && getAdapter().getItemCount() > 1 && !canScrollVertically(1)) {
            loadMoreListener.onLoadMore();
        }
    }
}
