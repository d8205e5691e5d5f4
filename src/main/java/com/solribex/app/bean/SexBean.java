package com.solribex.app.bean;

import java.util.List;

/**
 * 选项 (性别 / 关系): {"status":1,"code":"success","message":"…","data":[{"label":"男宝","value":"1"},…]}
 */
public class SexBean {
    private int status;
    private String code;
    private String message;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String label;
        private String value;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }
}
