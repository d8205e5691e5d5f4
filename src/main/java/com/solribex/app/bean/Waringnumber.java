/*
 * Holds the answer that carries the default alarm threshold as a plain int in data; an int field
 * that is left unset stays 0.
 */
package com.solribex.app.bean;

/**
 * 默认报警值: {"status":1,"code":"success","message":"…","data":60}
 */
public class Waringnumber {
    private int status;
    private String code;
    private String message;
    private int data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getData() {
        return data;
    }
}
