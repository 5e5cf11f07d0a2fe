/*
 * Sets text on a TextView found by id in an activity. JUnit asserts throw AssertionFailedError
 * when the activity, the view or the string is null.
 */
package com.norterix.utils;

import android.app.Activity;
import android.widget.TextView;

import junit.framework.Assert;

public class TextViewUtils {
    public static final void setText3(Activity activity, int targetResId, CharSequence charSequence) {
        Assert.assertNotNull(activity);
        // A view that exists but is not a TextView makes the cast throw ClassCastException.
        Assert.assertNotNull(activity.findViewById(targetResId));
        (((TextView) (activity.findViewById(targetResId)))).setText(charSequence);
    }

    public static final void setTextByResId(Activity activity, int targetResId, int charSequenceResID) {
        Assert.assertNotNull(activity);
        Assert.assertNotNull(activity.findViewById(targetResId));
        Assert.assertNotNull(activity.getString(charSequenceResID));
        (((TextView) (activity.findViewById(targetResId)))).setText(activity.getString(charSequenceResID));
    }

}
