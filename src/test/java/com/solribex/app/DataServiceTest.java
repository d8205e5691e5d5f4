/*
 * Feeds hand-built BLE advertisement records to DataService's scan callback and checks three
 * results: the DataOfSend events it posts, the found-device list, and the readings stored on
 * BackendServer. startService prepares an enabled BLE adapter, starts the service, registers the
 * Events collector and returns the one LE scan callback the service registered. rec0, rec1 and
 * rec2 build three record layouts. Uploads go out through OkHttp, so tests call settle before
 * reading server data. The tests pin down decoding results, throttling of offline records and a
 * gate on uploads.
 */
package com.solribex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.solribex.app.Fragment.FirstListFragment;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;
import com.solribex.app.Service.DataService;
import com.solribex.app.bean.DataOfSend;
import com.solribex.app.bluetooth.ConvertData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class DataServiceTest extends AppTestBase {

    /**
     * Collects posted readings in order; EventBus calls on for each DataOfSend while the instance
     * is registered.
     */
    public static class Events {
        public final List<DataOfSend> list = new ArrayList<>();

        @Subscribe
        public void on(DataOfSend e) {
            list.add(e);
        }
    }

    /**
     * Registered only in startService, so a test that never calls it sees no events here.
     */
    final Events events = new Events();
    /**
     * Static so clip addresses stay distinct across tests in one run.
     */
    static final AtomicInteger clips = new AtomicInteger();

    static String newClip() {
        int n = clips.incrementAndGet();
        // Splits n into high and low bytes for the last two octets, for example n = 300 gives
        // "C1:1B:1E:00:01:2C".
        return String.format("C1:1B:1E:00:%02X:%02X", n >> 8, n & 0xff);
    }

    BluetoothAdapter.LeScanCallback startService() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the service is built so that it starts with a BLE-capable, enabled adapter.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // j22 checks that the location broadcast starts the service with this same action.
        Intent intent = new Intent(app, DataService.class).setAction("android.intent.action.MySevice");
        Robolectric.buildService(DataService.class, intent).create().startCommand(0, 1);
        EventBus.getDefault().register(events);
        // Expects exactly one LE scan callback, the one the service registered.
        return shadowOf(adapter).getSingleLeScanCallback();
    }

    static BluetoothDevice clip(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // Names the device "LN-200c-" plus the last octet, for example "LN-200c-01".
        shadowOf(device).setName("LN-200c-" + address.substring(15));
        return device;
    }

    /**
     * Keeps the low byte of each value, so put(r, at, v, v >> 8) stores a 16-bit value low byte
     * first, and -10 becomes 0xF6.
     */
    static void put(byte[] r, int at, int... values) {
        for (int i = 0; i < values.length; i++) {
            r[at + i] = (byte) values[i];
        }
    }

    /**
     * 25-byte layout with battery at offsets 19-20 and wet at 21-22, low byte first; 0x07FF is
     * stored as 0xFF, 0x07.
     */
    static byte[] rec0(int wet, int battery) {
        byte[] r = new byte[25];
        put(r, 0, 2, 1, 6, 3, 3, 88, 105);
        put(r, 9, 76, 78, 45, 50, 48, 48, 78);
        put(r, 18, 1, battery, battery >> 8, wet, wet >> 8, 5, 0);
        return r;
    }

    /**
     * 27-byte layout with the connection flag at 14, then battery 20-21, wet 22-23, move 24-25 and
     * a one-byte temperature at 26.
     */
    static byte[] rec1(int wet, int battery, int move, int temp, int on) {
        byte[] r = new byte[27];
        put(r, 0, 2, 1, 6);
        put(r, 5, 83, 65, 78, 32, 1);
        r[14] = (byte) on;
        put(r, 19, 0, battery, battery >> 8, wet, wet >> 8, move, move >> 8, temp);
        return r;
    }

    /**
     * 31-byte layout with wet at 17-18 and one byte each for battery (19), temperature (20) and
     * status (21). The name bytes depend on san, and both variants end at offset 30.
     */
    static byte[] rec2(int wet, int battery, int status, int temp, boolean san) {
        byte[] r = new byte[31];
        put(r, 0, 2, 1, 6);
        r[14] = 1;
        if (san) {
            put(r, 5, 83, 65, 78);
            put(r, 23, 83, 87, 76, 45, 48, 48, 57, 99);
        } else {
            put(r, 5, 76, 78, 84);
            put(r, 24, 76, 78, 45, 50, 48, 48, 99);
        }
        put(r, 16, 0, wet, wet >> 8, battery, temp, status);
        return r;
    }

    /**
     * Creates a baby, then binds the address to it with a wet warning of 60, and returns the new
     * babyId.
     */
    static String bind(String token, String name, String address) {
        String babyId = call("POST", "api/babies", token, "{\"nickName\":\"" + name + "\"}", null)
                .getAsJsonObject("data").get("babyId").getAsString();
        call("POST", "api/devices/bind?babyId=" + babyId, token,
                "{\"realDevicesId\":\"" + address + "\",\"wetWarning\":60}", null);
        return babyId;
    }

    static void settle() throws Exception {
        // The client is read from OkHttpUtils' static field, so this waits on the same dispatcher
        // the app uses.
        Dispatcher d = ((OkHttpClient) getStatic(OkHttpUtils.class, "client")).dispatcher();
        waitFor(() -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        // Calls are counted as done before their callbacks have run on the main thread, so the
        // looper is idled once more.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The readings the back-end stand-in stored for a bound clip (its API does not list them). */
    static List<JsonObject> uploads(String address) throws Exception {
        // The server exposes no list of readings, so they are read from its private devices map by
        // reflection.
        Field f = BackendServer.class.getDeclaredField("devices");
        f.setAccessible(true);
        for (Object device : ((Map<?, ?>) f.get(server)).values()) {
            Field id = device.getClass().getDeclaredField("realDevicesId");
            Field readings = device.getClass().getDeclaredField("readings");
            id.setAccessible(true);
            readings.setAccessible(true);
            if (address.equals(id.get(device))) {
                // Copied so later uploads do not change the list a test holds.
                return new ArrayList<>((List<JsonObject>) readings.get(device));
            }
        }
        // An address that was never bound gives an empty list.
        return new ArrayList<>();
    }

    static void assertEvent(DataOfSend e, String address, boolean on, int humidity, int posture, int electric) {
        assertEquals(address, e.getDeviceId());
        assertEquals(on, e.isConnect());
        assertEquals(humidity, e.getHumidityValue());
        assertEquals(posture, e.getPostureup());
        assertEquals(electric, e.getElectric());
    }

    // J21: scan -> decode -> DataOfSend, found-device list, upload shown in the baby list; "00" -> offline
    @Test
    public void j21_clipReadingIsPostedListedAndUploaded() throws Exception {
        String token = loginAs(newPhone());
        String address = newClip();
        bind(token, "小宝", address);
        BluetoothAdapter.LeScanCallback scan = startService();
        BluetoothDevice clip = clip(address);

        // Layout 2, connected, wet 200 and battery byte 100: expected humidity 90, posture 7 and
        // electric 300.
        scan.onLeScan(clip, -60, rec2(200, 100, 0x01, 75, false));
        assertEquals(1, events.list.size());
        assertEvent(events.list.get(0), address, true, 90, 7, 300);
        assertTrue(FirstListFragment.deviceAdrees.contains(clip));

        // The upload must finish before the server's baby list shows the reading.
        settle();
        JsonObject device = call("GET", "api/babies", token, null, null).getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonObject("devicesData");
        assertEquals(90, device.get("wet").getAsInt());
        assertEquals("尿湿", device.get("wetName").getAsString());
        assertTrue(device.get("nap").getAsBoolean());
        assertEquals(1, device.get("devicesConnectionStatus").getAsInt());
        assertEquals(300, device.get("devicesElectrical").getAsInt());

        // A layout 1 record with the connection flag at 0 gives a disconnected event with humidity
        // 0, posture 1 and electric 0.
        scan.onLeScan(clip, -60, rec1(300, 0, 0, 0, 0));
        assertEquals(2, events.list.size());
        assertEvent(events.list.get(1), address, false, 0, 1, 0);
    }

    // J22: the location-on broadcast starts DataService and says so
    @Test
    public void j22_locationOnStartsTheScanService() {
        Application app = RuntimeEnvironment.getApplication();
        // Idling delivers the broadcast to the app's receiver; the test then expects a service
        // start with the same action startService uses.
        app.sendBroadcast(new Intent("ACTION_LOCATION_SOURCE_SETTINGS"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DataService.class.getName(), started.getComponent().getClassName());
        assertEquals("android.intent.action.MySevice", started.getAction());
        assertEquals("定位已打开 打开服务扫描蓝牙", ShadowToast.getTextOfLatestToast());
    }

    // Rules: the record layouts (both humidity branches, zero reading, upload fields); no layout or other name is ignored
    @Test
    public void eachLayoutDecodesAsItsFormulas() throws Exception {
        String token = loginAs(newPhone());
        String[] a = {newClip(), newClip(), newClip(), newClip()};
        // All four clips are bound first so each reading has a device on the server to upload to.
        for (String address : a) {
            bind(token, "宝" + address.substring(15), address);
        }
        BluetoothAdapter.LeScanCallback scan = startService();
        scan.onLeScan(clip(a[0]), -60, rec0(300, 0x07FF));
        scan.onLeScan(clip(a[1]), -60, rec1(500, 0x0800, 50, 10, 1));
        scan.onLeScan(clip(a[2]), -60, rec2(200, 100, 0x06, 75, false));
        scan.onLeScan(clip(a[3]), -60, rec2(0, 0, 0, 0, true));
        byte[] unknown = rec2(300, 0, 0, 0, false);
        // Zeroing the last byte breaks the layout, and this record gives no event.
        unknown[30] = 0;
        scan.onLeScan(clip("12:34:56:78:9A:14"), -60, unknown);
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("12:34:56:78:9A:15");
        // A device whose name is not an LN-200c name is also ignored, so only the four bound clips
        // give events.
        shadowOf(other).setName("XY-100");
        scan.onLeScan(other, -60, rec0(300, 0));

        assertEquals(4, events.list.size());
        // Layout 0 maps battery 0x07FF to 719 and layout 1 maps 0x0800 to 720. Layout 2 maps
        // battery bytes 100 and 0 to 300 and 200.
        assertEvent(events.list.get(0), a[0], true, 50, 0, 719);
        assertEvent(events.list.get(1), a[1], true, 11, 7, 720);
        assertEvent(events.list.get(2), a[2], true, 90, 6, 300);
        assertEvent(events.list.get(3), a[3], true, 0, 0, 200);
        assertEquals(4, FirstListFragment.deviceAdrees.size());

        settle();
        // Expected cpVersion per layout. Temperature byte 10 in layout 1 gives 28 and byte 75 in
        // layout 2 gives 37.5.
        int[] version = {0, 1, 2, 2};
        double[] temperature = {0, 28, 37.5, 0};
        String[] electrical = {"719", "720", "300", "200"};
        for (int i = 0; i < a.length; i++) {
            List<JsonObject> up = uploads(a[i]);
            assertEquals(1, up.size());
            assertEquals(version[i], up.get(0).get("cpVersion").getAsInt());
            assertEquals(temperature[i], up.get(0).get("temperature").getAsDouble(), 0.01);
            // The battery value is sent to the server as a string.
            assertEquals(electrical[i], up.get(0).get("devicesElectrical").getAsString());
            assertEquals(1, up.get(0).get("cpStatus").getAsInt());
            assertEquals(events.list.get(i).getHumidityValue(), up.get(0).get("humidity").getAsInt());
            assertEquals(events.list.get(i).getPostureup(), up.get(0).get("posture").getAsInt());
        }
    }

    // Rules: layout 2 posture bits (lowest set bit wins), layout 1 posture ranges and temperature sign
    @Test
    public void postureRules() {
        BluetoothAdapter.LeScanCallback scan = startService();
        BluetoothDevice clip = clip("12:34:56:78:9A:20");
        // Status bit to posture pairs. 0x0A has bits 0x02 and 0x08 and gives 6, like 0x02, and
        // 0x30 gives 5, like 0x10, so the lowest set bit decides.
        int[][] bits = {{0x01, 7}, {0x02, 6}, {0x04, 3}, {0x08, 4}, {0x10, 5}, {0x20, 2}, {0x40, 0}, {0x0A, 6}, {0x30, 5}};
        for (int[] b : bits) {
            scan.onLeScan(clip, -60, rec2(300, 0, b[0], 0, false));
            assertEquals("status 0x" + Integer.toHexString(b[0]), b[1], events.list.get(events.list.size() - 1).getPostureup());
        }
        // Layout 1 rows of move, temperature and expected posture: 100 and 101 fall on either side
        // of one boundary, and 65503 and 65504 on either side of another. At move 0, temperature 0
        // gives 0 and 4 gives 7; 65535 with -10 still gives 5.
        int[][] moves = {{0, 0, 0}, {0, 4, 7}, {100, 0, 7}, {101, 0, 0}, {65503, 0, 0}, {65504, 0, 5}, {65535, -10, 5}};
        for (int[] m : moves) {
            scan.onLeScan(clip, -60, rec1(300, 0, m[0], m[1], 1));
            assertEquals("move " + m[0], m[2], events.list.get(events.list.size() - 1).getPostureup());
        }
        // Every live record from the same clip gives an event, so repeats are not dropped.
        assertEquals(bits.length + moves.length, events.list.size());
    }

    // Rules: offline throttle - a second "00" record within 30 s is dropped entirely; live ones pass
    @Test
    public void offlineRecordsAreThrottled() {
        BluetoothAdapter.LeScanCallback scan = startService();
        BluetoothDevice first = clip("12:34:56:78:9A:30");
        BluetoothDevice second = clip("12:34:56:78:9A:31");

        scan.onLeScan(first, -60, rec1(300, 0, 0, 0, 0));
        assertEquals(1, events.list.size());
        assertEvent(events.list.get(0), first.getAddress(), false, 0, 1, 0);
        assertTrue(FirstListFragment.deviceAdrees.contains(first));

        // A second offline record from a different clip is dropped as well, and it is not added to
        // the found list, so the throttle is not kept per clip.
        scan.onLeScan(second, -60, rec1(300, 0, 0, 0, 0));
        assertEquals(1, events.list.size());
        assertFalse(FirstListFragment.deviceAdrees.contains(second));

        // A live record from the same clip still passes inside the throttle window.
        scan.onLeScan(second, -60, rec1(300, 0, 0, 0, 1));
        assertEquals(2, events.list.size());
        assertEvent(events.list.get(1), second.getAddress(), true, 50, 0, 0);
    }

    // Rules: upload gate - a failed upload keeps the gate open, a successful one closes it for 12 s
    @Test
    public void uploadGate() throws Exception {
        String token = loginAs(newPhone());
        String bound = newClip();
        bind(token, "小宝", bound);
        BluetoothAdapter.LeScanCallback scan = startService();

        // Readings from an unbound clip get no stored upload, and the gate stays open, so the
        // bound clip's next record is uploaded.
        scan.onLeScan(clip(newClip()), -60, rec0(300, 0));
        settle();
        scan.onLeScan(clip(bound), -60, rec0(400, 0));
        settle();
        assertEquals(1, uploads(bound).size());
        assertEquals(2, events.list.size());

        // Within the gate's closed window a third record gives neither an upload nor an event.
        scan.onLeScan(clip(bound), -60, rec0(500, 0));
        settle();
        assertEquals(1, uploads(bound).size());
        assertEquals(2, events.list.size());
    }

    // Rules: ConvertData hex conversions
    @Test
    public void convertData() {
        // No separator when the flag is false; with true the bytes are space-separated and no
        // space follows the last byte.
        assertEquals("024cff00", ConvertData.bytesToHexString(new byte[]{2, 0x4c, (byte) 0xff, 0}, false));
        assertEquals("02 4c ff", ConvertData.bytesToHexString(new byte[]{2, 0x4c, (byte) 0xff}, true));
        // An empty array gives null rather than an empty string.
        assertNull(ConvertData.bytesToHexString(new byte[0], false));
        assertEquals("LN-200c", ConvertData.hexStr2Str("4c4e2d32303063"));
    }
}
