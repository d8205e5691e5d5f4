/*
 * Gson-mapped reply to a bind request. Callers read status, code and message; data is kept only
 * for toString.
 */
package com.solribex.app.Base;

/**
 * 绑定设备的返回
 */
public class DevecesBand {

    /**
     * status : 1
     * code : success
     * message : 绑定成功
     * data : null
     */
    private int status;
    private String code;
    private String message;
    private Object data;

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DevecesBand{" +
                "status=" + status +
                ", code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
