package com.live.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.TextView;

import com.live.Ui;
import com.live.activity.MainActivity;
import com.live.lcb.ChannelManager;
import com.live.service.BluetoothService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Steps the screen tests share: the launcher with its service bound, following the screen that a
 * click started, the channel that the manifest's meta-data names, and a tap on a linked phrase.
 */
final class Screens {
    private Screens() {
    }

    /** The launcher; binding its BluetoothService hands over the service's own binder, as the system does. */
    static ActivityController<MainActivity> main() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, BluetoothService.class);
        BluetoothService service = Robolectric.buildService(BluetoothService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.onBind(intent));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The intent that the last click started, checked to open the given screen. */
    static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Opens the started screen as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The value ChannelManager reads, as another build's manifest would give it. */
    static void setChannel(String channel) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData.putString(ChannelManager.CHANNEL, channel);
    }

    /** Taps the middle of the phrase inside the text (down, then up), as a finger would. */
    static void tapPhrase(TextView view, String phrase) {
        int offset = view.getText().toString().indexOf(phrase) + phrase.length() / 2;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Ui.idle();
    }
}
