// Stand-in for LRecyclerView (not served by Maven Central): only the members this app calls, on the real RecyclerView.
package com.github.jdsjlzx.util;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.view.LoadingFooter;

/**
 * Sets and reads the state of the load-more footer of a list whose adapter is an
 * LRecyclerViewAdapter.
 */
public class RecyclerViewStateUtils {

    /**
     * Shows the state in the list's footer, adding the footer first if needed. A list with fewer
     * rows than one page gets no footer (an existing one goes back to Normal). In NetWorkError a
     * tap on the footer runs errorListener. TheEnd stops load-more requests until another state
     * is set, short list or not.
     */
    public static void setFooterViewState(Activity activity, RecyclerView recyclerView, int pageSize,
                                          LoadingFooter.State state, View.OnClickListener errorListener) {
        if (activity == null || activity.isFinishing() || !(recyclerView.getAdapter() instanceof LRecyclerViewAdapter)) {
            return;
        }
        LRecyclerViewAdapter adapter = (LRecyclerViewAdapter) recyclerView.getAdapter();
        LoadingFooter footer = findFooter(recyclerView);
        LoadingFooter.State shown = state;
        if (adapter.getInnerAdapter().getItemCount() < pageSize) {
            shown = LoadingFooter.State.Normal;
        } else if (footer == null) {
            footer = new LoadingFooter(activity);
            adapter.addFooterView(footer);
        }
        if (footer != null) {
            footer.setOnClickListener(state == LoadingFooter.State.NetWorkError ? errorListener : null);
        }
        setFooterViewState(recyclerView, shown);
        if (recyclerView instanceof LRecyclerView) {
            ((LRecyclerView) recyclerView).setNoMore(state == LoadingFooter.State.TheEnd);
        }
    }

    /** Sets the state of the footer the list already has (none is added), and stops load-more at TheEnd. */
    public static void setFooterViewState(RecyclerView recyclerView, LoadingFooter.State state) {
        LoadingFooter footer = findFooter(recyclerView);
        if (footer != null) {
            footer.setState(state);
        }
        if (recyclerView instanceof LRecyclerView) {
            ((LRecyclerView) recyclerView).setNoMore(state == LoadingFooter.State.TheEnd);
        }
    }

    /** The footer's state; Normal when the list has no footer. */
    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        LoadingFooter footer = findFooter(recyclerView);
        return footer != null ? footer.getState() : LoadingFooter.State.Normal;
    }

    private static LoadingFooter findFooter(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getAdapter() instanceof LRecyclerViewAdapter) {
            for (View view : ((LRecyclerViewAdapter) recyclerView.getAdapter()).getFooterViews()) {
                if (view instanceof LoadingFooter) {
                    return (LoadingFooter) view;
                }
            }
        }
        return null;
    }
}
