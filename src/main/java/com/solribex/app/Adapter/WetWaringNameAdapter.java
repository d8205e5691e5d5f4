/*
 * Shows WetWarningListBean.DataBean entries in device_name_item rows, with the label in the name
 * view and the value in the nameadrees view. A tap on a row goes to the listener inherited from
 * BaseRecyclerViewAdapter, along with the tapped position and entry.
 */
package com.solribex.app.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solribex.app.Base.BaseRecyclerViewAdapter;
import com.solribex.app.Base.BaseViewHolder;
import com.solribex.app.R;
import com.solribex.app.bean.WetWarningListBean;

import org.xutils.view.annotation.ViewInject;

public class WetWaringNameAdapter extends BaseRecyclerViewAdapter<WetWarningListBean.DataBean, WetWaringNameAdapter.ViewHolder> {


    @Override
    public ViewHolder myOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.device_name_item);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final WetWarningListBean.DataBean bean = getItem(position);
        holder.nameV.setText(bean.getLabel());
        holder.nameadreesV.setText(bean.getValue());

        // The click handler is installed on every bind and replaces the one from the holder's
        // previous item, so a recycled row reports the entry it now shows.
        holder.nameV.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition() is read at click time instead of capturing position, so
                    // the reported index follows later insertions or removals.
                    listener.onClick(holder.getAdapterPosition(), bean);
                }
            }
        });
    }

    class ViewHolder extends BaseViewHolder {
        @ViewInject(R.id.name)
        private TextView nameV;
        @ViewInject(R.id.nameadrees)
        private TextView nameadreesV;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
