// Stand-in for pickerview (a fork, not served by Maven Central): only the members this app calls.
package com.jzxiang.pickerview.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One picker column over a list; subclasses give each row's text. setData and clear change the
 * list passed to the constructor in place, so a subclass may keep reading that list.
 */
public abstract class ListWheelAdapter<T> extends BaseAdapter {

    private final Context context;
    private final List<T> items;
    private int selectedIndex;
    private int textSize = 15;
    private int normalColor;
    private int selectedColor;

    public ListWheelAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public abstract String getItemText(int index);

    public void setData(List<T> data) {
        if (data != items) {
            items.clear();
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Text size in sp and the colours of other rows and of the selected row. */
    public void setStyle(int textSize, int normalColor, int selectedColor) {
        this.textSize = textSize;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        text.setTextColor(position == selectedIndex ? selectedColor : normalColor);
        text.setText(getItemText(position));
        return text;
    }
}
