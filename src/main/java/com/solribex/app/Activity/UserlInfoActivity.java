/*
 * Lets the user view and edit profile details (nickname, phone, birthday and relation) and save
 * them to the server. initView calls getJiese to load the relation options into sexBean. Only its
 * success then calls getUserInfo, which needs sexBean to map the stored relation to a label and
 * also fills customerId. The relation dialog and the date picker update the fields. The save
 * button checks the phone number before upUserinfo sends a JSON PUT. A separate upload routine
 * posts image files and keeps the returned data in imgurl.
 */
package com.solribex.app.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solribex.app.Base.BaseActivity;
import com.solribex.app.Dialog.MyDatePickerDialog;
import com.solribex.app.Dialog.XingbieDialog;
import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.NetWork.okhttp.OkHttpManager;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;
import com.solribex.app.R;
import com.solribex.app.Utils.CacheUtils;
import com.solribex.app.bean.LoginBean;
import com.solribex.app.bean.SexBean;
import com.solribex.app.bean.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.user_info_activity)
public class UserlInfoActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.user_neckname)
    TextView user_necknameV;
    @ViewInject(R.id.shoujihao)
    TextView shoujihaoV;
    @ViewInject(R.id.user_date)
    TextView user_dateV;
    @ViewInject(R.id.user_baocun)
    Button user_baocunV;
    @ViewInject(R.id.user_xingbie)
    TextView user_xingbieV;
    /**
     * The relation options from getJiese. Both the relation dialog and getUserInfo read them, and
     * they are null until that request succeeds.
     */
    SexBean sexBean;
    private static final int Paizhao = 10;
    private static final int Zhaopian = 11;
    /**
     * The raw text of an asset JSON file, read once in initView.
     */
    String citycode;
    /**
     * Filled by getUserInfo and sent back unchanged when saving.
     */
    String customerId;
    String imgurl;
    /**
     * The option value sent with the profile, as opposed to the label shown in user_xingbieV.
     */
    String relation;

    @Override
    public void initDate() {


    }

    @Override
    public void initView() {
        incHeader_title_TV.setText("个人资料");
        user_xingbieV.setOnClickListener(this);
        user_dateV.setOnClickListener(this);
        user_baocunV.setOnClickListener(this);
        citycode = getcityJson("citycode.json", this);
        Log.e("jjjsencity", citycode);
        getJiese();
    }

    /**
     * 解析asset 中的json数据
     *
     * @param fileName json文件名
     * @param context
     * @return json字符串
     */
    private static String getcityJson(String fileName, Context context) {
        // readLine strips line breaks, so lines are joined without separators. On an IOException
        // the text read so far is returned, so a missing file gives an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.user_baocun:
                String user_neckname = user_necknameV.getText().toString();
                String shoujihao = shoujihaoV.getText().toString();
                String user_date = user_dateV.getText().toString();
                if (TextUtils.isEmpty(shoujihao)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the length is checked: exactly 11 characters, with no test that they are
                // digits.
                if (shoujihao.length() != 11) {
                    Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                // customerId and relation are null if getUserInfo never succeeded and no option
                // was picked.
                upUserinfo(user_neckname, customerId, user_date, shoujihao, relation);
                break;
            case R.id.user_date:
                showDatePicker();
                break;
            case R.id.user_xingbie:
                // The dialog gets the loaded options. The chosen item's value goes to relation and
                // its label to the view.
                new XingbieDialog(this, sexBean) {
                    @Override
                    public void isNanNv(SexBean.DataBean item) {
                        relation = item.getValue();
                        user_xingbieV.setText(item.getLabel());
                    }
                };
                break;
        }
    }

    public void getJiese() {
        OkHttpUtils.get(API.getRelation, new OkHttpUtils.ResultCallback<SexBean>() {
            @Override
            public void onSuccess(SexBean response) {
                // The status is not checked here. sexBean is stored before getUserInfo starts,
                // because getUserInfo loops over its options.
                sexBean = response;
                getUserInfo();
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(UserlInfoActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void getUserInfo() {
        OkHttpUtils.get(API.getUserInfo, new OkHttpUtils.ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo response) {
                if (response.getStatus() == 1) {
                    customerId = response.getData().getCustomerId();
                    user_necknameV.setText(response.getData().getNickName());
                    shoujihaoV.setText(response.getData().getMobilePhone());
                    if (response.getData().getBirthday() != null) {
                        // Drops a trailing time of day: a "yyyy-MM-dd HH:mm:ss" value has 19
                        // characters, and removing the last 9 leaves the 10-character date.
                        if (response.getData().getBirthday().length() >= 18) {
                            user_dateV.setText(response.getData().getBirthday().substring(0, response.getData().getBirthday().length() - 9));
                        } else {
                            user_dateV.setText(response.getData().getBirthday());
                        }
                    }
                    // getRelation is turned into a string to compare with the option values; if
                    // several options match, the last one wins.
                    for (SexBean.DataBean dataBean : sexBean.getData()) {
                        if (dataBean.getValue().equals("" + response.getData().getRelation())) {
                            relation = dataBean.getValue();
                            user_xingbieV.setText("" + dataBean.getLabel());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Any failure to load the profile opens the login screen, and this activity is not
                // finished.
                startActivity(new Intent(UserlInfoActivity.this, LoginActivity.class));
            }
        });
    }

    private void upUserinfo(String user_neckname, String customerId, String birthday, String mobilePhone, String relation) {
        showLoading();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customerId", customerId);
            jsonObject.put("birthday", birthday);
            jsonObject.put("mobilePhone", mobilePhone);
            jsonObject.put("nickName", user_neckname);
            // realName is always sent as an empty string.
            jsonObject.put("realName", "");
            jsonObject.put("relation", relation);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.putJson(API.uPUserInfo, new OkHttpUtils.ResultCallback<LoginBean>() {
            @Override
            public void onSuccess(LoginBean bean) {
                cancelLoading();
                if (bean.getStatus() == 1) {
                    // The nickname is cached locally only after the server reports status 1, and
                    // then the screen closes.
                    CacheUtils.getConfig().putString("nickName", user_neckname);
                    Toast.makeText(UserlInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(UserlInfoActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                }
                Log.e("login", bean.toString());
            }

            @Override
            public void onFailure(Exception e) {
                cancelLoading();
                Toast.makeText(UserlInfoActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        }, jsonObject.toString());


    }


    public void showDatePicker() {
        // Today's date as a "yyyy-MM-dd" string and the millisecond value of the parsed start go
        // to the picker. The picked string is shown in the birthday field and later sent as
        // birthday.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        Date start = null;
        try {
            start = sdf.parse("1950-01-01");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        new MyDatePickerDialog(this, new MyDatePickerDialog.ResultHandler() {
            @Override
            public void handle(String s) {
                user_dateV.setText(s);
            }
        }, date, start.getTime());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void upuploadImgeok(File[] files) {
        showLoading();
        // The files are posted with an empty parameter map.
        OkHttpManager.postFileAsyn(API.uploadImg, files, new OkHttpManager.ResultCallback() {
                    @Override
                    public void onError(Call request, Exception e) {
                        // Loading and toasts touch views, so this work is posted with
                        // runOnUiThread instead of running on the callback's thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cancelLoading();
                                Toast.makeText(UserlInfoActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        Log.e("ewrwerewrwe", "上传失败....");
                    }

                    @Override
                    public void onResponse(Call request, Response response) {
                        String string = null;
                        try {
                            // The body is read on the callback thread, before switching to the UI
                            // thread. If reading fails, it is handled as a failed upload.
                            string = response.body().string();
                            Log.e("ewrwerewrwe", "上传...." + string);
                        } catch (IOException e) {
                            e.printStackTrace();
                            onError(request, e);
                            return;
                        }
                        // string is assigned inside the try, so it is not effectively final; this
                        // copy lets the anonymous Runnable capture it.
                        String finalString = string;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Loading is dismissed before parsing, so a malformed body only
                                // prints a stack trace and shows no toast.
                                cancelLoading();
                                try {
                                    JSONObject jsonObject = new JSONObject(finalString);
                                    if (200 != jsonObject.getInt("status")) {
                                        imgurl = jsonObject.getString("data");
                                        Toast.makeText(UserlInfoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        String message = jsonObject.getString("message");
                                        Log.e("ewrwerewrwe", "上传结果...." + finalString);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                , new HashMap<String, String>());
    }
}
