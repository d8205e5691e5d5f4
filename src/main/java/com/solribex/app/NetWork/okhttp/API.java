package com.solribex.app.NetWork.okhttp;

/**
 * 接口地址. BASE comes from the system property "solribex.api.base" (ending with "/"), read once
 * when this class is loaded; every endpoint is BASE + a path.
 */
public class API {
    public static final String BASE = System.getProperty("solribex.api.base", "http://127.0.0.1:8201/");

    //隐私协议页面
    public static final String PRIVACY = BASE + "privacy.html";
    //获取验证码 (form: mobilePhone)
    public static final String getMSGURL = BASE + "api/sms/code";
    //登录 (json: mobilePhone, smsCode)
    public static final String loginURL = BASE + "api/login";
    //退出登录
    public static final String LoginOutUrl = BASE + "api/logout";
    //用户信息 GET
    public static final String getUserInfo = BASE + "api/user/info";
    //修改用户信息 PUT
    public static final String uPUserInfo = BASE + "api/user/info";
    //性别 / 关系 / 尺码 选项
    public static final String getSex = BASE + "api/options/sex";
    public static final String getRelation = BASE + "api/options/relation";
    public static final String gethardwareSize = BASE + "api/options/hardwareSize";
    //上传图片 (multipart, part "file")
    public static final String uploadImg = BASE + "api/upload/image";
    //宝宝及设备列表 GET, 添加宝宝 POST
    public static final String getBabysDevices = BASE + "api/babies";
    public static final String addBaby = BASE + "api/babies";
    //+ babyId: PUT 修改, DELETE 删除
    public static final String deletbaby = BASE + "api/babies/";
    //设备列表
    public static final String getDevicesList = BASE + "api/devices";
    //+ devicesId: GET / PUT 设备信息; + "wetWarningDefaultValue": GET 默认报警值
    public static final String getdevicesInfo = BASE + "api/devices/";
    //绑定设备 (+ "?babyId=..."), 解绑设备 (form: devicesId, babyId)
    public static final String bandDevice = BASE + "api/devices/bind";
    public static final String unbinddevices = BASE + "api/devices/unbind";
    //上传数据
    public static final String upDataFromApp = BASE + "api/readings";
    //统计 (+ "?babyId=...&type=0..3")
    public static final String getgroupInfoNiaosi = BASE + "api/stats/wet/groups";
    public static final String getgroupInfoHuanPing = BASE + "api/stats/change/groups";
    public static final String getgroupInfoPaShui = BASE + "api/stats/prone/groups";
    //统计详情 (+ "?babyId=...&pageNum=...&pageSize=...&type=...[&month=yyyy-MM]")
    public static final String getWetWarningdetails = BASE + "api/stats/wet/details";
    public static final String getHuangpianWarningdetails = BASE + "api/stats/change/details";
    public static final String getNapWarningdetails = BASE + "api/stats/prone/details";
    //版本更新
    public static final String updownloadAPK = BASE + "api/app/version";
}
