// Stand-in for base-adapter (not served by Maven Central): only the members this app calls.
package com.zhy.base.adapter.recyclerview;

/**
 * Picks a view type for each item and a row layout for each view type.
 */
public interface MultiItemTypeSupport<T> {

    int getLayoutId(int itemType);

    int getItemViewType(int position, T item);
}
