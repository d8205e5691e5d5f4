/*
 * Binds the device list layout and nothing more, because both setup hooks are empty.
 */
package com.solribex.app.Activity;

import com.solribex.app.Base.BaseActivity;
import com.solribex.app.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.devicelist_activity)
public class DeviceListActivity extends BaseActivity {

    @Override
    public void initView() {

    }

    @Override
    public void initDate() {

    }
}
