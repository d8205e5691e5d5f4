/*
 * Runs the SMS-code login screen, with a phone field, a code field, a send-code control with a
 * countdown, an agreement checkbox and a privacy link. Sending a code checks the number, starts
 * the countdown and posts the number. Login posts the number and code as JSON; on success it
 * caches the token and config values, binds the push alias, requests user info and opens the main
 * screen. One countdown timer is shared by the send path, its failure callback and onDestroy. On
 * first launch a privacy dialog must be accepted, or the screen closes.
 */
package com.solribex.app.Activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mob.pushsdk.MobPush;
import com.solribex.app.Base.BaseActivity;
import com.solribex.app.Dialog.FirstPrivacyDialog;
import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;
import com.solribex.app.R;
import com.solribex.app.Utils.CacheUtils;
import com.solribex.app.bean.LoginBean;
import com.solribex.app.bean.UserInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.login_activity)
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.copy)
    View copy;
    @ViewInject(R.id.fraLogin_phone_ET)
    EditText fraLogin_phone_ET;
    @ViewInject(R.id.fraLogin_code_ET)
    EditText fraLogin_code_ET;
    @ViewInject(R.id.fraLogin_getSms_TV)
    TextView fraLogin_getSms_TV;
    @ViewInject(R.id.fraLogin_login_BT)
    Button fraLogin_login_BT;
    @ViewInject(R.id.fraLogin_checkbox)
    CheckBox fraLogin_checkbox;
    @ViewInject(R.id.fraLogin_privacy_TV)
    View fraLogin_privacy_TV;

    /**
     * Null until the first send request, then built once and restarted on later sends; onDestroy
     * checks for null before cancelling it.
     */
    CountDownTimer countdownTimer;

    @Override
    public void initView() {
        incHeader_title_TV.setText("登录");
        fraLogin_login_BT.setOnClickListener(this);
        fraLogin_getSms_TV.setOnClickListener(this);
        copy.setOnClickListener(this);
        fraLogin_privacy_TV.setOnClickListener(this);
    }

    @Override
    public void initDate() {
        // The first-launch privacy check runs when data is initialised, so it appears over the
        // login form.
        isfristDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.copy:
                // A fixed HTML snippet is placed on the clipboard as text through setText; nothing
                // in this screen reads it back.
                String clipHtml = "<p>\n" +
                        "    dsfsdfsdf\n" +
                        "</p>\n" +
                        "<p>\n" +
                        "    dfsdfsdfsdfsd\n" +
                        "</p>\n" +
                        "<p>\n" +
                        "    <img src=\"http://img.baidu.com/hi/jx2/j_0025.gif\"/>\n" +
                        "</p>";
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(clipHtml);
                break;
            case R.id.fraLogin_getSms_TV:
                getmsg();
                break;
            case R.id.fraLogin_login_BT:
                // Login runs only while the agreement checkbox is ticked; otherwise a toast is
                // shown and no request is sent.
                if (!fraLogin_checkbox.isChecked()) {
                    Toast.makeText(this, "同意《用户协议》才能继续", Toast.LENGTH_SHORT).show();
                } else {
                    login();
                }
                break;
            case R.id.fraLogin_privacy_TV:
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("WebUrl", API.PRIVACY);
                intent.putExtra("titleName","用户隐私协议");
                startActivity(intent);
                break;
        }
    }

    private void getmsg() {
        showLoading();
        String mobilePhone = fraLogin_phone_ET.getText().toString();
        // Only the length is checked: fewer than 11 characters is rejected, and the loading
        // indicator started above is cancelled first; 11 or more characters pass unchanged.
        if (mobilePhone == null || mobilePhone.length() < 11) {
            cancelLoading();
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The countdown starts before the request is sent; a failed request stops it and frees
        // the button again.
        startCountdown();

        ArrayList<OkHttpUtils.Param> paramsPost = new ArrayList<>();
        paramsPost.add(new OkHttpUtils.Param("mobilePhone", mobilePhone));
        OkHttpUtils.post(API.getMSGURL, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                cancelLoading();
                Log.e("getMSGURL", response);
            }

            @Override
            public void onFailure(Exception e) {
                //获取验证码失败
                cancelLoading();
                // Cancelling alone would leave the label showing the last count and the control
                // disabled; calling onFinish by hand resets the label and enables the control
                // again.
                countdownTimer.cancel();
                countdownTimer.onFinish();
                Toast.makeText(LoginActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
            }
        }, paramsPost);
    }

    private void login() {
        String mobilePhone = fraLogin_phone_ET.getText().toString();
        String smsCode = fraLogin_code_ET.getText().toString();
        if (TextUtils.isEmpty(mobilePhone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("mobilePhone", mobilePhone);
            object.put("smsCode", smsCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading();

        // The loading indicator starts only after both fields pass the empty checks, so the early
        // returns above have nothing to cancel.
        OkHttpUtils.postJson(API.loginURL, new OkHttpUtils.ResultCallback<LoginBean>() {
            @Override
            public void onSuccess(LoginBean loginBean) {
                cancelLoading();
                // Status 1 is the success case; any other status shows the server's message and
                // the user stays on this screen.
                if (loginBean.getStatus() == 1) {
                    String token = loginBean.getData().getToken();
                    String customerId = loginBean.getData().getCustomerId();
                    String wetWarningDefaultValue = loginBean.getData().getWetWarningDefaultValue();
                    CacheUtils.getConfig().putString("wetWarningDefaultValue", loginBean.getData().getWetWarningDefaultValue());
                    // The token is cached before getUserInfo is issued, so that request is sent
                    // after the token is stored.
                    CacheUtils.getUser().putString("token", token);
                    //绑定别名
                    MobPush.setAlias(customerId);
                    // getUserInfo is asynchronous, so MainActivity starts before its reply
                    // arrives; that reply's callback then finishes this activity.
                    getUserInfo();
                    startactivity(MainActivity.class);
                } else {
                    Toast.makeText(LoginActivity.this, loginBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Log.e("login", loginBean.toString());

            }

            @Override
            public void onFailure(Exception e) {
                cancelLoading();
                Toast.makeText(LoginActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
            }
        }, object.toString());
    }

    void getUserInfo() {
        OkHttpUtils.get(API.getUserInfo, new OkHttpUtils.ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userinfo) {
                if (userinfo.getStatus() == 1) {
                    String customerId = userinfo.getData().getCustomerId();
                    CacheUtils.getConfig().putString("nickName", userinfo.getData().getNickName());
                    CacheUtils.getConfig().putString("mobilePhone", userinfo.getData().getMobilePhone());
                    CacheUtils.getConfig().putString("wetWarningmoren", userinfo.getData().getWetWarningDefaultValue());
                    CacheUtils.getConfig().putString("headImage", userinfo.getData().getHeadImage());
                }
                // Finishes on any returned status, and also when the request fails.
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                finish();
            }
        });
    }


    boolean isSendRuning;

    /**
     * 开启验证码定时任务
     */
    public void startCountdown() {
        if (countdownTimer == null) {
            // The extra 100 ms makes the first tick read 60 rather than 59, e.g. about 60090 /
            // 1000 = 60 instead of 59999 / 1000 = 59; ticks then come every second.
            countdownTimer = new CountDownTimer(60100L, 1000L) {

                @Override
                public void onTick(long l) {
                    isSendRuning = true;
                    // The cast applies to l before the division, so integer division drops the
                    // remainder: 45900 ms shows 45.
                    fraLogin_getSms_TV.setText(String.format("(%ds)重新获取".toLowerCase(), (int) l / 1000));
                }

                @Override
                public void onFinish() {
                    isSendRuning = false;
                    fraLogin_getSms_TV.setText("获取验证码");
                    setCodeBTClickable(true);
                }
            };
        }
        // On a reused timer, start begins the full duration again from 60 seconds.
        countdownTimer.start();
        // The control is disabled right after the countdown begins and stays so until onFinish
        // enables it again.
        setCodeBTClickable(false);
    }

    private void setCodeBTClickable(boolean isClickable) {
        fraLogin_getSms_TV.setClickable(isClickable);
        // Both clickable and enabled are switched together so the control neither reacts to taps
        // nor looks active while counting.
        fraLogin_getSms_TV.setEnabled(isClickable);
        if (isClickable) {
            // Once a new code can be requested, focus moves to the code field.
            fraLogin_code_ET.requestFocus();
        }
    }

    private void isfristDialog(){
        // The dialog appears only while the "Privacyvison" key is absent from the cache; accepting
        // stores "1", so later launches skip it.
        if(CacheUtils.get("Privacyvison",null) ==null ){
            FirstPrivacyDialog dialog = new FirstPrivacyDialog(this, new FirstPrivacyDialog.ResultOnclick() {
                @Override
                public void onclick(boolean isok) {
                    if(isok){
                        CacheUtils.put("Privacyvison","1");
                    }else{
                        // Declining the dialog closes the login screen.
                        LoginActivity.this.finish();
                    }

                }

                @Override
                public void onclickurl(String url) {
                    // Opens whatever URL the dialog passes, under the same title as the privacy
                    // link on the form.
                    Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                    intent.putExtra("WebUrl", url);
                    intent.putExtra("titleName","用户隐私协议");
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating the label after the activity is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}
