/*
 * Holds one pair of a text x and a float y, and can be passed through an Android Parcel.
 */
package com.solribex.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MyTongjiBean implements Parcelable {
    public static final Creator<MyTongjiBean> CREATOR = new Creator<MyTongjiBean>() {
        @Override
        public MyTongjiBean createFromParcel(Parcel in) {
            return new MyTongjiBean(in);
        }

        @Override
        public MyTongjiBean[] newArray(int size) {
            return new MyTongjiBean[size];
        }
    };
    private String x;

    public MyTongjiBean(String x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Reads x then y, the same order writeToParcel writes them; changing one order without the
     * other misreads the Parcel.
     */
    public MyTongjiBean(Parcel in) {
        x = in.readString();
        y = in.readFloat();
    }

    /**
     * y is set only by the constructors.
     */
    private float y;

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(x);
        dest.writeFloat(y);
    }
}
