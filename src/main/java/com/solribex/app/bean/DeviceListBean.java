/*
 * Holds the answer listing devices, each row pairing a device id with its Bluetooth address and
 * the linked baby's id and nickname. The toString methods chain from the answer through DataBean
 * to every ListBean, so printing the whole answer shows every row.
 */
package com.solribex.app.bean;

import java.util.List;

/**
 * 设备列表: {"status":1,"code":"success","message":"…","data":{"list":[{"devicesId":"…","babyId":"…",
 * "realDevicesId":"AA:BB:…","nickName":"小猪"}]}}
 */
public class DeviceListBean {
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
        // A null data prints as the text null, because Java string concatenation turns a null
        // reference into "null".
        return "DeviceListBean{status=" + status + ", code='" + code + "', message='" + message + "', data=" + data + "}";
    }

    public static class DataBean {
        private List<ListBean> list;

        /**
         * Returns null, not an empty list, when the answer carries no list.
         */
        public List<ListBean> getList() {
            return list;
        }

        @Override
        public String toString() {
            return "{list=" + list + "}";
        }

        public static class ListBean {
            private String devicesId;
            private String babyId;
            //蓝牙地址
            private String realDevicesId;
            //绑定宝宝的昵称
            private String nickName;

            public String getDevicesId() {
                return devicesId;
            }

            public String getBabyId() {
                return babyId;
            }

            public String getRealDevicesId() {
                return realDevicesId;
            }

            public String getNickName() {
                return nickName;
            }

            @Override
            public String toString() {
                return "{devicesId='" + devicesId + "', babyId='" + babyId + "', realDevicesId='" + realDevicesId + "', nickName='" + nickName + "'}";
            }
        }
    }
}
