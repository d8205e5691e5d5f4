/*
 * Launch screen that fades in the root view over two seconds while showing the version name, and
 * then routes by login state. With no stored token it goes straight to login. Otherwise it
 * requests the user info and opens the main screen when the status is 1, registering the customer
 * id as the push alias when one is present. Any other status, or a failed request, falls back to
 * login.
 */
package com.solribex.app.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.mob.pushsdk.MobPush;
import com.solribex.app.Base.BaseActivity;
import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;
import com.solribex.app.R;
import com.solribex.app.Utils.CacheUtils;
import com.solribex.app.bean.UserInfo;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.splash_activity)

public class SplashActivity extends BaseActivity {

    @ViewInject(R.id.root)
    View rootV;

    @ViewInject(R.id.appVersion)
    TextView appVersionV;

    @Override
    public void initView() {
        // Fades from 30% to full opacity; routing waits for the animation to end, so the splash
        // lasts at least 2000 ms.
        AlphaAnimation anima = new AlphaAnimation(0.3f, 1.0f);

        anima.setDuration(2000);//设置动画持续时间

        anima.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The empty default means a missing token is handled the same as a logged-out
                // user.
                String token = CacheUtils.getUser().getString("token", "");
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                } else {
                    getUserInfo();

                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootV.startAnimation(anima);
    }

    @Override
    public void initDate() {
        getappVersionV();
    }

    void getUserInfo() {
        OkHttpUtils.get(API.getUserInfo, new OkHttpUtils.ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {

                // Only status 1 counts as logged in.
                if (userInfo.getStatus() == 1) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));

                    // The alias is set only when the data object is non-null and its customer id
                    // is not empty.
                    if(userInfo.getData()!=null&&!TextUtils.isEmpty(userInfo.getData().getCustomerId())){
                        String alias = userInfo.getData().getCustomerId();
                        MobPush.setAlias(alias);
                        Log.e("setAlias", alias);
                    }
                    // Finishes 500 ms after MainActivity is started, whereas the login paths
                    // finish at once.
                    appVersionV.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);

                } else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }

            }

            @Override
            public void onFailure(Exception e) {

                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();

            }
        });
    }

    void getappVersionV() {


        try {
            PackageInfo versionI = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = versionI.versionName;
            // A version name of 1.2 appears as "1.2版本", without the V prefix that the settings
            // screen uses.
            appVersionV.setText(versionName + "版本");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
