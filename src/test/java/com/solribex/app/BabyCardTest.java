/*
 * Checks the baby cards shown as pages of MainActivity's ViewPager, using data set up on the
 * server through the helpers of ScreenTestBase. Readings reach a card either as DataOfSend events
 * posted on EventBus or by calling FirstInfoFragment.setstate directly. Tests then read labels,
 * the five-icon strip (encoded by icons), MediaPlayer state, dialogs and started activities.
 */
package com.solribex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.solribex.app.Activity.DeviceInfoActivity;
import com.solribex.app.Activity.MainActivity;
import com.solribex.app.Adapter.BabyAdapter;
import com.solribex.app.Fragment.FirstInfoFragment;
import com.solribex.app.bean.DataOfSend;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;

public class BabyCardTest extends ScreenTestBase {

    /**
     * The icon views in left-to-right order; icons writes one character per view in this order.
     */
    static final int[] BARS = {R.id.ratingbar1, R.id.ratingbar2, R.id.ratingbar3, R.id.ratingbar4, R.id.ratingbar5};

    /** Each icon's image, or 0 when it is hidden. */
    static String icons(View card) {
        // Encodes each view as one character: "-" hidden, "D" the didi image, "0" to "3" the gray
        // and three green images, "?" anything else, so "22200" means three greenx2 icons followed
        // by two gray ones.
        StringBuilder s = new StringBuilder();
        for (int id : BARS) {
            ImageView v = card.findViewById(id);
            // getCreatedFromResId gives the resource the drawable was loaded from, which is how
            // the image is identified.
            int res = v.getVisibility() != View.VISIBLE ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
            s.append(res == 0 ? "-" : res == R.mipmap.didi ? "D" : res == R.mipmap.ic_ns_grayx ? "0"
                    : res == R.mipmap.ic_ns_greenx ? "1" : res == R.mipmap.ic_ns_greenx2 ? "2" : res == R.mipmap.ic_ns_greenx3 ? "3" : "?");
        }
        return s.toString();
    }

    // J10 card: name, age, size, connection, live reading -> saturated + sound + prone mark + battery; taps
    @Test
    public void babyCard() throws Exception {
        String token = login();
        String c1 = newClip(), c2 = newClip();
        String a = addBaby(token, "安安", "2024-01-02", "M");
        String b = addBaby(token, "贝贝", "2024-02-03", null);
        String dev = bind(token, a, c1);
        found(c2);
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.viewpage);
        // With two babies the pager is expected to hold three pages, and the two cards sit at
        // indices 1 and 2.
        waitFor(() -> count(pager) == 3);
        View cardA = page(pager, 1), cardB = page(pager, 2);
        waitFor(() -> text(cardA, R.id.lianjietext).equals("未连接") && text(cardB, R.id.lianjietext).equals("未绑定"));
        assertEquals("安安", text(cardA, R.id.name));
        // The expected age comes from the same BabyAdapter method, so the check does not depend on
        // today's date.
        assertEquals(BabyAdapter.dayComparePrecise(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-02")), text(cardA, R.id.ages));
        assertEquals("M", text(cardA, R.id.mashu));
        // Baby b was added with no size, and its card shows "NB".
        assertEquals("NB", text(cardB, R.id.mashu));
        assertEquals("0.0%", text(cardA, R.id.bfbganyingjia));
        assertEquals("-----", icons(cardA));

        // Taken before the event is posted so the player that the reading starts can be inspected.
        List<MediaPlayer> players = sounds(R.raw.song1);
        // A connected reading for c1 with humidity 80 and posture 7; posture 7 makes the sipashui
        // mark visible below.
        DataOfSend live = new DataOfSend(c1, true, 80, 7, System.currentTimeMillis());
        live.setElectric(60);
        EventBus.getDefault().post(live);
        // Lets any HTTP calls started by the event finish and their main-thread callbacks run
        // before the card is read.
        settle();
        assertEquals("饱和", text(cardA, R.id.state));
        assertEquals("DDDDD", icons(cardA));
        assertEquals(View.VISIBLE, cardA.findViewById(R.id.sipashui).getVisibility());
        assertEquals("", text(cardA, R.id.lianjietext));
        assertEquals("60%", text(cardA, R.id.bfbganyingjia));
        assertTrue(players.get(0).isPlaying());

        // Card A has a bound device, so tapping it opens DeviceInfoActivity with that device's id
        // and A's baby id.
        cardA.findViewById(R.id.infoll).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(dev, detail.getStringExtra("devicesId"));
        assertEquals(a, detail.getStringExtra("babyId"));

        // Card B has no device, so tapping it opens a dialog listing devices; picking the first
        // row binds it to B, which is then checked on the server.
        cardB.findViewById(R.id.infoll).performClick();
        RecyclerView devices = ShadowDialog.getLatestDialog().findViewById(R.id.devicess);
        row(devices, 0).performClick();
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未连接", text(cardB, R.id.lianjietext));
        assertEquals(c2, babies(token).get(1).getAsJsonObject()
                .getAsJsonObject("devicesData").get("realDevicesId").getAsString());
        assertEquals(b, babies(token).get(1).getAsJsonObject().get("babyId").getAsString());
    }

    // Card: a disconnected live event starts polling the server, whose later reading then shows
    @Test
    public void disconnectedCardPolls() throws Exception {
        String token = login();
        String c1 = newClip();
        bind(token, addBaby(token, "安安", "2024-01-02", null), c1);
        // Uses startMainShown, unlike the other tests.
        MainActivity main = startMainShown();
        ViewPager pager = main.findViewById(R.id.viewpage);
        waitFor(() -> count(pager) == 1);
        View card = page(pager, 0);
        // A disconnected event for the bound clip; the card should then fetch readings from the
        // server instead of waiting for Bluetooth.
        EventBus.getDefault().post(new DataOfSend(c1, false, 0, 1, System.currentTimeMillis()));
        DataServiceTest.settle();
        assertEquals("未连接", text(card, R.id.lianjietext));
        // Stores a reading on the server only after the card shows the disconnected label, so the
        // value can only reach the card through polling.
        reading(token, c1, 30, 0);
        // Advances the looper clock by one second so a delayed poll is run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> text(card, R.id.lianjietext).isEmpty());
        assertEquals("11000舒适", icons(card) + text(card, R.id.state));
        // Drains the HTTP calls started by polling so none of them outlive the test.
        DataServiceTest.settle();
    }

    // FirstInfoFragment.setstate: five bands of wet/threshold, saturated (sound once at a time), reset
    @Test
    public void wetnessBands() {
        String token = login();
        addBaby(token, "豆豆", "2024-01-02", null);
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.viewpage);
        waitFor(() -> count(pager) == 1);
        // The test reads the view of the fragment it gets back here, so it treats that fragment as
        // the card being shown.
        FirstInfoFragment card = (FirstInfoFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        View v = card.getView();
        List<MediaPlayer> players = sounds(R.raw.song1);
        // Two saturated readings in a row: only the first player plays, and the second one is
        // already in the END state.
        card.setstate(61, 60);
        card.setstate(70, 60);
        assertTrue(players.get(0).isPlaying() && !players.get(1).isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        // After 400 ms of looper time the first player has reached END too, and the next saturated
        // reading starts a new player.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        card.setstate(70, 60);
        assertTrue(players.get(2).isPlaying());
        // Pairs of wet value and threshold. The shown results step through the bands 0/60, 12/60,
        // 36/60 and 48/60, then -1/-1 resets the strip. 60/60 already counts as saturated, and the
        // last pair checks that a card leaves saturated when a lower reading follows.
        int[][] cases = {{0, 60}, {12, 60}, {36, 60}, {48, 60}, {-1, -1}, {60, 60}, {61, 60}, {24, 60}};
        String[] shown = {"00000舒适", "10000舒适", "22200舒适", "33330湿润", "-----状态", "DDDDD饱和", "DDDDD饱和", "11000舒适"};
        for (int i = 0; i < cases.length; i++) {
            card.setstate(cases[i][0], cases[i][1]);
            // The message names the failing pair, for example "36/60".
            assertEquals(cases[i][0] + "/" + cases[i][1], shown[i], icons(v) + text(v, R.id.state));
        }
    }
}
