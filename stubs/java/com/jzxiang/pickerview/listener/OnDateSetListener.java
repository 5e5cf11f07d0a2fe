// Stand-in for pickerview (a fork, not served by Maven Central): only the members this app calls.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {

    /** A date as time; the list pickers of this stand-in never send it. */
    void onDateSet(TimePickerDialog timePickerView, long millseconds);

    /** The confirmed row of each column, first column first. */
    void onDateIndexSet(TimePickerDialog timePickerView, int... indexes);

    /** The user picked row dataIndex in column groupIndex (0 = first). */
    void onItemSelected(int groupIndex, int dataIndex);
}
