/*
 * Base holder that every ViewHolder in the adapters above extends. The constructor hands itemView
 * to RecyclerView and then runs the injection, so subclasses only declare annotated fields.
 */
package com.solribex.app.Base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.xutils.x;

/**
 * RecyclerView的ViewHolder基类，子类的@ViewInject字段从itemView中注入
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
        x.view().inject(this, itemView);
    }
}
