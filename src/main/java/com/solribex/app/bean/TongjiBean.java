/*
 * Holds the statistics answer: a list of date groups, each with a count of warnings, which are
 * used as chart points.
 */
package com.solribex.app.bean;

import java.util.List;

/**
 * 统计: {"status":1,"code":"success","message":"…","data":{"groupResList":[{"showDate":"05-01","warningNumber":3},…]}}
 * showDate is "MM-dd" for daily groups and "yyyy-MM" for monthly ones.
 */
public class TongjiBean {
    private int status;
    private String code;
    private String message;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<GroupResListBean> groupResList;

        public List<GroupResListBean> getGroupResList() {
            return groupResList;
        }

        public static class GroupResListBean {
            //图表的x位置, set by TongjiActivity (not in the JSON)
            public transient float index;
            private String showDate;
            private int warningNumber;

            public String getShowDate() {
                return showDate;
            }

            public int getWarningNumber() {
                return warningNumber;
            }
        }
    }
}
