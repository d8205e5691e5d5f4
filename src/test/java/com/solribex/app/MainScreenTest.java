/*
 * Walks MainActivity once a login token is cached: the first baby page, switching between the home
 * and me tabs, the two services it starts, the sound played on a push message, the back-press rule
 * and logout through EventBus. Each step reuses the state the step before left behind, so their
 * order matters.
 */
package com.solribex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.solribex.app.Activity.MainActivity;
import com.solribex.app.Base.LoginOut;
import com.solribex.app.Fragment.FirstFragemt;
import com.solribex.app.Fragment.MeFragment;
import com.solribex.app.Service.BluetoothService;
import com.solribex.app.Service.DataService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MainScreenTest extends ScreenTestBase {

    // J6 main screen (token cached as SplashActivity finds it): baby page, tabs, services, push sound, back twice within 2 s (the first press moved 2.5 s back; back = finish(), which the platform's onBackPressed calls and Robolectric's skips), LoginOut
    @Test
    public void mainScreen() throws Exception {
        String token = login();
        addBaby(token, "豆豆", "2024-01-02", null);
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.viewpage);
        // Baby pages arrive after setup, so the test polls the pager until the one added baby is
        // there.
        waitFor(() -> count(pager) == 1);
        assertEquals("豆豆", text(page(pager, 0), R.id.name));
        Application app = RuntimeEnvironment.getApplication();
        Fragment home = null, me = null;
        // Keeps the last fragment of each type; if either is missing, the visibility check below
        // throws a NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            home = f instanceof FirstFragemt ? f : home;
            me = f instanceof MeFragment ? f : me;
        }
        assertTrue(home.isVisible() && !me.isVisible());
        main.findViewById(R.id.mePage).performClick();
        settle();
        assertTrue(me.isVisible() && !home.isVisible());
        main.findViewById(R.id.homePage).performClick();
        settle();
        assertTrue(home.isVisible() && !me.isVisible());

        // Services are checked in start order: BluetoothService first, which once run has posted a
        // foreground notification, then DataService with its own action string.
        Intent bt = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothService.class.getName(), bt.getComponent().getClassName());
        BluetoothService service = Robolectric.buildService(BluetoothService.class, bt).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        Intent data = shadowOf(app).getNextStartedService();
        assertEquals(DataService.class.getName(), data.getComponent().getClassName());
        assertEquals("android.intent.action.MySevice", data.getAction());

        // Registered before the push is delivered, so the song2 player the push creates lands in
        // the list.
        List<MediaPlayer> players = sounds(R.raw.song2);
        MobPush.deliverNotify(main, new MobPushNotifyMessage("1", "尿湿提醒", "宝宝尿湿了"));
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());

        main.finish();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing() || shadowOf(main).isTaskMovedToBack());
        // Moves the recorded first press 2500 ms into the past. The next press then falls outside
        // the 2 s window and counts as a first press again: a second toast and no move. Only the
        // third press, right after it, moves the task back, and the activity still does not
        // finish.
        java.lang.reflect.Field pressed = MainActivity.class.getDeclaredField("exitTime");
        pressed.setAccessible(true);
        pressed.setLong(main, pressed.getLong(main) - 2500);
        main.finish();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.finish();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        // A LoginOut event on the default bus makes the activity finish.
        EventBus.getDefault().post(new LoginOut());
        assertTrue(main.isFinishing());
    }
}
