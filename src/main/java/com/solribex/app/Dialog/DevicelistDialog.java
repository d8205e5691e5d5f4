/*
 * Bottom, full-width dialog listing Bluetooth devices, shown as soon as it is constructed. Tapping
 * a device passes it to the ResultHandler and closes the dialog, and the quxiaobt button closes it
 * without a result. With no devices it shows the devicessnono view instead of list rows.
 */
package com.solribex.app.Dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solribex.app.Adapter.DeviceNameAdapter;
import com.solribex.app.Base.OnItemClickListener;
import com.solribex.app.R;

import java.util.List;

public class DevicelistDialog implements View.OnClickListener {
    Context context;
    private Dialog dialog;
    private ResultHandler handler;
    TextView devicessnonoV;
    /**
     * Read only once, in initView(), where setDatas copies its items into the adapter, so later
     * changes to this list are not shown.
     */
    List<BluetoothDevice> devices;

    public DevicelistDialog(Context context, List<BluetoothDevice> devices, ResultHandler handler) {
        this.context = context;
        this.handler = handler;
        this.devices = devices;
        initDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.quxiaobt:
                dialog.dismiss();
                break;
        }
    }


    private void initDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.mytime_dialog);
            // Back presses and outside touches do not close it, so the user leaves only through
            // quxiaobt or by tapping a device.
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.decece_list_dialog);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
            window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
            WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();

            m.getDefaultDisplay().getMetrics(dm);
            WindowManager.LayoutParams p = window.getAttributes();
            // Width matches the screen width in pixels, so the dialog spans the bottom edge.
            p.width = dm.widthPixels;

            window.setAttributes(p);


        }
        dialog.show();
        initView();
    }

    private void initView() {
        devicessnonoV = (TextView) dialog.findViewById(R.id.devicessnono);
        dialog.findViewById(R.id.quxiaobt).setOnClickListener(this);
        RecyclerView deviceslist = (RecyclerView) dialog.findViewById(R.id.devicess);
        deviceslist.setLayoutManager(new LinearLayoutManager(context));
        DeviceNameAdapter deviceAdapter = new DeviceNameAdapter();
        deviceslist.setAdapter(deviceAdapter);
        deviceAdapter.addOnItemClickListener(new OnItemClickListener<BluetoothDevice>() {
            @Override
            public void onClick(int position, BluetoothDevice data) {
                handler.handle(data);
                dialog.dismiss();
            }
        });
        // A null or empty list leaves the adapter empty and reveals devicessnono, whose visibility
        // is otherwise whatever the layout sets.
        if (devices != null && devices.size() > 0) {
            deviceAdapter.setDatas(devices);
        } else {
            devicessnonoV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the BluetoothDevice the user tapped.
     */
    public interface ResultHandler {
        void handle(BluetoothDevice secondSelect);
    }
}
