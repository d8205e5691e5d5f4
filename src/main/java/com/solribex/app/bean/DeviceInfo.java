/*
 * Holds the answer describing one device and the baby it is linked to, including its alarm
 * settings and connection state. Only wetWarning and napWarning have setters, so a screen can
 * change these two values on the object it already holds, while every other field stays as
 * received.
 */
package com.solribex.app.bean;

/**
 * 设备信息: {"status":1,"code":"success","message":"…","data":{"devicesId":"…","realDevicesId":"AA:BB:…",
 * "babyId":"…","nickName":"小猪","hardwareSize":"M","wetWarning":80,"napWarning":0,"connectionType":0,
 * "connectionStatus":1,"devicesVersion":"1"}}
 */
public class DeviceInfo {
    private int status;
    private String code;
    private String message;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String devicesId;
        //蓝牙地址
        private String realDevicesId;
        private String babyId;
        //宝宝昵称
        private String nickName;
        //宝宝尺码
        public String hardwareSize;
        //湿度报警值
        private int wetWarning;
        //趴睡提醒 1 开 0 关
        private int napWarning;
        private int connectionType;
        //1 已连接
        private int connectionStatus;
        private String devicesVersion;

        public String getDevicesId() {
            return devicesId;
        }

        public String getRealDevicesId() {
            return realDevicesId;
        }

        public String getBabyId() {
            return babyId;
        }

        public String getNickName() {
            return nickName;
        }

        /**
         * An int threshold, 80 in the sample answer above.
         */
        public int getWetWarning() {
            return wetWarning;
        }

        /**
         * Changes only this in-memory object.
         */
        public void setWetWarning(int wetWarning) {
            this.wetWarning = wetWarning;
        }

        public int getNapWarning() {
            return napWarning;
        }

        public void setNapWarning(int napWarning) {
            this.napWarning = napWarning;
        }

        public int getConnectionType() {
            return connectionType;
        }

        public int getConnectionStatus() {
            return connectionStatus;
        }

        public String getDevicesVersion() {
            return devicesVersion;
        }
    }
}
