/*
 * Checks the first thermometer screen against a simulated thermometer. It covers the readings in
 * the text and the two rings, their storage as daily records, and the day-by-day chart dialog. It
 * also covers the check-time and warning-limit bars and that they hold on a new screen, the
 * pull-up warning panel's notifications, the reconnect after back, and the record DAO's day query.
 * Readings arrive once per check time, so tests move the looper on by 10 s, or by 5 s after the
 * bar is set to its left end, before checking. Resetting the helper singleton gives each test's
 * fresh application its own database.
 */
package com.live.heat;

import static com.live.heat.Heat.later;
import static com.live.heat.Heat.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.live.activity.ProductOperationActivity3;
import com.live.dao.SqlliteHelper;
import com.live.dao.impl.TemperatureRecordDao;
import com.live.kit.ShardKit;
import com.live.kit.TimeKit;
import com.live.lcb.R;
import com.live.model.TemperatureRecord;
import com.live.stub.device.ThermometerDevice;
import com.live.view.TemperatureRound;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The thermometer's screen (ProductOperationActivity3) reached through the link flow. A phone
 * screen's size, so that the warning panel can be pulled up; the screens' code instrumented, so
 * that the clock of their warning rules is the one the looper moves on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", instrumentedPackages = "com.live.activity")
public class ThermometerTest {
    /**
     * Made anew in setUp. Each test links by itself, because some must save preferences before the
     * screen reads them.
     */
    private ThermometerDevice device;

    @Before
    public void setUp() {
        // The helper keeps its database for the process; each test has a fresh app and file.
        ReflectionHelpers.setStaticField(SqlliteHelper.class, "instance", null);
        // Created before any link, so that the scan finds it.
        device = new ThermometerDevice("WDJ_T1", "0C:61:CF:00:00:02");
    }

    @Test
    public void readingsShowRingsAreStoredAndCharted() throws Exception {
        device.setTemperatures("36.50", "25.00");
        ProductOperationActivity3 screen = Heat.link(1, ProductOperationActivity3.class).get();
        // Battery is set after the link; the 20 ms advance delivers it to the screen.
        device.setBattery(80);
        later(20);
        assertEquals("80%", text(screen, R.id.power_percent));
        // The icon keeps the percent in a private field, read by reflection.
        assertEquals(80, (int) ReflectionHelpers.getField(screen.findViewById(R.id.power_icon), "percent"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.power_icon).getVisibility());
        // Inner above the high limit (35), outer below the low one (30).
        assertEquals("36.50", text(screen, R.id.temperature));
        // 36.50 is above the high limit of 35, so the inner ring is hot; 25.00 is below the low
        // limit of 30, so the outer ring is cool.
        assertRings(screen, TemperatureRound.hotColorStart, TemperatureRound.coolColorStart);

        // Tapping the line switches the text to the outer reading.
        screen.findViewById(R.id.temperature_line).performClick();
        assertEquals("25.00", text(screen, R.id.temperature));
        device.setTemperatures("32.00", "30.00");
        // One check time brings the next reading. 32.00 lies between the limits, and 30.00 sits
        // exactly at the low one, so both rings are normal.
        later(10_000);
        assertEquals("30.00", text(screen, R.id.temperature));
        assertRings(screen, TemperatureRound.normalColorStart, TemperatureRound.normalColorStart);

        TemperatureRecordDao dao = TemperatureRecordDao.getSqlLiteInstance();
        List<TemperatureRecord> today = dao.queryByDay(TimeKit.today());
        // One record per reading: the first at the link and the second after 10 s. They come back
        // in time order, so index 0 is 36.5 inside and index 1 is 30 outside.
        assertEquals(2, today.size());
        assertEquals(0, new BigDecimal("36.5").compareTo(today.get(0).getInnerTemp()));
        assertEquals(0, new BigDecimal("30").compareTo(today.get(1).getOuterTemp()));
        Date yesterday = TimeKit.dateAddDay(TimeKit.getCurrentDate(), -1);
        // Added straight through the DAO, so that the chart has a previous day to step back to.
        dao.create(record(TimeKit.timeFormatDay(yesterday), "20.5", "18"));

        screen.findViewById(R.id.chart).performClick();
        Dialog chart = ShadowDialog.getLatestDialog();
        // Two lines, inner then outer, each holding today's two readings in order.
        assertEquals("[[36.5, 32.0], [25.0, 30.0]]", lines(chart));
        chart.findViewById(R.id.pre_day).performClick();
        assertEquals(TimeKit.timeFormatDay(yesterday), ((TextView) chart.findViewById(R.id.title)).getText().toString());
        // Yesterday has only its single record.
        assertEquals("[[20.5], [18.0]]", lines(chart));
        chart.findViewById(R.id.pre_day).performClick();
        // Two days back has no records, so there are no lines.
        assertEquals("[]", lines(chart));
        chart.findViewById(R.id.next_day).performClick();
        // Two steps forward return to today and its same data.
        chart.findViewById(R.id.next_day).performClick();
        assertEquals("[[36.5, 32.0], [25.0, 30.0]]", lines(chart));
    }

    @Test
    public void checkTimeBarAndWarningLimitsKeptAcrossRestarts() {
        // The controller is kept so this screen can be destroyed before the second one is built.
        ActivityController<ProductOperationActivity3> first = Heat.link(1, ProductOperationActivity3.class);
        ProductOperationActivity3 screen = first.get();
        // Cleared so that the counts below start at the tap.
        device.getReceived().clear();
        // The bar's left end: a reading every 5 s, the first at once.
        Heat.tap(screen.findViewById(R.id.check_time_bar), 0);
        assertEquals(5, ShardKit.getProduct2CheckTime());
        assertEquals(1, device.getReceived().size());
        later(5000);
        assertEquals(2, device.getReceived().size());

        View bar = screen.findViewById(R.id.warning_temperature_bar);
        // The left-end tap sets the low limit and the right-end tap the high one: 5 and 50, as the
        // new screen shows.
        Heat.tap(bar, 0);
        Heat.tap(bar, bar.getWidth());
        // The first screen is destroyed, so the next one starts from the saved values alone.
        first.pause().stop().destroy();

        // Limits 5 and 50 on the new screen; at a limit the ring stays normal.
        device.setTemperatures("50.00", "4.99");
        // Built directly from the launcher class without an intent, as a restart would be.
        screen = Robolectric.buildActivity(ProductOperationActivity3.class).setup().get();
        later(20);
        // 50.00 equals the high limit, so it stays normal; 4.99 is below the low limit of 5, so it
        // is cool.
        assertRings(screen, TemperatureRound.normalColorStart, TemperatureRound.coolColorStart);
        device.setTemperatures("50.01", "5.00");
        // One saved check time of 5 s. 50.01 passes the high limit and turns hot, and 5.00 at the
        // low limit is normal.
        later(5000);
        assertRings(screen, TemperatureRound.hotColorStart, TemperatureRound.normalColorStart);
    }

    @Test
    public void warningPanelNotifiesHighLowAndFastDrop() {
        // A difference of 5 is saved before the link, so the screen reads it when it starts. The
        // drop notification below needs a fall of more than 5 within one check.
        ShardKit.setProduct2WarningTemperature(5);
        device.setTemperatures("36.00", "25.00");
        ProductOperationActivity3 screen = Heat.link(1, ProductOperationActivity3.class).get();
        // While the panel is closed, no rule notifies, even though 36 is above the limit.
        assertTrue("panel closed: no warning", notifications().getAllNotifications().isEmpty());

        // Pulled up from the bottom of the screen.
        Heat.drag(screen::dispatchTouchEvent, 540, 1800, 540, 1100);
        assertTrue(ShardKit.getProduct2WarningOpen());
        later(10_000);
        // Notification id 2 carries the high warning: 36.00 against the limit of 35.
        assertEquals("36.00°C，高于设置温度:35", textOf(2));
        later(10_000);
        // After another 10 s at 36, the inner reading drops to 29.
        device.setTemperatures("29.00", "25.00");
        later(10_000);
        // Id 3 carries the low warning: 29.00 is below 30. Id 1 carries the fall from 36 to 29
        // within one check, which is 7 and more than 5.
        assertEquals("29.00°C，低于设置温度:30", textOf(3));
        assertEquals("10秒内，温度降低了:7", textOf(1));
    }

    @Test
    public void noNotificationAtTheLimitsOrForARiseOrADropOfJustTheSetDifference() {
        ShardKit.setProduct2WarningTemperature(5);
        // Saved as open before the link, so the screen starts with the panel up.
        ShardKit.setProduct2WarningOpen(true);
        device.setTemperatures("35.00", "25.00");
        ProductOperationActivity3 screen = Heat.link(1, ProductOperationActivity3.class).get();
        // Saved open, the panel is shown opened: up at the time line.
        float timeLineY = screen.findViewById(R.id.time_line).getY();
        assertTrue(timeLineY > 0);
        // The panel is lifted by a negative top margin equal to the time line's y.
        assertEquals(-(int) timeLineY, ((RelativeLayout.LayoutParams) screen.findViewById(R.id.warning_operation_line).getLayoutParams()).topMargin);
        // Each reading sits exactly at a limit. The steps are a fall of 5, a rise of 5, none, and
        // a fall of 5, and a fall equal to the set difference does not count.
        for (String inner : new String[]{"30.00", "35.00", "35.00", "30.00"}) {
            device.setTemperatures(inner, "25.00");
            later(10_000);
        }
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void leavingByTheBackButtonEndsAPendingReconnect() {
        ActivityController<ProductOperationActivity3> controller = Heat.link(1, ProductOperationActivity3.class);
        // Dropping the link shows a dialog.
        device.drop();
        later(20);
        // Its enter button accepts the reconnect, which is then pending.
        ShadowDialog.getLatestDialog().findViewById(R.id.enter).performClick();
        controller.get().findViewById(R.id.back).performClick();
        controller.pause().stop().destroy();
        // Long enough for a pending reconnect to run if anything had kept it alive.
        later(10_000);
        assertFalse(device.isLinked());
    }

    @Test
    public void recordsAreQueriedByTheirDay() throws Exception {
        // Used with no screen open. createRecord stamps each record with today, while create keeps
        // the day the record carries.
        TemperatureRecordDao dao = TemperatureRecordDao.getSqlLiteInstance();
        dao.createRecord(new BigDecimal("36.50"), new BigDecimal("25.00"));
        dao.createRecord(new BigDecimal("36.00"), new BigDecimal("24.00"));
        dao.create(record("2020-01-02", "30", "20"));
        assertEquals(2, dao.queryByDay(TimeKit.today()).size());
        assertEquals(1, dao.queryByDay("2020-01-02").size());
        // A day with no records gives an empty list.
        assertTrue(dao.queryByDay("2020-01-01").isEmpty());
    }

    private static void assertRings(ProductOperationActivity3 screen, int inner, int outer) {
        // round2 is the inner ring and round1 the outer; each ring's current colour is its
        // mColorStart.
        assertEquals(inner, (int) ReflectionHelpers.getField(screen.findViewById(R.id.temperature_round2), "mColorStart"));
        assertEquals(outer, (int) ReflectionHelpers.getField(screen.findViewById(R.id.temperature_round1), "mColorStart"));
    }

    /** The chart's lines, each as its y values. */
    private static String lines(Dialog chart) {
        // The chart's data, read from its private field after the dialog has set it.
        LineData data = ReflectionHelpers.getField(chart.findViewById(R.id.lineChart), "mData");
        List<List<Float>> lines = new ArrayList<>();
        for (int i = 0; i < data.getDataSets().size(); i++) {
            List<Float> ys = new ArrayList<>();
            for (Entry entry : data.getDataSets().get(i).getEntries()) {
                ys.add(entry.getY());
            }
            lines.add(ys);
        }
        return lines.toString();
    }

    private static TemperatureRecord record(String day, String inner, String outer) {
        TemperatureRecord record = new TemperatureRecord();
        record.setDay(day);
        // The record time is parsed from the same day text, so day and time agree.
        record.setRecordTime(TimeKit.parse2Date(day));
        record.setInnerTemp(new BigDecimal(inner));
        record.setOuterTemp(new BigDecimal(outer));
        return record;
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Returns null when no notification has that id, so an assertion shows null instead of
     * throwing.
     */
    private static String textOf(int id) {
        Notification notification = notifications().getNotification(id);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
