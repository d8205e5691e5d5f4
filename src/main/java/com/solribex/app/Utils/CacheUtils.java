package com.solribex.app.Utils;

/**
 * 当前的配置信息包装类
 */

public class CacheUtils extends SharedPreferencesHelper {
    private static CacheUtils instance;
    private static CacheUtils cacheUtils;

    /**
     * The no-argument parent constructor backs getConfig(); the "User" one below backs getUser(),
     * so the two instances read and write separate preference stores.
     */
    private CacheUtils() {
        super();
    }

    private CacheUtils(String prefsName) {
        super(prefsName);
    }

    /**
     * 获取配置
     *
     * @return 配置实例
     */
    public static synchronized CacheUtils getConfig() {
        // Built on every call: the parent keeps its store in static fields, which the last built
        // instance sets, so a kept instance could read and write the other store.
        instance = new CacheUtils();
        return instance;
    }

    /**
     * 获取用户信息
     *
     * @return 用户信息实例
     */
    public static synchronized CacheUtils getUser() {
        cacheUtils = new CacheUtils("User");
        return cacheUtils;
    }

    public void putString(String item, String object) {
        put(item, object);
    }

    public String getString(String item, String defaultObject) {
        // The cast requires the value stored under item to have the same type as the default; a
        // key written with putInt cannot be read back through getString.
        return (String) get(item, defaultObject);
    }

    public void putBoolean(String item, boolean object) {
        put(item, object);
    }

    public boolean getBoolean(String item, boolean defaultObject) {
        return (boolean) get(item, defaultObject);
    }

    public void putInt(String item, int object) {
        put(item, object);
    }

    public int getInt(String item, int defaultObject) {
        return (int) get(item, defaultObject);
    }

    public void putLong(String item, long object) {
        put(item, object);
    }

    public long getLong(String item, long defaultObject) {
        return (long) get(item, defaultObject);
    }

}
