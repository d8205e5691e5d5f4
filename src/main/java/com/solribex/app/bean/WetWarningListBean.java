package com.solribex.app.bean;

import java.util.List;

/**
 * 报警值选项: {"status":1,"code":"success","message":"…","data":[{"label":"M","value":"80"},…]}
 */
public class WetWarningListBean {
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
