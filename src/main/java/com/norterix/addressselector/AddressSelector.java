/*
 * Builds a row of level tabs above a list and walks the user down the levels one pick at a time.
 * setTabAmount builds the tabs and starts at level 0, and setCities fills the list for the current
 * level. A row click runs pick, which moves to the next level and reports the item, so the caller
 * answers with another setCities. Tapping an earlier tab goes back through selectTab, and showTabs
 * redraws labels and colors from currentIndex.
 */
package com.norterix.addressselector;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norterix.honor.R;
import com.norterix.honor.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择器：上方一排标签（每级一个，显示已选的名字），下方是当前级别的列表。选中一项后
 * 进入下一级，列表等待 setCities 给出下一级；点前面的标签回到那一级。
 */
public class AddressSelector extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(AddressSelector selector, Tab tab);

        void onTabReselected(AddressSelector selector, Tab tab);
    }

    public class Tab {
        private final int index;
        private final TextView textView;

        Tab(int index, TextView textView) {
            this.index = index;
            this.textView = textView;
        }

        public int getIndex() {
            return index;
        }
    }

    private final LinearLayout tabBar;
    private final ListView listView;
    private final ArrayList<Tab> tabs = new ArrayList<Tab>();
    /**
     * Items of the level on show, in the same order as the adapter's names, so a row position
     * indexes both.
     */
    private List<? extends AddressItem> cities = new ArrayList<AddressItem>();
    /**
     * Level being chosen, from 0 up to the last tab; it stays on the last tab after a pick there.
     */
    private int currentIndex;
    private OnItemClickListener onItemClickListener;
    private OnTabSelectedListener onTabSelectedListener;

    public AddressSelector(Context context) {
        this(context, null);
    }

    public AddressSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabBar = new LinearLayout(context);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(cities.get(position));
            }
        });
    }

    public void setTabAmount(int amount) {
        tabBar.removeAllViews();
        tabs.clear();
        for (int i = 0; i < amount; i++) {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(20, 24, 20, 24);
            final Tab tab = new Tab(i, textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
            tabs.add(tab);
            tabBar.addView(textView);
        }
        // A rebuild restarts at level 0, so earlier picks go with the old labels.
        currentIndex = 0;
        showTabs();
    }

    public void setCities(List<? extends AddressItem> cities) {
        // Null stands for an empty level; pick uses it to clear the list until the caller supplies
        // the next one.
        this.cities = cities != null ? cities : new ArrayList<AddressItem>();
        ArrayList<String> names = new ArrayList<String>();
        for (AddressItem item : this.cities) {
            names.add(item.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        onTabSelectedListener = listener;
    }

    /**
     * With three tabs, a pick at level 0 writes its name into tab 0, moves to level 1 so tab 1
     * shows the prompt, and empties the list. A pick at level 2 only renames tab 2. The listener
     * runs last, so a setCities call it makes is not wiped by the clearing, and it gets the level
     * picked on.
     */
    private void pick(AddressItem item) {
        int level = currentIndex;
        tabs.get(level).textView.setText(item.getName());
        if (level < tabs.size() - 1) {
            currentIndex = level + 1;
            showTabs();
            setCities(null);
        }
        onItemClickListener.onItemClick(this, item, level);
    }

    /**
     * Only a tab at or before the current level can be chosen; the levels after it are cleared.
     */
    private void selectTab(Tab tab) {
        if (tab.index > currentIndex) {
            return;
        }
        if (tab.index == currentIndex) {
            onTabSelectedListener.onTabReselected(this, tab);
            return;
        }
        // Going from level 2 back to tab 0 puts the prompt on tab 0 and blanks tabs 1 and 2, and
        // the list keeps its rows until the listener calls setCities.
        currentIndex = tab.index;
        showTabs();
        onTabSelectedListener.onTabSelected(this, tab);
    }

    /**
     * Tabs before the current level keep the names pick wrote, the current one shows the prompt
     * and later ones go blank; only the current tab gets the first color.
     */
    private void showTabs() {
        for (Tab tab : tabs) {
            if (tab.index == currentIndex) {
                tab.textView.setText(R.string.catalog_please_choose);
            } else if (tab.index > currentIndex) {
                tab.textView.setText("");
            }
            tab.textView.setTextColor(ColorUtils.getColor(getContext(), tab.index == currentIndex ? R.color.v4_base_green2 : R.color.v4_cart_gray_333333));
        }
    }
}
