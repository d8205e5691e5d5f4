/*
 * Runs a service that is both started and bound. From each start command it keeps a counter rising
 * by one every second on a Timer thread, and bound clients read that count through a Binder. On
 * Android 8.0 and later each start also posts a high-importance notification and moves the service
 * to the foreground. onDestroy cancels the timer.
 */
package com.solribex.app.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.solribex.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class BluetoothService extends Service {
    
    String TAG = "BluetoothService前台服务";

    /**
     * Only the timer task ever increases this. Replacing the Timer does not reset it, so the count
     * carries on across start commands.
     */
    int counter;

    Timer timer;
    

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        sBinder = new SimpleBinder();
    }


    // 每秒递增一次计数
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("dfdsBluetoothService", counter + "onStartCommand");
        // startForegroundService 启动的服务须在几秒内进入前台
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setForeground();
        }
        // Each start command replaces the Timer, so only one task adds one per second.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                counter++;
                Log.e("dfdsfdsfds", counter + "aaaaa");
            }
        };
        // With zero delay the first increment happens at once, then one follows every 1000 ms.
        // START_STICKY asks the system to recreate the service after it is killed, and a recreated
        // instance starts again from a counter of 0.
        timer.schedule(task, 0, 1000);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (timer != null) {
            timer.cancel();
        }
    }

    //设置前台服务
    private String notificationId = "10";
    private String notificationName = "BluetoothService";
    Notification notification;

    /**
     * NotificationChannel and this Notification.Builder constructor need API 26, which is why
     * onStartCommand checks the SDK version first. The channel uses id "10", and the foreground
     * notification uses id 1.
     */
    private void setForeground() {
        NotificationManager manger = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(notificationId, notificationName, NotificationManager.IMPORTANCE_HIGH);
        manger.createNotificationChannel(channel);
        notification = new Notification.Builder(this, notificationId)
                .setContentTitle("重要通知")
                .setContentText("重要通知")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .build();
        startForeground(1, notification);
    }

    public static final int NOTICE_ID = 100;

    /**
     * Lets a bound client reach the running instance directly, or read the current count as text.
     */
    public class SimpleBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }

        public String getindex() {
            return "次数" + counter;
        }
    }

    public SimpleBinder sBinder;

    //数据交换器
    @Override
    public IBinder onBind(Intent intent) {
        return sBinder;
    }


}
