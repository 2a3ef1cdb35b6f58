/*
 * Checks the heater's control screen, reached through the shared link flow, against a simulated
 * heater whose status reports the screen must follow. Each test starts from a device that reports
 * heating for 10 of 30 minutes at 48 °C with 3600 mV. The checks read the bars, the status line,
 * the battery text and the screen switch. Tapping the status line flips it between the temperature
 * and the remaining time. The frame the device last received shows what a tap on the time bar
 * sent. After each status change, a short looper advance is needed before the screen shows it.
 */
package com.live.heat;

import static com.live.heat.Heat.lastFrame;
import static com.live.heat.Heat.later;
import static com.live.heat.Heat.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import com.live.activity.ProductOperationActivity4;
import com.live.lcb.R;
import com.live.stub.device.HeaterDevice;
import com.live.view.BezierSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The heater's screen (ProductOperationActivity4) reached through the link flow.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaterTest {
    private HeaterDevice device;
    private ProductOperationActivity4 screen;

    @Before
    public void setUp() {
        // A fresh device for every test, created before the link so that the scan started by
        // Heat.link finds it; card 2 leads to this screen.
        device = new HeaterDevice("SSJ_H1", "0C:61:CF:00:00:04");
        // Heating for 10 of its 30 minutes, 48 °C inside, the battery at 3600 mV.
        device.setStatus(true, 10, 48, 26, 3600, true);
        screen = Heat.link(2, ProductOperationActivity4.class).get();
        // Lets the first status and config answers arrive, so the bars already hold the device's
        // values when the tests read them.
        later(500);
    }

    @Test
    public void statusTimeBarAndDialTap() {
        // The device's config answer moved the bars from their minimums.
        BezierSeekBar time = screen.findViewById(R.id.time_config_bar);
        assertEquals(30, time.getValueSelected());
        assertEquals(45, ((BezierSeekBar) screen.findViewById(R.id.temperature_config_bar)).getValueSelected());
        assertEquals("48", text(screen, R.id.status_value));
        assertEquals("当前加热温度", text(screen, R.id.status_tip));
        assertEquals("50%", text(screen, R.id.power_percent));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.power_icon).getVisibility());
        assertTrue(((Switch) screen.findViewById(R.id.screen_switch)).isChecked());

        // Switches the line to the remaining time: 30 configured minutes minus 10 elapsed gives
        // "20".
        screen.findViewById(R.id.status_line).performClick();
        later(20);
        assertEquals("20", text(screen, R.id.status_value));
        assertEquals("剩余艾灸时间", text(screen, R.id.status_tip));

        // The bar's right end is 60 minutes; the device takes them and answers with its config.
        Heat.tap(time, time.getWidth());
        assertEquals("01 30 01 3C", lastFrame(device));
        // Elapsed time rises to 15 and the screen flag goes off, so once the 60 minutes are
        // applied the remaining time reads 60 − 15 = 45.
        device.setStatus(true, 15, 48, 26, 3600, false);
        later(20);
        assertEquals(60, time.getValueSelected());
        assertEquals("45", text(screen, R.id.status_value));
        assertFalse(((Switch) screen.findViewById(R.id.screen_switch)).isChecked());

        // A second tap flips the line back to the temperature, which is still 48.
        screen.findViewById(R.id.status_line).performClick();
        later(20);
        assertEquals("48", text(screen, R.id.status_value));
    }

    @Test
    public void batteryPercentFromMillivoltsAndTheIdleState() {
        // Pairs each reading with its expected text. The results fit a straight line from 3000 mV
        // (0%) to 4200 mV (100%), cut off at both ends and truncated: 3605 gives 50.4, shown as
        // 50%, and 4199 gives 99.9, shown as 99%.
        int[] millivolts = {2999, 3000, 3605, 4199, 4200, 5000};
        String[] percent = {"0%", "0%", "50%", "99%", "100%", "100%"};
        for (int i = 0; i < millivolts.length; i++) {
            device.setStatus(true, 10, 48, 26, millivolts[i], true);
            later(20);
            // The message names the millivolts, so a failing row identifies itself.
            assertEquals(millivolts[i] + " mV", percent[i], text(screen, R.id.power_percent));
        }
        // Not heating: no value, the tip to start; a tap asks the device instead of toggling.
        device.setStatus(false, 0, 26, 26, 4000, true);
        later(20);
        assertEquals("", text(screen, R.id.status_value));
        assertEquals("轻触开启艾灸", text(screen, R.id.status_tip));
        // Empties the device's record, so the check below sees only what the tap sends.
        device.getReceived().clear();
        screen.findViewById(R.id.status_line).performClick();
        later(20);
        assertEquals("", lastFrame(device));
        assertEquals("轻触开启艾灸", text(screen, R.id.status_tip));
    }
}
