// Stand-in for the unpublished BaseRecyclerViewAdapterHelper library (com.chad.library): only the members this app calls.
package com.chad.library.adapter.base.entity;

/** An item that tells a multi-type adapter which layout it uses. */
public interface MultiItemEntity {
    int getItemType();
}
