/*
 * Keeps the running Application in a static field that onCreate sets, so getAplication returns
 * null until onCreate has run.
 */
package com.solribex.app.Base;

import android.app.Application;

import org.xutils.x;

/**
 * 应用入口（清单中的android:name）
 */
public class MyApp extends Application {
    private static MyApp aplication;

    @Override
    public void onCreate() {
        super.onCreate();
        aplication = this;
        x.Ext.init(this);
    }

    /**
     * 全局Application
     */
    public static MyApp getAplication() {
        return aplication;
    }
}
