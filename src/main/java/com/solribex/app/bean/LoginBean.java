package com.solribex.app.bean;

/**
 * Login answer, also read as the plain answer of logout, add baby, profile update and reading
 * upload (their data objects share no keys with DataBean, which then stays empty).
 * <p>
 * {"status":1,"code":"success","message":"登录成功","data":{"token":"…","customerId":"…","wetWarningDefaultValue":"60"}}
 */
public class LoginBean {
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
        return "LoginBean{status=" + status + ", code='" + code + "', message='" + message + "', data=" + data + "}";
    }

    public static class DataBean {
        private String token;
        private String customerId;
        private String wetWarningDefaultValue;

        public String getToken() {
            return token;
        }

        public String getCustomerId() {
            return customerId;
        }

        public String getWetWarningDefaultValue() {
            return wetWarningDefaultValue;
        }

        @Override
        public String toString() {
            return "{token='" + token + "', customerId='" + customerId + "', wetWarningDefaultValue='" + wetWarningDefaultValue + "'}";
        }
    }
}
