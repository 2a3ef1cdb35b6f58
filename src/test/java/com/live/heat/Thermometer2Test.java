/*
 * Checks the thermometer's second screen, started from the first thermometer screen after the
 * link, against a simulated thermometer. One test covers several things: the dials, how the status
 * badge colour follows the inner reading, the alarm and check-time dialogs, and the LED toggle.
 * After each setting change it reads both the saved preference and the configuration frame the
 * device last received. That frame holds the check time, the low and high limits in hundredths,
 * and the LED flag, so each change moves one field. The other test checks that a link dropped
 * after the screen is closed raises no new dialog.
 */
package com.live.heat;

import static com.live.heat.Heat.lastFrame;
import static com.live.heat.Heat.later;
import static com.live.heat.Heat.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.live.activity.ProductOperationActivity2;
import com.live.activity.ProductOperationActivity3;
import com.live.kit.ShardKit;
import com.live.lcb.R;
import com.live.stub.device.ThermometerDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The thermometer's second generation screen (ProductOperationActivity2), opened by its own
 * startActivity while the thermometer is linked.
 */
@RunWith(RobolectricTestRunner.class)
public class Thermometer2Test {

    @Test
    public void dialsStatusSettingsDialogsAndLed() {
        ThermometerDevice device = new ThermometerDevice("WDJ_T2", "0C:61:CF:00:00:03");
        device.setTemperatures("36.50", "25.00");
        // Card 1 leads to the first thermometer screen. This screen is then started from it
        // through its own static starter, and open builds it from the started intent.
        ProductOperationActivity3 first = Heat.link(1, ProductOperationActivity3.class).get();
        ProductOperationActivity2.startActivity(first);
        ProductOperationActivity2 screen = Heat.open(first, ProductOperationActivity2.class).get();

        assertEquals("25.00", text(screen, R.id.temperature2));
        View dial = screen.findViewById(R.id.temperature_circle);
        // The dial keeps its readings in private fields, read by reflection: the inner 36.5 and
        // the outer 25.
        assertEquals(36.5f, (float) ReflectionHelpers.getField(dial, "currentTemperature2"), 0.001f);
        assertEquals(25f, (float) ReflectionHelpers.getField(dial, "currentTemperature1"), 0.001f);
        // The difference is outer minus inner: 25.00 − 36.50 = −11.5.
        assertEquals(-11.5f, (float) ReflectionHelpers.getField(screen.findViewById(R.id.temperature_circle2), "temperatureDiff"), 0.001f);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.temperature_status).getVisibility());
        // 36.5 is at least 35, so the badge starts yellow.
        assertEquals(R.drawable.bg_gradual_button_yellow, background(screen));
        // Below 30 blue, below 35 green, else yellow; a reading every check time (10 s).
        String[] inner = {"34.99", "30.00", "29.99", "35.00"};
        // Runs parallel to inner, and pins the bounds: 30.00 and 34.99 are green, 29.99 is blue
        // (bg_gradual_button), and 35.00 is already yellow.
        int[] colour = {R.drawable.bg_gradual_button_green, R.drawable.bg_gradual_button_green,
                R.drawable.bg_gradual_button, R.drawable.bg_gradual_button_yellow};
        // Cleared so that the count below covers only the requests made during the loop.
        device.getReceived().clear();
        for (int i = 0; i < inner.length; i++) {
            device.setTemperatures(inner[i], "25.00");
            // One check time, so each step brings exactly one new reading.
            later(10_000);
            assertEquals(inner[i], colour[i], background(screen));
        }
        // Four steps of 10 s each give four requests.
        assertEquals("one request per check time", inner.length, device.getReceived().size());

        screen.findViewById(R.id.warning).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.warning_line).getVisibility());
        screen.findViewById(R.id.op_warning).performClick();
        Dialog alarm = ShadowDialog.getLatestDialog();
        alarm.findViewById(R.id.op_shezhi).performClick();
        alarm.findViewById(R.id.check_time10).performClick();
        later(20);
        // After choosing 10 s in the alarm dialog, this preference holds 10.
        assertEquals(10, ShardKit.getProduct2WarningTemperature());
        // 41 02, check time 10 s, low 30.00, high 35.00, LED off
        assertEquals("41 02 00 00 00 0A 00 00 0B B8 00 00 0D AC 00", lastFrame(device));
        alarm.findViewById(R.id.op_tiwen).performClick();
        View seekBar = alarm.findViewById(R.id.seek_bar);
        // Dragging well past the right end puts the bar at its maximum, which gives a high limit
        // of 50.
        Heat.drag(seekBar::dispatchTouchEvent, 10, 10, 2000, 10);
        assertEquals(50, ShardKit.getProduct2HeightTemperature());
        // Only the high field changes: 0x1388 is 5000, that is 50.00.
        assertEquals("41 02 00 00 00 0A 00 00 0B B8 00 00 13 88 00", lastFrame(device));
        alarm.findViewById(R.id.close).performClick();

        screen.findViewById(R.id.op_time).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        seekBar = time.findViewById(R.id.seek_bar);
        // The same overshooting drag on the check-time bar gives its maximum, 300 s.
        Heat.drag(seekBar::dispatchTouchEvent, 10, 10, 2000, 10);
        assertEquals(300, ShardKit.getProduct2CheckTime());
        assertEquals("300 sec", text(screen, R.id.check_time));
        // The check-time field is now 0x012C = 300, and the limits are unchanged.
        assertEquals("41 02 00 00 01 2C 00 00 0B B8 00 00 13 88 00", lastFrame(device));
        time.findViewById(R.id.close).performClick();

        screen.findViewById(R.id.op_led).performClick();
        later(20);
        assertTrue(ShardKit.getProduct2LedOpen());
        assertEquals(R.mipmap.led_open, shadowOf(((ImageView) screen.findViewById(R.id.icon_led_status)).getDrawable()).getCreatedFromResId());
        // Only the last byte changes, from 00 to 01, once the LED is on.
        assertEquals("41 02 00 00 01 2C 00 00 0B B8 00 00 13 88 01", lastFrame(device));
    }

    @Test
    public void aLinkDroppedAfterLeavingByTheBackButtonAsksNothing() {
        ThermometerDevice device = new ThermometerDevice("WDJ_T2", "0C:61:CF:00:00:03");
        ProductOperationActivity3 first = Heat.link(1, ProductOperationActivity3.class).get();
        ProductOperationActivity2.startActivity(first);
        ActivityController<ProductOperationActivity2> controller = Heat.open(first, ProductOperationActivity2.class);
        controller.get().findViewById(R.id.back).performClick();
        // Takes the screen through pause, stop and destroy, as the system would after back.
        controller.pause().stop().destroy();
        // Any dialog shown after the drop would replace this one as the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        device.drop();
        later(20);
        // The same instance means no dialog appeared after the drop.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /**
     * The badge's background drawable, reduced to the resource it was created from.
     */
    private static int background(ProductOperationActivity2 screen) {
        return shadowOf(screen.findViewById(R.id.temperature_status).getBackground()).getCreatedFromResId();
    }
}
