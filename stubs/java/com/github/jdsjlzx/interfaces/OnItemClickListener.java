// Stand-in for LRecyclerView (not served by Maven Central): only the members this app calls, on the real RecyclerView.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {

    /** position counts the wrapped adapter's rows only. */
    void onItemClick(View view, int position);
}
