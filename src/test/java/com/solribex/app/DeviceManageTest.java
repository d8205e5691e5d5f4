/*
 * Robolectric tests for the device list screen, the Wi-Fi setup screen and the Wi-Fi dialog. The
 * list tests bind devices on the server, open DeviceMangerActivity and check the count header, the
 * rows and the intents that rows and the add button start. They also check how a pause/resume
 * reload handles an empty list, an expired login and a dropped request. The Wi-Fi tests stage scan
 * results and connection info on the shadow WifiManager and open DeviceWifiSetActivity with or
 * without permissions. They use leaveAndNoScanFollows to show that its repeating scan stops once
 * the screen is destroyed. Every Wi-Fi screen opened through wifiScreen is recorded, so the After
 * method can destroy any screen a test left alive.
 */
package com.solribex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solribex.app.Activity.DeviceInfoActivity;
import com.solribex.app.Activity.DeviceMangerActivity;
import com.solribex.app.Activity.DeviceWifiSetActivity;
import com.solribex.app.Dialog.WifisetDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceManageTest extends ScreenTestBase {
    /**
     * Order matters: the permission-request test compares the requested array with this one
     * element by element.
     */
    private static final String[] WIFI_PERMISSIONS =
            {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE};
    /**
     * Controllers of the Wi-Fi screens opened by wifiScreen; closeWifiScreens destroys those that
     * are still alive.
     */
    private final List<ActivityController<DeviceWifiSetActivity>> wifiScreens = new ArrayList<>();

    /** Leaving the screen stops its scan timer, so it can't touch later tests. */
    @After
    public void closeWifiScreens() {
        for (ActivityController<DeviceWifiSetActivity> c : wifiScreens) {
            // Screens already left through leaveAndNoScanFollows are skipped, since their
            // lifecycle has already run to destroy.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    // J13: count from the server, row -> DeviceInfoActivity(devicesId, babyId), add -> Wi-Fi setup
    @Test
    public void listShowsDevicesAndOpensDetailAndWifiSetup() {
        String token = loginAs(newPhone());
        String a = addBaby(token, "小明");
        // bind returns the devicesId at index 0 and the id shown in the list row at index 1.
        String[] devA = bind(token, a);
        bind(token, addBaby(token, "小红"));
        DeviceMangerActivity act = Robolectric.buildActivity(DeviceMangerActivity.class).setup().get();
        TextView number = act.findViewById(R.id.device_number);
        // One device per baby gives a header count of 2.
        waitFor(() -> number.getText().toString().equals("全部设备（2）"));
        RecyclerView rv = act.findViewById(R.id.recyclerAll);
        assertEquals("宝宝：小明", text(row(rv, 0), R.id.babyname));
        assertEquals("设备ID：" + devA[1], text(row(rv, 0), R.id.deviceid));
        // Tapping the first row must pass that device's devicesId and its baby's id to the detail
        // screen.
        row(rv, 0).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(devA[0], next.getStringExtra("devicesId"));
        assertEquals(a, next.getStringExtra("babyId"));
        act.findViewById(R.id.adddevice).performClick();
        assertEquals(DeviceWifiSetActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    // J13 rules: every resume reloads; empty list -> no rows, count 0; refusal or lost network ->
    // message, loading closed, rows kept
    @Test
    public void resumeReloadsListAndKeepsRowsWhenRefused() throws Exception {
        String token = loginAs(newPhone());
        String a = addBaby(token, "小明");
        String[] devA = bind(token, a);
        ActivityController<DeviceMangerActivity> c = Robolectric.buildActivity(DeviceMangerActivity.class).setup();
        TextView number = c.get().findViewById(R.id.device_number);
        RecyclerView rv = c.get().findViewById(R.id.recyclerAll);
        waitFor(() -> number.getText().toString().equals("全部设备（1）"));
        // Each pause/resume pair triggers a reload: after the unbind the count drops to 0 with no
        // rows, and after binding again it returns to 1.
        call("POST", "api/devices/unbind", token, null, "devicesId=" + devA[0] + "&babyId=" + a);
        c.pause().resume();
        waitFor(() -> number.getText().toString().equals("全部设备（0）"));
        assertEquals(0, count(rv));
        bind(token, a);
        c.pause().resume();
        waitFor(() -> number.getText().toString().equals("全部设备（1）"));
        // After logout the reload is refused; the expired-login toast shows while the header and
        // the single row stay as they were.
        call("POST", "api/logout", token, "{}", null);
        c.pause().resume();
        waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("全部设备（1）", number.getText().toString());
        assertEquals(1, count(rv));
        // The resume happens inside the server lock and the pending device-list request is
        // dropped. The screen must then show its network-failure toast, close the loading dialog
        // and keep the row.
        synchronized (server) {
            c.pause().resume();
            dropRequests("api/devices");
        }
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, count(rv));
    }

    /**
     * Stages two nearby networks and a connection with RSSI -55 and a fixed BSSID. enabled sets
     * Wi-Fi's starting state, so a test can check that the screen turns Wi-Fi on.
     */
    private WifiManager wifiWithNetworks(boolean enabled) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home", "aa:bb:cc:00:00:01", "[WPA2-PSK-CCMP]", -40, 2412),
                ShadowScanResult.newInstance("Cafe", "aa:bb:cc:00:00:02", "[ESS]", -70, 2437)));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-55);
        shadowOf(info).setBSSID("11:22:33:44:55:66");
        shadowOf(wm).setConnectionInfo(info);
        wm.setWifiEnabled(enabled);
        return wm;
    }

    /**
     * Opens the Wi-Fi screen and records its controller so that cleanup after the test can reach
     * it.
     */
    private ActivityController<DeviceWifiSetActivity> wifiScreen() {
        ActivityController<DeviceWifiSetActivity> c = Robolectric.buildActivity(DeviceWifiSetActivity.class).setup();
        wifiScreens.add(c);
        return c;
    }

    // J14: permissions granted -> Wi-Fi switched on, nearby networks listed, signal toast; no more
    // toasts once the screen is left
    @Test
    public void grantedPermissionsListNearbyNetworksAndToastSignal() {
        // Granting both permissions up front lets the screen start scanning without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WIFI_PERMISSIONS);
        WifiManager wm = wifiWithNetworks(false);
        ActivityController<DeviceWifiSetActivity> c = wifiScreen();
        DeviceWifiSetActivity act = c.get();
        // Wi-Fi was staged off, so finding it on shows that the screen enabled it.
        assertTrue(wm.isWifiEnabled());
        RecyclerView rv = act.findViewById(R.id.recyclerV);
        waitFor(() -> count(rv) == 2);
        // Each row shows the SSID followed by its capabilities in brackets, in scan order.
        assertEquals("Home [WPA2-PSK-CCMP]", text(row(rv, 0), R.id.name));
        assertEquals("Cafe [ESS]", text(row(rv, 1), R.id.name));
        // The toast combines the staged RSSI and BSSID of the current connection.
        assertEquals("信号强度：-55  BSSID: 11:22:33:44:55:66", ShadowToast.getTextOfLatestToast());
        leaveAndNoScanFollows(c);
    }

    // J14: without permissions both are requested (code 100); the answer starts the scan; a
    // second answer leaves one scan, which stops on leaving
    @Test
    public void withoutPermissionsTheyAreRequestedThenNetworksListed() {
        // No permissions are granted here, so opening the screen must request both with code 100.
        wifiWithNetworks(true);
        ActivityController<DeviceWifiSetActivity> c = wifiScreen();
        DeviceWifiSetActivity act = c.get();
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(WIFI_PERMISSIONS, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WIFI_PERMISSIONS);
        // The same granting answer arrives twice. If the repeat started a second scan, that scan
        // would outlive the leave and show up as an extra toast in leaveAndNoScanFollows.
        act.onRequestPermissionsResult(100, WIFI_PERMISSIONS, new int[]{0, 0});
        act.onRequestPermissionsResult(100, WIFI_PERMISSIONS, new int[]{0, 0});
        RecyclerView rv = act.findViewById(R.id.recyclerV);
        waitFor(() -> count(rv) == 2);
        leaveAndNoScanFollows(c);
    }

    /** Leaves the Wi-Fi screen; past the time of the next scan, no scan's toast has come. */
    static void leaveAndNoScanFollows(ActivityController<DeviceWifiSetActivity> c) {
        // The screen is destroyed before the toast count is taken, so only toasts shown after
        // leaving would change it.
        c.pause().stop().destroy();
        int shown = ShadowToast.shownToastCount();
        // Waits 6 seconds of wall-clock time, enough to pass the moment the next scan would have
        // run.
        long pastNextScan = System.currentTimeMillis() + 6000;
        waitFor(() -> System.currentTimeMillis() > pastNextScan);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    // Wi-Fi frame: the length field counts the payload's bytes
    @Test
    public void wifiFrameLengthCountsBytes() {
        // The overridden OnWifiSeting captures the frame the dialog hands on, so the test can
        // inspect it.
        String[] frame = new String[1];
        WifisetDialog d = new WifisetDialog(Robolectric.buildActivity(Activity.class).setup().get(), "家") {
            @Override
            public void OnWifiSeting(String atMessage) {
                frame[0] = atMessage;
            }
        };
        d.show();
        ((TextView) d.findViewById(R.id.wifipassword)).setText("密码");
        d.findViewById(R.id.wifiset).performClick();
        // Characters 4 and 5 hold the length as two hex digits; the payload after the first 6
        // characters is hex text, two characters per byte. A field of 0C (12) therefore needs 24
        // payload characters.
        assertEquals(frame[0].length() - 6, 2 * Integer.parseInt(frame[0].substring(4, 6), 16));
    }

}
