package com.live.heat;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.live.Ui;
import com.live.activity.BluetoothLinkActivity;
import com.live.activity.MainActivity;
import com.live.activity.ProductDetailActivity;
import com.live.lcb.R;
import com.live.stub.device.BleDevice;
import com.live.utils.TemperatureUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.Predicate;

/**
 * The user's way from the launcher to a Bluetooth product's screen, and a finger on the screen.
 */
final class Heat {
    private Heat() {
    }

    /** Launcher, the product's card, its link button, the scan; the device is in reach. */
    static <T extends Activity> ActivityController<T> link(int card, Class<T> screen) {
        BleDevice.bluetoothOn(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        later(20);
        Ui.tapItem((RecyclerView) main.findViewById(R.id.product_list), card);
        Activity detail = open(main, ProductDetailActivity.class).get();
        detail.findViewById(R.id.link).performClick();
        Activity linking = open(detail, BluetoothLinkActivity.class).get();
        later(5000);
        return open(linking, screen);
    }

    /** Builds and shows the next screen of the type that `from` started. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && !type.getName().equals(next.getComponent().getClassName()));
        assertNotNull(type.getSimpleName() + " is started", next);
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        later(20);
        return controller;
    }

    /** Moves the clock on, running what falls due. */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger down at (x1, y1), moved to (x2, y2) and lifted. */
    static void drag(Predicate<MotionEvent> target, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        MotionEvent[] events = {MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0),
                MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0),
                MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0)};
        for (MotionEvent event : events) {
            target.test(event);
            event.recycle();
        }
        later(300);
    }

    /** A tap on a bar at x, mid height. */
    static void tap(View bar, float x) {
        drag(bar::dispatchTouchEvent, x, bar.getHeight() / 2f, x, bar.getHeight() / 2f);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The newest frame the device got, as hex. */
    static String lastFrame(BleDevice device) {
        return TemperatureUtil.toHex(device.lastReceived());
    }
}
