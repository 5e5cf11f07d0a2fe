/*
 * Plain holder for one suggestion row, whose itemView is the row's TextView.
 */
package com.norterix.honor.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class SuggestionViewHolder extends RecyclerView.ViewHolder
{
    public SuggestionViewHolder(View itemView)
    {
        super(itemView);
    }
}
