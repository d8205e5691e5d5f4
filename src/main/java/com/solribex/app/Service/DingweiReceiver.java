/*
 * When a broadcast arrives whose action equals the text "ACTION_LOCATION_SOURCE_SETTINGS", starts
 * DataService with a custom action and shows a short toast. Any other action is ignored.
 */
package com.solribex.app.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DingweiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("ACTION_LOCATION_SOURCE_SETTINGS".equals(intent.getAction())) {
            //在这里处理接收到的广播
            Intent serviceIntent = new Intent(context, DataService.class);
            serviceIntent.setAction("android.intent.action.MySevice");
            context.startService(serviceIntent);
            Toast.makeText(context, "定位已打开 打开服务扫描蓝牙", Toast.LENGTH_SHORT).show();
        }

    }

}
