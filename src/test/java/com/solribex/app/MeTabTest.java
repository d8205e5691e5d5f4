/*
 * Checks the me tab of MainActivity: the cached nickname and phone it shows, the screen each of
 * its five rows opens, and the instructions text. It also checks that a nickname saved on the
 * profile screen shows after the activity resumes. meTab switches to the tab, and drain empties
 * the queue of started activities, so each assertion sees only the intent its own click produced.
 */
package com.solribex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.solribex.app.Activity.DeviceMangerActivity;
import com.solribex.app.Activity.MainActivity;
import com.solribex.app.Activity.SetingActivity;
import com.solribex.app.Activity.ShuoMingActivity;
import com.solribex.app.Activity.TongjiActivity;
import com.solribex.app.Activity.UserlInfoActivity;
import com.solribex.app.Fragment.MeFragment;
import com.solribex.app.Utils.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MeTabTest extends ScreenTestBase {

    private static MeFragment meTab(MainActivity main) {
        main.findViewById(R.id.mePage).performClick();
        // Runs the posted fragment transaction so the tab is attached before the fragment search.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                return (MeFragment) f;
            }
        }
        throw new AssertionError("no MeFragment");
    }

    private static Intent drain(MainActivity main) {
        Intent last = null;
        // Pops every queued start and keeps the last one; returns null if none was queued.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }

    // J19 + J20: cached user shown; each row opens its screen; instructions page shows its text
    @Test
    public void showsLoggedInUserAndOpensEachRow() {
        String phone = newPhone();
        loginAs(phone);
        // Written before MainActivity is built, so the tab has these values when it first shows.
        CacheUtils.getConfig().putString("nickName", "小王");
        CacheUtils.getConfig().putString("mobilePhone", phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MeFragment me = meTab(main);
        assertTrue(me.isVisible());
        View v = me.getView();
        assertEquals("小王", text(v, R.id.nickname));
        assertEquals(phone, text(v, R.id.phone));
        int[] rows = {R.id.userinfo, R.id.devicemanger, R.id.tongji, R.id.shuoming, R.id.seting};
        // Paired by index with rows, so both arrays must keep the same order and length.
        Class<?>[] screens = {UserlInfoActivity.class, DeviceMangerActivity.class, TongjiActivity.class,
                ShuoMingActivity.class, SetingActivity.class};
        // Clears starts made during setup, so the first click's drain finds only its own intent.
        drain(main);
        Intent shuoming = null;
        for (int i = 0; i < rows.length; i++) {
            v.findViewById(rows[i]).performClick();
            Intent started = drain(main);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (screens[i] == ShuoMingActivity.class) {
                shuoming = started;
            }
        }
        // Built from the very intent the row click produced.
        ShuoMingActivity page = Robolectric.buildActivity(ShuoMingActivity.class, shuoming).setup().get();
        View root = page.getWindow().getDecorView();
        assertEquals("使用说明", text(root, R.id.incHeader_title_TV));
        assertTrue(allText(root).contains("2. 绑定设备：打开手机的蓝牙和定位服务"));
    }

    // J19 rule: a nickname saved in the profile shows when the tab comes back
    @Test
    public void savedProfileShowsWhenTabReturns() {
        loginAs(newPhone());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MeFragment me = meTab(c.get());
        drain(c.get());
        me.getView().findViewById(R.id.userinfo).performClick();
        UserlInfoActivity profile = Robolectric.buildActivity(UserlInfoActivity.class, drain(c.get())).setup().get();
        TextView nick = profile.findViewById(R.id.user_neckname);
        // The profile loads the nickname after setup, so the edit waits until a loaded value is
        // present.
        waitFor(() -> nick.getText().length() > 0);
        nick.setText("新昵称");
        profile.findViewById(R.id.user_baocun).performClick();
        waitFor(profile::isFinishing);
        // Pausing and resuming the activity lets the tab read the saved nickname again.
        c.pause().resume();
        assertEquals("新昵称", text(me.getView(), R.id.nickname));
    }
}
