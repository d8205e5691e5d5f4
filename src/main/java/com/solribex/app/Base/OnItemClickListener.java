package com.solribex.app.Base;

/**
 * RecyclerView的ItemClick接口
 */
public interface OnItemClickListener<D> extends OnClickUpdateListener<D> {
}
