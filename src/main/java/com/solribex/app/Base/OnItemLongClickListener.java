/*
 * Callback for a long press on a RecyclerView row, given its position and item.
 */
package com.solribex.app.Base;

/**
 * RecyclerView的ItemLongClick接口
 */
public interface OnItemLongClickListener<D> {
    void onLongClick(int position, D data);
}
