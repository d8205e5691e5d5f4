/*
 * Collects a baby's avatar, nickname, birth date, region, sex and a size label, then posts them as
 * one JSON record to API.addBaby. initView wires the click handlers, reads the bundled
 * citycode.json for the region dialog, and starts two GET requests whose results (sexBean,
 * mashulist) feed the sex and size dialogs. Picking an image goes through PictureSelector, comes
 * back in onActivityResult, and is uploaded at once; the server's reply sets imgurl. The save
 * button checks the avatar, nickname, date, address and sex, turns the region ids held in citysss
 * into three fields, and addbaby finishes the screen with RESULT_OK when the server answers status
 * 1.
 */
package com.solribex.app.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.solribex.app.Base.BaseActivity;
import com.solribex.app.Base.CityBeans;
import com.solribex.app.Dialog.CitySelectDialog;
import com.solribex.app.Dialog.MyDatePickerDialog;
import com.solribex.app.Dialog.SelectPictureDialog;
import com.solribex.app.Dialog.WetWarningDialog;
import com.solribex.app.Dialog.XingbieDialog;
import com.solribex.app.NetWork.okhttp.API;
import com.solribex.app.NetWork.okhttp.OkHttpManager;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;
import com.solribex.app.R;
import com.solribex.app.bean.LoginBean;
import com.solribex.app.bean.MashuBean;
import com.solribex.app.bean.SexBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.personalinfo_activity)
public class AddBabylInfo extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to forResult in the camera branch, so onActivityResult reaches the camera case.
     */
    private static final int Paizhao = 10;
    /**
     * Request code for the gallery branch; onActivityResult uses it to tell this case from
     * Paizhao, though both cases then do the same work.
     */
    private static final int Zhaopian = 11;
    @ViewInject(R.id.user_xingbie)
    TextView user_xingbieV;
    @ViewInject(R.id.user_date)
    TextView user_dateV;
    @ViewInject(R.id.address)
    TextView user_addressV;
    @ViewInject(R.id.user_baocun)
    Button user_baocunV;
    @ViewInject(R.id.user_neckname)
    TextView user_necknameV;
    @ViewInject(R.id.mashu)
    TextView mashu;
    @ViewInject(R.id.imgeV)
    ImageView imgeV;


    /**
     * Sex options from getNannv; it stays null until that request succeeds and is handed to
     * XingbieDialog as it stands.
     */
    SexBean sexBean;
    /**
     * Label of the entry picked in the size dialog; addbaby sends it as hardwareSize, and the save
     * checks do not include it, so it is null if nothing was picked.
     */
    String label;
    @Override
    public void initView() {
        incHeader_title_TV.setText("宝宝信息");
        user_xingbieV.setOnClickListener(this);
        user_dateV.setOnClickListener(this);
        user_baocunV.setOnClickListener(this);
        user_addressV.setOnClickListener(this);
        mashu.setOnClickListener(this);
        imgeV.setOnClickListener(this);
        //城市的Json
        citycode=getcityJson("citycode.json",this);
      Log.e("jjjsencity",citycode);
      // Both lookups are asynchronous, so opening the sex or size dialog before they return hands
      // that dialog a null field.
      getNannv();
      getWetList();
    }

    /**
     * Left empty; all setup happens in initView.
     */
    @Override
    public void initDate() {

    }

    /**
     *从assets 文件夹中获取文件
     */
    private static String getcityJson(String fileName, Context context) {
        //将json数据变成字符串
        StringBuilder stringBuilder = new StringBuilder();
        // Lines are appended without separators, which keeps the JSON valid. An IOException is
        // only printed, so a missing asset gives an empty or partial string that the Gson parse
        // for the address dialog then receives.
        try {
            //获取assets资源管理器
            AssetManager assetManager = context.getAssets();
            //通过管理器打开文件并读取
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
    /**
     * citysss holds the region ids joined by '-', set by CitySelectDialog's handleC. citycode is
     * the raw asset JSON, parsed again each time the address dialog opens.
     */
    String citysss,citycode;
    @Override
    public void onClick(View view) {

        switch (view.getId() ){
            case R.id.user_xingbie:
                // No reference to the dialog is kept. Its callback stores the option's value in
                // nannv for the request and shows the option's label on screen.
                XingbieDialog xingbieDialog=new XingbieDialog(this, sexBean) {
                    @Override
                    public void isNanNv(SexBean.DataBean dataBean) {

                        nannv=dataBean.getValue();
                        user_xingbieV.setText(dataBean.getLabel());

                    }
                };

                break;
            case R.id.user_date:
                showDatePicker();
                break;
            case R.id.user_baocun:
                String user_nickname=user_necknameV.getText().toString();
                String user_address=user_addressV.getText().toString();
                String user_date=user_dateV.getText().toString();
                // The checks run in this order and stop at the first empty field. The avatar comes
                // first, and imgurl is set only by the upload reply, so the upload must have
                // finished before saving.
                if(TextUtils.isEmpty(imgurl)){
                    Toast.makeText(AddBabylInfo.this,"请上传头像",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(user_nickname)){
                    Toast.makeText(AddBabylInfo.this,"请输入昵称",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(user_date)){
                    Toast.makeText(AddBabylInfo.this,"请选择日期",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(user_address)){
                    Toast.makeText(AddBabylInfo.this,"请选择地址",Toast.LENGTH_SHORT).show();
                    return;
                }
                // nannv is the value from the sex dialog, not the displayed text, so typed or
                // stale text in the view cannot satisfy this check.
                if(TextUtils.isEmpty(nannv)){
                    Toast.makeText(AddBabylInfo.this,"请选择性别",Toast.LENGTH_SHORT).show();
                    return;
                }

                String province = "", city = "", district = "";
                // The displayed address is split only to check it has at least three parts. The
                // values actually sent are then replaced with the ids from citysss, so the server
                // receives ids rather than names.
                if (!TextUtils.isEmpty(user_address)) {
                    String[] addresses = user_address.split("-");
                    if (addresses.length < 3) {
                       Toast.makeText(AddBabylInfo.this,"请选择地址",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    province = addresses[0];
                    city = addresses[1];
                    district = addresses[2];

                    // citysss must hold at least three '-'-separated ids, set when the address was
                    // chosen. For example, ids "p-c-d" become provinceId p, cityId c and
                    // districtId d.
                    String[] shen=citysss.split("-");
                    province=shen[0];
                    city=shen[1];
                    district=shen[2];

                }
                // label is passed in the hardwareSize position.
                addbaby(user_nickname,province,city,district,user_date,nannv,label);

                break;
            case R.id.address:
               // handle fills the visible address, which the save splits on '-', and handleC fills
               // citysss with the ids that are actually sent. Both must fire for a save to carry
               // the region.
               List<CityBeans> jsonBean= new Gson().fromJson(citycode, new TypeToken<List<CityBeans>>() {}.getType());
               CitySelectDialog selectDialog = new CitySelectDialog(this, jsonBean, new CitySelectDialog.ResultHandler() {
                    @Override
                    public void handle(String address){

                     user_addressV.setText(address);


                    }
                       @Override
                   public void handleC(String cityIds) {
                           citysss=cityIds;

                       }

               });
                break;
            case R.id.mashu:
                // mashulist may still be null here if getWetList has not returned.
                WetWarningDialog warningDialog = new WetWarningDialog(this, mashulist,new WetWarningDialog.ResultHandler(){
                    @Override
                    public void handle(MashuBean.DataBean dataBean) {

                        // Only the label is kept, shown in the view and later sent as
                        // hardwareSize.
                        label = dataBean.getLabel();
                        String value = dataBean.getValue();
                        mashu.setText(label);

                    }
                });
                break;
            case R.id.imgeV:
                SelectPictureDialog dialog = new SelectPictureDialog(this);
                dialog.setOnSelectedListener(new SelectPictureDialog.OnSelectedListener() {
                    @Override
                    public void OnSelected(View v, int index) {
                        // Index 0 opens the camera and 1 the gallery. Both crop and compress, and
                        // the request code passed to forResult decides which case of
                        // onActivityResult handles the image.
                        dialog.dismissDialog();
                        switch (index){
                            case 0:
                                PictureSelector.create(AddBabylInfo.this)
                                        .openCamera(PictureMimeType.ofImage())
                                        .enableCrop(true)
                                        .compress(true)
                                        .forResult(Paizhao);
                                break;
                            case 1:
                                // maxSelectNum and minSelectNum of 1 make the result list hold one
                                // entry, which get(0) in onActivityResult relies on.
                                PictureSelector.create(AddBabylInfo.this)
                                        .openGallery(PictureMimeType.ofImage())
                                        .theme(R.style.picture_default_style)// 主题样式设置 具体参考 values/styles
                                        .maxSelectNum(1)// 最大图片选择数量
                                        .minSelectNum(1)// 最小选择数量
                                        .imageSpanCount(4)// 每行显示个数
                                        .selectionMode(2)// 多选 or 单选
                                        .previewImage(true)// 是否可预览图片
                                        .previewVideo(true)// 是否可预览视频
                                        .enablePreviewAudio(false) // 是否可播放音频
                                        .isCamera(true)// 是否显示拍照按钮
                                        .imageFormat(".JPEG")// 拍照保存图片格式后缀
                                        .isZoomAnim(true)// 图片列表点击 缩放效果
                                        .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                                        .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                                        .enableCrop(true)// 是否裁剪
                                        .compress(true)// 是否压缩
                                        .glideOverride(720, 720)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                                        .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                                        .hideBottomControls(false)// 是否显示uCrop工具栏
                                        .isGif(false)// 是否显示gif图片
                                        .compressSavePath(getFilesDir().getAbsolutePath())//压缩图片保存地址
                                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                                        .circleDimmedLayer(false)// 是否圆形裁剪
                                        .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                                        .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                                        .openClickSound(true)// 是否开启点击声音
                                        .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                                        .cropCompressQuality(90)// 裁剪压缩质量 int
                                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                                        .synOrAsy(true)//同步true或异步false 压缩
                                        .cropWH(720, 720)// 裁剪宽高比，设置如果大于图片本身宽高则无效 int
                                        .rotateEnabled(true) // 裁剪是否可旋转图片
                                        .scaleEnabled(true)// 裁剪是否可放大缩小图片
                                        .videoQuality(0)// 视频录制质量 0 or 1
                                        .videoMaxSecond(60)// 视频最长秒数 int
                                        .videoMinSecond(3)// 视频最短秒数 int
                                        .recordVideoSecond(60)//视频秒数录制 int
                                        .isDragFrame(true)// 是否可拖动裁剪框(固定)
                                        .forResult(Zhaopian);//结果回调onActivityResult code
                                break;
                        }
                    }
                });
                dialog.showDialog(this);
                break;

        }


    }
    /**
     * Size options for the size dialog, null until getWetList succeeds.
     */
    List<MashuBean.DataBean> mashulist;
    private void getWetList() {
        // On success the list is stored. On failure only a toast appears and mashulist keeps its
        // previous value.
        OkHttpUtils.get(API.gethardwareSize, new OkHttpUtils.ResultCallback<MashuBean>() {
            @Override
            public void onSuccess(MashuBean mashuBean) {
                mashulist=mashuBean.getData();
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(AddBabylInfo.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * address is always sent empty, and the three region arguments carry ids. A JSONException is
     * only printed, and the request still goes out with the fields put so far.
     */
    private void addbaby(String name, String province, String city, String disgridt, String birthday, String nannv, String hardwareSize) {
        // Paired with cancelLoading in both callbacks, so the indicator clears whether the request
        // succeeds or fails.
        showLoading();
        String url = API.addBaby;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("address", "");
            jsonObject.put("birthday", birthday);
            jsonObject.put("cityId", city);
            jsonObject.put("districtId", disgridt);
            jsonObject.put("headImage", imgurl);
            jsonObject.put("nickName", name);
            jsonObject.put("provinceId", province);
            jsonObject.put("hardwareSize", hardwareSize);
            jsonObject.put("sex", nannv);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtils.postJson(url, new OkHttpUtils.ResultCallback<LoginBean>() {
            @Override
            public void onSuccess(LoginBean loginBean) {
                cancelLoading();
                // Only status 1 counts as success: the caller receives RESULT_OK and the screen
                // closes. Any other status shows the server's message and keeps the form open for
                // another try.
                if (loginBean.getStatus() == 1) {
                    Toast.makeText(AddBabylInfo.this, "添加成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(AddBabylInfo.this, loginBean.getMessage(), Toast.LENGTH_SHORT).show();
                }


                Log.e("login", loginBean.toString());
            }

            @Override
            public void onFailure(Exception e) {
                cancelLoading();
                Toast.makeText(AddBabylInfo.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        }, jsonObject.toString());

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a different result code and is ignored, leaving the preview
        // and imgurl unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Paizhao:
                    // 结果回调
                    List<LocalMedia> selectListp = PictureSelector.obtainMultipleResult(data);
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
                    String imgePaizaPath = selectListp.get(0).getCompressPath();
                    // The compressed path is used because compress(true) was requested. The
                    // preview is drawn circle-cropped before the upload starts, so it shows even
                    // if the upload then fails.
                    File filep = new File(imgePaizaPath);
                    RequestOptions optionsp = RequestOptions.circleCropTransform();
                    Glide.with(this).load(imgePaizaPath).apply(optionsp).into(imgeV);
                    upuploadImgeok(new File[]{filep});

                    break;
                // Same steps as the camera case, applied to the gallery result.
                case Zhaopian:
                    // 结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的
                    String imgeZhaoPath = selectList.get(0).getCompressPath();
                    File filez = new File(imgeZhaoPath);
                    RequestOptions optionsz = RequestOptions.circleCropTransform();
                    Glide.with(this).load(imgeZhaoPath).apply(optionsz).into(imgeV);
                    upuploadImgeok(new File[]{filez});
                    break;
            }
        }
    }
    /**
     * Posts the file with an empty params map. The loading indicator is cleared and the toasts are
     * shown through runOnUiThread in both outcomes.
     */
    private void upuploadImgeok(File[] file) {
        showLoading();
        HashMap<String, String> params = new HashMap<String, String>();
        OkHttpManager.postFileAsyn(API.uploadImg, file, new OkHttpManager.ResultCallback() {
            @Override
            public void onError(Call call, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelLoading();
                        Toast.makeText(AddBabylInfo.this, "上传失败", Toast.LENGTH_SHORT).show();
                    }
                });
                Log.e("ewrwerewrwe", "上传失败....");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A body that cannot be read is handled as a failed upload.
                String string = null;
                try {
                    string = response.body().string();
                    Log.e("ewrwerewrwe", "上传...." + string);
                } catch (IOException e) {
                    e.printStackTrace();
                    onError(call, e);
                    return;
                }
                // Copied into a final local so the Runnable below can capture it.
                final String finalString = string;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelLoading();
                        try {
                            JSONObject jsonObject = null;

                            jsonObject = new JSONObject(finalString);

                            if (200 != jsonObject.getInt("status")) {
                                // This is the only place imgurl is set, and the save button will
                                // not submit until it has a value.
                                imgurl = jsonObject.getString("data");
                                Toast.makeText(AddBabylInfo.this, "上传成功", Toast.LENGTH_SHORT).show();

                            } else {
                                String message = jsonObject.getString("message");
                                Log.e("ewrwerewrwe", "上传结果...." + finalString);

                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON, or lacks status, data or message, ends
                            // here with only a stack trace, after the loading indicator has
                            // already been cleared.
                            e.printStackTrace();
                        }
                    }
                });

            }


        }, params);


    }





    /**
     * Fills sexBean for XingbieDialog. On failure only a toast appears and sexBean stays null.
     */
    public void getNannv(){
        OkHttpUtils.get(API.getSex, new OkHttpUtils.ResultCallback<SexBean>() {
            @Override
            public void onSuccess(SexBean sexBean) {
            AddBabylInfo.this.sexBean=sexBean;
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(AddBabylInfo.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * The dialog starts at today's date formatted as yyyy-MM-dd. A null time means nothing was
     * picked, so the date field keeps its old text and a prompt is shown.
     */
    public void showDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        MyDatePickerDialog dialog = new MyDatePickerDialog(this, new MyDatePickerDialog.ResultHandler() {

            @Override
            public void handle(String time) {

                if (time == null) {
                   Toast.makeText(AddBabylInfo.this,"请选择日期",Toast.LENGTH_SHORT).show();
                } else {
                    user_dateV.setText(time);
                }
            }

        }, date, 0L);
    }

    /**
     * Value of the chosen sex option. The save requires it to be non-empty and sends it as sex.
     */
    String nannv;
    /**
     * Server address of the uploaded avatar, set only by a successful upload reply and sent as
     * headImage.
     */
    String imgurl;
}
