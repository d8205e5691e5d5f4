/*
 * Shows option rows that each display one label, such as diaper sizes. A tap passes the chosen
 * DataBean and its position to the listener. SexlistAdapter extends this class unchanged, so any
 * change here also changes the sex and relation lists.
 */
package com.solribex.app.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solribex.app.Base.BaseRecyclerViewAdapter;
import com.solribex.app.Base.BaseViewHolder;
import com.solribex.app.R;
import com.solribex.app.bean.MashuBean;

import org.xutils.view.annotation.ViewInject;

/**
 * 纸尿裤码数选项，每行显示label
 */
public class MaShuAdapter extends BaseRecyclerViewAdapter<MashuBean.DataBean, MaShuAdapter.ViewHolder> {

    @Override
    public ViewHolder myOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.label_item);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MashuBean.DataBean bean = getItem(position);
        // Only the label is shown; the rest of the bean reaches the caller through the click.
        holder.labelV.setText(bean.getLabel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The bean bound to this holder is passed with the holder's current position;
                    // nothing happens without a listener.
                    listener.onClick(holder.getAdapterPosition(), bean);
                }
            }
        });
    }

    class ViewHolder extends BaseViewHolder {
        @ViewInject(R.id.label)
        private TextView labelV;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
