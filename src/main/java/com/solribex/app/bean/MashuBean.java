/*
 * Holds a label/value option list; SexBean and WetWarningListBean extend it unchanged to read
 * other option lists of the same shape.
 */
package com.solribex.app.bean;

import java.util.List;

/**
 * 尿不湿尺码: {"status":1,"code":"success","message":"…","data":[{"label":"NB","value":"60"},…]};
 * value is the size's default wetness threshold, an integer string.
 */
public class MashuBean {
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

        /**
         * Returned as the raw string, for example "60"; callers that need a number must parse it
         * themselves.
         */
        public String getValue() {
            return value;
        }
    }
}
