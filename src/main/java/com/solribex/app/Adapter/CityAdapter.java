/*
 * Lists province, city or district names. Each item's own idselect flag picks between a
 * highlighted and a plain style. The adapter never changes idselect itself: the caller sets the
 * flags and refreshes the list, and clicks are passed on with the item's current position.
 */
package com.solribex.app.Adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solribex.app.Base.BaseRecyclerViewAdapter;
import com.solribex.app.Base.BaseViewHolder;
import com.solribex.app.Base.CityBeans;
import com.solribex.app.R;

import org.xutils.view.annotation.ViewInject;

/**
 * 省/市/区名称列表，idselect为true的一项高亮
 */
public class CityAdapter extends BaseRecyclerViewAdapter<CityBeans, CityAdapter.ViewHolder> {

    @Override
    public ViewHolder myOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.city_item);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CityBeans bean = getItem(position);
        holder.name.setText(bean.getName());
        // Both branches set the text colour and the background because holders are recycled.
        // Without the else, a row once highlighted would stay highlighted for another item.
        if (bean.idselect) {
            holder.name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary));
            holder.itemView.setBackgroundColor(Color.parseColor("#F2F2F2"));
        } else {
            holder.name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.textColor));
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        // The click hands over the bean bound to this holder together with its current adapter
        // position; nothing happens when no listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(holder.getAdapterPosition(), bean);
                }
            }
        });
    }

    class ViewHolder extends BaseViewHolder {
        @ViewInject(R.id.name)
        private TextView name;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
