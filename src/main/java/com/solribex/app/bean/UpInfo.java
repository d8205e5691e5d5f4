/*
 * Holds the answer to editing a baby's details, exposing status, message and, through isData, the
 * boolean success flag.
 */
package com.solribex.app.bean;

/**
 * 修改宝宝信息: {"status":1,"code":"success","message":"修改成功","data":true}
 */
public class UpInfo {
    private int status;
    private String code;
    private String message;
    private boolean data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public boolean isData() {
        return data;
    }
}
