/*
 * Checks the rocker's control screen against a stub rocker: each test taps or touches views, then
 * reads the frames the stub received through sent(), which empties the stub's buffer on each call.
 * The stub's operate() plays a report sent by the rocker itself, and the tests then check that the
 * screen follows it. The status byte, read from its high bit down, holds a local-music flag, two
 * bits of volume, a play flag, three bits of swing gear and a low swing bit. Time moves only
 * through later(), so every wait in a test is explicit.
 */
package com.live.bluetooth;

import static com.live.bluetooth.Phone.background;
import static com.live.bluetooth.Phone.dialog;
import static com.live.bluetooth.Phone.image;
import static com.live.bluetooth.Phone.later;
import static com.live.bluetooth.Phone.press;
import static com.live.bluetooth.Phone.sent;
import static com.live.bluetooth.Phone.text;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.live.Ui;
import com.live.activity.ProductOperationActivity;
import com.live.lcb.R;
import com.live.stub.device.RockerDevice;
import com.live.view.GearSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The rocker's control screen, linked through the user's way from its card. Frames are shown as
 * hex: command, data, and the low 8 bits of their sum.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.live.activity") // the tap interval reads the clock the tests move
public class RockerTest {
    /**
     * The stub rocker that the link reached; set before each test and read by sent().
     */
    private RockerDevice rocker;
    /**
     * The control screen that linkRocker opened.
     */
    private ProductOperationActivity op;

    /**
     * Each test starts from a fresh launch and takes the whole way from the first card to the
     * control screen, so every test begins linked.
     */
    @Before
    public void linkRocker() {
        Phone phone = new Phone();
        op = phone.openRocker();
        rocker = phone.rocker;
    }

    @Test
    public void swingGearsAutoAndTimer() {
        // Gear 3 goes out as C6 (1 10 0 011 0: local, volume 2, stopped, gear 3), and 51 + C6 =
        // 117 keeps 17.
        tap(R.id.swing_bar3);
        assertEquals(singletonList("51 C6 17"), sent(rocker));
        assertEquals(swing(R.string.three), text(op.findViewById(R.id.current_swing)));
        // The rocker's own keys set gear 5; the screen follows its report.
        rocker.operate(0x51, 0xCA);
        later(20);
        assertEquals(swing(R.string.five), text(op.findViewById(R.id.current_swing)));
        assertEquals(R.drawable.bg_gradual_button2, background(op.findViewById(R.id.swing_bar5)));
        // Tapping the gear that is already current stops the swing, so gear 5 sends gear 0 (C0).
        tap(R.id.swing_bar5);
        assertEquals(singletonList("51 C0 11"), sent(rocker));
        assertEquals(swing(R.string.zero), text(op.findViewById(R.id.current_swing)));

        // With auto on, stopping the swing asks first, then turns auto off before the stop.
        tap(R.id.op_auto);
        assertEquals(R.drawable.svg_auto, image(op.findViewById(R.id.icon_auto)));
        // The first tap sets gear 2 (C4). The second tap on the same gear is a stop, which auto
        // makes the screen ask about first.
        tap(R.id.swing_bar2);
        tap(R.id.swing_bar2);
        Dialog ask = dialog();
        assertEquals(op.getString(R.string.auto_start_is_open_make_sure_change_the_swing_), text(ask.findViewById(R.id.msg)));
        press(ask, R.id.enter);
        later(300);
        // Auto on, gear 2, auto off (52 00), and then the stop: auto is turned off before the stop
        // frame goes out.
        assertEquals(asList("52 80 D2", "51 C4 15", "52 00 52", "51 C0 11"), sent(rocker));
        assertEquals(R.drawable.svg_auto_gary, image(op.findViewById(R.id.icon_auto)));
        assertEquals(0xC0, rocker.getStatus());

        // The timer: 8, 15 and 30 minutes with the tip, and the chosen time again clears it.
        int[][] choices = {{R.id.time_min8, 8}, {R.id.time_min15, 15}, {R.id.time_min30, 30}, {R.id.time_min30, 0}};
        // Choosing the time that is already set clears the timer, so the second 30 sends 0 and
        // hides the tip.
        for (int[] choice : choices) {
            tap(R.id.op_time);
            press(dialog(), choice[0]);
            assertEquals(choice[1], rocker.getAuto());
            assertEquals(choice[1] == 0 ? View.GONE : View.VISIBLE, op.findViewById(R.id.icon_time_tip).getVisibility());
        }
        assertEquals(asList("52 08 5A", "52 0F 61", "52 1E 70", "52 00 52"), sent(rocker));
        tap(R.id.op_time);
        press(dialog(), R.id.time_min15);
        // The tip counts down from the chosen minutes as mm:ss.
        assertEquals("15:00", text(op.findViewById(R.id.icon_time_tip)));
        assertEquals(R.drawable.svg_clock, image(op.findViewById(R.id.icon_time)));
    }

    @Test
    public void music() {
        tap(R.id.music);
        assertEquals(View.VISIBLE, op.findViewById(R.id.music_line).getVisibility());
        tap(R.id.op_music_local);
        // Row 3 of the local list goes out as track 03.
        Ui.tapItem((RecyclerView) dialog().findViewById(R.id.list), 3);
        later(300);
        // The track, then play (local, volume 2, playing).
        assertEquals(asList("54 03 57", "51 D0 21"), sent(rocker));
        assertEquals("神秘之声(Secret sound)", text(op.findViewById(R.id.current_music)));
        assertEquals(R.mipmap.icon_stop, image(op.findViewById(R.id.icon_play)));
        tap(R.id.op_music_next);
        tap(R.id.op_music_pre);
        tap(R.id.op_music_pre);
        assertEquals(asList("54 04 58", "54 03 57", "54 02 56"), sent(rocker));

        // Natural-sound rows are sent with the high bit set, so row 1 goes out as 81.
        tap(R.id.op_music_natural);
        Ui.tapItem((RecyclerView) dialog().findViewById(R.id.list), 1);
        assertEquals(singletonList("54 81 D5"), sent(rocker));
        assertEquals(op.getString(R.string.natural_music2), text(op.findViewById(R.id.current_music)));

        // Pause leaves local music: the rocker drops the link to switch, the app links again and
        // the wait ends; play comes back to local music.
        tap(R.id.op_music_play);
        assertEquals(R.mipmap.icon_play, image(op.findViewById(R.id.icon_play)));
        Dialog wait = dialog();
        assertEquals(op.getString(R.string.switch_bluetooth_mode_please_wait_), text(wait.findViewById(R.id.dialog_tip)));
        assertFalse(rocker.isLinked());
        // The 5.1 s covers the reconnect that ends the wait dialog.
        later(5100);
        assertFalse(wait.isShowing());
        assertTrue(rocker.isLinked());
        tap(R.id.op_music_play);
        // Pause sends 40 (not local, volume 2, stopped), and play brings back D0.
        assertEquals(asList("51 40 91", "51 D0 21"), sent(rocker));
        assertEquals(R.mipmap.icon_stop, image(op.findViewById(R.id.icon_play)));

        // The rocker's own keys: another track, then stopped; the screen follows.
        rocker.operate(0x54, 7);
        later(3000);
        rocker.operate(0x51, 0xC0);
        later(20);
        assertEquals("睡眠曲(Rock baby)", text(op.findViewById(R.id.current_music)));
        assertEquals(R.mipmap.icon_play, image(op.findViewById(R.id.icon_play)));
    }

    @Test
    public void volumeAndPowerOff() {
        tap(R.id.music);
        GearSeekBar volume = op.findViewById(R.id.music_volume);
        assertEquals(2, volume.getCurrentGear());
        later(300);
        // Volume gear 1 sends A0 (1 01 0 000 0).
        touch(volume, 1);
        assertEquals(singletonList("51 A0 F1"), sent(rocker));
        // A reported E0 carries volume 3, which the bar follows.
        rocker.operate(0x51, 0xE0);
        later(20);
        assertEquals(3, volume.getCurrentGear());

        tap(R.id.op_power);
        Dialog ask = dialog();
        assertEquals(op.getString(R.string.make_sure_turn_off_the_equipment_), text(ask.findViewById(R.id.msg)));
        // Confirming sends the power-off frame 50 00 and closes the screen. The stub then stops
        // being reachable, so no retry can link it again.
        press(ask, R.id.enter);
        assertEquals(singletonList("50 00 50"), sent(rocker));
        assertTrue(op.isFinishing());
        assertFalse(rocker.isLinked());
        assertFalse(rocker.isReachable());
    }

    @Test
    public void droppedLinkIsRetriedThenReconnectBringsItBack() {
        // With the rocker out of reach, 4 minutes is longer than all five retries at 35 s each
        // (175 s), so the reconnect question has already come up.
        rocker.setReachable(false);
        later(4 * 60_000);
        Dialog ask = dialog();
        assertEquals(op.getString(R.string.device_disconnect_confirm_reconnect_), text(ask.findViewById(R.id.msg)));
        rocker.setReachable(true);
        // Confirming the question starts a fresh link, which succeeds within 5.1 s now that the
        // rocker is reachable again.
        press(ask, R.id.enter);
        later(5100);
        assertTrue(rocker.isLinked());
        assertFalse(dialog().isShowing());
        tap(R.id.swing_bar1);
        assertEquals(singletonList("51 C2 13"), sent(rocker));
    }

    @Test
    public void aLinkDroppedAfterLeavingByTheBackButtonIsNotRetried() {
        // Leaving by the back button and destroying the screen must stop the retries, so a later
        // drop leaves the stub unlinked even after 10 s.
        op.findViewById(R.id.back).performClick();
        Phone.opened.pause().stop().destroy();
        rocker.drop();
        later(10_000);
        assertFalse(rocker.isLinked());
    }

    // ---- the rules the jobs rest on

    @Test
    public void statusByteIsUnpackedFromReportsAndPackedIntoFrames() {
        // Natural sound, volume 3, gear 4, swinging: a natural-sound report never flips play on.
        rocker.operate(0x51, 0b0_11_1_100_1);
        later(3100);
        assertEquals(3, ((GearSeekBar) op.findViewById(R.id.music_volume)).getCurrentGear());
        assertEquals(swing(R.string.four), text(op.findViewById(R.id.current_swing)));
        assertEquals(R.mipmap.icon_play, image(op.findViewById(R.id.icon_play)));
        // Local music, volume 1, playing, gear 1.
        rocker.operate(0x51, 0b1_01_1_001_0);
        later(20);
        assertEquals(1, ((GearSeekBar) op.findViewById(R.id.music_volume)).getCurrentGear());
        assertEquals(R.mipmap.icon_stop, image(op.findViewById(R.id.icon_play)));
        // Packed back with gear 4: 1 01 1 100 0 = B8, and 51 + B8 = 109 keeps its low 8 bits.
        tap(R.id.swing_bar4);
        assertEquals(singletonList("51 B8 09"), sent(rocker));
    }

    @Test
    public void nextAndPreviousWrapAroundTheTrackList() {
        // The first frame sent with no track known is track 00, followed by a play frame (D0).
        tap(R.id.op_music_pre); // no track known yet: the first
        // The track before 00 wraps to 84, the last natural sound.
        tap(R.id.op_music_pre); // before the first: the last natural sound, 132
        assertEquals(op.getString(R.string.natural_music5), text(op.findViewById(R.id.current_music)));
        tap(R.id.op_music_next); // after the last: the first
        assertEquals(asList("54 00 54", "51 D0 21", "54 84 D8", "54 00 54"), sent(rocker));
        assertEquals("蓝色天际(The blue sky)", text(op.findViewById(R.id.current_music)));
    }

    @Test
    public void tapsCloserThanTheIntervalAreDropped() {
        // Both the before and after waits are 300 ms, so the first click below counts.
        later(300);
        op.findViewById(R.id.swing_bar1).performClick();
        // This click comes at once after bar 1 and is dropped.
        op.findViewById(R.id.swing_bar2).performClick();
        later(250);
        // A dropped tap does not restart the interval. Bar 3 at 250 ms after bar 1 is dropped,
        // while bar 4 at 251 ms gets through.
        op.findViewById(R.id.swing_bar3).performClick();
        later(1);
        op.findViewById(R.id.swing_bar4).performClick();
        later(20);
        assertEquals(asList("51 C2 13", "51 C8 19"), sent(rocker));
    }

    @Test
    public void retriesFiveTimesAfterEachGoodLinkThenBackHome() {
        // The list holds every GATT client the app has opened for this device, one per link
        // attempt.
        List<?> gatts = shadowOf(rocker.getDevice()).getBluetoothGatts();
        rocker.drop();
        later(5100);
        assertTrue(rocker.isLinked());
        // After one drop there are two: the first link and one retry.
        assertEquals(2, gatts.size());
        rocker.setReachable(false);
        later(4 * 35_000); // each try: 5 s wait, then the stack gives up after 30 s
        // Four failed tries add four clients and raise no question yet.
        assertEquals(2 + 4, gatts.size());
        assertNull(dialog());
        later(35_000);
        // Only the fifth failure raises the question, and cancelling it closes the screen.
        assertEquals(2 + 5, gatts.size());
        Dialog ask = dialog();
        assertEquals(op.getString(R.string.device_disconnect_confirm_reconnect_), text(ask.findViewById(R.id.msg)));
        press(ask, R.id.cancel);
        assertTrue(op.isFinishing());
    }

    private void tap(int id) {
        // The 300 ms waits keep each tap outside the tap interval of the one before and the one
        // after.
        later(300);
        op.findViewById(id).performClick();
        later(300);
    }

    private String swing(int level) {
        // Fills the current_swing text with the gear's name, as the screen shows it.
        return op.getString(R.string.current_swing__, op.getString(level));
    }

    /** A finger's tap on the bar's segment for the gear. */
    private static void touch(GearSeekBar bar, int gear) {
        // The bar is drawn once into a throwaway bitmap before the touch, as it would be on screen
        // before a finger reaches it.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // x is the middle of the gear's segment. With 400 px and 4 gears, gear 1 gives 400 × 0.5 /
        // 4 = 50.
        float x = bar.getWidth() * (gear - 0.5f) / bar.getGearCount();
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, at the same point, so it reads as a tap and not a
        // drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        later(20);
    }
}
