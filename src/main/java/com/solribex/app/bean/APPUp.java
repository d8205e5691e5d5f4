/*
 * Holds the version-update answer and lets callers read the nested forced version and download
 * address directly, since DataBean's fields have no getters of their own.
 */
package com.solribex.app.bean;

/**
 * 版本更新: {"status":1,"code":"success","message":"…","data":{"forceVersion":2,"downloadUrl":"http://…/x.apk"}}
 */
public class APPUp {
    private int status;
    private String code;
    private String message;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    /**
     * 0 when the answer has no data.
     */
    public int getForceVersion() {
        return data == null ? 0 : data.forceVersion;
    }

    public String getDownloadUrl() {
        // Returns null rather than throwing when data is missing.
        return data == null ? null : data.downloadUrl;
    }

    public static class DataBean {
        private int forceVersion;
        private String downloadUrl;
    }
}
