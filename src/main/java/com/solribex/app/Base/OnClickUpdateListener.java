/*
 * Callback carrying the position and data item of a clicked RecyclerView row.
 */
package com.solribex.app.Base;

/**
 * RecyclerView的ItemClick接口
 */
public interface OnClickUpdateListener<D> {
    void onClick(int position, D data);
}
