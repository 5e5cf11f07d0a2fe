// Stand-in for LRecyclerView (not served by Maven Central): only the members this app calls, on the real RecyclerView.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {

    void onLoadMore();
}
