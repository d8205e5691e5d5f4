/*
 * Lists the user's devices and opens either one device's details or the Wi-Fi setup screen.
 * initView wires a vertical RecyclerView, its adapter and an item click handler. onResume reloads
 * the list each time the screen comes back, so changes made on the detail or setup screens show
 * up. Tapping an item passes its devicesId and babyId to DeviceInfoActivity, and the add button
 * opens DeviceWifiSetActivity.
 */
package com.solribex.app.Activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solribex.app.Adapter.DevicesListAdapter;
import com.solribex.app.Base.BaseActivity;
import com.solribex.app.Base.OnItemClickListener;
import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;
import com.solribex.app.R;
import com.solribex.app.bean.DeviceListBean;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.device_manger_activity)
public class DeviceMangerActivity extends BaseActivity implements View.OnClickListener {
    DevicesListAdapter devicesListAdapter;
    @ViewInject(R.id.recyclerAll)
    RecyclerView recyclerAllV;
    @ViewInject(R.id.adddevice)
    View adddeviceV;
    @ViewInject(R.id.device_number)
    TextView device_number;

    @Override
    public void initView() {
        incHeader_title_TV.setText("设备管理");
        adddeviceV.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerAllV.setLayoutManager(linearLayoutManager);
        devicesListAdapter = new DevicesListAdapter();
        recyclerAllV.setAdapter(devicesListAdapter);
        devicesListAdapter.addOnItemClickListener(new OnItemClickListener<DeviceListBean.DataBean.ListBean>() {
            @Override
            public void onClick(int position, DeviceListBean.DataBean.ListBean data) {
                Intent intent = new Intent(DeviceMangerActivity.this, DeviceInfoActivity.class);
                // When the id is null the extra is simply left out.
                if (data.getDevicesId() != null) {
                    intent.putExtra("devicesId", data.getDevicesId());

                }
                intent.putExtra("babyId", data.getBabyId());
                startActivity(intent);

            }
        });
    }

    /**
     * Reloads on every resume rather than once in initDate, so returning from another screen
     * always shows the current list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDevicesList();

    }

    private void getDevicesList() {
        // Both callbacks cancel the loading indicator first, so it never stays on.
        showLoading();
        OkHttpUtils.get(API.getDevicesList, new OkHttpUtils.ResultCallback<DeviceListBean>() {
            @Override
            public void onSuccess(DeviceListBean response) {
                cancelLoading();
                if (response.getStatus() == 1) {

                    // A non-empty list replaces the rows and shows the count, e.g. three items
                    // give "全部设备（3）". A null or empty list clears the rows and shows zero. A
                    // status other than 1 keeps the old rows and toasts the server message.
                    List<DeviceListBean.DataBean.ListBean> list = response.getData().getList();
                    if (list != null && list.size() > 0) {
                        devicesListAdapter.clearDatas();
                        devicesListAdapter.setDatas(list);
                        device_number.setText("全部设备（" + list.size() + "）");
                    } else {
                        devicesListAdapter.clearDatas();
                        device_number.setText("全部设备（0）");
                    }
                } else {
                    Toast.makeText(DeviceMangerActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }

                Log.e("login", response.toString());
            }

            @Override
            public void onFailure(Exception e) {
                cancelLoading();
                Toast.makeText(DeviceMangerActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void initDate() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.adddevice:
                // Opens the Wi-Fi setup screen used to add a device.
                startactivity(DeviceWifiSetActivity.class);

                break;
        }
    }
}
