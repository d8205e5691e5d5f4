/*
 * Wraps the phone's Bluetooth adapter as one shared instance. connectLocalDevice must run first to
 * fetch the adapter, and a scan callback must be set. Only after both does startLeScan do
 * anything, and stopLeScan needs that same callback object.
 */
package com.solribex.app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 手机本地蓝牙适配器的封装（单例）：判断 BLE 支持、取得适配器、开始/停止 BLE 扫描。
 */
public class HolloBluetooth {

    private static HolloBluetooth instance;

    private Context context;
    private BluetoothAdapter adapter;
    private BluetoothAdapter.LeScanCallback scanCallBack;

    private HolloBluetooth(Context context) {
        this.context = context;
    }

    public static synchronized HolloBluetooth getInstance(Context context) {
        if (instance == null) {
            instance = new HolloBluetooth(context);
        } else {
            // Each call replaces the stored context, so the latest caller's context is the one
            // used for feature and service lookups.
            instance.context = context;
        }
        return instance;
    }

    /**
     * 手机是否支持 BLE
     */
    public boolean isBleSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 取得本地蓝牙适配器，没有适配器时返回 false
     */
    public boolean connectLocalDevice() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null;
    }

    /**
     * 蓝牙是否已打开
     */
    public boolean isOpened() {
        return adapter != null && adapter.isEnabled();
    }

    public void setScanCallBack(BluetoothAdapter.LeScanCallback callBack) {
        this.scanCallBack = callBack;
    }

    public boolean startLeScan() {
        // Returns false instead of scanning when no adapter has been fetched or no callback has
        // been set.
        if (adapter == null || scanCallBack == null) {
            return false;
        }
        return adapter.startLeScan(scanCallBack);
    }

    /**
     * The platform stops only the scan started with this same callback object, so replacing the
     * callback between start and stop leaves the first scan running.
     */
    public void stopLeScan() {
        if (adapter != null && scanCallBack != null) {
            adapter.stopLeScan(scanCallBack);
        }
    }
}
