/*
 * Console helpers for hex text and serialized size: the two main methods print sample conversions,
 * while convertStringToHex and convertHexToString turn each character into its hex code and back,
 * two digits at a time.
 */
package com.solribex.app.Utils;

import com.solribex.app.bluetooth.ConvertData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class Test {

    public static void main(String[] args) {
        String hexStr2Str = ConvertData.hexStr2Str("4c");
        System.out.println("4c16进制转字符串：" + hexStr2Str);
    }

    public static void test(final String connectssid) {
        String str = ConvertData.hexStr2Str("4c");
        System.out.println("4c16进制转字符串：" + str);

    }


    public static void main2(String[] args) {

        String commandHex = convertStringToHex("AT+CWJAP=\"123\",\"12345678\"");
        // Hex of 25 gives 19; 25 is the character count of the sample command.
        String lengthHex = Integer.toHexString(25);
        // Integer division runs before the float conversion; for the sample command the string is
        // 4 + 2 + 50 = 56 hex digits, so byteCount is 28.0.
        float byteCount = ("FAEA" + lengthHex + commandHex.toUpperCase()).length() / 2;
        //十六进制字符串长度除2取整
        System.out.println("size:" + byteCount + "----->FAEA" + lengthHex + commandHex.toUpperCase());

        System.out.println("AT+CWJAP=\"123\",\"12345678\"");
        String s = "FAEA" + lengthHex + commandHex.toUpperCase();
        //超过36个字符时分两段输出
        if (s.length() <= 36) {
            System.out.println("密码是：" + s);
        } else {
            System.out.println("密码是1：" + s.substring(0, 36));
            System.out.println("密码是2：" + s.substring(36));
        }

        String ssidHex = convertStringToHex("123");
        String passwordHex = convertStringToHex("12345678");

        // The 03 here and the 08 below match the lengths of the sample SSID and password, 3 and 8
        // characters.
        String ssidPart = "EBEC03" + ssidHex.toUpperCase();

        String passwordPart = "ED08" + passwordHex.toUpperCase();

        String ssidPasswordCommand = ssidPart + passwordPart;
        System.out.println(ssidPasswordCommand);
    }

    /**
     * 功能：求任意对象序列化后的大小
     *
     * @param obj
     * @return 字节数
     * @throws IOException
     */
    public static int size(Object obj) throws IOException {
        // A null object counts as zero bytes; otherwise the count includes the header written by
        // ObjectOutputStream.
        if (obj == null) {
            return 0;
        }
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream(4096);
        ObjectOutputStream objOut = new ObjectOutputStream(byteOut);

        objOut.writeObject(obj);
        objOut.flush();
        byteOut.close();

        return byteOut.size();
    }

    public static String convertStringToHex(String str) {
        char[] chars = str.toCharArray(); //将字符串转化为字符数组
        StringBuffer hex = new StringBuffer(); //用来存储字符串的十六进制的字符串形式
        for (int i = 0; i < chars.length; i++) {
            // toHexString does not pad, so only codes 0x10 to 0xFF give exactly two digits per
            // character.
            hex.append(Integer.toHexString(chars[i])); //将十进制数转为十六进制的字母形式同时存到字符串中
        }
        return hex.toString(); //返回十六进制字符串，如ab=>6162
    }

    public static String convertHexToString(String hex) { //hex 表示传递过来的十六进制字符串，如6162=>ab
        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();
        //每次取两个字符转为十进制
        for (int i = 0; i < hex.length() - 1; i += 2) {
            int decimal = Integer.parseInt(hex.substring(i, i + 2), 16);
            sb.append((char) decimal); //十进制的ASCII的字符，如97=>a
            temp.append(decimal); //十进制的ASCII码
        }
        return sb.toString(); //返回字符，如ab
    }
}
