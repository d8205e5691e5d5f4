/*
 * Static helpers the screen tests share. Some create babies, clips, bindings and timed readings on
 * the server through call. Others start MainActivity with Bluetooth and location ready, or cancel
 * OkHttp requests in flight. The rest read views from RecyclerView, ViewPager and view trees. Most
 * view helpers call settle first, so work posted to the main looper runs before the views are
 * read.
 */
package com.solribex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solribex.app.Activity.MainActivity;
import com.solribex.app.Fragment.FirstListFragment;
import com.solribex.app.NetWork.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Shared steps of the home, card, add-baby and device tests. */
abstract class ScreenTestBase extends AppTestBase {
    /**
     * Format of recordDate, for example 2024-01-02 08:30:00.
     */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static String login() {
        return loginAs(newPhone());
    }

    /**
     * Counter behind newClip, seeded from the clock in microseconds mod 0xFFFFFF, so separate runs
     * start at different values.
     */
    private static int clips = (int) (System.nanoTime() / 1000 % 0xFFFFFF);

    /** A Bluetooth address no other test has bound on this server. */
    static String newClip() {
        int n = ++clips;
        // Only the low 24 bits are used: n = 0x0A0B0C gives C4:7F:51:0A:0B:0C, and a counter that
        // passes 0xFFFFFF wraps the three bytes back to 00:00:00.
        return String.format("C4:7F:51:%02X:%02X:%02X", (n >> 16) & 0xFF, (n >> 8) & 0xFF, n & 0xFF);
    }

    static String addBaby(String token, String name, String birthday, String size) {
        JsonObject b = new JsonObject();
        b.addProperty("nickName", name);
        b.addProperty("birthday", birthday);
        b.addProperty("hardwareSize", size);
        return call("POST", "api/babies", token, b.toString(), null).getAsJsonObject("data").get("babyId").getAsString();
    }

    static String addBaby(String token, String name) {
        return addBaby(token, name, null, null);
    }

    /** Binds a new clip to the baby; returns {devicesId, address}. */
    static String[] bind(String token, String babyId) {
        String address = newClip();
        // Index 0 is the server's devicesId, and index 1 is the address the clip was bound with.
        return new String[]{bind(token, babyId, address), address};
    }

    static String bind(String token, String babyId, String address) {
        // Every binding made here sets a wet warning of 60.
        return call("POST", "api/devices/bind?babyId=" + babyId, token, "{\"realDevicesId\":\"" + address + "\",\"wetWarning\":60}", null)
                .getAsJsonObject("data").get("devicesId").getAsString();
    }

    static void reading(String token, String address, int humidity, int posture) {
        // Sends no recordDate; the overload below adds one formatted with TIME.
        call("POST", "api/readings", token, "{\"devicesId\":\"" + address + "\",\"humidity\":" + humidity + ",\"posture\":" + posture + "}", null);
    }

    static void reading(String token, String address, int humidity, int posture, LocalDateTime time) {
        JsonObject body = new JsonObject();
        body.addProperty("devicesId", address);
        body.addProperty("humidity", humidity);
        body.addProperty("posture", posture);
        body.addProperty("recordDate", time.format(TIME));
        call("POST", "api/readings", token, body.toString(), null);
    }

    /** n wet alarms (each followed by a diaper change) one minute apart from time on. */
    static void wetAlarms(String token, String address, int n, LocalDateTime time) {
        for (int i = 0; i < n; i++) {
            // Alarm i is at time + 2i minutes and its change at 2i + 1. With n = 2 the readings
            // fall at +0, +1, +2 and +3 minutes, so alarms are two minutes apart.
            reading(token, address, 100, 0, time.plusMinutes(2 * i));
            reading(token, address, 0, 0, time.plusMinutes(2 * i + 1));
        }
    }

    static com.google.gson.JsonArray babies(String token) {
        return call("GET", "api/babies", token, null, null).getAsJsonArray("data");
    }

    /** Bluetooth LE present and on, location on: MainActivity opens without prompts. */
    static MainActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** startMain with its windows marked visible, as on a device, so that shown chronometers tick. */
    static MainActivity startMainShown() {
        // Set only around setup and cleared in finally, so later activities get Robolectric's
        // default even if startMain throws.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        try {
            return startMain();
        } finally {
            System.clearProperty("robolectric.areWindowsMarkedVisible");
        }
    }

    /** A clip the background scan has found. */
    static BluetoothDevice found(String address) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // Adding the device to FirstListFragment.deviceAdrees is what marks it as found.
        FirstListFragment.deviceAdrees.add(d);
        return d;
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Fails the app's requests in flight whose address contains part, as a lost network would, and
     * delivers the failures. Call it holding the server's lock, so that none has been answered.
     */
    static void dropRequests(String part) throws Exception {
        // Reads OkHttpUtils' static client by reflection to reach the running calls of its
        // dispatcher.
        Dispatcher d = ((OkHttpClient) getStatic(OkHttpUtils.class, "client")).dispatcher();
        List<Call> dropped = new ArrayList<>();
        for (Call c : d.runningCalls()) {
            if (c.request().url().toString().contains(part)) {
                // Cancel makes each call fail with an IOException. Once none of them is still
                // running, their failure callbacks have run, and idling the main looper delivers
                // whatever those callbacks posted there.
                c.cancel();
                dropped.add(c);
            }
        }
        waitFor(() -> Collections.disjoint(d.runningCalls(), dropped));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item view at pos, after laying the list out. */
    static View row(RecyclerView rv, int pos) {
        settle();
        // The list is exactly 1080 px wide and at most 20000 px high, so rows up to that height
        // get holders; a row beyond it gives a null holder and a NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every visible text under root, one per line. */
    static String allText(View root) {
        // An INVISIBLE or GONE view hides its whole subtree.
        if (root.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (root instanceof TextView) {
            return ((TextView) root).getText() + "\n";
        }
        StringBuilder b = new StringBuilder();
        // Children are read in index order; a view that is neither a TextView nor a ViewGroup adds
        // nothing.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                b.append(allText(((ViewGroup) root).getChildAt(i)));
            }
        }
        return b.toString();
    }

    static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    static int count(ViewPager pager) {
        // Returns zero until the adapter is set, so waitFor can poll before the pages exist.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    static View page(ViewPager pager, int i) {
        settle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** Players MediaPlayer.create makes for the raw sound, which Robolectric then knows. */
    static List<MediaPlayer> sounds(int raw) {
        List<MediaPlayer> players = new ArrayList<>();
        // Robolectric prepares only data sources it has media info for: 300 ms long, no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.solribex.app/" + raw),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        // The list starts empty and grows with each player created after this call.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        return players;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            // Searches only fields declared on o's own class, not its superclasses. Reflection
            // failures come back unchecked, and a wrong T fails with a ClassCastException at the
            // caller.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
