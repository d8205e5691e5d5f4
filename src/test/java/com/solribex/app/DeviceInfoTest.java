/*
 * Robolectric tests of the device detail screen and the wet-threshold step dialog, run against the
 * test server through the helpers inherited from ScreenTestBase. The screen tests first build
 * server state (login, baby, bound clip, a reading) and open DeviceInfoActivity with devicesId and
 * babyId extras. They then wait with waitFor for background requests before checking views, the
 * server's device and baby records and the cached user preferences. The dialog test builds
 * WetWarningDialogjiajian directly on a bare Activity and reads the value it reports through its
 * callback.
 */
package com.solribex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.solribex.app.Activity.DeviceInfoActivity;
import com.solribex.app.Dialog.WetWarningDialogjiajian;
import com.solribex.app.Utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DeviceInfoTest extends ScreenTestBase {

    /**
     * Reads the device record back from the server, so assertions check what was saved rather than
     * what the screen shows.
     */
    static JsonObject device(String token, String id) {
        return call("GET", "api/devices/" + id, token, null, null).getAsJsonObject("data");
    }

    /**
     * Clicks a step button and returns the step text the dialog shows afterwards, so each tap can
     * be checked in one expression.
     */
    static String tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        return text(d.getWindow().getDecorView(), R.id.text);
    }

    // J12 device detail: masked id, baby, size, connection, prone-sleep switch, threshold, unbind
    @Test
    public void deviceDetail() {
        String token = login();
        String c1 = newClip();
        String baby = addBaby(token, "安安", "2024-01-02", "M");
        String dev = bind(token, baby, c1);
        // Gives c1 a reading before the screen opens; the connection label is then expected to
        // read as connected.
        reading(token, c1, 20, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class)
                .putExtra("devicesId", dev).putExtra("babyId", baby);
        DeviceInfoActivity d = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        View root = d.getWindow().getDecorView();
        // Also waits for the private mashulist field, because the size tap further down needs the
        // loaded list.
        waitFor(() -> text(root, R.id.guanlianbb).equals("安安") && field(d, "mashulist") != null);
        // The id is masked to its first three and last three characters around a single star, so
        // an id abcdef123 shows as abc*123.
        assertEquals(dev.substring(0, 3) + "*" + dev.substring(dev.length() - 3), text(root, R.id.device_number));
        assertEquals("M", text(root, R.id.baojing));
        assertEquals("已连接", text(root, R.id.connectsstate));

        Switch prone = d.findViewById(R.id.pashui);
        assertFalse(prone.isChecked());
        // Switching prone-sleep on must reach the server as napWarning 1.
        prone.performClick();
        waitFor(() -> device(token, dev).get("napWarning").getAsInt() == 1);

        d.findViewById(R.id.baojing).performClick();
        // Row 3 of the size list is L; choosing it opens the step dialog, which starts at 0%.
        RecyclerView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.devicess);
        assertEquals("L", text(row(sizes, 3), R.id.label));
        row(sizes, 3).performClick();
        Dialog step = ShadowDialog.getLatestDialog();
        assertEquals("0%", text(step.getWindow().getDecorView(), R.id.text));
        // Two taps of jia go from 0% to 10% to 20%.
        tap(step, R.id.jia);
        assertEquals("20%", tap(step, R.id.jia));
        step.findViewById(R.id.okbt).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming saves 108, which is 20% above 90. It also writes size L to the baby, the
        // cached value under wetWarning plus the clip id, and the label on screen.
        assertEquals(108, device(token, dev).get("wetWarning").getAsInt());
        assertEquals("L", babies(token).get(0).getAsJsonObject().get("hardwareSize").getAsString());
        assertEquals("108", CacheUtils.getUser().getString("wetWarning" + c1, ""));
        assertEquals("L", text(root, R.id.baojing));

        // Unbinding asks for confirmation first; after the success toast the baby has no device
        // and the account's device list is empty.
        d.findViewById(R.id.jiebantext).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否解绑此设备", text(confirm.getWindow().getDecorView(), R.id.dialog_common_message));
        confirm.findViewById(R.id.dialog_common_ensure).performClick();
        waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(babies(token).get(0).getAsJsonObject().get("devicesData").isJsonNull());
        assertEquals(0, call("GET", "api/devices", token, null, null).getAsJsonObject("data").getAsJsonArray("list").size());
        // The looper is advanced 400 ms so that a delayed finish can run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(d.isFinishing());
    }

    // J12 device not loaded yet or not at all: the switch flips back, size and unbind stay shut;
    // a device unbound meanwhile shows the server's message
    @Test
    public void deviceNotLoaded() throws Exception {
        String token = login();
        String baby = addBaby(token, "安安");
        String dev = bind(token, baby)[0];
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class)
                .putExtra("devicesId", dev).putExtra("babyId", baby);
        DeviceInfoActivity d;
        // Inside the lock on server the switch is clicked before the device has loaded, and it
        // must flip back off. Dropping the wetWarningDefaultValue requests means those defaults
        // never arrive.
        synchronized (server) {
            d = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
            Switch prone = d.findViewById(R.id.pashui);
            prone.performClick();
            assertFalse(prone.isChecked());
            dropRequests("wetWarningDefaultValue");
        }
        // Even once mashulist is set, taps on size and unbind must open no dialog.
        waitFor(() -> field(d, "mashulist") != null);
        d.findViewById(R.id.baojing).performClick();
        d.findViewById(R.id.jiebantext).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // The device is unbound through the API first, so a freshly opened screen gets the
        // server's not-found message as a toast.
        call("POST", "api/devices/unbind", token, null, "devicesId=" + dev + "&babyId=" + baby);
        Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup();
        waitFor(() -> "设备不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    // WetWarningDialogjiajian: 10% steps capped at +-20% with toasts; value = default x factor truncated; stored value mapped back when the label matches
    @Test
    public void thresholdSteps() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // got holds the value passed to the dialog's callback; a one-element array lets the lambda
        // write it.
        int[] got = new int[1];
        // Each run lists the buttons to tap, the step shown, the value reported on OK and the last
        // toast (null when none). With default 85: -10% gives 76.5, truncated to 76, and +10%
        // gives 93. Three taps up stop at +20% = 102 with the maximum toast; three taps down stop
        // at -20% = 68 with the minimum toast.
        String[][] runs = {{"jian", "-10%", "76", "null"}, {"jia", "10%", "93", "null"}, {"jia jia jia", "20%", "102", "已调整到最大值"},
                {"jian jian jian", "-20%", "68", "已调整到最小值"}};
        for (String[] run : runs) {
            // Toasts are reset so that a run without a toast reads null instead of the previous
            // run's message.
            ShadowToast.reset();
            new WetWarningDialogjiajian("L", host, "d1", 90, 85, v -> got[0] = v);
            Dialog d = ShadowDialog.getLatestDialog();
            String shown = "";
            for (String b : run[0].split(" ")) {
                shown = tap(d, b.equals("jia") ? R.id.jia : R.id.jian);
            }
            assertEquals(run[1], shown);
            assertEquals(run[3], String.valueOf(ShadowToast.getTextOfLatestToast()));
            d.findViewById(R.id.okbt).performClick();
            // The tapped sequence is the failure message, naming the run that broke.
            assertEquals(run[0], Integer.parseInt(run[2]), got[0]);
            assertFalse(d.isShowing());
        }

        // Storing label L for d1 lets the stored value (fourth argument) map back to a step,
        // measured here against a default of 100.
        CacheUtils.getUser().putString("warninglabeld1", "L");
        // Expected mapping against 100: 85 and 89 show -20%, 90 and 99 show -10%, exactly 100
        // shows 0%, 101 and 110 show +10%, and 111 shows +20%.
        int[] stored = {85, 89, 90, 99, 100, 101, 110, 111};
        String[] steps = {"-20%", "-20%", "-10%", "-10%", "0%", "10%", "10%", "20%"};
        for (int i = 0; i < stored.length; i++) {
            new WetWarningDialogjiajian("L", host, "d1", stored[i], 100, v -> got[0] = v);
            assertEquals("stored " + stored[i], steps[i], text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text));
        }
        // From +20% another jia stays at +20%, and OK reports 120 = 100 x 1.2.
        assertEquals("20%", tap(ShadowDialog.getLatestDialog(), R.id.jia));
        ShadowDialog.getLatestDialog().findViewById(R.id.okbt).performClick();
        assertEquals(120, got[0]);
        // 76 against default 85 maps back to -10%, the same value that step produced in the first
        // run.
        new WetWarningDialogjiajian("L", host, "d1", 76, 85, v -> got[0] = v);
        assertEquals("-10%", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text));
        // Label M does not match the stored L, so the dialog ignores the stored value and starts
        // at 0%.
        new WetWarningDialogjiajian("M", host, "d1", 85, 100, v -> got[0] = v);
        assertEquals("0%", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text));
    }
}
