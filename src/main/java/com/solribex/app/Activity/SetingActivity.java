/*
 * Settings screen that shows the installed version name, opens the device Wi-Fi setup screen and
 * logs the user out. Logout sends the server request without waiting for it, clears the stored
 * token, opens the login screen, posts LoginOut so MainActivity finishes itself, and then closes
 * this screen one second later.
 */
package com.solribex.app.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solribex.app.Base.BaseActivity;
import com.solribex.app.Base.LoginOut;
import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;
import com.solribex.app.R;
import com.solribex.app.Utils.CacheUtils;
import com.solribex.app.bean.LoginBean;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.setting_activity)
public class SetingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.appVersion)
    TextView appVersionV;
    @ViewInject(R.id.wifiset)
    TextView wifisetV;
    @ViewInject(R.id.loginout)
    Button loginoutV;

    @Override
    public void initView() {
        // incHeader_title_TV is inherited from BaseActivity.
        incHeader_title_TV.setText("设置");
        wifisetV.setOnClickListener(this);
        loginoutV.setOnClickListener(this);
    }

    @Override
    public void initDate() {
        getappVersionV();
    }

    void getappVersionV() {


        try {
            // A version name of 1.2 is shown as "V1.2版本"; if the package lookup fails, the text is
            // left as the layout set it.
            PackageInfo versionI = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = versionI.versionName;
            appVersionV.setText("V" + versionName + "版本");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wifiset:
                startActivity(new Intent(this, DeviceWifiSetActivity.class));
                break;
            case R.id.loginout:
                // The request is asynchronous, so the token is cleared before the server replies;
                // the reply is only logged.
                tologinout();
                // An empty token makes SplashActivity route to login on the next start.
                CacheUtils.getUser().putString("token", "");
                startActivity(new Intent(this, LoginActivity.class));
                EventBus.getDefault().post(new LoginOut());
                // The view is used only for its postDelayed; the login screen has already been
                // started by the time this screen finishes.
                wifisetV.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
                break;
        }
    }

    private void tologinout() {
        // Posts an empty JSON body; a failure is ignored, and success only hides the loading
        // indicator and logs the response.
        OkHttpUtils.postJson(API.LoginOutUrl, new OkHttpUtils.ResultCallback<LoginBean>() {
            @Override
            public void onSuccess(LoginBean loginBean) {

                cancelLoading();
                loginBean.getStatus();

                Log.e("login", loginBean.toString());
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, "{}");

    }
}
