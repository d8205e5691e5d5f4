/*
 * Shows entries that arrive as strings of the form name@level, putting the name in the row text
 * and picking one of three icons from the integer level. Taps are reported with the whole original
 * string.
 */
package com.solribex.app.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solribex.app.Base.BaseRecyclerViewAdapter;
import com.solribex.app.Base.BaseViewHolder;
import com.solribex.app.R;

import org.xutils.view.annotation.ViewInject;

public class WifiNameAdapter extends BaseRecyclerViewAdapter<String, WifiNameAdapter.ViewHolder> {


    @Override
    public ViewHolder myOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.wifi_name_item);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String bean = getItem(position);
        // Each item must contain an "@" followed by an integer; otherwise split[1] or parseInt
        // fails and binding throws.
        String[] split = bean.split("@");
        holder.nameV.setText(split[0] + "");
        int level = Integer.parseInt(split[1]);
        // The level is shifted by 100 before comparing: -95 gives 5 and ic_wifi, -85 gives 15 and
        // ic_wifi2, and -70 gives 30 and ic_wifi3.
        int shiftedLevel = 100 + level;
        if (shiftedLevel < 10) {
            holder.wifinumbericV.setImageResource(R.mipmap.ic_wifi);
        } else if (shiftedLevel < 20) {
            holder.wifinumbericV.setImageResource(R.mipmap.ic_wifi2);
        } else {
            holder.wifinumbericV.setImageResource(R.mipmap.ic_wifi3);
        }
        holder.nameV.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The listener receives the unsplit "name@level" string, not just the name.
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
        @ViewInject(R.id.wifinumberic)
        private ImageView wifinumbericV;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
