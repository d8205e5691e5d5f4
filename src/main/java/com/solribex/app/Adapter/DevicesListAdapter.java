/*
 * Binds the device management list. Each row shows a device identifier and the baby it belongs to.
 * The Bluetooth address is preferred over the server id, and an empty babyId marks the device as
 * unbound whatever nickname the item carries.
 */
package com.solribex.app.Adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solribex.app.Base.BaseRecyclerViewAdapter;
import com.solribex.app.Base.BaseViewHolder;
import com.solribex.app.R;
import com.solribex.app.bean.DeviceListBean;

import org.xutils.view.annotation.ViewInject;

/**
 * 设备管理列表：设备ID和所属宝宝
 */
public class DevicesListAdapter extends BaseRecyclerViewAdapter<DeviceListBean.DataBean.ListBean, DevicesListAdapter.ViewHolder> {

    @Override
    public ViewHolder myOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.devices_list_item);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final DeviceListBean.DataBean.ListBean bean = getItem(position);
        // 优先显示设备的蓝牙地址，没有时显示服务器的设备ID
        String id = TextUtils.isEmpty(bean.getRealDevicesId()) ? bean.getDevicesId() : bean.getRealDevicesId();
        // String concatenation would print "null" for a null id, so both missing ids show an empty
        // value.
        holder.deviceidV.setText("设备ID：" + (id == null ? "" : id));
        // The unbound text depends only on babyId; a nickname left on an unbound item is not
        // shown.
        if (TextUtils.isEmpty(bean.getBabyId())) {
            holder.babynameV.setText("未绑定宝宝");
        } else {
            // Same guard as above, so a baby without a nickname shows just the "宝宝：" prefix.
            holder.babynameV.setText("宝宝：" + (bean.getNickName() == null ? "" : bean.getNickName()));
        }
        // The tapped item is passed on with the holder's current adapter position.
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
        @ViewInject(R.id.deviceid)
        private TextView deviceidV;
        @ViewInject(R.id.babyname)
        private TextView babynameV;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
