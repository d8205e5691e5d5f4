/*
 * Boots one shared BackendServer on a free port and points the app's API base at it, then gives
 * subclasses helpers to reset app statics, pump the main looper and call the server directly.
 * resetStatics runs before each test and clears every singleton and static list the app keeps
 * across tests. call is the single HTTP path. loginAs chains call and smsCode: it asks for a code,
 * reads it back from the server log and logs in, then stores the token where the app reads it.
 */
package com.solribex.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mob.pushsdk.MobPush;
import com.solribex.app.Fragment.FirstListFragment;
import com.solribex.app.Utils.CacheUtils;
import com.solribex.app.Utils.SharedPreferencesHelper;
import com.solribex.app.bluetooth.HolloBluetooth;
import com.solribex.app.bluetooth.StaticValues;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the back-end stand-in, started once on a free loopback
 * port before the app's API class is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Built by a static initializer, so the server exists and the property is set as soon as this
     * class is initialized, and all tests in the loaded class share its stored accounts and
     * devices.
     */
    protected static final BackendServer server = startServer();
    /**
     * Added to the time in newPhone so two calls within the same microsecond still give different
     * numbers.
     */
    private static final AtomicInteger phones = new AtomicInteger();

    private static BackendServer startServer() {
        // Port 0 lets the system choose the port, so the base URL is only known after start and is
        // read from the server.
        BackendServer s = new BackendServer(0).start();
        System.setProperty("solribex.api.base", s.baseUrl());
        return s;
    }

    /** The app keeps singletons in static fields; each test starts with a fresh application. */
    @Before
    public void resetStatics() throws Exception {
        // Nulling these makes the helper and EventBus build new instances for the new test
        // application instead of keeping ones tied to the last test.
        setStatic(SharedPreferencesHelper.class, "sharedPreferences", null);
        setStatic(SharedPreferencesHelper.class, "editor", null);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(HolloBluetooth.class, "instance", null);
        // Found devices and push receivers are kept in static lists, so they are emptied here or a
        // device seen in one test would appear in the next.
        FirstListFragment.deviceAdrees.clear();
        ((List<?>) getStatic(MobPush.class, "sReceivers")).clear();
        StaticValues.Version = 0;
        System.clearProperty("forceVersion");
    }

    protected static Object getStatic(Class<?> cls, String name) throws Exception {
        // getDeclaredField only sees fields declared on cls itself, not inherited ones, and throws
        // if the name is absent.
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Idles the main looper, where network callbacks arrive, until cond holds. */
    protected static void waitFor(BooleanSupplier cond) {
        // Wall-clock deadline, because the background work being waited on runs in real time, not
        // on the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idle runs before each check, so tasks already posted are processed even when the
            // condition holds on the first pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                // The short sleep gives other threads time between passes, for example an HTTP
                // call still in flight.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A phone number no other test has used on this server. */
    protected static String newPhone() {
        // The modulo keeps eight digits and %08d pads them, for example 1234567890123 + 1 gives
        // 67890124 and the number 13967890124.
        return String.format("139%08d", (System.nanoTime() / 1000 + phones.incrementAndGet()) % 100000000);
    }

    /** The code the server's SMS stand-in logged last for phone, or null. */
    protected static String smsCode(String phone) {
        List<String> log = server.getLog();
        // Walks the log from the end so the newest code for the phone wins; a log line has the
        // form "SMS phone code", so word 2 is the code.
        for (int i = log.size() - 1; i >= 0; i--) {
            // The trailing space in the prefix stops one number from matching a longer number that
            // starts with it.
            if (log.get(i).startsWith("SMS " + phone + " ")) {
                return log.get(i).split(" ")[2];
            }
        }
        return null;
    }

    /** Logs phone in straight against the server and caches the token where the app keeps it. */
    protected static String loginAs(String phone) {
        // The code must be requested first so that the server logs it for smsCode to find.
        call("POST", "api/sms/code", null, null, "mobilePhone=" + phone);
        JsonObject body = new JsonObject();
        body.addProperty("mobilePhone", phone);
        body.addProperty("smsCode", smsCode(phone));
        String token = call("POST", "api/login", null, body.toString(), null)
                .getAsJsonObject("data").get("token").getAsString();
        // The token goes in the user cache under "token" so the app's own requests made later in
        // the test carry it.
        CacheUtils.getUser().putString("token", token);
        return token;
    }

    /** One request to the back-end stand-in, as JSON (json != null) or form (form != null). */
    protected static JsonObject call(String method, String path, String token, String json, String form) {
        try {
            // Callers pass paths such as "api/login", which are appended directly to the base URL.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("token", token);
            }
            // When both json and form are given, json is sent.
            if (json != null || form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", json != null
                        ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write((json != null ? json : form).getBytes(StandardCharsets.UTF_8));
                }
            }
            // HttpURLConnection throws here on an error status, and that becomes a
            // RuntimeException, so this helper only serves requests expected to succeed.
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                return JsonParser.parseString(buf.toString("UTF-8")).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
