package com.solribex.app;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ThreadLocalRandom;

/** Server set-up and view helpers shared by the screen tests (J13-J20). */
public abstract class ScreenTest extends AppTestBase {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static String addBaby(String token, String name) {
        JsonObject body = new JsonObject();
        body.addProperty("nickName", name);
        return call("POST", "api/babies", token, body.toString(), null)
                .getAsJsonObject("data").get("babyId").getAsString();
    }

    /** Binds a clip with a fresh address to the baby; returns {devicesId, address}. */
    static String[] bind(String token, String babyId) {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        String address = String.format("C0:%02X:%02X:%02X:%02X:%02X", r.nextInt(256), r.nextInt(256),
                r.nextInt(256), r.nextInt(256), r.nextInt(256));
        JsonObject body = new JsonObject();
        body.addProperty("realDevicesId", address);
        String id = call("POST", "api/devices/bind?babyId=" + babyId, token, body.toString(), null)
                .getAsJsonObject("data").get("devicesId").getAsString();
        return new String[]{id, address};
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
            reading(token, address, 100, 0, time.plusMinutes(2 * i));
            reading(token, address, 0, 0, time.plusMinutes(2 * i + 1));
        }
    }

    /** Lays the list out and returns the item view at position i. */
    static View row(RecyclerView rv, int i) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every visible text under root, one per line. */
    static String allText(View root) {
        if (root.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (root instanceof TextView) {
            return ((TextView) root).getText() + "\n";
        }
        StringBuilder b = new StringBuilder();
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
}
