/*
 * The chained setters collect an adapter, an anchor view, a recycler listener and an optional
 * footer. build then lays out a vertical column with a fixed-height list above the footer, inside
 * a focusable, full-width PopupWindow with a white background. The returned Popup shows that
 * window at the bottom of the anchor's window and dismisses it. Setter values are read only in
 * build, so later calls to the setters do not change a popup that was already built.
 */
package com.norterix.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup at the bottom of a view: a list of the given height over a footer view.
 */
public class PopupBuilder {
    private final Activity activity;
    private RecyclerView.Adapter adapter;
    private View parentView;
    private RecyclerView.RecyclerListener recyclerListener;
    private View footerView;

    public PopupBuilder(Activity activity) {
        this.activity = activity;
    }

    public PopupBuilder setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public PopupBuilder setParentView(View parentView) {
        this.parentView = parentView;
        return this;
    }

    public PopupBuilder setRecyclerListener(RecyclerView.RecyclerListener recyclerListener) {
        this.recyclerListener = recyclerListener;
        return this;
    }

    public PopupBuilder setFooterView(View footerView) {
        this.footerView = footerView;
        return this;
    }

    /**
     * listHeight is in pixels and fixes the list's height whatever the adapter holds; the list
     * scrolls within it.
     */
    public Popup build(int listHeight) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.setRecyclerListener(recyclerListener);
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight));
        // The footer keeps whatever layout parameters it already has, for example those from
        // createLayoutParams, and sits below the list.
        if (footerView != null) {
            content.addView(footerView);
        }
        // The window is as wide as its parent allows and as tall as the list plus the footer. The
        // final true makes it focusable, so it takes input while shown.
        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        return new Popup(window, parentView);
    }

    /**
     * Layout parameters for a footer view: full width, placed by gravity.
     */
    public static ViewGroup.LayoutParams createLayoutParams(Context context, int gravity) {
        // LinearLayout parameters suit the footer's place in the vertical column that build
        // creates.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = gravity;
        return params;
    }

    /**
     * Pairs a built window with its anchor view; build creates it through this package-level
     * constructor.
     */
    public static class Popup {
        private final PopupWindow window;
        private final View parentView;

        Popup(PopupWindow window, View parentView) {
            this.window = window;
            this.parentView = parentView;
        }

        public void show() {
            // Gravity.BOTTOM with zero offsets places the popup at the bottom edge of the anchor's
            // window, not just below the anchor view; the anchor only supplies that window.
            window.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        }

        public void dismiss() {
            window.dismiss();
        }
    }
}
