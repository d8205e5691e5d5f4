/*
 * Scans nearby Wi-Fi networks and lists them, refreshing every five seconds. initView sets up the
 * RecyclerView and adapter, then registerPermission either requests location and Wi-Fi-change
 * permissions or goes straight to getWifiList. The permission result also leads to getWifiList.
 * getWifiList switches Wi-Fi on if needed and starts a Timer whose background task reads scan
 * results and connection info into fields, then messages a Handler that fills the adapter on the
 * main thread. onDestroy stops the timer and drops pending messages.
 */
package com.solribex.app.Activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.solribex.app.Adapter.WifiAdapter;
import com.solribex.app.Base.BaseActivity;
import com.solribex.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.device_wifi_set_activity)
public class DeviceWifiSetActivity extends BaseActivity implements View.OnClickListener {
    WifiAdapter wifiAdapter;
    @ViewInject(R.id.recyclerV)
    RecyclerView recyclerAllV;
    /**
     * Written on the Timer thread and read by the handler on the main thread.
     */
    List<ScanResult> listb = new ArrayList<>();
    private String macAddress;
    // 定义WifiInfo对象
    private WifiInfo wifiInfo = null;
    /**
     * RSSI of the connected network from the last tick; it is shown in the toast together with
     * macAddress.
     */
    private int level;
    /**
     * Created in getWifiList just after the timer is scheduled; the timer's first run waits one
     * second.
     */
    private Handler handler;
    private Timer timer;
    /**
     * ACCESS_COARSE_LOCATION 权限的请求码
     */
    private static final int REQUEST_CODE_ACCESS_COARSE_LOCATION = 1;
    private WifiManager wifiManager = null;
    //广播接收器
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }

    };

    @Override
    public void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerAllV.setLayoutManager(linearLayoutManager);
        wifiAdapter = new WifiAdapter();
        recyclerAllV.setAdapter(wifiAdapter);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Below API 23 the permissions come with the install, so registerPermission loads the list
        // straight away.
        registerPermission();


    }

    public void getWifiList() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // If Wi-Fi is off and not already turning on, it is switched on; while it is enabling it
        // is left alone.
        if (!wifiManager.isWifiEnabled()) {
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {

            } else {
                wifiManager.setWifiEnabled(true);
            }
        }
        // On API 23 and up it also asks for coarse location if it is missing, without waiting for
        // the answer before scanning starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_ACCESS_COARSE_LOCATION);
            }
        }

        // Cancels any earlier timer, so repeated calls replace the scan task instead of stacking a
        // second one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new java.util.Timer();
        // Runs on the Timer's own thread, first after 1000 ms and then every 5000 ms, so all view
        // work is handed to the handler.
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                {
                    listb = wifiManager.getScanResults();
                    Log.d("wifi", "listb" + listb);
                    Log.d("wifi", "listb.size()" + listb.size());
                    // Parallel arrays indexed like listb, used only for the log lines below.
                    String[] mySSID = new String[listb.size()];
                    String[] myBSSID = new String[listb.size()];
                    int[] myWifiLevel = new int[listb.size()];
                    if (listb != null)
                        // 循环将扫描到的WiFi的相应信息存入数组
                        for (int i = 0; i < listb.size(); i++) {
                            ScanResult scanResult = listb.get(i);
                            mySSID[i] = scanResult.SSID;
                            myBSSID[i] = scanResult.BSSID;
                            myWifiLevel[i] = scanResult.level;
                        }
                    else {
                        mySSID = new String[listb.size()];
                        myBSSID = new String[listb.size()];
                        myWifiLevel = new int[listb.size()];
                        mySSID[0] = "NoWiFi";
                        myBSSID[0] = "NoWiFi";
                        myWifiLevel[0] = -200;
                    }

                    for (int i = 0; i < listb.size(); i++) {
                        Log.d("wifi", mySSID[i] + "//" + myBSSID[i] + "//"
                                + myWifiLevel[i]);
                    }
                    Log.d("wifi", "=======================");
                }
                // Connection info is that of the network the phone is joined to, not of any scan
                // entry.
                wifiInfo = wifiManager.getConnectionInfo();
                level = wifiInfo.getRssi();
                macAddress = wifiInfo.getBSSID();
                // An empty message; handleMessage does not inspect it, and any arrival means
                // "refresh".
                Message msg = new Message();
                handler.sendMessage(msg);
            }
        }, 1 * 1000, 5 * 1000);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each tick replaces all rows with the latest scan list and shows a toast, so a
                // toast appears about every five seconds.
                wifiAdapter.clearDatas();
                wifiAdapter.setDatas(listb);
                Toast.makeText(DeviceWifiSetActivity.this, "信号强度：" + level
                                + "  BSSID: " + macAddress,
                        Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    protected void onDestroy() {
        // The handler is cleared inside this check because both it and the timer only exist once
        // getWifiList has run.
        if (timer != null) {
            timer.cancel();
            handler.removeCallbacksAndMessages(null);
        }
        // 接收器可能从未注册过
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void initDate() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 注册权限
     */
    private void registerPermission() {
        // On API 23 and up, if either permission is missing both are requested with code 100.
        // Otherwise, or below API 23, the list loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkLocationCoarse = checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            int checkWifiState = checkSelfPermission(android.Manifest.permission.CHANGE_WIFI_STATE);

            if (checkLocationCoarse != PackageManager.PERMISSION_GRANTED
                    || checkWifiState != PackageManager.PERMISSION_GRANTED) {
                String locationCoarse = android.Manifest.permission.ACCESS_COARSE_LOCATION;
                String wifiState = android.Manifest.permission.CHANGE_WIFI_STATE;
                String[] permissions = new String[]{
                        locationCoarse,
                        wifiState

                };

                requestPermissions(permissions, 100);

            } else {
                getWifiList();
            }
        } else {
            getWifiList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 starts the scan whatever grantResults contains, so the list loads even when
        // permission is denied.
        switch (requestCode) {
            case 100:
                getWifiList();
                break;
        }
    }
}
