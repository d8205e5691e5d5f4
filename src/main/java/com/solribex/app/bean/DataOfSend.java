/*
 * Carries one device reading to be sent: device id, connection flag, humidity value, posture value
 * and time from the constructor, plus two electric values set separately.
 */
package com.solribex.app.bean;

public class DataOfSend {
    private String deviceId;
    private boolean isConnect;
    private int humidityValue;

    public int getPostureup() {
        return postureup;
    }

    public void setPostureup(int postureup) {
        this.postureup = postureup;
    }

    private int postureup;


    /**
     * time is a long that the constructor stores exactly as the caller passes it.
     */
    private long time;
    private int electric;

    /**
     * electric and deviceelectric are not constructor arguments and stay 0 until their setters
     * run.
     */
    public DataOfSend(String deviceId, boolean isConnect, int humidityValue,int postureup, long time) {
        this.deviceId = deviceId;
        this.isConnect = isConnect;
        this.humidityValue = humidityValue;
        this.time = time;
        this.postureup = postureup;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * isConnect and setConnect follow the boolean accessor style, and the setter name drops the is
     * prefix.
     */
    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public int getHumidityValue() {
        return humidityValue;
    }

    public void setHumidityValue(int humidityValue) {
        this.humidityValue = humidityValue;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getElectric() {
        return electric;
    }

    public void setElectric(int electric) {
        this.electric = electric;
    }

    public int getDeviceelectric() {
        return deviceelectric;
    }

    public void setDeviceelectric(int deviceelectric) {
        this.deviceelectric = deviceelectric;
    }

    private int deviceelectric;

    @Override
    public String toString() {
        // Lists every field except postureup, so log lines built from it do not show the posture
        // value.
        return "DataOfSend{" +
                "deviceId='" + deviceId + '\'' +
                ", isConnect=" + isConnect +
                ", humidityValue=" + humidityValue +
                ", time=" + time +
                ", electric=" + electric +
                ", deviceelectric=" + deviceelectric +
                '}';
    }
}
