/*
 * Holds one category row view; the adapter looks up its child views on each bind.
 */
package com.norterix.honor.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class CategoryIndexViewHolder extends RecyclerView.ViewHolder {

    public CategoryIndexViewHolder(View itemView) {
        super(itemView);
    }
}
