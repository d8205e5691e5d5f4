/*
 * Models a server response listing babies with their devices: an envelope with status, code,
 * message and a list of DataBean entries. Each entry holds profile fields, a nested
 * DevicesDataBean of device readings, and public fields that are not in the sample response.
 * DataBean can travel through an Android Parcel, but only a subset of its fields is written, so
 * the nested device data and several profile fields do not survive that trip. The nested device
 * bean is a plain holder with no Parcelable support.
 */
package com.solribex.app.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BabysDevices {


    /**
     * status : 200
     * code : 200
     * message : 查询成功！
     * data : [{"babyId":"1150638531174538496","realName":null,"englishName":null,"nickName":"小猪","sex":1,"sexName":null,"birthday":"2019-7-26","headImage":"http://203.0.113.10:8201/media/headImage/asd.jpg","devicesData":{"devicesId":"asd","devicesElectrical":0,"isNap":1,"wet":100,"wetName":"尿床","changeTime":"0秒前","wetWarning":0,"lastSyncDataTime":"2018-12-03 16:21:12","devicesConnectionStatus":0,"realDevicesId":"qwe"}}]
     */

    private int status;
    /**
     * status is numeric while code is kept as text, though the sample shows both as 200.
     */
    private String code;
    private String message;
    /**
     * No default list is created, so getData returns null until setData runs.
     */
    private List<DataBean> data;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Entry for one baby; the public fields beside the private profile fields are read and written
     * directly, with no accessors.
     */
    public static class DataBean implements Parcelable{
        /**
         * babyId : 1150638531174538496
         * realName : null
         * englishName : null
         * nickName : 小猪
         * sex : 1
         * sexName : null
         * birthday : 2019-7-26
         * headImage : http://203.0.113.10:8201/media/headImage/asd.jpg
         * devicesData : {"devicesId":"asd","devicesElectrical":0,"isNap":1,"wet":100,"wetName":"尿床","changeTime":"0秒前","wetWarning":0,"lastSyncDataTime":"2018-12-03 16:21:12","devicesConnectionStatus":0,"realDevicesId":"qwe"}
         */

        public boolean islianjie;
        public boolean isall;

        public int DataValue;

        public int times;

        public double dianliang;
        /**
         * Rebuilds entries through the Parcel constructor, which must read values in exactly the
         * order writeToParcel writes them.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
        /**
         * Parceled last, after the profile strings, and restored with BluetoothDevice's class
         * loader.
         */
        public BluetoothDevice device;
        private String babyId;
        private Object realName;
        private Object englishName;
        private String nickName;
        private int sex;
        private Object sexName;
        private String birthday;
        private String headImage;
        /**
         * Public like the flags above but, unlike them, not written to the Parcel, so it is null
         * after unparceling.
         */
        public String hardwareSize;
        /**
         * Not parceled: an entry rebuilt from a Parcel has null devicesData, as do realName,
         * englishName and sexName.
         */
        private DevicesDataBean devicesData;


        /**
         * Reads in writeToParcel's order: two flags stored as bytes, where any nonzero byte means
         * true, then two ints, a double, the strings babyId and nickName, the int sex, birthday
         * and headImage, then the device.
         */
        public DataBean(Parcel in) {
            islianjie = in.readByte() != 0;
            isall = in.readByte() != 0;
            DataValue = in.readInt();
            times = in.readInt();
            dianliang = in.readDouble();
            babyId = in.readString();
            nickName = in.readString();
            sex = in.readInt();
            birthday = in.readString();
            headImage = in.readString();
            device = in.readParcelable(BluetoothDevice.class.getClassLoader());
        }

        /**
         * Leaves every field at its default, null for objects and 0 or false for primitives.
         */
        public DataBean() {

        }

        public String getBabyId() {
            return babyId;
        }

        public void setBabyId(String babyId) {
            this.babyId = babyId;
        }

        /**
         * realName, englishName and sexName are typed Object; the sample response shows them only
         * as null.
         */
        public Object getRealName() {
            return realName;
        }

        public void setRealName(Object realName) {
            this.realName = realName;
        }

        public Object getEnglishName() {
            return englishName;
        }

        public void setEnglishName(Object englishName) {
            this.englishName = englishName;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public Object getSexName() {
            return sexName;
        }

        public void setSexName(Object sexName) {
            this.sexName = sexName;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getHeadImage() {
            return headImage;
        }

        public void setHeadImage(String headImage) {
            this.headImage = headImage;
        }

        public DevicesDataBean getDevicesData() {
            return devicesData;
        }

        public void setDevicesData(DevicesDataBean devicesData) {
            this.devicesData = devicesData;
        }


        /**
         * 0 marks no special contents such as file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Booleans go out as 1 or 0 bytes; adding or reordering any write here needs the same
            // change in the Parcel constructor.
            dest.writeByte((byte) (islianjie ? 1 : 0));
            dest.writeByte((byte) (isall ? 1 : 0));
            dest.writeInt(DataValue);
            dest.writeInt(times);
            dest.writeDouble(dianliang);
            dest.writeString(babyId);
            dest.writeString(nickName);
            dest.writeInt(sex);
            dest.writeString(birthday);
            dest.writeString(headImage);
            // flags is passed on so the device writes itself under the same Parcelable flags.
            dest.writeParcelable(device, flags);
        }

        /**
         * Device readings for one baby; not Parcelable, so it never travels inside a parceled
         * DataBean.
         */
        public static class DevicesDataBean {
            /**
             * devicesId : asd
             * devicesElectrical : 0
             * isNap : 1
             * wet : 100
             * wetName : 尿床
             * changeTime : 0秒前
             * wetWarning : 0
             * lastSyncDataTime : 2018-12-03 16:21:12
             * devicesConnectionStatus : 0
             * realDevicesId : qwe
             */
            private Boolean isConnect;
            private int devicesConnectionStatus;
            private int wetWarning;

            public String getRealDevicesId() {
                return realDevicesId;
            }

            public void setRealDevicesId(String realDevicesId) {
                this.realDevicesId = realDevicesId;
            }

            /**
             * The accessor names drop the is prefix: getConnect and setConnect read and write
             * isConnect.
             */
            public Boolean getConnect() {
                return isConnect;
            }

            public void setConnect(Boolean connect) {
                isConnect = connect;
            }

            private String devicesId;
            private String lastSyncDataTime;
            private int devicesElectrical;
            /**
             * Boxed like isConnect, so getNap and getConnect return null until set, while the int
             * fields start at 0.
             */
            private Boolean nap;
            /**
             * Starts as an empty string rather than null, so getRealDevicesId returns an empty
             * string until set.
             */
            private String realDevicesId ="";
            /**
             * wet is an int, 100 in the sample, kept apart from wetName, which holds text.
             */
            private int wet;

            public int getDevicesConnectionStatus() {
                return devicesConnectionStatus;
            }

            public void setDevicesConnectionStatus(int devicesConnectionStatus) {
                this.devicesConnectionStatus = devicesConnectionStatus;
            }

            public int getWetWarning() {
                return wetWarning;
            }

            public void setWetWarning(int wetWarning) {
                this.wetWarning = wetWarning;
            }

            public String getLastSyncDataTime() {
                return lastSyncDataTime;
            }

            public void setLastSyncDataTime(String lastSyncDataTime) {
                this.lastSyncDataTime = lastSyncDataTime;
            }

            public String getDevicesId() {
                return devicesId;

            }

            public void setDevicesId(String devicesId) {
                this.devicesId = devicesId;
            }

            public int getDevicesElectrical() {
                return devicesElectrical;
            }

            public void setDevicesElectrical(int devicesElectrical) {
                this.devicesElectrical = devicesElectrical;
            }

            public Boolean getNap() {
                return nap;
            }

            public void setNap(Boolean nap) {
                this.nap = nap;
            }

            public int getWet() {
                return wet;
            }

            public void setWet(int wet) {
                this.wet = wet;
            }

            public String getWetName() {
                return wetName;
            }

            public void setWetName(String wetName) {
                this.wetName = wetName;
            }

            public String getChangeTime() {
                return changeTime;
            }

            public void setChangeTime(String changeTime) {
                this.changeTime = changeTime;
            }

            /**
             * wetName and changeTime are declared after their accessors; changeTime holds text,
             * not a number.
             */
            private String wetName;
            private String changeTime;
        }
    }
}
