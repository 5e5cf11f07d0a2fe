// Stand-in for pickerview (a fork, not served by Maven Central): only the members this app calls.
package com.jzxiang.pickerview.config;

import android.graphics.Color;

import com.jzxiang.pickerview.adapters.ListWheelAdapter;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

/**
 * What a TimePickerDialog shows. firstIndex and secondIndex are the rows selected in the two
 * columns; the dialog opens on them and keeps them up to date.
 */
public class PickerConfig {

    public Type type = Type.YEAR;
    public String title = "";
    public int themeColor = Color.WHITE;
    public int toolBarTextColor = Color.BLACK;
    public int cancelTextColor = Color.GRAY;
    public int sureTextColor = Color.BLACK;
    public int wheelItemTextSize = 15;
    public int wheelItemTextNormalColor = Color.GRAY;
    public int wheelItemTextSelectorColor = Color.BLACK;
    public ListWheelAdapter<?> firstAdapter;
    public ListWheelAdapter<?> secondAdapter;
    public OnDateSetListener listener;
    public int firstIndex;
    public int secondIndex;
}
