/*
 * Drives the live path from a Bluetooth LE scan result to MainActivity's baby views. phone() turns
 * on LE, registers song1 with Robolectric's media shadow, logs in a new phone and binds this
 * instance's clip to the baby 小宝. openMain then starts MainActivity and waits for the info cards.
 * reading() starts DataService from the intent MainActivity queued and feeds one scan record to
 * the callback it registered, so it needs openMain first. Assertions read the card (one baby) or
 * the list row (two babies), and an alarm counts as any created player in the started state.
 */
package com.solribex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solribex.app.Activity.MainActivity;
import com.solribex.app.Fragment.FirstInfoFragment;
import com.solribex.app.Fragment.FirstListFragment;
import com.solribex.app.Service.DataService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class LiveReadingTest extends AppTestBase {
    /**
     * Shadows of every MediaPlayer created during the test, filled by the create listener; reopen
     * empties it so only the new screen's players decide the alarm check.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<>();
    ActivityController<MainActivity> main;
    String token;
    /**
     * A fresh address per test instance, so each test binds and scans its own clip.
     */
    String clip = DataServiceTest.newClip();

    @Before
    public void phone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        // A 300 ms clip with no preparation delay, so a MediaPlayer for song1 can be prepared and
        // started under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.solribex.app/" + R.raw.song1),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        token = loginAs(newPhone());
        DataServiceTest.bind(token, "小宝", clip);
    }

    void openMain(int babies) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() runs the lifecycle to resumed, but the babies arrive later, so this polls until
        // the number of info cards with views equals babies.
        waitFor(() -> cards().size() == babies);
    }

    void reading(byte[] record) {
        Intent service;
        do {
            // Skips other services MainActivity started; if the queue runs out before DataService
            // appears, assertNotNull fails.
            service = shadowOf(main.get()).getNextStartedService();
            assertNotNull(service);
        } while (!DataService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric only records startService calls, so the service is created and started by
        // hand from the queued intent.
        Robolectric.buildService(DataService.class, service).create().startCommand(0, 1);
        // The record is handed to the scan callback the service registered, as if the scan had
        // seen this test's clip at -60 dBm.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback()
                .onLeScan(DataServiceTest.clip(clip), -60, record);
    }

    void reopen(int babies) throws Exception {
        DataServiceTest.settle();
        main.pause().stop().destroy();
        // Without this, players started by the destroyed screen would still satisfy the alarm
        // check.
        players.clear();
        openMain(babies);
        DataServiceTest.settle();
    }

    List<View> cards() {
        List<View> cards = new ArrayList<>();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FirstInfoFragment && f.getView() != null) {
                cards.add(f.getView());
            }
        }
        return cards;
    }

    View card(String name) {
        for (View card : cards()) {
            if (name.equals(text(card, R.id.name))) {
                return card;
            }
        }
        throw new AssertionError("no card for " + name);
    }

    View row(int position) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof FirstListFragment) {
                RecyclerView list = f.getView().findViewById(R.id.recyclerAll);
                // A fixed 1080 x 1920 px layout creates view holders for the visible rows only; a
                // position that was not laid out gives a null holder and a NullPointerException.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list.findViewHolderForAdapterPosition(position).itemView;
            }
        }
        throw new AssertionError("no baby list");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    void assertCard(String state, boolean alarm) {
        assertEquals(state, text(card("小宝"), R.id.state));
        boolean playing = false;
        for (ShadowMediaPlayer p : players) {
            // Any started player counts, so alarm=false holds only when no player is in the
            // STARTED state.
            playing |= p.getState() == ShadowMediaPlayer.State.STARTED;
        }
        assertEquals(alarm, playing);
    }

    void assertRow(String connection, String wet, String state, int prone) {
        View row = row(0);
        assertEquals("小宝", text(row, R.id.name));
        assertEquals(connection, text(row, R.id.lianjietext));
        assertEquals(wet, text(row, R.id.wetvalue));
        assertEquals(state, text(row, R.id.state));
        assertEquals(prone, row.findViewById(R.id.sipashui).getVisibility());
    }

    // Live path, one baby: a saturated prone reading reaches the card with the alarm; reopened, the card shows the upload
    @Test
    public void oneBabyCard() throws Exception {
        openMain(1);
        // Before any reading the card shows its default state text and nothing plays.
        assertCard("状态", false);

        reading(DataServiceTest.rec2(200, 100, 0x01, 75, false));
        assertCard("饱和", true);
        assertEquals(View.VISIBLE, card("小宝").findViewById(R.id.sipashui).getVisibility());
        assertEquals("95%", text(card("小宝"), R.id.bfbganyingjia));

        reopen(1);
        assertCard("饱和", true);
        assertEquals("98%", text(card("小宝"), R.id.bfbganyingjia));
    }

    // Live path, two babies: a reading reaches the row and the card; reopened, the row shows the upload
    @Test
    public void twoBabiesList() throws Exception {
        call("POST", "api/babies", token, "{\"nickName\":\"二宝\"}", null);
        openMain(2);
        assertRow("未连接", "", "", View.GONE);
        // Only 小宝 has a clip bound, so the second baby's row shows the unbound text.
        assertEquals("未绑定", text(row(1), R.id.lianjietext));

        reading(DataServiceTest.rec2(200, 100, 0x01, 75, false));
        assertRow("已连接", "湿度：90", "饱和", View.VISIBLE);
        assertCard("饱和", true);
        assertEquals(View.VISIBLE, card("小宝").findViewById(R.id.sipashui).getVisibility());

        reopen(2);
        assertRow("已连接", "湿度：90", "饱和", View.VISIBLE);
    }
}
