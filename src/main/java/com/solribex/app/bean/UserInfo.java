/*
 * Holds the profile answer for a customer: contact details, avatar address, the chosen relation
 * option and the default wetness threshold, all kept as the strings received.
 */
package com.solribex.app.bean;

/**
 * {"status":1,"code":"success","message":"…","data":{"customerId":"…","nickName":"…","mobilePhone":"…",
 * "birthday":"2019-07-26","relation":"2","headImage":"http://…","wetWarningDefaultValue":"60"}}
 */
public class UserInfo {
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
        private String customerId;
        private String nickName;
        private String mobilePhone;
        /**
         * A "yyyy-MM-dd" string such as "2019-07-26" in the sample; it is not parsed here.
         */
        private String birthday;
        //关系, the value of an option of API.getRelation
        private String relation;
        private String headImage;
        /**
         * Numeric text such as "60"; parse it before comparing it with int thresholds such as
         * DeviceInfo's wetWarning.
         */
        private String wetWarningDefaultValue;

        public String getCustomerId() {
            return customerId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getMobilePhone() {
            return mobilePhone;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getRelation() {
            return relation;
        }

        public String getHeadImage() {
            return headImage;
        }

        public String getWetWarningDefaultValue() {
            return wetWarningDefaultValue;
        }
    }
}
