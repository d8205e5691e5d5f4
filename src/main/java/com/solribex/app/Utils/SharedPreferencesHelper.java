/*
 * Stores and reads typed values in a private SharedPreferences file through static methods that
 * share one preferences object and one editor. Each constructor reopens that static pair, so the
 * most recently built helper decides which file every static call uses, and one must be built
 * before any static method runs. put and get pick the storage method by the runtime type of the
 * value or default, using Base64 of Java serialization for other Serializable objects and strings
 * for the rest.
 */
package com.solribex.app.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.solribex.app.Base.MyApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

public class SharedPreferencesHelper {

    private static final String FILE_NAME = "setting";//保存的文件名
    private static String TAG = "SharedPreferences操作";
    private static SharedPreferences sharedPreferences;

    private static SharedPreferences.Editor editor;
    /**
     * Points the shared static fields at the named file, so later static calls go to that file.
     */
    public SharedPreferencesHelper(String preferencesName) {
        sharedPreferences = MyApp.getAplication().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }
    /**
     * Works only by side effect: the nested constructor opens the file named setting and assigns
     * the static fields.
     */
    public SharedPreferencesHelper() {
        new SharedPreferencesHelper(MyApp.getAplication());
    }

    private SharedPreferencesHelper(Context context) {
        sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * 添加数据，根据添加的数据类型调用相应的方法添加
     *
     *
     * @param key
     * @param value
     */
    public static void put( String key, Object value) {
        // Serializable is tested only after the String and boxed checks, because those types are
        // Serializable too and must keep their own storage.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Serializable) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(value);
            } catch (IOException e) {
                Log.e(TAG, "保存对象错误！");
                // On a serialization failure nothing is staged or applied for this key.
                return;
            }
            // Stored as a Base64 string of the serialized bytes; get decodes it only when called
            // with a default that is Serializable but not a String or boxed type.
            String objectStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            editor.putString(key, objectStr);

        } else {
            // Any other object is kept as its toString text, and null as a null string.
            editor.putString(key, value != null ? value.toString() : null);
        }
        // apply writes asynchronously, and each put applies at once rather than batching.
        editor.apply();
    }

    /**
     * 取出SharedPreferences的值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 返回值
     */
    public static Object get(String key, Object defaultValue) {
        // The default's type, not the stored type, picks the getter, so get(key, 0) reads an int.
        if (defaultValue instanceof String) {
            return sharedPreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Serializable) {
            // In this branch the default itself is never returned: a missing, empty or unreadable
            // value yields null.
            String object = sharedPreferences.getString(key, null);
            if ((object != null) && !object.equals("")) {
                try {
                    byte[] bytes = Base64.decode(object, Base64.DEFAULT);
                    ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                    ObjectInputStream ois = new ObjectInputStream(bais);
                    return ois.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    Log.e(TAG, "读取对象失败！");
                    return null;
                }
            } else {
                return null;
            }
        } else {
            // A null or other unmatched default reads a string with null as the fallback.
            return sharedPreferences.getString(key, null);
        }
    }

    /**
     * 移除某个key值
     */
    public static void remove( String key) {
        editor.remove(key);
        editor.apply();
    }

    /**
     * 清除所有数据
     */
    public static void clear() {
        editor.clear();
        editor.apply();
    }

    /**
     * 查询某个Key是否存在
     */
    public static boolean contains( String key) {
        return sharedPreferences.contains(key);
    }

    /**
     * 获取当前SharedPreferences的所有信息
     */
    public static Map<String, ?> getAll() {
        return sharedPreferences.getAll();
    }

}
