package com.solribex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solribex.app.Utils.DateUtils;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DateUtilsTest {
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    @Test // a date-only text in another zone is that zone's day, not the device's
    public void dateInTargetZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        long utcTwoOClock = 1797472800000L; // 2026-12-17 02:00 UTC, 10:00 in GMT+8
        assertEquals("2026-12-17", DateUtils.longToString(utcTwoOClock, "yyyy-MM-dd", 0));
    }

    @Test // a same-day range that starts later than now is not "now"
    public void rangeNotYetStarted() {
        long now = System.currentTimeMillis();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(now);
        int offsetHours = Math.floorMod(15 - utc.get(Calendar.HOUR_OF_DAY), 24) - 12;
        TimeZone.setDefault(new SimpleTimeZone(offsetHours * 3600000, "three o'clock"));
        assertFalse(DateUtils.restTime(now + 3600000, now + 7200000));
    }
}
