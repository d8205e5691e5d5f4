/*
 * Checks that BluetoothService goes to the foreground when started and that a timer keeps raising
 * a counter. It reads that counter through the SimpleBinder returned by onBind. Once the service
 * is destroyed, the counter stops changing.
 */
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
import org.robolectric.android.controller.ServiceController;

public class BluetoothServiceTest extends AppTestBase {

    /**
     * getindex returns a two-character prefix followed by the count, so substring(2) leaves the
     * number. The regex check fails first, with the raw string as the message.
     */
    static int count(BluetoothService.SimpleBinder binder) {
        String index = binder.getindex();
        assertTrue(index, index.matches("次数\\d+"));
        return Integer.parseInt(index.substring(2));
    }

    // J23: started, the service goes foreground and its timer raises the counter the binder reports
    @Test
    public void j23_foregroundCounterAndBinder() {
        // Start flags 0 and start id 1; foreground state is read from the shadow right after the
        // command.
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("10", notification.getChannelId());
        assertEquals("重要通知", shadowOf(notification).getContentTitle().toString());
        assertFalse(shadowOf(service).isForegroundStopped());

        BluetoothService.SimpleBinder binder = (BluetoothService.SimpleBinder) service.onBind(new Intent(service, BluetoothService.class));
        assertSame(service, binder.getService());
        // The counter advances in real time, so each wait is bounded by the 10 s limit in waitFor;
        // the second wait shows it keeps advancing.
        waitFor(() -> count(binder) >= 1);
        int first = count(binder);
        waitFor(() -> count(binder) > first);
    }

    // A destroyed service's timer stops counting
    @Test
    public void destroyStopsTimer() throws Exception {
        ServiceController<BluetoothService> c = Robolectric.buildService(BluetoothService.class).create().startCommand(0, 1);
        BluetoothService.SimpleBinder binder = (BluetoothService.SimpleBinder) c.get().onBind(new Intent());
        waitFor(() -> count(binder) >= 1);
        c.destroy();
        // The first sleep lets a tick that was already running finish before the count is sampled,
        // and the 1.5 s sleep then shows the count does not move.
        Thread.sleep(100);
        int n = count(binder);
        Thread.sleep(1500);
        assertEquals(n, count(binder));
    }
}
