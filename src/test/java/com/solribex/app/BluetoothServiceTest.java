package com.solribex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.solribex.app.Service.BluetoothService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BluetoothServiceTest extends AppTestBase {

    static int count(BluetoothService.SimpleBinder binder) {
        String index = binder.getindex();
        assertTrue(index, index.matches("次数\\d+"));
        return Integer.parseInt(index.substring(2));
    }

    // J23: started, the service goes foreground and its timer raises the counter the binder reports
    @Test
    public void j23_foregroundCounterAndBinder() {
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("10", notification.getChannelId());
        assertEquals("重要通知", shadowOf(notification).getContentTitle().toString());
        assertFalse(shadowOf(service).isForegroundStopped());

        BluetoothService.SimpleBinder binder = (BluetoothService.SimpleBinder) service.onBind(new Intent(service, BluetoothService.class));
        assertSame(service, binder.getService());
        waitFor(() -> count(binder) >= 1);
        int first = count(binder);
        waitFor(() -> count(binder) > first);
    }
}
