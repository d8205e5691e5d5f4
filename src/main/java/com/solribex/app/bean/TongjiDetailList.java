/*
 * Holds the statistics-detail answer: a date-range label and the single events within it, each
 * with a timestamp and a humidity or posture name. Either name may be null, as the sample row
 * shows. The toString methods nest, so printing the answer prints every event.
 */
package com.solribex.app.bean;

import java.util.List;

/**
 * 统计详情: {"status":1,"code":"success","message":"…","data":{"showDate":"2024-05-01 至 2024-05-07",
 * "list":[{"createTime":"2024-05-07 10:21:00","humidityName":"尿湿","postureName":null},…]}}
 */
public class TongjiDetailList {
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

    @Override
    public String toString() {
        return "TongjiDetailList{status=" + status + ", code='" + code + "', message='" + message + "', data=" + data + "}";
    }

    public static class DataBean {
        //时间范围
        private String showDate;
        private List<ListBean> list;

        /**
         * A display string such as "2024-05-01 至 2024-05-07", not a parsed date.
         */
        public String getShowDate() {
            return showDate;
        }

        public List<ListBean> getList() {
            return list;
        }

        @Override
        public String toString() {
            return "{showDate='" + showDate + "', list=" + list + "}";
        }

        public static class ListBean {
            private String createTime;
            //尿湿 / 换片
            private String humidityName;
            //趴睡
            public String postureName;

            public String getCreateTime() {
                return createTime;
            }

            public String getHumidityName() {
                return humidityName;
            }

            @Override
            public String toString() {
                return "{createTime='" + createTime + "', humidityName='" + humidityName + "', postureName='" + postureName + "'}";
            }
        }
    }
}
