/*
 * Scans for BLE sensor tags, matches each tag's address to a baby fetched from the server, shows
 * that baby's wetness, battery and connection state, and uploads decoded readings. Scan records
 * arrive in mLeScanCallback, which filters by name and advertisement layout, sets
 * StaticValues.Version and the clip state in mapstate, and then hands the record to one reusable
 * Mythread. Mythread.run decodes humidity, battery, posture and temperature, writes them onto the
 * matching BabyAdapter rows through the UI thread, and calls update only when ten seconds have
 * passed since the last successful upload. getBabysDevice refetches the baby list. It runs every
 * five seconds from getdateRun while the fragment is resumed, or as a clearing refresh that also
 * starts a scan, and it rebuilds the name strip, whose position 0 is a synthetic 全部 entry.
 * Selecting a baby sets positionindex, which pauses those fetches until 全部 is picked again.
 */
package com.solribex.app.Fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solribex.app.Activity.AddBabylInfo;
import com.solribex.app.Adapter.BabyAdapter;
import com.solribex.app.Adapter.NameAdapter;
import com.solribex.app.Base.BaseFragment;
import com.solribex.app.Base.DevecesBand;
import com.solribex.app.Base.OnItemClickListener;
import com.solribex.app.Dialog.DevicelistDialog;
import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;
import com.solribex.app.R;
import com.solribex.app.Service.BluetoothService;
import com.solribex.app.Utils.CacheUtils;
import com.solribex.app.Utils.MyRunnble;
import com.solribex.app.bean.BabysDevices;
import com.solribex.app.bean.LoginBean;
import com.solribex.app.bluetooth.ConvertData;
import com.solribex.app.bluetooth.HolloBluetooth;
import com.solribex.app.bluetooth.StaticValues;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Hosts two lists: recyclernameV, a horizontal strip of baby names, and recyclerAllV, a vertical
 * list of babies with their devices. device_infoV is the single-baby detail panel shown in place
 * of the list; the handlers toggle one visible and the other gone.
 */
@ContentView(R.layout.home_fragment)
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private String TAG = "HomeFragment";
    @ViewInject(R.id.recyclername)
    RecyclerView recyclernameV;
    @ViewInject(R.id.recyclerAll)
    RecyclerView recyclerAllV;
    @ViewInject(R.id.name)
    TextView Nicname;
    @ViewInject(R.id.lianjietext)
    TextView lianjietext;
    @ViewInject(R.id.ages)
    TextView agesV;
    @ViewInject(R.id.bfbganyingjia)
    TextView bfbganyingjiaV;
    @ViewInject(R.id.addbaby)
    TextView addbabyV;
    @ViewInject(R.id.list_refresh)
    SwipeRefreshLayout list_refreshV;
    /**
     * ganyingjiaV and bfbganyingjiaV show the battery percentage derived from
     * getDevicesElectrical. dianliangdeviceV is only made display-only in initView.
     */
    @ViewInject(R.id.ganyingjia)
    SeekBar ganyingjiaV;
    @ViewInject(R.id.device_info)
    View device_infoV;
    /**
     * Wetness label. Its colour comes from the gauge branches, but its final text is always the
     * server's wet name when device data exists.
     */
    @ViewInject(R.id.state)
    TextView stateV;
    @ViewInject(R.id.nicname)
    TextView nicnameV;
    @ViewInject(R.id.dianliangdevice)
    SeekBar dianliangdeviceV;
    /**
     * The five ratingbar images form a five-step wetness gauge whose level is wet * 5 /
     * wetWarning.
     */
    @ViewInject(R.id.ratingbar1)
    ImageView ratingbar1;
    @ViewInject(R.id.ratingbar2)
    ImageView ratingbar2;
    @ViewInject(R.id.ratingbar3)
    ImageView ratingbar3;
    @ViewInject(R.id.ratingbar4)
    ImageView ratingbar4;
    @ViewInject(R.id.ratingbar5)
    ImageView ratingbar5;
    /**
     * Shared Bluetooth helper from HolloBluetooth.getInstance. It runs the LE scan, and
     * mLeScanCallback is registered on it through setScanCallBack.
     */
    private HolloBluetooth mble;
    /**
     * Data block of the record being decoded. Mythread replaces the array on every run, so the
     * size chosen in initView only stands until the first decode.
     */
    private byte[] mData;
    /**
     * Name strip. When several babies, or a single unbound one, are listed, position 0 is the 全部
     * entry and each baby sits one position later than in babyAdapter.
     */
    NameAdapter mameAdapter;
    /**
     * Baby rows. The device, DataValue, dianliang and times fields of each row are filled in from
     * scan records; maplianjie and shebeiTime, both keyed by device address, track connection.
     */
    BabyAdapter babyAdapter;
    private static final long SCAN_PERIOD = 5000; // 5 seconds
    /**
     * Runs getdateRun every five seconds while the fragment is resumed; scanLeDevice(false) also
     * removes cancelScan from it.
     */
    private Handler mHandler = new Handler();
    /**
     * Receives each LE advertisement from mble. It drops anything whose name lacks LN-200c,
     * records the clip state, picks the protocol Version from the advertisement bytes and forwards
     * accepted records to Mythread.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {

                    String deviceName = device.getName();
                    Log.e(TAG, "" + deviceName);
                    if (deviceName == null) {
                        return;
                    }
                    // The name filter is a substring test, so any name that contains LN-200c
                    // passes.
                    if (!deviceName.contains("LN-200c")) {
                        return;
                    }
                    Log.e(TAG, "000001111111111118888");
                    if (device.getName() != null) {
                        int nameLength = device.getName().length();
                    }

                    // The clip flag is read as characters 28 and 29 of the hex text of the raw
                    // scan record, before any layout check is made.
                    String hexString = ConvertData.bytesToHexString(scanRecord, false);

                    //是否夹上
                    String clipStatus = hexString.substring(28, 30);
                    Log.e("eeeeeeeeeeeeeeerer", "000000000000---：" + clipStatus);
                    Log.e("eeeeee是否夹上222  ", clipStatus + "");
                    // A clip value of 00 marks the address 2 in mapstate and clears maplianjie
                    // only for rows bound to this address. It then returns before Version
                    // detection, so such records never reach Mythread, times or startindex.
                    if ("00".equals(clipStatus)) {
                        Log.e("eeeeeeeeeeeeeeerer", "修改成未连接---000000000000" + device.getAddress());
                        mapstate.put(device.getAddress(), 2);
                        for (BabysDevices.DataBean bean : babyAdapter.getDatas()) {
                            if (bean.getDevicesData() != null && device.getAddress().equals(bean.getDevicesData().getRealDevicesId())) {
                                babyAdapter.maplianjie.put(device.getAddress(), false);
                                Log.e("eeeeeeeeeeeeeeerer", "修改成未连接---：");
                            }
                        }
                        // The adapter refresh is posted to the UI thread. getActivity() is null
                        // once the fragment is detached, and then the refresh is skipped.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    babyAdapter.notifyDataSetChanged();
                                }
                            });
                        return;
                    } else {

                        // A non-00 record sets state 1 only for an address not seen before. An
                        // address already at 2 stays 2 until an upload succeeds in update.
                        if (mapstate.get(device.getAddress()) == null) {
                            mapstate.put(device.getAddress(), 1);
                        }
                        for (BabysDevices.DataBean bean : babyAdapter.getDatas()) {
                            babyAdapter.maplianjie.put(device.getAddress(), true);
                        }
                        // Three advertisement layouts are tested in order, and the first match
                        // sets StaticValues.Version to 0, 1 or 2. Each length check comes first,
                        // so every indexed read stays inside the record. A record that matches
                        // none of them returns here.
                        if (scanRecord.length >= 25 && scanRecord[0] == 2 && scanRecord[1] == 1 && scanRecord[2] == 6
                                && scanRecord[3] == 3 && scanRecord[4] == 3
                                && scanRecord[5] == 88 && scanRecord[6] == 105 && scanRecord[9] == 76 && scanRecord[10] == 78
                                && scanRecord[11] == 45 && scanRecord[12] == 50 && scanRecord[13] == 48 && scanRecord[14] == 48
                                && scanRecord[15] == 78 && scanRecord[18] != 0) {
                            // Version is a static field, so each accepted record overwrites it,
                            // and Mythread decodes with the value from the most recent record.
                            StaticValues.Version = 0;
                        } else if (scanRecord.length >= 27 && scanRecord[0] == 2 && scanRecord[1] == 1 && scanRecord[2] == 6
                                && scanRecord[5] == 83 && scanRecord[6] == 65 && scanRecord[7] == 78 && scanRecord[8] == 32 && scanRecord[9] == 1) {
                            StaticValues.Version = 1;
                        } else if (scanRecord.length >= 31 && scanRecord[0] == 2 && scanRecord[1] == 1 && scanRecord[2] == 6 && scanRecord[14] == 1
                                && ((scanRecord[5] == 83 && scanRecord[6] == 65 && scanRecord[7] == 78 && scanRecord[23] == 83 && scanRecord[24] == 87 && scanRecord[25] == 76 && scanRecord[26] == 45 && scanRecord[27] == 48 && scanRecord[28] == 48 && scanRecord[29] == 57 && scanRecord[30] == 99)
                                || (scanRecord[5] == 76 && scanRecord[6] == 78 && scanRecord[7] == 84 && scanRecord[24] == 76 && scanRecord[25] == 78 && scanRecord[26] == 45 && scanRecord[27] == 50 && scanRecord[28] == 48 && scanRecord[29] == 48 && scanRecord[30] == 99))) {
                            StaticValues.Version = 2;

                        } else {
                            return;
                        }

                    }
                    // times counts records that passed every filter; Mythread copies it onto the
                    // matching row.
                    times++;
                    Log.d(TAG, device.getAddress() + "---->" + times);
                    // index is 0 after a clearing fetch, so the first accepted record hides the
                    // loading dialog. index++ runs later on the UI thread, so several records may
                    // post this task before index changes.
                    if (index == 0) {
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    index++;
                                    cancelLoading();
                                }
                            });
                    }


                    // The first accepted record creates Mythread and start()s it on its own
                    // thread. Later records reuse that object by setting its fields and calling
                    // run() directly, so their decoding runs on the scan callback's thread.
                    if (thread == null) {
                        thread = new Mythread(device, scanRecord);
                        thread.start();
                    } else {
                        // shebeiTime gets this address's arrival time, and getBabysDevice compares
                        // it with now to show 未连接 after 15 seconds of silence. The very first
                        // record takes the other branch and does not set it.
                        babyAdapter.shebeiTime.put(device.getAddress(), System.currentTimeMillis());
                        // The first 50 accepted records are decoded unconditionally. After that, a
                        // record is decoded only when 10 whole seconds have passed since the last
                        // successful upload: 9.9 s divides to 9 and the record is dropped, while
                        // 10 s lets it through.
                        if (startindex < 50) {
                            thread.device = device;
                            thread.scanRecord = scanRecord;
                            thread.run();
                        } else {
                            long time = System.currentTimeMillis();
                            long elapsedSeconds = (time - timelast) / 1000;
                            Log.e("eeeeeeeeedsdfs", "数据时间" + device.getAddress() + "---" + time);
                            if (elapsedSeconds >= 10) {
                                thread.device = device;
                                thread.scanRecord = scanRecord;
                                thread.run();
                            }
                        }
                    }

                    // startindex counts accepted records from every address together, including
                    // those dropped by the 10-second gate.
                    startindex++;

                }
            };

    /**
     * Binds the chosen device to a baby on the server. index is the row in babyAdapter that
     * receives the device when the status is 1. Success refetches without clearing and without
     * scanning again.
     */
    private void babysBandDevice(String babyId, final BluetoothDevice adrees, final int index) {
        showLoading();
        // The body describes a new binding of this device's address with both warnings at 0;
        // babyId travels in the query string.
        JSONObject json = new JSONObject();
        try {
            json.put("connectionType", 0);
            json.put("realDevicesId", adrees.getAddress());
            json.put("devicesVersion", "1");
            json.put("napWarning", 0);
            json.put("wetWarning", 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.postJson(API.bandDevice + "?babyId=" + babyId, new OkHttpUtils.ResultCallback<DevecesBand>() {

            @Override
            public void onSuccess(DevecesBand response) {
                cancelLoading();
                // Status 1 means the binding was made. The row takes the device at once, so the
                // list shows it before the refetch; that refetch returns without doing anything
                // while positionindex is not 0.
                if (response.getStatus() == 1) {
                    Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
                    babyAdapter.getDatas().get(index).device = adrees;
                    babyAdapter.notifyDataSetChanged();
                    getBabysDevice(false);
                } else {
                    // Any other status only shows the server's message, and the row is left
                    // unchanged.
                    Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Log.e("login", response.toString());
            }


            @Override
            public void onFailure(Exception e) {
                // The toast needs an attached activity; loading is hidden in either case.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "绑定失败", Toast.LENGTH_SHORT).show();
                }
                cancelLoading();
            }

        }, json.toString());

    }

    /**
     * The name-strip entry last highlighted through isall, so the next selection can clear it; it
     * is null before any selection.
     */
    BabysDevices.DataBean oldbean;

    /**
     * Set when BluetoothService connects through mConnection.
     */
    BluetoothService.SimpleBinder binder;

    @Override
    public void initView() {

        // Both seek bars only display values: clicks, focus and drags are turned off.
        ganyingjiaV.setClickable(false);//无法拖动
        ganyingjiaV.setEnabled(false);
        ganyingjiaV.setFocusable(false);
        dianliangdeviceV.setClickable(false);
        dianliangdeviceV.setEnabled(false);
        dianliangdeviceV.setFocusable(false);
        // mData is sized from whatever Version the last scan left; with a Version outside 0 to 2
        // it stays unset here until Mythread sizes it.
        if (StaticValues.Version == 0) {
            mData = new byte[7];
        } else if (StaticValues.Version == 1) {
            mData = new byte[8];
        } else if (StaticValues.Version == 2) {
            mData = new byte[7];
        }
        mble = HolloBluetooth.getInstance(getActivity().getApplicationContext());
        if (!mble.isBleSupported()) {
            Toast.makeText(getActivity(), "此设备不支持蓝牙功能", Toast.LENGTH_SHORT).show();
        } else {
            // If the local adapter cannot be connected, the same toast is shown and nothing else
            // is set up: no adapters, listeners or fetch.
            if (!mble.connectLocalDevice()) {
                Toast.makeText(getActivity(), "此设备不支持蓝牙功能", Toast.LENGTH_SHORT).show();
            } else {
                addbabyV.setOnClickListener(this);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                // Horizontal strip of names; the vertical baby list is set up further down.
                mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclernameV.setLayoutManager(mLayoutManager);
                mameAdapter = new NameAdapter();
                recyclernameV.setAdapter(mameAdapter);
                // Name-strip clicks switch between the full list and one baby's detail panel.
                // positionindex takes the clicked position, so periodic fetches stop while a baby
                // is shown and resume when entry 0 is picked.
                mameAdapter.addOnItemClickListener(new OnItemClickListener<BabysDevices.DataBean>() {
                    @Override
                    public void onClick(int i, BabysDevices.DataBean babysDevices) {
                        positionindex = i;
                        // && binds tighter than ||, so the test reads (bound and size > 1) or (i
                        // == 0 and size > 1). A one-entry strip or an unbound baby goes to the
                        // else branch.
                        if ((babysDevices.getDevicesData() != null && !TextUtils.isEmpty(babysDevices.getDevicesData().getRealDevicesId())) && mameAdapter.getDatas().size() > 1 || i == 0 && mameAdapter.getDatas().size() > 1) {
                            // Entry 0 and the previous selection are unhighlighted before the
                            // clicked entry is marked.
                            if (oldbean == null) {
                                mameAdapter.getDatas().get(0).isall = false;
                            } else {
                                mameAdapter.getDatas().get(0).isall = false;
                                oldbean.isall = false;
                            }
                            mameAdapter.getDatas().get(i).isall = true;
                            mameAdapter.notifyDataSetChanged();
                            oldbean = mameAdapter.getDatas().get(i);
                            // Entry 0 brings back the full list and hides the panel.
                            if (i == 0) {
                                device_infoV.setVisibility(View.GONE);
                                list_refreshV.setVisibility(View.VISIBLE);
                            } else {
                                // The name list starts with the 全部 entry, so name-list position i
                                // matches row i - 1 of babyAdapter.
                                if (babyAdapter.getDatas().get(i - 1).islianjie) {
                                    lianjietext.setText("");
                                } else {
                                    lianjietext.setText("未连接");
                                }
                                device_infoV.setVisibility(View.VISIBLE);
                                list_refreshV.setVisibility(View.GONE);
                                Nicname.setText(babysDevices.getNickName());
                                String description;
                                // The birthday must be in yyyy-MM-dd form; if it does not parse,
                                // the age text keeps its previous value.
                                String birthday = babysDevices.getBirthday();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    description = BabyAdapter.dayComparePrecise(dateFormat.parse(birthday));
                                    agesV.setText(description);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // Without device data, the label shows 未知 and the gauge icons keep
                                // what they showed before.
                                if (babysDevices.getDevicesData() != null) {
                                    int wet = babysDevices.getDevicesData().getWet();
                                    int wetWarning = babysDevices.getDevicesData().getWetWarning();
                                    if (wetWarning == 0) {
                                        wetWarning = 1;
                                    }
                                    // Integer maths, with a warning of 0 treated as 1. Example:
                                    // wet 60 and warning 100 give 3, three green icons. Wet 100
                                    // gives 5, which is not above the warning but is over 4, so
                                    // the second red branch. Wet 101 takes the first red branch.
                                    int v = wet * 5 / wetWarning;
                                    if (wet > wetWarning) {
                                        stateV.setTextColor(Color.parseColor("#FF0010"));
                                        ratingbar1.setImageResource(R.mipmap.didi);
                                        ratingbar2.setImageResource(R.mipmap.didi);
                                        ratingbar3.setImageResource(R.mipmap.didi);
                                        ratingbar4.setImageResource(R.mipmap.didi);
                                        ratingbar5.setImageResource(R.mipmap.didi);
                                        stateV.setText("饱和");
                                    } else {

                                        if (v <= 4) {
                                            stateV.setTextColor(Color.parseColor("#8EE69E"));
                                            if (v == 0) {
                                                ratingbar1.setImageResource(R.mipmap.ic_ns_grayx);
                                                ratingbar2.setImageResource(R.mipmap.ic_ns_grayx);
                                                ratingbar3.setImageResource(R.mipmap.ic_ns_grayx);
                                                ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
                                                ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                                                stateV.setText("舒适");
                                            }
                                            if (v == 1) {
                                                ratingbar1.setImageResource(R.mipmap.ic_ns_greenx);
                                                ratingbar2.setImageResource(R.mipmap.ic_ns_grayx);
                                                ratingbar3.setImageResource(R.mipmap.ic_ns_grayx);
                                                ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
                                                stateV.setText("舒适");
                                                ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                                            } else if (v == 2) {
                                                ratingbar1.setImageResource(R.mipmap.ic_ns_greenx);
                                                ratingbar2.setImageResource(R.mipmap.ic_ns_greenx);
                                                ratingbar3.setImageResource(R.mipmap.ic_ns_grayx);
                                                ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
                                                ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                                            } else if (v == 3) {
                                                stateV.setText("舒适");
                                                ratingbar1.setImageResource(R.mipmap.ic_ns_greenx2);
                                                ratingbar2.setImageResource(R.mipmap.ic_ns_greenx2);
                                                ratingbar3.setImageResource(R.mipmap.ic_ns_greenx2);
                                                ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
                                                ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                                            } else if (v == 4) {
                                                ratingbar1.setImageResource(R.mipmap.ic_ns_greenx3);
                                                ratingbar2.setImageResource(R.mipmap.ic_ns_greenx3);
                                                ratingbar3.setImageResource(R.mipmap.ic_ns_greenx3);
                                                ratingbar4.setImageResource(R.mipmap.ic_ns_greenx3);
                                                ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                                                stateV.setText("湿润");
                                            }

                                        } else {
                                            stateV.setTextColor(Color.parseColor("#FF0010"));
                                            stateV.setText("饱和");
                                            ratingbar1.setImageResource(R.mipmap.didi);
                                            ratingbar2.setImageResource(R.mipmap.didi);
                                            ratingbar3.setImageResource(R.mipmap.didi);
                                            ratingbar4.setImageResource(R.mipmap.didi);
                                            ratingbar5.setImageResource(R.mipmap.didi);
                                        }
                                    }
                                    // Whatever text a branch set, the label ends up with the
                                    // server's wet name; the branches only decide colour and
                                    // icons.
                                    stateV.setText(babysDevices.getDevicesData().getWetName());
                                } else {
                                    stateV.setText("未知");
                                }
                                // The electrical value is offset by 2 and scaled to percent: 2.5
                                // gives 50, and 3.1 gives 110, clamped to 98. Negative results
                                // show as 0.
                                double v = ((babysDevices.getDevicesData().getDevicesElectrical()) - 2) * 100;

                                if (v < 0) {
                                    v = 0;
                                }
                                if (v > 98) {
                                    v = 98;
                                }
                                ganyingjiaV.setProgress((int) v);
                                bfbganyingjiaV.setText((int) v + "%");

                            }
                        } else {
                            // Reached when the strip has one entry or the clicked baby is unbound.
                            // An unbound baby only gets a prompt to bind a device.
                            if (babysDevices.getDevicesData() == null || TextUtils.isEmpty(babysDevices.getDevicesData().getRealDevicesId())) {
                                Toast.makeText(getActivity(), "请绑定设备", Toast.LENGTH_SHORT).show();
                            } else {
                                // A one-entry strip is the one getBabysDevice builds for a single
                                // bound baby with no 全部 entry, so that baby's panel is shown.
                                if (mameAdapter.getDatas().size() == 1) {
                                    device_infoV.setVisibility(View.VISIBLE);
                                    list_refreshV.setVisibility(View.GONE);
                                } else {
                                    device_infoV.setVisibility(View.GONE);
                                    list_refreshV.setVisibility(View.VISIBLE);

                                }
                            }
                        }
                    }
                });

                // Vertical list of every baby with its device state.
                LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getActivity());
                mLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerAllV.setLayoutManager(mLayoutManager2);
                babyAdapter = new BabyAdapter();
                recyclerAllV.setAdapter(babyAdapter);
                // Tapping a bound row opens its panel and highlights the matching name at i + 1.
                // Tapping an unbound row offers the devices seen so far for binding.
                babyAdapter.addOnItemClickListener(new OnItemClickListener<BabysDevices.DataBean>() {
                    @Override
                    public void onClick(final int i, final BabysDevices.DataBean babysDevices) {
                        if (babysDevices.getDevicesData() != null && !TextUtils.isEmpty(babysDevices.getDevicesData().getRealDevicesId())) {
                            // Set one past the row to match the strip position, which also pauses
                            // periodic fetches.
                            positionindex = i + 1;
                            if (oldbean == null) {
                                mameAdapter.getDatas().get(0).isall = false;
                            } else {
                                oldbean.isall = false;
                            }

                            // A one-entry strip holds the lone baby at position 0 with no 全部
                            // entry, so no entry exists at i + 1 and no highlight is made.
                            if (mameAdapter.getDatas().size() > 1) {
                                mameAdapter.getItem(i + 1).isall = true;
                                mameAdapter.notifyDataSetChanged();
                                oldbean = mameAdapter.getItem(i + 1);
                            }

                            device_infoV.setVisibility(View.VISIBLE);
                            list_refreshV.setVisibility(View.GONE);
                            Nicname.setText(babysDevices.getNickName());
                            String description;
                            String birthday = babysDevices.getBirthday();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                description = BabyAdapter.dayComparePrecise(dateFormat.parse(birthday));
                                agesV.setText(description);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            if (babysDevices.getDevicesData() != null) {
                                int wet = babysDevices.getDevicesData().getWet();
                                int wetWarning = babysDevices.getDevicesData().getWetWarning();
                                if (wetWarning == 0) {
                                    wetWarning = 1;
                                }
                                // Same gauge rule as in the name-strip handler: wet * 5 /
                                // wetWarning, with a warning of 0 treated as 1.
                                int v = wet * 5 / wetWarning;
                                if (wet > wetWarning) {
                                    stateV.setTextColor(Color.parseColor("#FF0010"));
                                    stateV.setText("饱和");
                                    ratingbar1.setImageResource(R.mipmap.didi);
                                    ratingbar2.setImageResource(R.mipmap.didi);
                                    ratingbar3.setImageResource(R.mipmap.didi);
                                    ratingbar4.setImageResource(R.mipmap.didi);
                                    ratingbar5.setImageResource(R.mipmap.didi);
                                } else {
                                    // In this handler, green is set once after the icon chain. For
                                    // v above 4 only the colour turns red, and the icons keep what
                                    // they showed before.
                                    if (v <= 4) {
                                        if (v == 0) {
                                            ratingbar1.setImageResource(R.mipmap.ic_ns_grayx);
                                            ratingbar2.setImageResource(R.mipmap.ic_ns_grayx);
                                            ratingbar3.setImageResource(R.mipmap.ic_ns_grayx);
                                            ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
                                            stateV.setText("舒适");
                                            ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                                        }
                                        if (v == 1) {
                                            ratingbar1.setImageResource(R.mipmap.ic_ns_greenx);
                                            ratingbar2.setImageResource(R.mipmap.ic_ns_grayx);
                                            ratingbar3.setImageResource(R.mipmap.ic_ns_grayx);
                                            ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
                                            stateV.setText("舒适");
                                            ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                                        } else if (v == 2) {
                                            ratingbar1.setImageResource(R.mipmap.ic_ns_greenx);
                                            ratingbar2.setImageResource(R.mipmap.ic_ns_greenx);
                                            ratingbar3.setImageResource(R.mipmap.ic_ns_grayx);
                                            ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
                                            ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                                            stateV.setText("舒适");
                                        } else if (v == 3) {
                                            ratingbar1.setImageResource(R.mipmap.ic_ns_greenx2);
                                            ratingbar2.setImageResource(R.mipmap.ic_ns_greenx2);
                                            ratingbar3.setImageResource(R.mipmap.ic_ns_greenx2);
                                            ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
                                            ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                                            stateV.setText("舒适");
                                        } else if (v == 4) {
                                            ratingbar1.setImageResource(R.mipmap.ic_ns_greenx3);
                                            ratingbar2.setImageResource(R.mipmap.ic_ns_greenx3);
                                            ratingbar3.setImageResource(R.mipmap.ic_ns_greenx3);
                                            ratingbar4.setImageResource(R.mipmap.ic_ns_greenx3);
                                            ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                                            stateV.setText("湿润");
                                        }
                                        stateV.setTextColor(Color.parseColor("#8EE69E"));
                                    } else {
                                        stateV.setTextColor(Color.parseColor("#FF0010"));

                                    }
                                }
                                // As in the strip handler, the server's wet name replaces any
                                // label text set above.
                                stateV.setText(babysDevices.getDevicesData().getWetName());
                            } else {
                                stateV.setText("未知");
                            }
                            // Scaled as in the strip handler, but here a value above 98 becomes 98
                            // and a negative one becomes 10.
                            double v = ((babysDevices.getDevicesData().getDevicesElectrical()) - 2) * 100;
                            if (v > 98) {
                                v = 98;
                            }
                            if (v < 0) {
                                v = 10;
                            }
                            ganyingjiaV.setProgress((int) v);
                            bfbganyingjiaV.setText((int) v + "%");
                        } else {
                            // Unbound row: the connection text follows islianjie, and the full
                            // list stays visible.
                            if (babysDevices.islianjie) {
                                lianjietext.setText("");
                            } else {
                                lianjietext.setText("未连接");
                            }
                            device_infoV.setVisibility(View.GONE);
                            list_refreshV.setVisibility(View.VISIBLE);
                            // The dialog receives deviceAdrees, which Mythread fills with each
                            // device that got past the scan filters. Picking one binds it to this
                            // baby at row i.
                            new DevicelistDialog(getActivity(), deviceAdrees, new DevicelistDialog.ResultHandler() {
                                @Override
                                public void handle(final BluetoothDevice device) {
                                    babysBandDevice(babysDevices.getBabyId(), device, i);
                                }
                            });
                        }
                    }
                });
                // The callback dereferences babyAdapter on every record, so it is
                // registered only after the adapter exists. When BLE is unsupported, neither
                // adapter is created and the callback is never registered.
                mble.setScanCallBack(mLeScanCallback);
                // Pull-to-refresh hides the spinner after 100 ms and then runs a clearing fetch,
                // which returns at once while a baby is selected.
                list_refreshV.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        list_refreshV.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                list_refreshV.setRefreshing(false);
                                getBabysDevice(true);
                            }
                        }, 100);
                    }
                });
                // First clearing fetch: it asks for Bluetooth to be enabled if needed, shows
                // loading and starts the scan.
                getBabysDevice(true);
            }
        }
    }

    /**
     * True after scanLeDevice(true), false after scanLeDevice(false).
     */
    boolean mScanning;

    /**
     * Running count of decoded records, used only in the log.
     */
    int dataS = 0;

    /**
     * Pending gauge task that getBabysDevice posts while the lone baby's wetness is above the
     * warning; null when none is running.
     */
    MyRunnble myRunnble;

    /**
     * Decodes one scan record into humidity, battery, posture and temperature and applies them to
     * the babyAdapter rows bound to the record's address. One instance is reused: the scan
     * callback swaps device and scanRecord before each run.
     */
    class Mythread extends Thread {
        public BluetoothDevice device;
        public byte[] scanRecord;

        public Mythread(BluetoothDevice device, byte[] scanRecord) {
            this.device = device;
            this.scanRecord = scanRecord;
        }

        @Override
        public void run() {
            Log.e(TAG, ConvertData.bytesToHexString(this.scanRecord, false));
            Log.e(TAG, device.getName() + "+++++++" + device.getAddress());
            // Each device that reaches decoding joins deviceAdrees, the list the bind dialog
            // offers. The contains check stops a device already listed from being added again.
            if (!deviceAdrees.contains(device)) {
                deviceAdrees.add(device);

            }
            // Records shorter than the length StaticValues gives for the current Version are
            // dropped before any byte is copied.
            int wholeDateLength = StaticValues.getwholeDatelength();
            if (this.scanRecord.length < wholeDateLength) {
                return;
            }
            int dataPosition = StaticValues.getDataPosition();
            // mData is sized again for the Version of each record (8 bytes for 1, 7 otherwise).
            mData = new byte[StaticValues.Version == 1 ? 8 : 7];
            // mData[k] becomes scanRecord[dataPosition + k].
            for (int i = dataPosition; i < mData.length + dataPosition; i++) {
                mData[i - dataPosition] = this.scanRecord[i];
            }


            // angleData takes the three bytes just before the data block and is overwritten on
            // each decoded record.
            angleData[0] = this.scanRecord[dataPosition - 3];
            angleData[1] = this.scanRecord[dataPosition - 2];
            angleData[2] = this.scanRecord[dataPosition - 1];
            int wetData, electric;
            if (StaticValues.Version == 2) {
                // Version 2 wetData is a little-endian 16-bit value from bytes 1–2. Other versions
                // take it from bytes 3–4.
                wetData = (mData[2] & 0xff) << 8 | (mData[1] & 0xff);
                electric = (mData[3] & 0xff) + 200;
            } else {
                wetData = (mData[4] & 0xff) << 8 | (mData[3] & 0xff);
                // In both branches the value only reaches the rows as cell / 100, which becomes
                // dianliang. Version 2: a byte of 100 gives 300, so dianliang is 3.0, which later
                // shows as (3.0 - 2) * 100 = 100 and is clamped to 98. Other versions scale the raw
                // value by 360 / 1024: a raw 2048 gives 720 and 1000 gives 351.
                electric = ((mData[2] & 0xff) << 8 | (mData[1] & 0xff)) * 360 / 1024;
            }
            double cell = electric;
            // A first data byte of 0 is only logged, and decoding continues.
            if (mData[0] == 0) {
                Log.e("eeeeee", "第一个数据是0不往下执行");
            }
            Log.e("eeeeee", "数据传输次数" + dataS++);
            // isMove is 0 for Version 0. For Version 2 it is the signed byte mData[5], and for
            // Version 1 it is the unsigned little-endian 16-bit value of mData[5] and mData[6],
            // from 0 to 65535.
            int isMove = StaticValues.Version != 0 ? StaticValues.Version == 2 ?
                    (mData[5]) :
                    ((mData[6] & 0xff) << 8 | (mData[5] & 0xff)) : 0;
            int humidity = 0;
            // wetData 0 is skipped so the division cannot fail, and humidity stays 0; a humidity of
            // 0 or less is never uploaded (see the check further down). Example: wetData 400 gives
            // 24000/400 = 60, which is not below 50, so humidity is 60 - 30 = 30. WetData 600 gives
            // 40, which is below 50, so humidity is 101760/600 - 192 = 169 - 192 = -23. All of
            // this is integer division.
            if (wetData != 0) {
                humidity = 24000 / wetData;
                if (humidity < 50) {
                    humidity = 101760 / wetData - 192;
                } else {
                    humidity = humidity - 30;
                }
            }
            Log.e("eeeeeee", "尿不湿值" + humidity);
            float temperature = 0;
            int postureState;
            if (StaticValues.Version == 1) {
                // 0 for empty or out-of-range readings, 5 for the 0xFFE0..0xFFFF range, 7 otherwise
                int rangeState = isMove == 0 && mData[7] == 0 || isMove < 0 || isMove > 100 ? 0 : 7;
                // Examples: isMove 65510 gives 5, and isMove 40 gives 7. isMove 0 with mData[7] at
                // 0 gives 0, and isMove 300 gives 0.
                postureState = isMove >= 65504 && isMove <= 65535 ? 5 : rangeState;
                // mData[7] is a signed byte counting half degrees, so 5 gives 25.5 and -4 gives 21.0.
                temperature = 23 + mData[7] / 2f;

                String temperatureString = String.format("%.1f", temperature);
                temperatureString = temperatureString + " ℃";
            } else if (StaticValues.Version == 2) {
                // Version 2 packs posture as flags in mData[5]. The lowest set bit among bits 0 to
                // 5 wins and maps to 7, 6, 3, 4, 5 or 2 in that order, or to 0 if none is set.
                // Example: 0x06 has bit 1 as its lowest set bit, so 6; 0x30 gives 5.
                byte postureBits = mData[5];
                if ((postureBits & 0x01) == 1) {
                    postureState = 7;
                } else if (((postureBits >> 1) & 0x01) == 1) {
                    postureState = 6;
                } else if (((postureBits >> 2) & 0x01) == 1) {
                    postureState = 3;
                } else if (((postureBits >> 3) & 0x01) == 1) {
                    postureState = 4;
                } else if (((postureBits >> 4) & 0x01) == 1) {
                    postureState = 5;
                } else if (((postureBits >> 5) & 0x01) == 1) {
                    postureState = 2;
                } else {
                    postureState = 0;
                }

                // Version 2 temperature is the unsigned byte mData[4] in half degrees, so 70 gives
                // 35.0.
                temperature = (float) ((mData[4] & 0xff)) / 2;
            } else {
                // Version 0 carries no posture, and its temperature stays 0.
                postureState = 0;
            }
            // Each row whose device id equals the record's address is updated. The humidity check
            // below returns from run, which ends this loop as well.
            for (int index = 0; index < babyAdapter.getDatas().size(); index++) {
                BabysDevices.DataBean.DevicesDataBean devicesData = babyAdapter.getDatas().get(index).getDevicesData();

                if (devicesData != null && device.getAddress().equals(devicesData.getRealDevicesId())) {
                    // A row whose device is still null is on its first sighting. It takes the
                    // device, humidity, battery (cell / 100) and times without an upload or the
                    // 10-second check, and a humidity of 0 or below is stored here too.
                    if (babyAdapter.getDatas().get(index).device == null) {
                        if (getActivity() != null) {

                            final int finalIndex = index;
                            final int finalHumidity = humidity;
                            // The row fields are written and the adapter notified inside the same
                            // UI-thread task.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    babyAdapter.getDatas().get(finalIndex).device = device;
                                    babyAdapter.getDatas().get(finalIndex).DataValue = finalHumidity;
                                    babyAdapter.getDatas().get(finalIndex).dianliang = cell / 100;
                                    babyAdapter.getDatas().get(finalIndex).times = times;
                                    babyAdapter.notifyDataSetChanged();
                                }
                            });
                        }

                    } else {

                        if (humidity <= 0) {
                            Log.e("eeeeeee", "无数据不上传");
                            return;
                        }
                        // Same 10-second gate as in the scan callback, measured from the last
                        // successful upload. During the first 50 records the callback does not
                        // gate, so this check is the one that holds then.
                        long elapsedSeconds = (System.currentTimeMillis() - timelast) / 1000;
                        if (elapsedSeconds >= 10) {

                            if (getActivity() != null) {
                                final int finalIndex = index;
                                final int finalHumidity = humidity;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        babyAdapter.getDatas().get(finalIndex).device = device;
                                        babyAdapter.getDatas().get(finalIndex).DataValue = finalHumidity;
                                        babyAdapter.getDatas().get(finalIndex).times = times;

                                        babyAdapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            int wet = babyAdapter.getDatas().get(index).getDevicesData().getWet();
                            // dianliang is written only on the first sighting of the row. So the
                            // uploaded electrical value comes from
                            // that first record, clamped to 0..98.
                            double v = (babyAdapter.getDatas().get(index).dianliang - 2) * 100;

                            if (v < 0) {
                                v = 0;
                            }
                            if (v > 98) {
                                v = 98;
                            }
                            // The address serves both as devicesId and as the mapstate key.
                            update(device.getAddress(), humidity, postureState, temperature, wet, v, device);
                        } else {
                            Log.e("eeeeee", "十秒内 不上传");
                        }
                    }
                }
            }

        }
    }

    int times = 0;

    /**
     * Keeps the binder when BluetoothService connects and calls getService on it; a disconnect
     * leaves binder as it was.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            binder = (BluetoothService.SimpleBinder) service;
            binder.getService();

        }
    };

    /**
     * Creates the MediaPlayer from R.raw.song1 on first use and reuses it later. Errors from start
     * are caught and ignored, so a failed start plays nothing.
     */
    void playSound() {
        if (player == null) {
            player = MediaPlayer.create(getActivity(), R.raw.song1);
        }
        //启动MediaPlayer

        try {
            player.start();

        } catch (Exception e) {

        }
    }

    MediaPlayer player;


    /**
     * Posts one reading to API.upDataFromApp. The electrical value v is truncated to an int and
     * sent as text, and recordDate uses the shared yyyy-MM-dd HH:mm:ss formatter. cpStatus is this
     * address's mapstate value and cpVersion is the current Version; moved and wifiStatus are
     * fixed at 0.
     */
    private void update(final String devicesId, final int DataValue, int postureState, float temperature, final int wet, double v, final BluetoothDevice device) {
        long now = System.currentTimeMillis();
        int devicesElectrical = (int) v;
        int humidity = DataValue;
        int posture = postureState;
        String recordDate = dateFormat.format(now);
        JSONObject json = new JSONObject();
        int moved = 0;
        int cpVersion = StaticValues.Version;
        Integer cpStatus = mapstate.get(device.getAddress());
        String devicesVersion = "v0.1";
        // The warning level comes from the cached user prefs: wetWarning plus devicesId if that is
        // set, otherwise wetWarningmoren plus devicesId, otherwise 100. Example: nothing cached
        // for an address gives 100.
        String wetWarningStr = CacheUtils.getUser().getString("wetWarning" + devicesId, "");
        int wetWarning = Integer.parseInt(TextUtils.isEmpty(wetWarningStr) ? CacheUtils.getUser().getString("wetWarningmoren" + devicesId, 100 + "") : wetWarningStr);
        try {
            json.put("cpStatus", cpStatus);
            json.put("cpVersion", cpVersion);
            json.put("devicesElectrical", devicesElectrical + "");
            json.put("devicesId", devicesId);
            json.put("devicesVersion", devicesVersion);
            json.put("humidity", humidity);
            json.put("moved", moved);
            json.put("posture", posture);
            json.put("temperature", temperature);
            json.put("wetWarning", wetWarning);
            json.put("wifiStatus", 0);
            json.put("recordDate", recordDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.postJson(API.upDataFromApp, new OkHttpUtils.ResultCallback<LoginBean>() {

            @Override
            public void onSuccess(LoginBean response) {
                // Only status 1 counts. It moves a clip state of 2 back to 1 and stamps timelast,
                // which both 10-second gates measure from. Any other status, or a failure, leaves
                // timelast alone, so the next qualifying record posts again.
                if (response.getStatus() == 1) {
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

    //获取设备
    private void getBabysDevice(boolean isclaer) {

        // While one baby is selected (positionindex not 0), or when BLE is unsupported and the lists
        // were never made, both the periodic fetch and the clearing refresh return immediately.
        if (positionindex != 0 || babyAdapter == null) {
            return;
        }
        // A clearing fetch asks for Bluetooth to be enabled with code 110; onActivityResult runs a
        // clearing fetch again when it is enabled. It resets index, hides loading after 5 s at the
        // latest, and starts a scan.
        if (isclaer) {
            if (!mble.isOpened()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                getActivity().startActivityForResult(enableBtIntent, 110);
            }
            index = 0;
            showLoading();
            bfbganyingjiaV.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelLoading();
                }
            }, 5000);
            scanLeDevice(true);
        }

        // The fetch runs in both modes; the non-clearing one from getdateRun only redraws from the
        // server's data.
        OkHttpUtils.get(API.getBabysDevices, new OkHttpUtils.ResultCallback<BabysDevices>() {

            @Override
            public void onSuccess(final BabysDevices response) {
                cancelLoading();
                if (response.getStatus() == 1) {
                    String description;
                    List<BabysDevices.DataBean> data = response.getData();
                    if (data != null && data.size() > 0) {
                        // A single baby with a bound device gets no 全部 entry: both lists hold only
                        // that baby, and its panel is shown directly.
                        if (data.size() == 1 && data.get(0).getDevicesData() != null && !TextUtils.isEmpty(data.get(0).getDevicesData().getRealDevicesId())) {
                            babyAdapter.clearDatas();
                            babyAdapter.setDatas(data);
                            // The name strip gets its own list object, so clearing one adapter's
                            // list does not empty the other.
                            List<BabysDevices.DataBean> datas = new ArrayList<>();
                            datas.addAll(data);
                            mameAdapter.clearDatas();
                            mameAdapter.setDatas(datas);
                            device_infoV.setVisibility(View.VISIBLE);
                            list_refreshV.setVisibility(View.GONE);
                            BabysDevices.DataBean dataBean = data.get(0);
                            Nicname.setText(dataBean.getNickName());
                            Nicname.setText(dataBean.getNickName());
                            String birthday = dataBean.getBirthday();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                description = BabyAdapter.dayComparePrecise(dateFormat.parse(birthday));
                                agesV.setText(description);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // The connection text comes from the last record time in shebeiTime. A
                            // record more than 15 whole seconds ago, or none at all, shows 未连接; 12
                            // s shows nothing, while 16 s shows 未连接.
                            Long lastSeen = babyAdapter.shebeiTime.get(data.get(0).getDevicesData().getRealDevicesId());
                            if (lastSeen != null) {
                                long xiangge = (System.currentTimeMillis() - lastSeen) / 1000;
                                Log.e("eeeeeeeeedsdfs", "e相隔" + xiangge);
                                if (xiangge > 15) {
                                    lianjietext.setText("未连接");
                                    Log.e("eeeeeeeeedsdfs", "未连接");
                                } else {
                                    lianjietext.setText("");
                                    Log.e("eeeeeeeeedsdfs", "已经连接");
                                }

                            } else {
                                lianjietext.setText("未连接");
                                Log.e("eeeeeeeeedsdfs", "已经连接222");
                            }

                            if (dataBean.getDevicesData() != null) {
                                int wet = dataBean.getDevicesData().getWet();
                                int wetWarning = dataBean.getDevicesData().getWetWarning();
                                if (wetWarning == 0) {
                                    wetWarning = 1;
                                }
                                int v = wet * 5 / wetWarning;
                                if (wet > wetWarning) {

                                    stateV.setTextColor(Color.parseColor("#FF0010"));
                                    ratingbar1.setImageResource(R.mipmap.didi);
                                    ratingbar2.setImageResource(R.mipmap.didi);
                                    ratingbar3.setImageResource(R.mipmap.didi);
                                    ratingbar4.setImageResource(R.mipmap.didi);
                                    stateV.setText("饱和");
                                    ratingbar5.setImageResource(R.mipmap.didi);

                                    // MyRunnble is posted once while the reading is above the
                                    // threshold. A later reading at or below it sets isrun to
                                    // false and clears myRunnble, so the next reading above it
                                    // starts a new one.
                                    if (myRunnble == null) {
                                        myRunnble = new MyRunnble(ratingbar1, ratingbar2, ratingbar3, ratingbar4, ratingbar5);
                                        ratingbar1.postDelayed(myRunnble, 1000);
                                    }

                                } else {
                                    if (myRunnble != null) {
                                        myRunnble.isrun = false;
                                        myRunnble = null;
                                    }


                                    if (v <= 4) {
                                        if (v == 0) {
                                            ratingbar1.setImageResource(R.mipmap.ic_ns_grayx);
                                            ratingbar2.setImageResource(R.mipmap.ic_ns_grayx);
                                            ratingbar3.setImageResource(R.mipmap.ic_ns_grayx);
                                            ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
                                            stateV.setText("舒适");
                                            ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                                        }
                                        if (v == 1) {
                                            ratingbar1.setImageResource(R.mipmap.ic_ns_greenx);
                                            ratingbar2.setImageResource(R.mipmap.ic_ns_grayx);
                                            ratingbar3.setImageResource(R.mipmap.ic_ns_grayx);
                                            ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
                                            stateV.setText("舒适");
                                            ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                                        } else if (v == 2) {
                                            ratingbar1.setImageResource(R.mipmap.ic_ns_greenx);
                                            ratingbar2.setImageResource(R.mipmap.ic_ns_greenx);
                                            ratingbar3.setImageResource(R.mipmap.ic_ns_grayx);
                                            ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
                                            ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                                            stateV.setText("舒适");
                                        } else if (v == 3) {
                                            ratingbar1.setImageResource(R.mipmap.ic_ns_greenx2);
                                            ratingbar2.setImageResource(R.mipmap.ic_ns_greenx2);
                                            ratingbar3.setImageResource(R.mipmap.ic_ns_greenx2);
                                            ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
                                            ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                                        } else if (v == 4) {
                                            stateV.setText("湿润");
                                            ratingbar1.setImageResource(R.mipmap.ic_ns_greenx3);
                                            ratingbar2.setImageResource(R.mipmap.ic_ns_greenx3);
                                            ratingbar3.setImageResource(R.mipmap.ic_ns_greenx3);
                                            ratingbar4.setImageResource(R.mipmap.ic_ns_greenx3);
                                            ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                                        }
                                        stateV.setTextColor(Color.parseColor("#8EE69E"));
                                    } else {
                                        stateV.setTextColor(Color.parseColor("#FF0010"));

                                        stateV.setText("饱和");
                                        ratingbar1.setImageResource(R.mipmap.didi);
                                        ratingbar2.setImageResource(R.mipmap.didi);
                                        ratingbar3.setImageResource(R.mipmap.didi);
                                        ratingbar4.setImageResource(R.mipmap.didi);
                                        ratingbar5.setImageResource(R.mipmap.didi);
                                    }
                                }
                                // The server's wet name again sets the final label text.
                                stateV.setText(dataBean.getDevicesData().getWetName());
                            } else {
                                stateV.setText("未知");
                            }
                            Log.e("sdfdsfdsfdsf", "dsfdsfdgfdg");
                            // Battery uses the same offset-and-clamp rule as the name-strip
                            // handler, giving 0 to 98.
                            double v = ((dataBean.getDevicesData().getDevicesElectrical()) - 2) * 100;
                            if (v < 0) {
                                v = 0;
                            }
                            if (v > 98) {
                                v = 98;
                            }
                            ganyingjiaV.setProgress((int) v);
                            bfbganyingjiaV.setText((int) v + "%");


                        } else {
                            // Several babies, or one without a device: the full list is shown, and
                            // babyAdapter gets every baby.
                            device_infoV.setVisibility(View.GONE);
                            list_refreshV.setVisibility(View.VISIBLE);
                            babyAdapter.clearDatas();
                            babyAdapter.setDatas(data);

                            // positionindex is checked again because the reply arrives after the
                            // request, and the user may have picked a baby in between. In that
                            // case the name strip is left as it was.
                            if (positionindex == 0) {
                                List<BabysDevices.DataBean> datas = new ArrayList<>();

                                BabysDevices.DataBean dataBean = new BabysDevices.DataBean();
                                // Position 0 of the name list is a synthetic 全部 entry with the
                                // baby count and no device data; every baby sits one position
                                // later than in babyAdapter.
                                dataBean.setNickName("全部（" + data.size() + "）");
                                dataBean.isall = true;
                                datas.add(dataBean);
                                datas.addAll(data);
                                mameAdapter.clearDatas();
                                mameAdapter.setDatas(datas);
                            }
                        }

                    } else {

                        // An empty baby list opens the add-baby screen with request 100, the code
                        // that onActivityResult refetches on.
                        if (getActivity() != null) {
                            Intent in = new Intent(getActivity(), AddBabylInfo.class);
                            getActivity().startActivityForResult(in, 100);
                        }
                        // The strip is seeded with 全部（0） only when it is empty, so an earlier
                        // strip stays in place.
                        if (mameAdapter.getDatas().size() == 0) {
                            List<BabysDevices.DataBean> datas = new ArrayList<>();
                            BabysDevices.DataBean dataBean = new BabysDevices.DataBean();
                            dataBean.setNickName("全部（" + 0 + "）");
                            dataBean.isall = true;
                            datas.add(dataBean);
                            mameAdapter.setDatas(datas);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Log.e("login", response.toString());
            }


            @Override
            public void onFailure(Exception e) {
                // A failed fetch leaves both lists unchanged.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }
                cancelLoading();
            }
        });

    }

    /**
     * true starts the mble scan. false stops it and also removes any pending cancelScan from
     * mHandler.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mScanning = true;
            mble.startLeScan();

        } else {
            mHandler.removeCallbacks(cancelScan);
            mScanning = false;
            mble.stopLeScan();
        }
    }

    /**
     * Stops the scan and hides loading.
     */
    Runnable cancelScan = new Runnable() {
        @Override
        public void run() {
            mble.stopLeScan();
            cancelLoading();
        }
    };

    /**
     * Periodic refresh: a non-clearing fetch, after which it reposts itself for 5 s later.
     * onResume starts the chain and onPause removes it; while a baby is selected, the fetches
     * return at once but the chain keeps running.
     */
    Runnable getdateRun = new Runnable() {
        @Override
        public void run() {
            getBabysDevice(false);
            mHandler.postDelayed(getdateRun, 5000);
        }
    };

    @Override
    public void initDate() {

    }

    /**
     * 0 until the first accepted record after a clearing fetch hides loading.
     */
    int index = 0;
    /**
     * 0 for the full list; otherwise the selected name-strip position, which pauses
     * getBabysDevice.
     */
    int positionindex = 0;

    @Override
    public void onClick(View v) {
        // Opens AddBabylInfo with request 100, the code onActivityResult checks.
        if (v.getId() == R.id.addbaby) {
            Intent intent = new Intent(getActivity(), AddBabylInfo.class);
            getActivity().startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("ooooooo", "onActivityResult" + requestCode + "---" + resultCode);
        // Only a successful return from the add-baby screen (code 100) or from enabling Bluetooth
        // (code 110) refreshes the list and rescans.
        if ((requestCode == 100 || requestCode == 110) && resultCode == Activity.RESULT_OK) {
            getBabysDevice(true);
        }
    }

    byte angleData[] = {0, 0, 0};

    @Override
    public void onResume() {
        super.onResume();
        // The user's nickname is read from the config cache each time the fragment resumes.
        String nickName = CacheUtils.getConfig().getString("nickName", "");
        nicnameV.setText(nickName);

        // Restarts the 5-second refresh chain that onPause removes.
        mHandler.postDelayed(getdateRun, 5000);

    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(getdateRun);
    }

    /**
     * Devices that reached decoding, in arrival order; nothing in this class removes entries.
     */
    List<BluetoothDevice> deviceAdrees = new ArrayList<>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
    }

    /**
     * Releases wakeLock and clears the field only if it exists and is held; otherwise it does
     * nothing.
     */
    private void releaseWakeLock() {
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    PowerManager.WakeLock wakeLock = null;

    /**
     * Creates and acquires a partial wake lock tagged with the class name; a call while one
     * already exists does nothing.
     */
    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    /**
     * Shared formatter for recordDate in update; the click handlers use their own yyyy-MM-dd
     * formatters for birthdays.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The single reused Mythread; null until the first accepted record.
     */
    Mythread thread;
    /**
     * Clip state per address, sent as cpStatus. It becomes 2 after a record with clip value 00,
     * and 1 on first sight otherwise or after a successful upload.
     */
    Map<String, Integer> mapstate = new HashMap<>();
    /**
     * Accepted records so far across all addresses; below 50, the scan callback decodes without
     * the 10-second gate.
     */
    int startindex = 0;
    /**
     * Time of the last successful upload. It stays 0 until one succeeds, so the first 10-second
     * checks pass at once.
     */
    long timelast;

}
