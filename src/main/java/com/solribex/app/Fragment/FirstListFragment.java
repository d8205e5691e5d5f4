/*
 * Shows the server's list of babies and their devices in a swipe-to-refresh list, and re-fetches
 * it from three sources: chronometer ticks, pull-to-refresh and EventBus events. Tapping a baby
 * with no bound device checks location services, starts DataService and opens a Bluetooth picker;
 * a pick is posted to the bind endpoint and the list is reloaded. Each loaded list posts one
 * DataOfSend per device, which onGetMessage(DataOfSend) in this fragment also receives; that
 * handler updates the rows and stops or restarts the polling chronometer. The handlers use
 * babyAdapter, set in initView, and onGetMessage(DataOfSend) uses pollChronometer, set in
 * initDate.
 */
package com.solribex.app.Fragment;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.Toast;

import com.solribex.app.Adapter.BabyAdapter;
import com.solribex.app.Base.BaseFragment;
import com.solribex.app.Base.DevecesBand;
import com.solribex.app.Base.OnItemClickListener;
import com.solribex.app.Dialog.DevicelistDialog;
import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;
import com.solribex.app.R;
import com.solribex.app.Service.DataService;
import com.solribex.app.bean.BabysDevices;
import com.solribex.app.bean.BabysunBand;
import com.solribex.app.bean.DataOfSend;
import com.solribex.app.bean.RefreshBean;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.first_list_fragment)
public class FirstListFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.list_refresh)
    SwipeRefreshLayout list_refreshV;

    BabyAdapter babyAdapter;
    @ViewInject(R.id.recyclerAll)
    RecyclerView recyclerAllV;

    /**
     * Static, so one list object is shared by every instance; each picker dialog gets this same
     * object, and nothing in this class adds to it.
     */
    public static List<BluetoothDevice> deviceAdrees = new ArrayList<>();
    Chronometer pollChronometer;
    /**
     * True while the chronometer is meant to be polling; it starts true because initDate starts
     * the chronometer, and onGetMessage keeps it in step with stop() and start().
     */
    boolean isRun = true;
    /**
     * Elapsed-realtime time before which a tick does not fetch; it starts at 0, so the first tick
     * fetches.
     */
    long nextPollTime;


    @Override
    public void onClick(View view) {

    }

    @Override
    public void initView() {


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerAllV.setLayoutManager(linearLayoutManager);
        babyAdapter = new BabyAdapter();
        recyclerAllV.setAdapter(babyAdapter);


        babyAdapter.addOnItemClickListener(new OnItemClickListener<BabysDevices.DataBean>() {
            @Override
            public void onClick(final int postion, final BabysDevices.DataBean data) {
                // A row counts as unbound when it has no device data or its realDevicesId is
                // empty.
                if (data.getDevicesData() == null || TextUtils.isEmpty(data.getDevicesData().getRealDevicesId())) {


                    // The check comes before startService, so nothing is started or opened while
                    // location is off.
                    if (!isLocServiceEnable(getActivity())) {
                        Toast.makeText(getActivity(), "需要打开\"定位服务\"才能使用蓝牙扫描功能！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(getActivity(), DataService.class);
                    intent.setAction("android.intent.action.MySevice");
                    getActivity().startService(intent);
                    new DevicelistDialog(getActivity(), deviceAdrees, new DevicelistDialog.ResultHandler() {
                        @Override
                        public void handle(BluetoothDevice adrees) {
                            // postion is the row index captured at tap time; babysBandDevice uses
                            // it to update that adapter entry.
                            babysBandDevice(data.getBabyId(), adrees, postion);

                        }
                    });
                } else {
                    FirstFragemt.Pageindex pageindex = new FirstFragemt.Pageindex();
                    // The page index is the row position plus one, so row 0 posts index 1.
                    pageindex.index = postion + 1;
                    EventBus.getDefault().post(pageindex);
                }
            }
        });


        // First load as soon as the list and adapter exist.
        getBabysDevice(true);

        list_refreshV.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 100 ms the spinner is hidden before the fetch starts, so it does not wait
                // for the server's answer.
                list_refreshV.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list_refreshV.setRefreshing(false);
                        getBabysDevice(true);
                    }
                }, 100);

            }
        });
    }

    @Override
    public void initDate() {

        pollChronometer = new Chronometer(getActivity());
        // Added with zero width and height, so it takes no space in the refresh layout.
        list_refreshV.addView(pollChronometer, 0, 0);
        pollChronometer.setFormat("%s");
        pollChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer chronometer) {

                // setBase() and a start() after stop() tick at once, and each list answer can
                // restart the chronometer; at most one poll a second keeps them from looping.
                if (SystemClock.elapsedRealtime() < nextPollTime) {
                    return;
                }
                // Example: a tick at 5,000 ms sets the limit to 6,000 ms, and ticks before then
                // return early.
                nextPollTime = SystemClock.elapsedRealtime() + 1000;
                getBabysDevice(true);

            }
        });
        // The base is in milliseconds: 30*24*60*60*12 = 31,104,000 ms, about 8.6 hours past now.
        // It changes only the time the chronometer would show, not how often onChronometerTick
        // fires, and a tick re-fetches the device list at most once a second.
        pollChronometer.setBase(SystemClock.elapsedRealtime() + 30 * 24 * 60 * 60 * 12);
        pollChronometer.start();
        //启动EventBus
        EventBus.getDefault().register(this);


    }

    /**
     * Unregisters the subscriber that initDate registered.
     */
    public void onDestroy() {
        super.onDestroy();
        //注销EventBus
        EventBus.getDefault().unregister(this);
        Log.e("eeeeeeeeee","FirstListFragment onDestroy");
    }
    /**
     * 「绑定」
     */
    private void babysBandDevice(String babyId, final BluetoothDevice adrees, final int index) {
        showLoading();
        // A JSONException from put() is only printed, and the request is still sent with whatever
        // keys were added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("connectionType", 0);
            // The device is identified to the server by its Bluetooth address, which rows later
            // match against realDevicesId.
            jsonObject.put("realDevicesId", adrees.getAddress());
            jsonObject.put("devicesVersion", "1");
            jsonObject.put("napWarning", 0);
            jsonObject.put("wetWarning", 60);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // babyId goes in the query string and the device settings go in the JSON body.
        OkHttpUtils.postJson(API.bandDevice + "?babyId=" + babyId, new OkHttpUtils.ResultCallback<DevecesBand>() {
            @Override
            public void onSuccess(DevecesBand response) {
                cancelLoading();
                if (response.getStatus() == 1) {
                    Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
                    // Sets the device on the row locally, so it can show it before the reload from
                    // getBabysDevice returns.
                    babyAdapter.getDatas().get(index).device = adrees;
                    babyAdapter.notifyDataSetChanged();
                    getBabysDevice(false);

                    // Other subscribers learn of the new binding by its Bluetooth address.
                    FirstInfoFragment.Banding banding = new FirstInfoFragment.Banding();
                    banding.deviceId = adrees.getAddress();
                    EventBus.getDefault().post(banding);

                } else {
                    Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Log.e("login", response.toString());
            }

            @Override
            public void onFailure(Exception e) {
                // The request can finish after the fragment has left its activity, so the toast is
                // shown only while getActivity() is not null.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "绑定失败", Toast.LENGTH_SHORT).show();
                }
                cancelLoading();
            }
        }, jsonObject.toString());
    }


    //获取数据
    private void getBabysDevice(boolean isShow) {

        OkHttpUtils.get(API.getBabysDevices, new OkHttpUtils.ResultCallback<BabysDevices>() {
            @Override
            public void onSuccess(BabysDevices response) {
                cancelLoading();

                // Only status 1 is handled.
                if (response.getStatus() == 1) {
                    List<BabysDevices.DataBean> data = response.getData();
                    // A null or empty list empties the adapter; a status other than 1 leaves the
                    // current adapter contents as they are.
                    if (data != null && data.size() > 0) {
                        // The old rows are cleared before the new list is set.
                        babyAdapter.clearDatas();
                        babyAdapter.setDatas(data);

                        // 把每个设备的当前状态作为事件发出
                        DataOfSend dataOfSend;
                        // Rows without device data post nothing. A status of 0 posts disconnected
                        // with wet 0 and posture 1. Otherwise nap true posts posture 7 and nap
                        // false posts posture 1, both with the server's wet value.
                        for (BabysDevices.DataBean bean : data) {
                            if (bean.getDevicesData() != null) {
                                if (bean.getDevicesData().getDevicesConnectionStatus() == 0) {

                                    dataOfSend = new DataOfSend(bean.getDevicesData().getRealDevicesId(), false, 0, 1, System.currentTimeMillis());


                                } else {
                                    if (bean.getDevicesData().getNap()) {

                                        dataOfSend = new DataOfSend(bean.getDevicesData().getRealDevicesId(), true, bean.getDevicesData().getWet(), 7, System.currentTimeMillis());


                                    } else {
                                        dataOfSend = new DataOfSend(bean.getDevicesData().getRealDevicesId(), true, bean.getDevicesData().getWet(), 1, System.currentTimeMillis());

                                    }
                                }
                                // The event also reaches onGetMessage(DataOfSend) in this
                                // fragment, because it is registered, so a loaded list also sets
                                // the row state and the polling state.
                                EventBus.getDefault().post(dataOfSend);
                            }
                        }
                        Log.e("login  list:", response.toString());

                    } else {
                        babyAdapter.clearDatas();
                    }


                }


            }

            @Override
            public void onFailure(Exception e) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
                }
                cancelLoading();
            }
        });
    }


    /**
     * 接受传递过来的对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(DataOfSend enity) {

        synchronized (this){
        // Each event is matched to rows by realDevicesId. Rows without device data are skipped,
        // and the adapter is refreshed once after the loop.
        for (BabysDevices.DataBean bean : babyAdapter.getDatas()) {


            if (bean.getDevicesData() != null && enity.getDeviceId().equals(bean.getDevicesData().getRealDevicesId())) {
                {

                    // Posture 7 is read as nap and any other value as not nap, the same as the 7
                    // or 1 that getBabysDevice posts.
                    if(enity.getPostureup()==7){
                        bean.getDevicesData().setNap(true);
                    }else {
                        bean.getDevicesData().setNap(false);
                    }
                        if (enity.isConnect()) {

                            bean.getDevicesData().setWet(enity.getHumidityValue());

                            // A connected device stops the list polling, and only the first such
                            // event calls stop().
                            if (isRun) {
                                pollChronometer.stop();
                                isRun = false;
                            }
                            bean.getDevicesData().setConnect(true);

                        } else {
                            bean.getDevicesData().setWet(enity.getHumidityValue());
                            bean.getDevicesData().setConnect(false);

                            bean.getDevicesData().setWet(0);

                            // A disconnected device restarts polling, with a fresh base, only when
                            // it was stopped. For the restart, the existing tick guard still
                            // limits fetches to one a second.
                            if (!isRun) {
                                pollChronometer.stop();
                                pollChronometer.setBase(SystemClock.elapsedRealtime() + 30 * 24 * 60 * 60 * 12);
                                pollChronometer.start();
                                isRun = true;
                            }
                        }

                    }
                }



            }
            babyAdapter.notifyDataSetChanged();
        }
        Log.e("FirstListFragment", enity.toString());
    }
    /**
     * 接受传递过来的对象
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(BabysunBand enity) {
        // Any BabysunBand event reloads the list, whatever its contents.
        getBabysDevice(true);
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void RefreshBean(RefreshBean enity) {
        // A RefreshBean event reloads the list in the same way.
        getBabysDevice(true);
    }


    /**
     * 检查定位服务（GPS或网络定位）是否打开
     */
    public static boolean isLocServiceEnable(Context context) {
        // True when either the GPS or the network location provider is on; both off gives false.
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return network || gps;
    }

}
