package com.solribex.app.bean;

/**
 * 解绑设备: {"status":1,"code":"success","message":"解绑成功","data":true}. Also posted on EventBus
 * after a successful unbind.
 */
public class BabysunBand {
    private int status;
    private String code;
    private String message;
    private boolean data;

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
