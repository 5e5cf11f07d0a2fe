// Stand-in for pickerview (a fork, not served by Maven Central): only the members this app calls.
package com.jzxiang.pickerview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jzxiang.pickerview.adapters.ListWheelAdapter;
import com.jzxiang.pickerview.config.PickerConfig;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

/**
 * A picker with a title bar (cancel, title, confirm) over one or two list columns. Picking a row
 * reports it to the listener at once; confirm reports the selected row of each column and closes.
 */
public class TimePickerDialog extends DialogFragment {

    private PickerConfig config = new PickerConfig();

    public PickerConfig getPickerConfig() {
        return config;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(config.themeColor);
        TextView cancel = barText(context, "取消", config.cancelTextColor);
        TextView title = barText(context, config.title, config.toolBarTextColor);
        TextView sure = barText(context, "确定", config.sureTextColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(sure);
        root.addView(bar);

        LinearLayout columns = new LinearLayout(context);
        int height = (int) (200 * context.getResources().getDisplayMetrics().density);
        columns.addView(column(context, 0, config.firstAdapter, config.firstIndex), new LinearLayout.LayoutParams(0, height, 1f));
        if (hasSecondColumn()) {
            columns.addView(column(context, 1, config.secondAdapter, config.secondIndex), new LinearLayout.LayoutParams(0, height, 1f));
        }
        root.addView(columns);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config.listener != null) {
                    int[] indexes = hasSecondColumn() ? new int[]{config.firstIndex, config.secondIndex} : new int[]{config.firstIndex};
                    config.listener.onDateIndexSet(TimePickerDialog.this, indexes);
                }
                dismiss();
            }
        });
        return root;
    }

    private boolean hasSecondColumn() {
        return config.type == Type.YEAR_MONTH && config.secondAdapter != null;
    }

    private TextView barText(Context context, String text, int color) {
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(color);
        view.setText(text);
        return view;
    }

    /**
     * A row is chosen by tapping it in a plain ListView, unlike the library's wheel views, which
     * select the row scrolled to the middle.
     */
    private ListView column(Context context, final int group, final ListWheelAdapter<?> adapter, int index) {
        ListView list = new ListView(context);
        adapter.setStyle(config.wheelItemTextSize, config.wheelItemTextNormalColor, config.wheelItemTextSelectorColor);
        adapter.setSelectedIndex(index);
        list.setAdapter(adapter);
        list.setSelection(index);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedIndex(position);
                if (group == 0) {
                    config.firstIndex = position;
                    // A new first row starts the second column over at its top.
                    config.secondIndex = 0;
                    if (config.secondAdapter != null) {
                        config.secondAdapter.setSelectedIndex(0);
                    }
                } else {
                    config.secondIndex = position;
                }
                if (config.listener != null) {
                    config.listener.onItemSelected(group, position);
                }
            }
        });
        return list;
    }

    public static class Builder {

        private final PickerConfig config = new PickerConfig();

        public Builder setType(Type type) {
            config.type = type;
            return this;
        }

        /** Called by the app with true; what the fork did with it is not known, so it is ignored. */
        public Builder a(boolean value) {
            return this;
        }

        /** Called by the app with true; what the fork did with it is not known, so it is ignored. */
        public Builder b(boolean value) {
            return this;
        }

        public Builder setTitleStringId(String title) {
            config.title = title;
            return this;
        }

        public Builder setThemeColor(int color) {
            config.themeColor = color;
            return this;
        }

        public Builder setToolBarTextColor(int color) {
            config.toolBarTextColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            config.wheelItemTextSize = size;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            config.wheelItemTextNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            config.wheelItemTextSelectorColor = color;
            return this;
        }

        public Builder setCancelTextColor(int color) {
            config.cancelTextColor = color;
            return this;
        }

        public Builder setSureTextColor(int color) {
            config.sureTextColor = color;
            return this;
        }

        public Builder setFirstAdapter(ListWheelAdapter<?> adapter) {
            config.firstAdapter = adapter;
            return this;
        }

        public Builder setSecondAdapter(ListWheelAdapter<?> adapter) {
            config.secondAdapter = adapter;
            return this;
        }

        public Builder setCallBack(OnDateSetListener listener) {
            config.listener = listener;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.config = config;
            return dialog;
        }
    }
}
