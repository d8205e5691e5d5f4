/*
 * Holds the answer to deleting a baby; only status, code and message are readable, and the boolean
 * data flag has no getter.
 */
package com.solribex.app.bean;

/**
 * 删除宝宝: {"status":1,"code":"success","message":"删除成功","data":true}
 */
public class DeletBabyBean {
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
