/*
 * Robolectric tests of the settings screen. One test checks the header and version texts and that
 * the Wi-Fi entry starts the Wi-Fi setup screen. The other logs out and checks four things: the
 * cached token, the next screen, that the server no longer accepts the old token, and which
 * activities finish and when. Each test first signs in a fresh phone number, so both screens open
 * with a user in the cache.
 */
package com.solribex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solribex.app.Activity.DeviceWifiSetActivity;
import com.solribex.app.Activity.LoginActivity;
import com.solribex.app.Activity.MainActivity;
import com.solribex.app.Activity.SetingActivity;
import com.solribex.app.Utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SettingsTest extends ScreenTestBase {

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so each call
     * yields the next one; if nothing was started it returns null and this line throws
     * NullPointerException.
     */
    static String next(Activity act) {
        return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
    }

    // J15: version text and the Wi-Fi setup entry
    @Test
    public void showsVersionAndOpensWifiSetup() {
        loginAs(newPhone());
        SetingActivity act = Robolectric.buildActivity(SetingActivity.class).setup().get();
        assertEquals("设置", text(act.getWindow().getDecorView(), R.id.incHeader_title_TV));
        assertEquals("V1.0版本", text(act.getWindow().getDecorView(), R.id.appVersion));
        act.findViewById(R.id.wifiset).performClick();
        assertEquals(DeviceWifiSetActivity.class.getName(), next(act));
    }

    // J15: log out -> token dropped by the server and locally, Login opens, Main and settings close
    @Test
    public void logOutDropsTokenOpensLoginAndClosesMain() {
        String token = loginAs(newPhone());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SetingActivity act = Robolectric.buildActivity(SetingActivity.class).setup().get();
        act.findViewById(R.id.loginout).performClick();
        assertEquals("", CacheUtils.getUser().getString("token", null));
        assertEquals(LoginActivity.class.getName(), next(act));
        // Polls because the logout request may finish after the click returns; status 0 from the
        // user-info endpoint means the old token is refused.
        waitFor(() -> call("GET", "api/user/info", token, null, null).get("status").getAsInt() == 0);
        assertTrue(main.isFinishing());
        assertFalse(act.isFinishing());
        // The settings screen is still open right after the click; it finishes only once the main
        // looper has run for a second, which is why the two isFinishing checks sit on either side
        // of this idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(act.isFinishing());
    }
}
