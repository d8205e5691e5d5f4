/*
 * Robolectric tests for MainActivity's home screen: the baby name strip and pager, the summary
 * list of babies with their clips, and HomeFragment's Bluetooth scan path. Most tests set up
 * babies, clips and readings on the server and start Main. They then drive clicks, refreshes and
 * lifecycle calls and check views along with the server's records. The Bluetooth tests attach a
 * bare HomeFragment through home() and feed its private scan callback or its enable request
 * directly. The polling tests step the main looper to see a poll happen, to cut a pending request
 * off or to count repeated requests. ageText checks BabyAdapter's age text against today's date.
 */
package com.solribex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solribex.app.Activity.AddBabylInfo;
import com.solribex.app.Activity.MainActivity;
import com.solribex.app.Adapter.BabyAdapter;
import com.solribex.app.Fragment.HomeFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

public class HomeTest extends ScreenTestBase {

    // J8 home: no babies -> AddBabylInfo; strip + pages; tap name; long-press delete; add button
    @Test
    public void home() {
        String token = login();
        MainActivity main = startMain();
        ShadowActivity.IntentForResult[] add = new ShadowActivity.IntentForResult[1];
        // With no babies, Main starts AddBabylInfo for a result with request code 100; the loop
        // polls until that intent appears.
        waitFor(() -> (add[0] = shadowOf(main).getNextStartedActivityForResult()) != null);
        assertEquals(AddBabylInfo.class.getName(), add[0].intent.getComponent().getClassName());
        assertEquals(100, add[0].requestCode);

        addBaby(token, "甲", "2024-01-02", null);
        String yi = addBaby(token, "乙", "2024-02-03", null);
        addBaby(token, "丙", "2024-03-04", null);
        // Returning RESULT_OK from the add screen makes Main reload, and it now finds the three
        // babies added meanwhile.
        shadowOf(main).receiveResult(add[0].intent, Activity.RESULT_OK, null);
        RecyclerView names = main.findViewById(R.id.recyclername);
        ViewPager pager = main.findViewById(R.id.viewpage);
        // Strip and pager hold one entry per baby plus a leading entry at index 0 that counts all
        // babies, so 3 babies give 4 entries.
        waitFor(() -> names.getAdapter().getItemCount() == 4 && count(pager) == 4);
        assertEquals("全部（3）", text(row(names, 0), R.id.name));
        assertEquals("丙", text(row(names, 3), R.id.name));
        // Page 0 is the summary holding the list; page 2 belongs to the second baby.
        assertTrue(page(pager, 0).findViewById(R.id.recyclerAll) != null);
        assertEquals("乙", text(page(pager, 2), R.id.name));

        // Tapping a name selects its page and colours only that name with colorPrimary.
        row(names, 3).performClick();
        assertEquals(3, pager.getCurrentItem());
        int primary = ContextCompat.getColor(main, R.color.colorPrimary);
        assertEquals(primary, ((TextView) row(names, 3).findViewById(R.id.name)).getCurrentTextColor());
        assertTrue(primary != ((TextView) row(names, 0).findViewById(R.id.name)).getCurrentTextColor());

        main.findViewById(R.id.addbaby).performClick();
        assertEquals(AddBabylInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Long-pressing the second baby and confirming deletes it on the server; strip and pager
        // shrink to 3 entries and the count in the header drops to 2.
        row(names, 2).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.okbt).performClick();
        waitFor(() -> names.getAdapter().getItemCount() == 3 && count(pager) == 3);
        assertEquals("全部（2）", text(row(names, 0), R.id.name));
        assertEquals(2, babies(token).size());
        assertTrue(!babies(token).toString().contains(yi));
        // Selection still works on the shortened strip, where row 1 is now the first remaining
        // baby.
        row(names, 1).performClick();
        assertEquals(primary, ((TextView) row(names, 1).findViewById(R.id.name)).getCurrentTextColor());
        assertTrue(primary != ((TextView) row(names, 0).findViewById(R.id.name)).getCurrentTextColor());

    }

    // J9 summary list: rows, pull to refresh, unbound -> devices dialog -> bind, bound -> its page
    @Test
    public void summaryList() throws Exception {
        String token = login();
        String c1 = newClip(), c2 = newClip();
        String a = addBaby(token, "安安", "2024-01-02", null);
        String b = addBaby(token, "贝贝", "2024-02-03", null);
        // Baby a gets c1 with a reading; b stays unbound, and found(c2) makes c2 the clip offered
        // when b's row is tapped.
        bind(token, a, c1);
        reading(token, c1, 30, 7);
        found(c2);
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.viewpage);
        // The pager holds the summary page plus one page per baby.
        waitFor(() -> count(pager) == 3);
        View summary = page(pager, 0);
        RecyclerView list = summary.findViewById(R.id.recyclerAll);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View rowA = row(list, 0);
        // The first reading shows humidity 30 with its state text, and the sipashui marker is
        // visible.
        assertEquals("已连接", text(rowA, R.id.lianjietext));
        assertEquals("湿度：30", text(rowA, R.id.wetvalue));
        assertEquals("舒适", text(rowA, R.id.state));
        assertEquals(View.VISIBLE, rowA.findViewById(R.id.sipashui).getVisibility());
        assertEquals("未绑定", text(row(list, 1), R.id.lianjietext));

        // The new reading of 50 is fetched by a refresh, fired by calling the layout's private
        // listener directly.
        reading(token, c1, 50, 1);
        SwipeRefreshLayout refresh = summary.findViewById(R.id.list_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) field(refresh, "mListener")).onRefresh();
        waitFor(() -> text(row(list, 0), R.id.wetvalue).equals("湿度：50"));
        // At 50 the state text changes and sipashui is hidden.
        assertEquals("湿润", text(row(list, 0), R.id.state));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.sipashui).getVisibility());

        // Tapping the unbound row opens the devices dialog listing c2; choosing it binds c2 to
        // baby b on the server.
        row(list, 1).performClick();
        RecyclerView devices = ShadowDialog.getLatestDialog().findViewById(R.id.devicess);
        assertEquals(c2, text(row(devices, 0), R.id.nameadrees));
        row(devices, 0).performClick();
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(c2, babies(token).get(1).getAsJsonObject()
                .getAsJsonObject("devicesData").get("realDevicesId").getAsString());
        assertEquals(b, babies(token).get(1).getAsJsonObject().get("babyId").getAsString());

        // Tapping the bound row selects that baby's page, index 1; settle runs before the pager is
        // checked.
        row(list, 0).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Adds a fresh HomeFragment over Main's content with commitNow, so it is created and attached
     * before the caller reads its private fields.
     */
    static HomeFragment home(MainActivity main) {
        HomeFragment home = new HomeFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        return home;
    }

    // HomeFragment scan path: layout-1 records after the buffer was sized for layout 0
    @Test
    public void homeReadsLayout1() throws Exception {
        String token = login();
        String c1 = newClip();
        bind(token, addBaby(token, "安安", "2024-01-02", null), c1);
        HomeFragment home = home(startMain());
        // The private scan callback and adapter are read by reflection, so the test can feed scan
        // records without real Bluetooth.
        BluetoothAdapter.LeScanCallback scan = field(home, "mLeScanCallback");
        BabyAdapter rows = field(home, "babyAdapter");
        waitFor(() -> rows.getItemCount() == 1);
        // The same record is delivered twice for c1; afterwards the row must be linked to its
        // device and show dianliang 3.51.
        scan.onLeScan(DataServiceTest.clip(c1), -60, DataServiceTest.rec1(300, 1000, 0, 5, 1));
        scan.onLeScan(DataServiceTest.clip(c1), -60, DataServiceTest.rec1(300, 1000, 0, 5, 1));
        waitFor(() -> rows.getDatas().get(0).device != null);
        assertEquals(3.51, rows.getDatas().get(0).dianliang, 0.001);
        DataServiceTest.settle();
    }

    // HomeFragment without BLE: the 5-second poll finds no lists to fill
    @Test
    public void homeWithoutBle() throws Exception {
        addBaby(login(), "安安", "2024-01-02", null);
        MainActivity main = startMain();
        // Bluetooth LE is removed as a system feature before the fragment is added, so the
        // fragment must report the missing support in a toast.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        home(main);
        assertEquals("此设备不支持蓝牙功能", ShadowToast.getTextOfLatestToast());
        // Advancing 6 seconds lets the 5-second poll run once with nothing to fill; the test
        // passes if that causes no error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        DataServiceTest.settle();
    }

    // HomeFragment with Bluetooth off: enabling it from the request starts the scan
    @Test
    public void homeScansAfterEnable() throws Exception {
        addBaby(login(), "安安", "2024-01-02", null);
        MainActivity main = startMain();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter off and background BLE scanning unavailable, the fragment asks the user
        // to enable Bluetooth and registers no scan.
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        HomeFragment home = home(main);
        ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(adapter).setEnabled(true);
        // Answering RESULT_OK after enabling must register the fragment's own scan callback.
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().contains(field(home, "mLeScanCallback")));
        DataServiceTest.settle();
    }

    // J9 summary list, shown: polls while no clip is connected; a request still pending on
    // leaving fails quietly
    @Test
    public void summaryListPollsAndLeaves() throws Exception {
        String token = login();
        String c1 = newClip();
        bind(token, addBaby(token, "安安"), c1);
        addBaby(token, "贝贝");
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.viewpage);
        waitFor(() -> count(pager) == 3);
        View summary = page(pager, 0);
        RecyclerView list = summary.findViewById(R.id.recyclerAll);
        // shown as on a device; Robolectric keeps the window hidden
        summary.dispatchWindowVisibilityChanged(View.VISIBLE);
        waitFor(() -> count(list) == 2);
        reading(token, c1, 40, 1);
        // Each check advances the clock by 1 second so the poll can run again; the row turns
        // connected once a poll sees the new reading.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return text(row(list, 0), R.id.lianjietext).equals("已连接");
        });
        // Inside the server lock a refresh is started and given 200 ms to send its request, Main
        // is destroyed, and only then is the request dropped. Its failure therefore arrives after
        // the screen is gone, and the test passes if that causes no error.
        synchronized (server) {
            ((SwipeRefreshLayout.OnRefreshListener) field(summary.findViewById(R.id.list_refresh), "mListener")).onRefresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Instrumentation in = InstrumentationRegistry.getInstrumentation();
            in.callActivityOnPause(main);
            in.callActivityOnStop(main);
            in.callActivityOnDestroy(main);
            dropRequests("api/babies");
        }
    }

    // J9 home, one clip connected and one not: while the clock stands still, no answer polls again
    @Test
    public void oneClipOffPollsNoLoop() throws Exception {
        String token = login();
        String c1 = newClip();
        bind(token, addBaby(token, "安安"), c1);
        bind(token, addBaby(token, "贝贝"));
        reading(token, c1, 30, 1);
        MainActivity main = startMainShown();
        ViewPager pager = main.findViewById(R.id.viewpage);
        waitFor(() -> count(pager) == 3);
        RecyclerView list = page(pager, 0).findViewById(R.id.recyclerAll);
        waitFor(() -> count(list) == 2);
        // runOneTask runs tasks already due without advancing the clock, so delayed polls never
        // come due and only requests fired straight from an answer can add up.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int before = server.requests("GET api/babies");
        // For 2 seconds of wall-clock time, up to 50 due tasks are run every 10 ms, so server
        // answers can arrive between the slices.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            for (int i = 0; i < 50 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
        int polls = server.requests("GET api/babies") - before;
        // If each answer started the next poll at once, 2 seconds would produce well over 3
        // requests.
        assertTrue(polls + " requests", polls <= 3);
    }

    // BabyAdapter.dayComparePrecise: age text from a birthday
    @Test
    public void ageText() {
        Calendar c = Calendar.getInstance();
        // days is today's day of month minus 1, the day count since the 1st; on the 15th it is 14.
        int days = c.get(Calendar.DAY_OF_MONTH) - 1;
        assertEquals("0天", BabyAdapter.dayComparePrecise(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH, 3);
        // A birthday 3 days in the future still reads as 0 days.
        assertEquals("0天", BabyAdapter.dayComparePrecise(c.getTime()));
        c.add(Calendar.DAY_OF_MONTH, -13);
        // 10 days ago reads 10天.
        assertEquals("10天", BabyAdapter.dayComparePrecise(c.getTime()));
        c = Calendar.getInstance();
        // Starting from the 1st of this month and going 2 months back: on the 15th this reads
        // 2个月14天.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -2);
        assertEquals("2个月" + days + "天", BabyAdapter.dayComparePrecise(c.getTime()));
        c.add(Calendar.MONTH, -10);
        // 12 months back in total gives 1岁0个月 plus the days, and 26 months gives 2岁2个月 plus the
        // days.
        assertEquals("1岁0个月" + days + "天", BabyAdapter.dayComparePrecise(c.getTime()));
        c.add(Calendar.MONTH, -14);
        assertEquals("2岁2个月" + days + "天", BabyAdapter.dayComparePrecise(c.getTime()));
    }
}
