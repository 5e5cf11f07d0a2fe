/*
 * Wheel picker adapter that shows each string of a list as one picker row.
 */
package com.norterix.honor.fragment;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

class StringPickerAdapter extends com.jzxiang.pickerview.adapters.ListWheelAdapter<String>
{

    ArrayList<String> items = null;
    public StringPickerAdapter(Context context,List<String> items)
    {
        super(context,items);
        // The list must be non-null, non-empty and an ArrayList, or construction fails.
        Assert.assertNotNull(items);
        Assert.assertTrue(items.size() > 0);
        this.items = (ArrayList<String>)items;
    }

    @Override
    public String getItemText(int index)
    {
        return items.get(index);
    }
}
