/*
 * Drives a BezierSeekBar with range 10 to 60 through one drag under Robolectric and checks its
 * listener. onSelected fires for the touch down and for each move, and onFinished fires once on
 * release with the last value. The value stays at the maximum when the finger goes past the right
 * edge.
 */
package com.live.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.live.lcb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BezierSeekBarTest {

    @Test
    public void reportsWhileDraggingAndOnRelease() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bezierMin, "10").addAttribute(R.attr.bezierMax, "60").build();
        BezierSeekBar bar = new BezierSeekBar(RuntimeEnvironment.getApplication(), attrs);
        // The fixed 1000 by 200 size gives the touch x positions a scale. x 500 is halfway across,
        // which the expected calls show as 35, midway between 10 and 60.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 200);
        final List<String> calls = new ArrayList<>();
        bar.setSelectedListener(new OnSelectedListener() {
            @Override
            public void onSelected(int position) {
                calls.add("selected " + position);
            }

            @Override
            public void onFinished(int position) {
                calls.add("finished " + position);
            }
        });

        touch(bar, MotionEvent.ACTION_DOWN, 0);
        touch(bar, MotionEvent.ACTION_MOVE, 500);
        // x 2000 lies past the right edge, and the expected 60 shows the value is held at the
        // maximum.
        touch(bar, MotionEvent.ACTION_MOVE, 2000);
        touch(bar, MotionEvent.ACTION_UP, 2000);

        assertEquals(Arrays.asList("selected 10", "selected 35", "selected 60", "finished 60"), calls);
        assertEquals(60, bar.getValueSelected());
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // y 100 is the vertical middle of the 200-pixel height, and metaState 0 means no modifier
        // keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 100, 0);
        view.dispatchTouchEvent(event);
        // obtain takes the event from a shared pool, so it is handed back once dispatched.
        event.recycle();
    }
}
