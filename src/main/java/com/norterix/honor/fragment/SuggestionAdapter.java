/*
 * Shows search suggestions as single-line white text rows built in code, and a tap starts a search
 * for that suggestion through SearchFragment. The fragment replaces the list with setItems or
 * empties it with clear. Each row's click listener reads its suggestion from the view tag written
 * in bindItem.
 */
package com.norterix.honor.fragment;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norterix.EPlus.EPlusTracker;
import com.norterix.utils.DisplayUtils;

import java.util.ArrayList;

class SuggestionAdapter extends RecyclerView.Adapter
{
    ArrayList<String> items = new ArrayList<String>();
    SearchFragment fragment;
    public SuggestionAdapter(SearchFragment fragment,ArrayList<String> items)
    {

        this.items = items;

        this.fragment = fragment;
    }

    public void setItems(ArrayList<String> items)
    {
        // The previous list is emptied in place before it is replaced, so any caller still holding
        // it, such as the one passed to the constructor, sees it become empty.
        if(this.items != null)
        {
            this.items.clear();
        }
        this.items = items;
        notifyDataSetChanged();

    }
    public SuggestionViewHolder createItemViewHolder(ViewGroup parent,int type)
    {
        TextView textView = new TextView(parent.getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        // Horizontal padding is 8.7dp converted to pixels, while vertical padding is a raw 40
        // pixels on every density.
        textView.setPadding(DisplayUtils.getInstance(parent.getContext()).dp2px(8.7F),40,DisplayUtils.getInstance(parent.getContext()).dp2px(8.7F),40);
        textView.setTextColor(Color.argb(0xff,51,51,51));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setBackgroundColor(Color.WHITE);
        textView.setSingleLine();
        textView.setLines(1);
        textView.setTextSize(12.6f);

        // One listener is made per created row; it stays correct after recycling because the
        // suggestion comes from the tag, not from a captured position.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String suggestion = (String)v.getTag();
                EPlusTracker.track(EPlusTracker.createEvent("ygm.search.home.association.click").setYgm_action_type("1").setYgm_action_tag(suggestion));
                fragment.search(suggestion);
            }
        });

        return new SuggestionViewHolder(textView);
    }
    public void bindItem(SuggestionViewHolder holder,int position)
    {
        String suggestion = items.get(position);
        TextView textView = (TextView)holder.itemView;
        textView.setText(suggestion);
        textView.setTag(suggestion);

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return this.createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        this.bindItem((SuggestionViewHolder)holder,position);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public void clear()
    {
        // Empties the current list in place instead of swapping it, so the list last given to
        // setItems becomes empty too.
        if(items != null)
            items.clear();
        notifyDataSetChanged();
    }


}
