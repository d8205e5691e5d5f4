/*
 * Scans for Bluetooth LE advertisements and keeps records from devices whose name contains a fixed
 * text. It decodes humidity, electric, posture and temperature values from those records and
 * pushes the results out. onCreate gets the HolloBluetooth singleton and registers the scan
 * callback, onStartCommand starts scanning, and onDestroy stops it. Each kept record is sorted
 * into one of three layouts, stored in StaticValues.Version, sliced and converted. The result is
 * posted on the EventBus as a DataOfSend and, when enough time has passed, uploaded as JSON by
 * update. Per-address state in mapstate and the shared timestamps timelast and timenoLast decide
 * when posts and uploads happen.
 */
package com.solribex.app.Service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.solribex.app.Fragment.FirstListFragment;
import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;
import com.solribex.app.Utils.CacheUtils;
import com.solribex.app.bean.DataOfSend;
import com.solribex.app.bean.LoginBean;
import com.solribex.app.bluetooth.ConvertData;
import com.solribex.app.bluetooth.HolloBluetooth;
import com.solribex.app.bluetooth.StaticValues;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DataService extends Service {

    private String TAG = "PushService";

    private HolloBluetooth mble;
    /**
     * Working buffer for the data block sliced out of the current scan record.
     */
    private byte[] mData;
    /**
     * Holds the three bytes just before the data block of the latest record.
     */
    byte[] angleData = {0x00, 0x00, 0x00};

    /**
     * Keyed by device address: 1 once the device has been seen, 2 after a disconnect record was
     * posted, and back to 1 after a successful upload. update reads it for cpStatus.
     */
    Map<String, Integer> mapstate = new HashMap<>();

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("eeeeeeeeeee" + TAG, "onStartCommand");

        // Scanning starts on every start command. Results arrive in mLeScanCallback, which
        // onCreate registers when LE is supported and the local adapter connects.
        mble.startLeScan();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("eeeeeeeeeee" + TAG, "onCreate");
        //1 初始化蓝牙
        if (StaticValues.Version == 0) {
            // mData's length starts from the Version at creation: 7 bytes for 0 and 2, 8 for 1;
            // the scan callback sizes it again for the layout of each record.
            mData = new byte[7];

        } else if ((StaticValues.Version == 1)) {
            mData = new byte[8];
        } else if (StaticValues.Version == 2) {
            mData = new byte[7];
        }

        mble = HolloBluetooth.getInstance(this.getApplicationContext());
        if (mble.isBleSupported() && mble.connectLocalDevice()) {
            //扫描设备
            mble.setScanCallBack(mLeScanCallback);
        } else {
            Toast.makeText(this.getApplicationContext(), "此设备不支持蓝牙功能", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e("eeeeeeeeeee" + TAG, "onStart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("eeeeeeeeeee" + TAG, "onDestroy");
        mble.stopLeScan();
    }


    /**
     * Time of the last posted disconnect. There is one value for all devices, so a disconnect from
     * one device holds back disconnects from the others for 30 s.
     */
    private long timenoLast = 0;
    /**
     * Set when a disconnect is posted. The next record that reaches the periodic post skips that
     * post once and clears the flag.
     */
    boolean isSengd = false;

    private BluetoothAdapter.LeScanCallback mLeScanCallback
            = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            String deviceNmae = device.getName();
            Log.e(TAG, deviceNmae + "");
            if (deviceNmae != null && deviceNmae.contains("LN-200c")) {
                Log.e(TAG, "000001111111111118888");
                if (deviceNmae.length() > 0) {
                }
                String cmd = "00";
                String hexString = ConvertData.bytesToHexString(scanRecord, false);
                // Byte 14 of the record, taken as the two hex characters at offsets 28 to 30.
                // Records shorter than 15 bytes give an empty string and never count as a
                // disconnect.
                String nowcmd = (hexString != null && hexString.length() >= 30) ? hexString.substring(28, 30) : "";
                if (cmd.equals(nowcmd)) {
                    Log.e("eeeeeeeeeeeeeeerer","修改成未连接---000000000000"+device.getAddress());
                    //设备断网
                    long now = System.currentTimeMillis();
                    long thisdistant = now - timenoLast;
                    // A disconnect is reported at most once every 30 s. timenoLast starts at 0, so
                    // the first one always passes; inside the window the return drops the whole
                    // record.
                    if (thisdistant > 30 * 1000) {
                        isSengd = true;
                        // DataOfSend(address, false, 0, 1, time) reports the device as offline.
                        // Processing then goes on, so the same record is still decoded below.
                        DataOfSend mDataOfSend = new DataOfSend(device.getAddress(),false,0,1,System.currentTimeMillis());
                        mapstate.put(device.getAddress(), 2);
                        EventBus.getDefault().post(mDataOfSend);
                        timenoLast = now;
                    } else {
                        return;
                    }
                }

                // A first sighting stores state 1. An existing entry, including 2, is kept.
                if (mapstate.get(device.getAddress()) == null) {
                    mapstate.put(device.getAddress(), 1);
                } else {

                }

                // The record must match one of three fixed byte patterns, checked in order with
                // minimum lengths of 25, 27 and 31 bytes. The first match sets the global Version
                // that the decoding below depends on; any other record is dropped.
                if (scanRecord.length >= 25 && scanRecord[0] == 2 && scanRecord[1] == 1 && scanRecord[2] == 6 && scanRecord[3] == 3 && scanRecord[4] == 3 && scanRecord[5] == 88 && scanRecord[6] == 105
                        && scanRecord[9] == 76 && scanRecord[10] == 78 && scanRecord[11] == 45 && scanRecord[12] == 50 && scanRecord[13] == 48 && scanRecord[14] == 48 && scanRecord[15] == 78
                        && scanRecord[18] != 0) {
                    StaticValues.Version = 0;
                } else if (scanRecord.length >= 27 && scanRecord[0] == 2 && scanRecord[1] == 1 && scanRecord[2] == 6 && scanRecord[5] == 83 && scanRecord[6] == 65 && scanRecord[7] == 78
                        && scanRecord[8] == 32 && scanRecord[9] == 1) {
                    StaticValues.Version = 1;
                } else if (scanRecord.length >= 31 && scanRecord[0] == 2 && scanRecord[1] == 1 && scanRecord[2] == 6 && scanRecord[14] == 1 &&
                        ((scanRecord[5] == 83 && scanRecord[6] == 65 && scanRecord[7] == 78 && scanRecord[23] == 83 && scanRecord[24] == 87 && scanRecord[25] == 76
                                && scanRecord[26] == 45 && scanRecord[27] == 48 && scanRecord[28] == 48) && scanRecord[29] == 57 && scanRecord[30] == 99
                                || (scanRecord[5] == 76 && scanRecord[6] == 78 && scanRecord[7] == 84 && scanRecord[24] == 76 && scanRecord[25] == 78
                                && scanRecord[26] == 45 && scanRecord[27] == 50 && scanRecord[28] == 48 && scanRecord[29] == 48) && scanRecord[30] == 99)) {
                    StaticValues.Version = 2;
                } else {
                    return;
                }
                String recordStr = ConvertData.bytesToHexString(scanRecord, false);
                Log.e(TAG, recordStr);
                int humidity = 0;
                int electric = 0;
                int posture = 0;
                float temperature = 0;
                //标准模式
                Log.e(TAG, device.getName() + "+++++++" + device.getAddress());

                // The expected length and the data offset are read from StaticValues only after
                // Version has been set above.
                int wholedata = StaticValues.getwholeDatelength();
                if (scanRecord.length < wholedata) {
                    return;
                }
                int index = StaticValues.getDataPosition();
                mData = new byte[StaticValues.Version == 1 ? 8 : 7];
                // index must leave room for the three bytes read before it and for the whole block
                // after it, or the record is dropped. Example: a 7-byte block at index 18 needs a
                // record of at least 25 bytes.
                if (index < 3 || index + mData.length > scanRecord.length) {
                    return;
                }

                for (int i = index; i < index + mData.length; i++) {
                    mData[i - index] = scanRecord[i];
                }

                angleData[0] = scanRecord[index - 3];
                angleData[1] = scanRecord[index - 2];
                angleData[2] = scanRecord[index - 1];

                int WetData = 0;
                double cell = 0;
                int isMove = 0;

                // Layout 2 keeps the little-endian wet value in bytes 1 and 2, and the electric
                // value as one unsigned byte plus 200 (100 gives 300). The other layouts keep the
                // wet value in bytes 3 and 4, with a 16-bit electric value in bytes 1 and 2.
                if (StaticValues.Version == 2) {
                    WetData = ((mData[2] & 0xff) << 8) + (mData[1] & 0xff);
                    electric = (mData[3] & 0xff) + 200;
                } else {
                    WetData = ((mData[4] & 0xff) << 8) + (mData[3] & 0xff);
                    // The raw value is scaled by 360 / 1024: 1024 gives 360 and 2047 gives 719.
                    electric = (((mData[2] & 0xff) << 8) + (mData[1] & 0xff)) * 360 / 1024;
                }

                cell = electric;

                // Layout 2 reads the move value as one signed byte. The other layouts join bytes 5
                // and 6 into an unsigned 16-bit value from 0 to 65535.
                if (StaticValues.Version == 2) {
                    isMove = mData[5];
                } else {
                    isMove = ((mData[6] & 0xff) << 8) + (mData[5] & 0xff);
                }


                // Uses integer division in two bands. If 24000 / WetData is 50 or more, 30 is
                // taken off: WetData 240 gives 100, then 70. Below 50 it is recomputed as 101760 /
                // WetData - 192: WetData 500 gives 48, so 203 - 192 = 11. A zero WetData leaves
                // humidity at 0 and avoids dividing by zero.
                if (WetData != 0) {
                    humidity = 24000 / WetData;
                    if (humidity < 50) {
                        humidity = 101760 / WetData - 192;
                    } else {
                        humidity = humidity - 30;
                    }
                }
                Log.e("eeeeeee", "尿不湿值" + humidity);


                // Layout 0 reports neither posture nor temperature.
                if (StaticValues.Version == 0) {
                    posture = 0;
                    temperature = 0;
                } else if (StaticValues.Version == 1) {
                    // Posture is 0 when the move value and byte 7 are both zero or the value is
                    // above 100, and 7 otherwise. Values from 65504 to 65535 then override it to 5
                    // (0xFFF0 = 65520 gives 5).
                    if ((isMove == 0 && mData[7] == 0) || isMove < 0 || isMove > 100) {
                        posture = 0;
                    } else {
                        posture = 7;
                    }
                    if (isMove >= 65504 && isMove <= 65535) {
                        posture = 5;
                    }
                    // mData[7] is signed and counts half degrees: 10 gives 28 and -5 gives 20.5.
                    float temData = (mData[7]) / 2f + 23;
                    String strData = String.format("%.1f", temData);

                    strData += " ℃";
                    temperature = temData;
                } else if (StaticValues.Version == 2) {
                    // 按状态字节各位判断姿态
                    byte postureBits = mData[5];

                    // The lowest set bit among bits 0 to 5 decides: bit 0 gives 7, 1 gives 6, 2
                    // gives 3, 3 gives 4, 4 gives 5, 5 gives 2, and none gives 0. Example: 0x0C
                    // has bits 2 and 3 set, so posture is 3.
                    if (((postureBits & 0xff) & 0x01) == 1) {
                        posture = 7;
                    } else if (((postureBits & 0xff) >> 1 & 0x01) == 1) {
                        posture = 6;
                    } else if (((postureBits & 0xff) >> 2 & 0x01) == 1) {
                        posture = 3;
                    } else if (((postureBits & 0xff) >> 3 & 0x01) == 1) {
                        posture = 4;
                    } else if (((postureBits & 0xff) >> 4 & 0x01) == 1) {
                        posture = 5;
                    } else if (((postureBits & 0xff) >> 5 & 0x01) == 1) {
                        posture = 2;
                    } else {
                        posture = 0;
                    }

                    //温度
                    int temData = (mData[4] & 0xff);
                    // Temperature is unsigned byte 4 halved: 70 gives 35.0.
                    temperature = (float) temData / 2;

                }
                // Each device is added to the fragment's shared static list once; later records
                // from it leave the list unchanged.
                if (!FirstListFragment.deviceAdrees.contains(device)) {
                    FirstListFragment.deviceAdrees.add(device);
                }

                long newtime = System.currentTimeMillis();

                // timelast changes only on a successful upload and starts at 0, so the first
                // records after start pass both time checks below.
                long elapsedMillis = newtime - timelast;
                long elapsedSeconds = elapsedMillis / 1000;
                // A normal DataOfSend is posted when at least 20 * 60 ms have passed since the
                // last successful upload and no disconnect was just posted. Otherwise isSengd is
                // cleared.
                if (elapsedMillis >= (20 * 60) && !isSengd) {
                    DataOfSend mDataOfSend = new DataOfSend(device.getAddress(), true, humidity, posture, newtime);
                    mDataOfSend.setElectric((int) cell);
                    EventBus.getDefault().post(mDataOfSend);
                } else {
                    isSengd = false;
                }

                // Uploads only when more than 12 whole seconds have passed since the last
                // successful upload. timelast is one value, so a success for any device delays
                // uploads for all devices.
                if (elapsedSeconds > 12) {
                    update(device.getAddress(), humidity, posture, temperature, cell, device);
                }

            }
        }
    };
    /**
     * Time of the last upload that the server answered with status 1; it is written from the HTTP
     * callback.
     */
    long timelast;

    private void update(String obuid, int finalHumidity, int finalPosture, float finalTemperature, double cell, BluetoothDevice device) {
        long thistime = System.currentTimeMillis();
        String str = dateFormat.format(thistime);
        JSONObject json = new JSONObject();
        // The wet warning threshold is read per address from the user cache. When none is stored,
        // the config default is used, falling back to "100".
        boolean isfirst = TextUtils.isEmpty(CacheUtils.getUser().getString("wetWarning" + obuid, ""));
        String wetWarningStr = isfirst ? CacheUtils.getConfig().getString("wetWarningDefaultValue", "100") : CacheUtils.getUser().getString("wetWarning" + obuid, "");

        int wetWarning = Integer.parseInt(wetWarningStr);
        try {
            // cpStatus comes from mapstate, which the scan callback has set for this address
            // before update is called.
            json.put("cpStatus", mapstate.get(device.getAddress()));
            json.put("cpVersion", StaticValues.Version);
            json.put("devicesElectrical", "" + (int) cell);
            json.put("devicesId", obuid);
            json.put("devicesVersion", "v0.1");
            json.put("humidity", finalHumidity);
            json.put("moved", 0);
            json.put("posture", finalPosture);
            json.put("temperature", finalTemperature);
            json.put("wetWarning", wetWarning);
            json.put("wifiStatus", 0);
            json.put("recordDate", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.postJson(API.upDataFromApp, new OkHttpUtils.ResultCallback<LoginBean>() {
            @Override
            public void onSuccess(LoginBean response) {
                if (response.getStatus() == 1) {
                    //变成连接状态
                    if (mapstate.get(device.getAddress()) == 2) {
                        mapstate.put(device.getAddress(), 1);
                        Log.e("eeeeeeeeeeeeeeerer", "修改成未连接---1111111" + device.getAddress());
                    }
                    timelast = System.currentTimeMillis();
                }
                Log.e("updata", response.toString());
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, json.toString());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }
}
