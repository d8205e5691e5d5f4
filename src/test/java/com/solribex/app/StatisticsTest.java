/*
 * Robolectric tests of the statistics screen (a bar chart plus the first ten detail rows) and of
 * the full, paged detail list. The data is built through the API: babies, bound clips, and alarm
 * batches or single readings at chosen times. Each test opens a screen, clicks range buttons, type
 * tabs or baby rows, then polls until the chart, the list and the range text match the new query.
 * Expected dates, bar counts and range texts are derived from today's date, so they move with the
 * calendar.
 */
package com.solribex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.solribex.app.Activity.TongjiActivity;
import com.solribex.app.Activity.TongjiDetailListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

public class StatisticsTest extends ScreenTestBase {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Returns null while the chart has no data yet; the waitFor conditions use that null to mean
     * "not loaded" and, in the refusal test, "cleared".
     */
    static IBarDataSet bars(TongjiActivity act) {
        BarChart chart = act.findViewById(R.id.chart1);
        return chart.getData() == null ? null : chart.getData().getDataSets().get(0);
    }

    /**
     * Adds up the bar heights, i.e. the number of events the chart shows across the whole range.
     */
    static float sum(IBarDataSet set) {
        float s = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            s += set.getEntryForIndex(i).getY();
        }
        return s;
    }

    /** Baby A (bound clip) with 13 wet alarms, 12 changes and 1 prone sleep today; baby B with none. */
    static String[] twoBabies() {
        String token = loginAs(newPhone());
        String a = addBaby(token, "小明");
        String b = addBaby(token, "小红");
        String address = bind(token, a)[1];
        LocalDateTime start = LocalDate.now().atStartOfDay();
        wetAlarms(token, address, 12, start);
        // A reading with posture 7 adds the single prone event. The next reading ends that
        // posture. The third reading, with humidity 100, raises the 13th wet alarm without a
        // following fall, so the change count stays at 12.
        reading(token, address, 0, 7, start.plusMinutes(30));
        reading(token, address, 0, 0, start.plusMinutes(31));
        reading(token, address, 100, 0, start.plusMinutes(40));
        return new String[]{token, a, b};
    }

    static TongjiActivity open() {
        TongjiActivity act = Robolectric.buildActivity(TongjiActivity.class).setup().get();
        RecyclerView details = act.findViewById(R.id.list_detail);
        // Chart and details load asynchronously; 10 rows is the first page out of baby A's 13 wet
        // events.
        waitFor(() -> count(details) == 10 && bars(act) != null);
        return act;
    }

    // J16: chooser, alert type x date range reload chart and details, first 10 details, "更多"
    @Test
    public void chartAndDetailsFollowBabyTypeAndRange() {
        twoBabies();
        TongjiActivity act = open();
        View root = act.getWindow().getDecorView();
        RecyclerView names = act.findViewById(R.id.babylist);
        RecyclerView details = act.findViewById(R.id.list_detail);
        assertEquals("小明", text(row(names, 0), R.id.name));
        assertEquals("小红", text(row(names, 1), R.id.name));
        LocalDate today = LocalDate.now();
        // The default range is seven days counting today, so it starts at today minus 6.
        assertEquals(today.minusDays(6).format(DATE) + " 至 " + today.format(DATE), text(root, R.id.datetextv));
        assertEquals(7, bars(act).getEntryCount());
        // Today is the last of the 7 bars and holds all 13 wet events. Its x value is 12 while its
        // index is 6; the label test below relies on x 12 carrying today's date.
        assertEquals(13f, bars(act).getEntryForIndex(6).getY(), 0);
        assertEquals(12f, bars(act).getEntryForIndex(6).getX(), 0);
        assertEquals("1", text(row(details, 0), R.id.indexv));
        assertEquals("尿湿", text(row(details, 0), R.id.pashuibaojian));

        act.findViewById(R.id.radiobt2).performClick();
        // The 12-month range runs from the month 11 months back to this month, in yyyy-MM form,
        // with one bar per month; this month's bar again counts 13.
        String year = YearMonth.now().minusMonths(11) + " 至 " + YearMonth.now();
        waitFor(() -> bars(act) != null && bars(act).getEntryCount() == 12 && text(root, R.id.datetextv).equals(year));
        assertEquals(13f, bars(act).getEntryForIndex(11).getY(), 0);
        act.findViewById(R.id.niaoshi2).performClick();
        // niaoshi2 selects prone alerts. The single prone event gives one row and a bar sum of 1,
        // while the range and its 12 bars stay as they were.
        waitFor(() -> count(details) == 1 && bars(act) != null && sum(bars(act)) == 1);
        assertEquals(12, bars(act).getEntryCount());
        assertEquals("趴睡", text(row(details, 0), R.id.pashuibaojian));
        assertEquals("趴睡警报详情", text(root, R.id.mytypetext));
        assertEquals("趴睡警报", text(root, R.id.pashuibaojian));

        row(names, 1).performClick();
        // Baby B has no events, so the list empties, the bars sum to 0 and the empty view nonov
        // shows.
        waitFor(() -> count(details) == 0 && bars(act) != null && sum(bars(act)) == 0);
        assertEquals(View.VISIBLE, act.findViewById(R.id.nonov).getVisibility());
        act.findViewById(R.id.gengduov).performClick();
        Intent more = shadowOf(act).getNextStartedActivity();
        assertEquals(TongjiDetailListActivity.class.getName(), more.getComponent().getClassName());
        // "更多" passes the selected type as mytype. It is 2 here because the prone type stayed
        // selected after the baby was switched.
        assertEquals(2, more.getIntExtra("mytype", -1));
    }

    // J16 rules: 近30天 = 30 daily groups, 本月 = the month's days; changes type; labels per bar only
    @Test
    public void rangesTypesAndBarLabels() {
        twoBabies();
        TongjiActivity act = open();
        View root = act.getWindow().getDecorView();
        RecyclerView details = act.findViewById(R.id.list_detail);
        BarChart chart = act.findViewById(R.id.chart1);
        LocalDate today = LocalDate.now();
        // Only bar positions carry a date label: x 12, today's bar, shows MM-dd, while x 11
        // between bars shows two spaces.
        assertEquals(today.format(DateTimeFormatter.ofPattern("MM-dd")), chart.getXAxis().getFormattedLabel(12f));
        assertEquals("  ", chart.getXAxis().getFormattedLabel(11f));
        act.findViewById(R.id.radiobt1).performClick();
        // 29 days back plus today gives 30 daily bars.
        String days30 = today.minusDays(29).format(DATE) + " 至 " + today.format(DATE);
        waitFor(() -> bars(act) != null && bars(act).getEntryCount() == 30 && text(root, R.id.datetextv).equals(days30));
        act.findViewById(R.id.niaoshi1).performClick();
        // niaoshi1 selects diaper changes: all 12 happened today, so the bars sum to 12 and the
        // newest row reads 换片.
        waitFor(() -> "换片".equals(text(row(details, 0), R.id.pashuibaojian)) && sum(bars(act)) == 12);
        act.findViewById(R.id.radiobt3).performClick();
        YearMonth month = YearMonth.now();
        // "本月" has one bar per day of the month, and its text runs from the 1st to the last day,
        // including days still to come.
        waitFor(() -> bars(act) != null && bars(act).getEntryCount() == month.lengthOfMonth()
                && text(root, R.id.datetextv).startsWith(month.atDay(1).format(DATE)));
        assertEquals(month.atDay(1).format(DATE) + " 至 " + month.atEndOfMonth().format(DATE), text(root, R.id.datetextv));
        // The sum stays 12 because today's changes fall inside the current month.
        assertEquals(12f, sum(bars(act)), 0);
        assertEquals("换片", text(row(details, 0), R.id.pashuibaojian));
        assertEquals("换片次数详情", text(root, R.id.mytypetext));
        assertEquals("湿度警报", text(root, R.id.pashuibaojian));
    }

    // J16 error path: a refused request shows the server's message
    @Test
    public void refusedTokenShowsMessage() {
        String token = loginAs(newPhone());
        // Logging out through the API first makes the token unknown, so the screen's first request
        // is refused and its message appears as a toast.
        call("POST", "api/logout", token, "{}", null);
        Robolectric.buildActivity(TongjiActivity.class).setup();
        waitFor(() -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    // J16 error path: the statistics of a baby the server no longer knows show its message, no bars
    @Test
    public void refusedStatisticsShowsMessageAndNoBars() {
        String[] ids = twoBabies();
        TongjiActivity act = open();
        // Baby B is deleted on the server while the screen still lists it; selecting its row is
        // then refused with the server's message, and the chart is left with no data.
        call("DELETE", "api/babies/" + ids[2], ids[0], null, null);
        row(act.findViewById(R.id.babylist), 1).performClick();
        waitFor(() -> "宝宝不存在".equals(ShadowToast.getTextOfLatestToast()) && bars(act) == null);
    }

    /** Lets the detail list scroll to its end as a user's swipe does, until it comes to rest. */
    static void scrollToEnd(RecyclerView list) {
        // smoothScrollToPosition only starts the scroll; idling the main looper for 2 seconds lets
        // it finish and lets the list's end-of-list handling ask for the next page.
        list.smoothScrollToPosition(count(list) - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static TextView month(TongjiDetailListActivity act) {
        return act.findViewById(R.id.yufenv);
    }

    /** Baby A: 31 wet alarms this month and 2 in June last year; baby B: 1 wet alarm this month. */
    static TongjiDetailListActivity detailList(int mytype) {
        String token = loginAs(newPhone());
        String a = addBaby(token, "小明");
        String b = addBaby(token, "小红");
        String addressA = bind(token, a)[1];
        // Baby A's 31 alarms this month fill a first page of 30 plus one row on the next. The 2
        // alarms from last June appear only when June is picked. Baby B's single alarm falls in
        // this month.
        wetAlarms(token, addressA, 31, LocalDate.now().withDayOfMonth(1).atTime(8, 0));
        wetAlarms(token, addressA, 2, LocalDate.now().minusYears(1).withMonth(6).withDayOfMonth(1).atTime(8, 0));
        wetAlarms(token, bind(token, b)[1], 1, LocalDate.now().withDayOfMonth(1).atTime(9, 0));
        Intent intent = new Intent().putExtra("mytype", mytype);
        return Robolectric.buildActivity(TongjiDetailListActivity.class, intent).setup().get();
    }

    // J17: baby chooser, month picker, pull to refresh, next page at the list end, "无更多数据！"
    @Test
    public void detailListPagesRefreshesAndFollowsMonthAndBaby() throws Exception {
        TongjiDetailListActivity act = detailList(0);
        RecyclerView list = act.findViewById(R.id.list_detail);
        RecyclerView names = act.findViewById(R.id.babylist);
        waitFor(() -> count(list) == 30 && count(names) == 2);
        assertEquals(YearMonth.now().format(DateTimeFormatter.ofPattern("MM")) + "月", month(act).getText().toString());
        scrollToEnd(list);
        // The second page adds only the 31st row.
        waitFor(() -> count(list) == 31);
        assertEquals(View.GONE, act.findViewById(R.id.list_more).getVisibility());
        scrollToEnd(list);
        // A second scroll to the end finds no further rows; the screen toasts "无更多数据！" and the row
        // count stays 31.
        waitFor(() -> "无更多数据！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(31, count(list));

        SwipeRefreshLayout refresh = act.findViewById(R.id.srefresh);
        // The refresh listener has no public getter, so it is read from SwipeRefreshLayout's
        // private field mListener and called as a pull gesture would. Setting refreshing first
        // lets the test check that the reload clears it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // A refresh reloads only the first page, so the list drops back to 30 rows.
        waitFor(() -> count(list) == 30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(refresh.isRefreshing());

        month(act).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup months = (ViewGroup) picker.findViewById(R.id.monthv);
        ((ViewGroup) months.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) months.getChildAt(2)).getChildAt(1).performClick();
        // After the two clicks in monthv the picker has closed, the label reads 06月, and the list
        // holds last June's 2 alarms, so the chosen year is the previous one.
        assertFalse(picker.isShowing());
        assertEquals("06月", month(act).getText().toString());
        waitFor(() -> count(list) == 2);
        // Rows are newest first, so the top row is the later of last June's two alarms.
        assertEquals(LocalDate.now().minusYears(1).getYear() + "-06-01 08:02:00", text(row(list, 0), R.id.timestile));

        row(names, 1).performClick();
        // The picked month is kept when the baby changes, and baby B had no alarms last June, so
        // the list empties.
        waitFor(() -> count(list) == 0);
    }

    // J17 rule: mytype picks the detail kind; prone rows show the posture name
    @Test
    public void detailListShowsKindFromMytype() {
        String token = loginAs(newPhone());
        String address = bind(token, addBaby(token, "小明"))[1];
        LocalDateTime time = LocalDate.now().withDayOfMonth(1).atTime(8, 0);
        wetAlarms(token, address, 1, time);
        reading(token, address, 0, 7, time.plusMinutes(5));
        // mytype 2 lists only the prone event, not the wet alarm created just before it, and the
        // row shows the posture name.
        Intent intent = new Intent().putExtra("mytype", 2);
        TongjiDetailListActivity act = Robolectric.buildActivity(TongjiDetailListActivity.class, intent).setup().get();
        RecyclerView list = act.findViewById(R.id.list_detail);
        waitFor(() -> count(list) == 1);
        assertEquals("趴睡", text(row(list, 0), R.id.pashuibaojian));
    }

}
