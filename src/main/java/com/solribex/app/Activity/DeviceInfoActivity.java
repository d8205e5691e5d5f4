/*
 * Shows one device's details for a baby and lets the user change its warning settings or unbind
 * it. initView masks the device id for display and starts two requests: the default warning value,
 * which then loads the device record, and the list of size options. The loaded DeviceInfo is the
 * shared state: until it arrives, clicks are ignored and switch flips are undone. After that,
 * every edit writes into it and sends its fields back through upDeviceInfo. Choosing a warning
 * level also saves a label locally and on the baby record, and unbinding posts an EventBus event
 * and closes the screen.
 */
package com.solribex.app.Activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.picture.lib.tools.ToastManage;
import com.solribex.app.Base.BaseActivity;
import com.solribex.app.Dialog.MyDialog;
import com.solribex.app.Dialog.WetWarningDialog;
import com.solribex.app.Dialog.WetWarningDialogjiajian;
import com.solribex.app.Fragment.FirstInfoFragment;
import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;
import com.solribex.app.R;
import com.solribex.app.Utils.CacheUtils;
import com.solribex.app.bean.BabysunBand;
import com.solribex.app.bean.DeviceInfo;
import com.solribex.app.bean.MashuBean;
import com.solribex.app.bean.RefreshBean;
import com.solribex.app.bean.UpInfo;
import com.solribex.app.bean.Waringnumber;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.device_info_activity)
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.device_number)
    TextView device_number;
    @ViewInject(R.id.guanlianbb)
    TextView guanlianbb;
    @ViewInject(R.id.baojing)
    TextView baojing;
    @ViewInject(R.id.connectsstate)
    TextView connectsstate;
    @ViewInject(R.id.baojingimg)
    View baojingimg;
    @ViewInject(R.id.pashui)
    Switch pashui;
    @ViewInject(R.id.jiebantext)
    TextView jiebantext;
    @ViewInject(R.id.jieban)
    LinearLayout jieban;
    /**
     * Read from the "devicesId" intent extra; initView calls length() on it, so the caller must
     * supply it.
     */
    String devicesId;
    String babyId;
    /**
     * Stays null until getDeviceInfo gets a response with status 1; onClick and the switch
     * listener both test it before touching it.
     */
    DeviceInfo deviceInfo;
    /**
     * Current level, first copied from the loaded device and then replaced by whatever the adjust
     * dialog returns.
     */
    int wetWarning;
    int morengdata;
    /**
     * Null until getWetList succeeds; it is handed to WetWarningDialog as it stands.
     */
    List<MashuBean.DataBean> mashulist;

    @Override
    public void initView() {
        incHeader_title_TV.setText("宝宝信息");
        devicesId = getIntent().getStringExtra("devicesId");
        babyId = getIntent().getStringExtra("babyId");
        // Ids longer than six characters keep the first and last three around one star, so
        // "ABCDEFGH" is shown as "ABC*FGH"; shorter ids are shown whole.
        if (devicesId.length() > 6) {
            device_number.setText(devicesId.substring(0, 3) + "*" + devicesId.substring(devicesId.length() - 3));
        } else {
            device_number.setText(devicesId);
        }
        // getwaringbumber chains into getDeviceInfo, while getWetList runs on its own, so either
        // response may arrive first.
        getwaringbumber();
        getWetList();

        // Writes into deviceInfo, so until getDeviceInfo has loaded a flip is undone. setChecked in
        // getDeviceInfo also fires this listener whenever the loaded value differs from the
        // current switch state, which sends the just-loaded values back to the server.
        pashui.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceInfo == null) {
                    buttonView.setChecked(!isChecked);
                    return;
                }
                if (isChecked) {
                    deviceInfo.getData().setNapWarning(1);
                } else {
                    deviceInfo.getData().setNapWarning(0);
                }
                // Sends all five device fields, not just napWarning, built from the in-memory
                // record.
                upDeviceInfo(devicesId);
            }
        });
        baojing.setOnClickListener(this);
        baojingimg.setOnClickListener(this);
        jieban.setOnClickListener(this);
        jiebantext.setOnClickListener(this);
    }

    /**
     * Stores the server value in morengdata, then loads the device. If this request fails,
     * getDeviceInfo is never called and the failure is toasted.
     */
    private void getwaringbumber() {
        // Appends a fixed path segment to the same base used for the per-device lookup.
        OkHttpUtils.get(API.getdevicesInfo + "wetWarningDefaultValue", new OkHttpUtils.ResultCallback<Waringnumber>() {
            @Override
            public void onSuccess(Waringnumber response) {
                morengdata = response.getData();
                getDeviceInfo(devicesId);
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(DeviceInfoActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void getDeviceInfo(String devicesId) {
        OkHttpUtils.get(API.getdevicesInfo + devicesId, new OkHttpUtils.ResultCallback<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo deviceInfoa) {
                // On a status other than 1 the message is toasted and deviceInfo is left as it
                // was, so on first load the screen stays inert.
                if (deviceInfoa.getStatus() != 1) {
                    Toast.makeText(DeviceInfoActivity.this, deviceInfoa.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                deviceInfo = deviceInfoa;
                guanlianbb.setText(deviceInfoa.getData().getNickName());

                wetWarning = deviceInfoa.getData().getWetWarning();
                // Label saved per devicesId by an earlier dialog choice; it is shown only until a
                // server value replaces it.
                String warninglabel = CacheUtils.getUser().getString("warninglabel" + devicesId, "");
                if (!TextUtils.isEmpty(warninglabel)) {
                    baojing.setText(warninglabel);

                }
                // A non-empty hardwareSize from the server overrides the cached label, so the
                // cache is only a fallback.
                if (!TextUtils.isEmpty(deviceInfoa.getData().hardwareSize)) {
                    baojing.setText(deviceInfoa.getData().hardwareSize);
                }
                if (deviceInfoa.getData().getConnectionStatus() == 1) {
                    connectsstate.setText("已连接");
                } else {
                    connectsstate.setText("未连接");
                }
                if (deviceInfoa.getData().getNapWarning() == 1) {
                    pashui.setChecked(true);
                } else {
                    pashui.setChecked(false);
                }


            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(DeviceInfoActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void upDeviceInfo(String devicesId) {
        // Built from deviceInfo, so this must run only after it is loaded; both callers check that
        // first.
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("connectionType", deviceInfo.getData().getConnectionType());
            jsonObject.put("devicesVersion", deviceInfo.getData().getDevicesVersion());
            jsonObject.put("napWarning", deviceInfo.getData().getNapWarning());
            jsonObject.put("realDevicesId", deviceInfo.getData().getRealDevicesId());
            jsonObject.put("wetWarning", deviceInfo.getData().getWetWarning());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // PUT to the same path as the GET; a success response is ignored and only failure is
        // toasted.
        OkHttpUtils.putJson(API.getdevicesInfo + devicesId, new OkHttpUtils.ResultCallback<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo response) {

            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(DeviceInfoActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        }, jsonObject.toString());
    }

    /**
     * Sends the chosen label under the field name hardwareSize, the name getDeviceInfo later shows
     * as the label.
     */
    private void upBabyInfo(String babyId, String warning) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hardwareSize", warning);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.putJson(API.deletbaby + babyId, new OkHttpUtils.ResultCallback<UpInfo>() {
            @Override
            public void onSuccess(UpInfo response) {
                // Both refresh events go out only when status is 1 and data is true; any other
                // result and failures pass silently.
                if (response.getStatus() == 1 && response.isData()) {
                    Toast.makeText(DeviceInfoActivity.this, "修改成功", Toast.LENGTH_LONG).show();
                    EventBus.getDefault().post(new RefreshBean());
                    EventBus.getDefault().post(new FirstInfoFragment.Banding());
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, jsonObject.toString());
    }

    /**
     * On failure mashulist stays null with no message.
     */
    private void getWetList() {
        OkHttpUtils.get(API.gethardwareSize, new OkHttpUtils.ResultCallback<MashuBean>() {
            @Override
            public void onSuccess(MashuBean response) {
                mashulist = response.getData();
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    @Override
    public void initDate() {

    }

    @Override
    public void onClick(View v) {
        // Every click is ignored until the device record has loaded.
        if (deviceInfo == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.baojing:
            case R.id.baojingimg:

                // Two dialogs in sequence: the first picks a size option, and the second adjusts
                // the level starting from the current wetWarning, with the option's value as a
                // bound. That value must be a decimal integer string for Integer.parseInt.
                new WetWarningDialog(DeviceInfoActivity.this, mashulist, new WetWarningDialog.ResultHandler() {
                    @Override
                    public void handle(MashuBean.DataBean firstinfo) {
                        final String label = firstinfo.getLabel();
                        String value = firstinfo.getValue();
                        new WetWarningDialogjiajian(label, DeviceInfoActivity.this, devicesId, wetWarning, Integer.parseInt(value), new WetWarningDialogjiajian.ResultHandler() {
                            @Override
                            public void handle(int data) {
                                // Order: update memory, cache the level under realDevicesId, push
                                // the device, push the label to the baby, then cache the label
                                // under devicesId, the key getDeviceInfo reads back.
                                wetWarning = data;
                                CacheUtils.getUser().putString("wetWarning" + deviceInfo.getData().getRealDevicesId(), wetWarning + "");
                                Log.e("eeeeee", "okbil:"+wetWarning);
                                deviceInfo.getData().setWetWarning(wetWarning);
                                upDeviceInfo(devicesId);
                                upBabyInfo(babyId, label);
                                CacheUtils.getUser().putString("warninglabel" + devicesId, label);
                                baojing.setText(label);
                            }
                        });
                    }
                });


                break;
            case R.id.jieban:
            case R.id.jiebantext:
                final MyDialog myDialog = new MyDialog(this, 2);
                myDialog.setContentText("是否解绑此设备");
                myDialog.setOkOnclickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                myDialog.dismiss();
                                // The babyId sent comes from the loaded device data, not from the
                                // intent extra.
                                jiebanDevice(devicesId, deviceInfo.getData().getBabyId());
                            }
                        }).setCancelOnclickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }

                }).setcancelbutenIsshow(true).show();

                break;

        }
    }

    /**
     * Posts devicesId and babyId as form parameters.
     */
    private void jiebanDevice(String deviceId, String babyId) {
        ArrayList<OkHttpUtils.Param> params = new ArrayList<>();
        OkHttpUtils.Param param1 = new OkHttpUtils.Param("devicesId", deviceId);
        OkHttpUtils.Param param2 = new OkHttpUtils.Param("babyId", babyId);
        params.add(param1);
        params.add(param2);
        OkHttpUtils.post(API.unbinddevices, new OkHttpUtils.ResultCallback<BabysunBand>() {
            @Override
            public void onSuccess(BabysunBand response) {
                if (response.getStatus() == 1 && "success".equals(response.getCode())) {
                    ToastManage.s(DeviceInfoActivity.this, "解绑成功");
                    // The response object itself is posted as the EventBus event.
                    EventBus.getDefault().post(response);
                    // The finish is delayed 300 ms and posted through a view, so it runs on the
                    // main thread after the toast is shown.
                    baojing.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 300);
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, params);
    }
}
