package com.solribex.app.bluetooth;

/**
 * 蓝牙广播数据的格式信息。Version 由扫描回调按广播头判断后写入：
 * 0 数据从第 18 字节起 7 字节，整包 25 字节；1 数据从第 19 字节起 8 字节，整包 27 字节；
 * 2 数据从第 16 字节起 7 字节（名称从第 23 字节起），整包 31 字节。
 */
public class StaticValues {

    public static byte Version = 0;

    /**
     * 数据段在广播包中的起始下标
     */
    public static int getDataPosition() {
        if (Version == 1) {
            return 19;
        } else if (Version == 2) {
            return 16;
        }
        return 18;
    }

    /**
     * 该格式广播包的最小长度
     */
    public static int getwholeDatelength() {
        if (Version == 1) {
            return 27;
        } else if (Version == 2) {
            return 31;
        }
        return 25;
    }
}
