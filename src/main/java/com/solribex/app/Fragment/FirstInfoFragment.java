/*
 * Shows one baby's device card: nickname, age, size label, a battery percentage on a read-only
 * seek bar, a connection label and a five-icon wetness gauge drawn by setstate, which can also
 * sound an alert. The first values come from the Parcelable "data" argument in initView. After
 * that, live DataOfSend readings arrive over EventBus, and server snapshots come from the
 * getBabysDevices request, through getBabysDevice on each poll tick or through getBabysDevice2
 * after binding events. realDevicesId is the shared key: empty means unbound, and only readings
 * whose device id equals it change the card. A hidden Chronometer made in initDate paces the
 * polling, and a tap on the card either offers nearby devices for binding or opens
 * DeviceInfoActivity.
 */
package com.solribex.app.Fragment;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solribex.app.Activity.DeviceInfoActivity;
import com.solribex.app.Adapter.BabyAdapter;
import com.solribex.app.Base.BaseFragment;
import com.solribex.app.Base.DevecesBand;
import com.solribex.app.Dialog.DevicelistDialog;
import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;
import com.solribex.app.R;
import com.solribex.app.Utils.CacheUtils;
import com.solribex.app.bean.BabysDevices;
import com.solribex.app.bean.BabysunBand;
import com.solribex.app.bean.DataOfSend;
import com.solribex.app.bean.RefreshBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.first_info_fragment)
public class FirstInfoFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.infoll)
    View infollV;
    @ViewInject(R.id.dianliangdevice)
    SeekBar dianliangdeviceV;
    /**
     * This bar and the text bfbganyingjiaV are what show the battery percentage; dianliangdeviceV
     * is only disabled in initView and never given a value.
     */
    @ViewInject(R.id.ganyingjia)
    SeekBar ganyingjiaV;
    @ViewInject(R.id.bfbganyingjia)
    TextView bfbganyingjiaV;
    @ViewInject(R.id.ages)
    TextView agesV;
    @ViewInject(R.id.mashu)
    TextView mashu;
    @ViewInject(R.id.name)
    TextView Nicname;
    @ViewInject(R.id.state)
    TextView stateV;
    @ViewInject(R.id.device_info)
    View device_infoV;


    @ViewInject(R.id.lianjietext)
    TextView lianjietext;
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
     * Shown only while a connected reading reports getPostureup() == 7, and hidden by any other
     * connected reading.
     */
    @ViewInject(R.id.sipashui)
    View sipashui;


    /**
     * Created in initDate, not in the layout, so it is null until initDate has run.
     */
    Chronometer pollChronometer;

    /**
     * Starts as the "data" argument and is replaced by each server snapshot that getBabysDevice or
     * getBabysDevice2 applies; most methods dereference it.
     */
    BabysDevices.DataBean data;
    /**
     * Bluetooth id of the bound device, as sent in realDevicesId when binding. Set from the
     * arguments, from getBabysDevice2 and after a successful bind; live readings are matched
     * against it.
     */
    String realDevicesId = "";

    /**
     * Used by getBabysDevice2 to pick this baby's entry out of the full device list.
     */
    String babyId = "";
    boolean payisRun = false;

    @Override
    public void initView() {

        Bundle arguments = getArguments();
        infollV.setOnClickListener(this);

        // Both bars are display-only: disabled and unfocusable so touches cannot move them,
        // leaving their progress to the code.
        ganyingjiaV.setClickable(false);
        ganyingjiaV.setEnabled(false);
        ganyingjiaV.setFocusable(false);
        dianliangdeviceV.setClickable(false);
        dianliangdeviceV.setEnabled(false);
        dianliangdeviceV.setFocusable(false);
        if (arguments != null) {
            data = arguments.getParcelable("data");
           // The "data" argument must be present, because its baby id is read right away without a
           // null check.
           babyId = data.getBabyId();
            if (data.getDevicesData() != null) {
                realDevicesId = data.getDevicesData().getRealDevicesId();
                // The raw electrical value is shifted down by 2 and scaled by 100, then capped at
                // 98; for example 3 gives 100, which is shown as 98%. The int cast drops any
                // fraction.
                double ele = (data.getDevicesData().getDevicesElectrical()-2)*100;
                if(ele > 98){
                    ele = 98;
                }
                ganyingjiaV.setProgress((int)ele);
                bfbganyingjiaV.setText(((int)ele)+"%");
            }

            Nicname.setText(data.getNickName());
            // The raw birthday string stays shown if it cannot be parsed below; on success it is
            // replaced with the text from BabyAdapter.dayComparePrecise.
            agesV.setText(data.getBirthday());
            // isEmpty covers both null and "", so a missing size shows "NB"; both fetch methods
            // use the same rule.
            if (TextUtils.isEmpty(data.hardwareSize)) {
                mashu.setText("NB");
            } else {
                mashu.setText(data.hardwareSize);
            }
            String birthday = data.getBirthday();

            if(birthday != null){
                SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = format.parse(birthday);
                    String description = BabyAdapter.dayComparePrecise(date);
                    agesV.setText(description);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }





    @Override
    public void onResume() {
        super.onResume();

        if(data.getDevicesData() != null) {
            CacheUtils.getUser().getString("warninglabel" + data.getDevicesData().getDevicesId(), "");
        }
    }

    /**
     * 点击设备状态
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.infoll:
                // Unbound needs both no devicesData from the server and no realDevicesId from a
                // bind done here. After a successful babysBandDevice, realDevicesId is set while
                // devicesData can still be null, so neither branch runs until a refetch brings
                // devicesData.
                if (data.getDevicesData() == null && TextUtils.isEmpty(realDevicesId)) {
                    //未绑定
                    DevicelistDialog devicelistDialog = new DevicelistDialog(getActivity(), FirstListFragment.deviceAdrees, new DevicelistDialog.ResultHandler() {
                        @Override
                        public void handle(BluetoothDevice adress) {
                            // The device chosen in the dialog is bound to the baby of the current
                            // data.
                            babysBandDevice(data.getBabyId(), adress);
                        }
                    });
                } else if (data.getDevicesData() != null) {
                    Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
                    // The detail screen is keyed by the server devicesId, not by the Bluetooth
                    // realDevicesId used to match live readings.
                    intent.putExtra("devicesId", data.getDevicesData().getDevicesId());
                    intent.putExtra("babyId", data.getBabyId());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initDate; EventBus keeps a reference to registered
        // subscribers, so without this it would keep calling a destroyed fragment.
        EventBus.getDefault().unregister(this);
        Log.e("eeeeeeeeee", "FirstInfoFragment onDestroy");

    }

    @Override
    public void initDate() {

        pollChronometer = new Chronometer(getActivity());
        pollChronometer.setFormat("%s");
        // This chronometer is only a timer for polling. It is added to the layout with no size,
        // because a chronometer ticks only while it is attached and shown.
        ((ViewGroup) infollV).addView(pollChronometer, 0, 0);
        pollChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // setBase() and a start() after stop() tick at once, and each disconnected event
                // restarts the chronometer; at most one poll a second keeps them from looping.
                if (SystemClock.elapsedRealtime() < nextPollTime) {
                    return;
                }
                // nextPollTime starts at 0, so the first tick polls at once; each poll pushes the
                // next one at least 1000 ms later on the elapsedRealtime clock.
                nextPollTime = SystemClock.elapsedRealtime() + 1000;
                // Each poll can replace data with the single entry the server returns.
                getBabysDevice(true);
            }
        });

        // Registration comes after the chronometer is created, so no event handler that touches
        // pollChronometer can run while it is still null.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(DataOfSend s) {

        // With no bound device, every reading, whatever its device id, resets the card to the
        // unbound look.
        if (TextUtils.isEmpty(realDevicesId)) {
            lianjietext.setText("未绑定");
            Log.e("ewrewrertt",Nicname.getText().toString()+"  未绑定");
            stateV.setTextColor(Color.parseColor("#ffffff"));
            ratingbar1.setVisibility(View.GONE);
            ratingbar2.setVisibility(View.GONE);
            ratingbar3.setVisibility(View.GONE);
            ratingbar4.setVisibility(View.GONE);
            ratingbar5.setVisibility(View.GONE);
        } else {
            // Readings from other devices leave the card unchanged and are only logged below.
            if (realDevicesId.equals(s.getDeviceId())) {
                if (s.isConnect()) {
                    // The threshold is cached per device under "wetWarning" plus the id,
                    // defaulting to "60", the same value babysBandDevice sends. parseInt throws
                    // NumberFormatException if the cached text is not an integer.
                    String wetWarningStr = CacheUtils.getUser().getString("wetWarning" + realDevicesId, "60");
                    setstate(s.getHumidityValue(), Integer.parseInt(wetWarningStr));
                    if(s.getPostureup() == 7){
                        sipashui.setVisibility(View.VISIBLE);
                    }else{
                        sipashui.setVisibility(View.GONE);
                    }
                    // A connected reading stops the polling timer, so polling resumes only after a
                    // disconnected reading or an IsStartTask start.
                    pollChronometer.stop();
                    lianjietext.setText("");
                    // Live battery values are clamped to 5..95: a reading of 2 shows 5% and 99
                    // shows 95%. initView caps only at 98.
                    if(s.getElectric() < 5){
                        ganyingjiaV.setProgress(5);
                        bfbganyingjiaV.setText("5%");
                    }else if(s.getElectric() > 95){
                        ganyingjiaV.setProgress(95);
                        bfbganyingjiaV.setText("95%");
                    } else {
                        ganyingjiaV.setProgress(s.getElectric());
                        bfbganyingjiaV.setText(s.getElectric() + "%");
                    }
                } else {
                    lianjietext.setText("未连接");
                    // (-1, -1) is the value pair setstate treats as "no reading" and uses to hide
                    // the gauge.
                    setstate(-1, -1);
                    pollChronometer.stop();
                    // The chronometer is restarted with a new base. A tick calls
                    // getBabysDevice at most once a second, so status keeps being polled while the
                    // device is disconnected.
                    pollChronometer.setBase(SystemClock.elapsedRealtime() + 31104000);
                    pollChronometer.start();
                    ganyingjiaV.setProgress(0);
                    // The zero battery text is written as "0.0%", while the other paths show whole
                    // percentages.
                    bfbganyingjiaV.setText("0.0%");
                }
            }
        }
        Log.e("FirstInfoFragment",s.toString());



    }

    /**
     * Fetches the device list and applies it only when exactly one entry comes back; an empty or
     * longer list, or a status other than 1, leaves the card as it was. It replaces data but not
     * realDevicesId, so the live-reading filter keeps the previous device id.
     */
    private void getBabysDevice(boolean isshowloading) {
        OkHttpUtils.get(API.getBabysDevices, new OkHttpUtils.ResultCallback<BabysDevices>() {
            @Override
            public void onSuccess(BabysDevices response) {
                // The loading indicator is dismissed on every success and failure, whatever the
                // status.
                cancelLoading();
                if (response.getStatus() == 1) {
                    List<BabysDevices.DataBean> data = response.getData();

                    if (data != null && data.size() == 1) {
                        FirstInfoFragment.this.data = data.get(0);

                        if (TextUtils.isEmpty(FirstInfoFragment.this.data.hardwareSize)) {
                            mashu.setText("NB");
                        } else {
                            mashu.setText(FirstInfoFragment.this.data.hardwareSize);
                        }


                        if (FirstInfoFragment.this.data.getDevicesData() == null || FirstInfoFragment.this.data.getDevicesData().getDevicesConnectionStatus() == 0) {
                            //未绑定
                            if (FirstInfoFragment.this.data.getDevicesData() == null) {
                                setstate(-1, -1);
                            } else {
                                int wetWarning = FirstInfoFragment.this.data.getDevicesData().getWetWarning();
                                // setstate divides by wetWarning, so a server value of 0 is turned
                                // into 1; for example wet 0 and warning 0 become 0*5/1 = 0.
                                if (wetWarning == 0) {
                                    wetWarning = 1;
                                }
                                setstate(0, wetWarning);
                            }



                            // For connection status 0, the setstate(-1, -1) below replaces what
                            // setstate(0, ...) drew above, so a disconnected device ends with the
                            // gauge hidden and battery at zero.
                            if (FirstInfoFragment.this.data.getDevicesData() == null) {
                                lianjietext.setText("未绑定");
                                Log.e("ewrewrertt33333",Nicname.getText().toString()+"  未绑定");
                                stateV.setTextColor(Color.parseColor("#ffffff"));
                                ratingbar1.setVisibility(View.GONE);
                                ratingbar2.setVisibility(View.GONE);
                                ratingbar3.setVisibility(View.GONE);
                                ratingbar4.setVisibility(View.GONE);
                                ratingbar5.setVisibility(View.GONE);
                            } else if (FirstInfoFragment.this.data.getDevicesData().getDevicesConnectionStatus() == 0) {
                                lianjietext.setText("未连接");
                                setstate(-1, -1);
                                ganyingjiaV.setProgress(0);
                                bfbganyingjiaV.setText("0.0%");
                            }
                        } else {
                            lianjietext.setText("");
                            // Connected: the server's wet and threshold drive the gauge; for
                            // example wet 48 and warning 60 give 240/60 = 4, so four icons and
                            // "湿润".
                            int wet = FirstInfoFragment.this.data.getDevicesData().getWet();
                            int wetWarning = FirstInfoFragment.this.data.getDevicesData().getWetWarning();
                            if (wetWarning == 0) {
                                wetWarning = 1;
                            }
                            setstate(wet, wetWarning);
                        }
                        Log.e("login", response.toString());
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
     * Same request as getBabysDevice, but it walks every entry and applies each one whose babyId
     * equals this fragment's babyId, so with several matches the last wins and with none nothing
     * changes. Unlike getBabysDevice it also updates realDevicesId, which is what lets live
     * readings for a newly bound device reach this card.
     */
    private void getBabysDevice2(boolean isshowloading) {

        Log.e("ewrwerwetrtrty",babyId);

        OkHttpUtils.get(API.getBabysDevices, new OkHttpUtils.ResultCallback<BabysDevices>() {
            @Override
            public void onSuccess(BabysDevices response) {
                cancelLoading();
                if (response.getStatus() == 1) {
                    List<BabysDevices.DataBean> data = response.getData();
                    if (data != null && data.size() > 0) {
                        for (BabysDevices.DataBean bean : data) {

                            if (babyId.equals(bean.getBabyId())) {
                                Log.e("ewrwerwetrtrty2222",babyId);
                                FirstInfoFragment.this.data = bean;
                                if (TextUtils.isEmpty(bean.hardwareSize)) {
                                    mashu.setText("NB");
                                } else {
                                    mashu.setText(bean.hardwareSize);
                                }


                                if (bean.getDevicesData() != null) {
                                    if (bean.getDevicesData().getDevicesConnectionStatus() == 0) {
                                        //未连接
                                        realDevicesId = bean.getDevicesData().getRealDevicesId();
                                        int wetWarning = bean.getDevicesData().getWetWarning();
                                        if (wetWarning == 0) {
                                            wetWarning = 1;
                                        }
                                        setstate(0, wetWarning);

                                        lianjietext.setText("未连接");
                                        // As in getBabysDevice, this call overrides the
                                        // setstate(0, ...) just above, leaving the gauge hidden.
                                        setstate(-1, -1);
                                        ganyingjiaV.setProgress(0);
                                        bfbganyingjiaV.setText("0.0%");
                                    } else {
                                        //已连接
                                        realDevicesId = bean.getDevicesData().getRealDevicesId();
                                        lianjietext.setText("");
                                        int wet = bean.getDevicesData().getWet();
                                        int wetWarning = bean.getDevicesData().getWetWarning();
                                        if (wetWarning == 0) {
                                            wetWarning = 1;
                                        }
                                        setstate(wet, wetWarning);
                                    }
                                } else {
                                    // Clearing the id makes later live readings show the unbound
                                    // state, and lets a tap open the binding dialog again.
                                    realDevicesId = "";
                                    setstate(-1, -1);
                                    lianjietext.setText("未绑定");
                                    Log.e("ewrewrertt22222",Nicname.getText().toString()+"  未绑定");
                                    stateV.setTextColor(Color.parseColor("#ffffff"));
                                    ratingbar1.setVisibility(View.GONE);
                                    ratingbar2.setVisibility(View.GONE);
                                    ratingbar3.setVisibility(View.GONE);
                                    ratingbar4.setVisibility(View.GONE);
                                    ratingbar5.setVisibility(View.GONE);

                                }

                            }
                            Log.e("ewrwerwetrtrty3333",babyId+"___"+realDevicesId);
                        }
                        Log.e("login", response.toString());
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
     * Draws the five-icon gauge from wet relative to wetWarning. The branches are tried in order:
     * above the threshold shows saturated with the alert sound; a size of 4 or less shows
     * proportional icons; both values negative hides the gauge; anything else shows saturated
     * without sound.
     */
    public void setstate(int wet, int wetWarning) {
        // Integer division runs before any branch, so wetWarning must not be 0 or this throws
        // ArithmeticException. Examples: wet 30, warning 60 gives 150/60 = 2; wet 60, warning 60
        // gives 5; wet -1, warning -1 gives -5/-1 = 5, which skips the size branch and reaches the
        // hidden one.
        int size = wet*5 / wetWarning;
        if (wet > wetWarning) {
            ratingbar1.setVisibility(View.VISIBLE);
            ratingbar2.setVisibility(View.VISIBLE);
            ratingbar3.setVisibility(View.VISIBLE);
            ratingbar4.setVisibility(View.VISIBLE);
            ratingbar5.setVisibility(View.VISIBLE);
            stateV.setTextColor(Color.parseColor("#FF0010"));
            ratingbar1.setImageResource(R.mipmap.didi);
            ratingbar2.setImageResource(R.mipmap.didi);
            ratingbar3.setImageResource(R.mipmap.didi);
            ratingbar4.setImageResource(R.mipmap.didi);
            ratingbar5.setImageResource(R.mipmap.didi);
            stateV.setText("饱和");
            final MediaPlayer player = MediaPlayer.create(getActivity(),R.raw.song1);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    payisRun = false;
                    mp.release();
                }
            });
            // payisRun lets only one alert play at a time; a player that does not start is released
            // at once. The completion listener clears the flag and releases its player, so the next
            // saturated reading can sound again.
            try{if(!payisRun){
                payisRun = true;
                player.start();
            }else{
                player.release();
            }}catch(Exception e){

                  }
        } else if(size <= 4){
            ratingbar1.setVisibility(View.VISIBLE);
            ratingbar2.setVisibility(View.VISIBLE);
            ratingbar3.setVisibility(View.VISIBLE);
            ratingbar4.setVisibility(View.VISIBLE);
            ratingbar5.setVisibility(View.VISIBLE);
            stateV.setTextColor(Color.parseColor("#8EE69E"));


            // Size 0 also covers small positive readings; for example wet 10 with warning 60 gives
            // 50/60 = 0, all gray.
            if(size == 0){
                ratingbar1.setImageResource(R.mipmap.ic_ns_grayx);
                ratingbar2.setImageResource(R.mipmap.ic_ns_grayx);
                ratingbar3.setImageResource(R.mipmap.ic_ns_grayx);
                ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
                ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                stateV.setText("舒适");
            }
            if (size == 1) {
                ratingbar1.setImageResource(R.mipmap.ic_ns_greenx);
                ratingbar2.setImageResource(R.mipmap.ic_ns_grayx);
                ratingbar3.setImageResource(R.mipmap.ic_ns_grayx);
                ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
                stateV.setText("舒适");
                ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
            } else if (size == 2) {
                stateV.setText("舒适");
                ratingbar1.setImageResource(R.mipmap.ic_ns_greenx);
                ratingbar2.setImageResource(R.mipmap.ic_ns_greenx);
                ratingbar3.setImageResource(R.mipmap.ic_ns_grayx);
                ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
                ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
            }  else if (size == 3) {
                stateV.setText("舒适");
                ratingbar1.setImageResource(R.mipmap.ic_ns_greenx2);
                ratingbar2.setImageResource(R.mipmap.ic_ns_greenx2);
                ratingbar3.setImageResource(R.mipmap.ic_ns_greenx2);
                ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
                ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
            } else if (size == 4) {
                // Size 4 is the only step labelled "湿润"; sizes 0 to 3 read "舒适", and the icon art
                // steps up from greenx to greenx2 to greenx3.
                ratingbar1.setImageResource(R.mipmap.ic_ns_greenx3);
                ratingbar2.setImageResource(R.mipmap.ic_ns_greenx3);
                ratingbar3.setImageResource(R.mipmap.ic_ns_greenx3);
                ratingbar4.setImageResource(R.mipmap.ic_ns_greenx3);
                ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
                stateV.setText("湿润");
            }
        }else if(wet < 0 && wetWarning < 0){
            // Reached by the (-1, -1) pair the callers use for unbound or disconnected; the label
            // goes back to "状态" in white and all five icons are hidden.
            ratingbar1.setImageResource(R.mipmap.ic_ns_grayx);
            ratingbar2.setImageResource(R.mipmap.ic_ns_grayx);
            ratingbar3.setImageResource(R.mipmap.ic_ns_grayx);
            ratingbar4.setImageResource(R.mipmap.ic_ns_grayx);
            ratingbar5.setImageResource(R.mipmap.ic_ns_grayx);
            stateV.setText("状态");
            stateV.setTextColor(Color.parseColor("#ffffff"));
            ratingbar1.setVisibility(View.GONE);
            ratingbar2.setVisibility(View.GONE);
            ratingbar3.setVisibility(View.GONE);
            ratingbar4.setVisibility(View.GONE);
            ratingbar5.setVisibility(View.GONE);
        }
        else {
            // With a positive threshold and a non-negative wet, this is exactly wet == wetWarning,
            // such as 60 and 60: the saturated look, but no sound, since the sound is played only
            // in the first branch.
            stateV.setTextColor(Color.parseColor("#FF0010"));
            stateV.setText("饱和");
            ratingbar1.setImageResource(R.mipmap.didi);
            ratingbar2.setImageResource(R.mipmap.didi);
            ratingbar3.setImageResource(R.mipmap.didi);
            ratingbar4.setImageResource(R.mipmap.didi);
            ratingbar5.setImageResource(R.mipmap.didi);
            ratingbar1.setVisibility(View.VISIBLE);
            ratingbar2.setVisibility(View.VISIBLE);
            ratingbar3.setVisibility(View.VISIBLE);
            ratingbar4.setVisibility(View.VISIBLE);
            ratingbar5.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Binds a chosen Bluetooth device to a baby on the server, using the device address as
     * realDevicesId and defaults of nap warning 0 and wet warning 60.
     */
    private void babysBandDevice(String babyId, BluetoothDevice deviceId) {
        showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("connectionType", 0);
            jsonObject.put("realDevicesId", deviceId.getAddress());
            jsonObject.put("devicesVersion", "1");
            jsonObject.put("napWarning", 0);
            jsonObject.put("wetWarning", 60);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The baby id goes in the query string and the device settings go in the JSON body.
        OkHttpUtils.postJson(API.bandDevice + "?babyId=" + babyId, new OkHttpUtils.ResultCallback<DevecesBand>() {
            @Override
            public void onSuccess(DevecesBand response) {
                cancelLoading();
                if (response.getStatus() == 1) {
                    Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
                    lianjietext.setText("未连接");
                    // Setting the id here lets live readings from this device match right away,
                    // before any refetch brings devicesData.
                    realDevicesId = deviceId.getAddress();
                    // RefreshBean is posted only after a successful bind, so other subscribers
                    // reload after the server has the new binding.
                    EventBus.getDefault().post(new RefreshBean());

                } else {
                    // When the status is not 1, the server's own message is shown and the local
                    // state is left unchanged.
                    Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Log.e("login", response.toString());
            }

            @Override
            public void onFailure(Exception e) {

                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "绑定失败", Toast.LENGTH_SHORT).show();
                }
                cancelLoading();
            }
        }, jsonObject.toString());

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(IsStartTask s) {
        if (s.isStart) {
            if (!isRun) {
                pollChronometer.stop();
                // Same forward base as the disconnected path; the one-second check in the tick
                // listener still limits how often the server is polled.
                pollChronometer.setBase(SystemClock.elapsedRealtime() + 31104000);
                pollChronometer.start();
                isRun = true;
            }
        } else {
            if (isRun) {
                pollChronometer.stop();
                isRun = false;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(BabysunBand s) {
        // A BabysunBand event refetches the list and reselects this baby's entry by babyId.
        getBabysDevice2(true);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Banding s) {
        // The event's deviceId is not read; the whole list is refetched and matched by babyId, as
        // for BabysunBand.
        getBabysDevice2(true);
    }

    /**
     * Set only by the IsStartTask handler.
     */
    boolean isRun = false;
    /**
     * The earliest elapsedRealtime, in milliseconds, at which the next tick may poll; 0 until the
     * first poll.
     */
    long nextPollTime;



    /**
     * EventBus message that makes this card refetch its binding through getBabysDevice2.
     */
    public static class Banding {
        public String deviceId;
    }

    /**
     * EventBus message: isStart true starts the polling timer, false stops it.
     */
    public static class IsStartTask {
        public boolean isStart;
    }
}
