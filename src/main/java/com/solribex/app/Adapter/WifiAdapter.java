/*
 * Lists ScanResult entries in name_item rows, each showing the network's SSID and capabilities
 * string separated by a space. A tap passes the tapped ScanResult and its current adapter position
 * to the inherited listener.
 */
package com.solribex.app.Adapter;

import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solribex.app.Base.BaseRecyclerViewAdapter;
import com.solribex.app.Base.BaseViewHolder;
import com.solribex.app.R;

import org.xutils.view.annotation.ViewInject;

public class WifiAdapter extends BaseRecyclerViewAdapter<ScanResult, WifiAdapter.ViewHolder> {


    @Override
    public ViewHolder myOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.name_item);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ScanResult bean = getItem(position);
        // For example, SSID "home" with capabilities "[WPA2-PSK-CCMP][ESS]" gives "home
        // [WPA2-PSK-CCMP][ESS]".
        String s = bean.SSID + " " + bean.capabilities;
        holder.name.setText(s + "");
        holder.name.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing until a listener is registered through addOnItemClickListener.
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
