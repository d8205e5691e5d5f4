/*
 * Shows scanned Bluetooth devices as a name line and an address line. A tap passes the
 * BluetoothDevice itself to the listener, so the caller can connect to it directly without looking
 * it up again by address.
 */
package com.solribex.app.Adapter;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solribex.app.Base.BaseRecyclerViewAdapter;
import com.solribex.app.Base.BaseViewHolder;
import com.solribex.app.R;

import org.xutils.view.annotation.ViewInject;

/**
 * 扫描到的蓝牙设备：名称和地址
 */
public class DeviceNameAdapter extends BaseRecyclerViewAdapter<BluetoothDevice, DeviceNameAdapter.ViewHolder> {

    @Override
    public ViewHolder myOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.device_name_item);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BluetoothDevice bean = getItem(position);
        String name = bean.getName();
        // BluetoothDevice.getName can return null when the device has no known name. Null becomes
        // an empty string here.
        holder.nameV.setText(name == null ? "" : name);
        holder.nameadreesV.setText(bean.getAddress());
        // The listener receives the same BluetoothDevice instance that was bound, with the
        // holder's current position.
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
        private TextView nameV;
        @ViewInject(R.id.nameadrees)
        private TextView nameadreesV;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
