package com.live.bluetooth;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.Ui;
import com.live.activity.BluetoothLinkActivity;
import com.live.activity.MainActivity;
import com.live.activity.ProductDetailActivity;
import com.live.activity.ProductOperationActivity;
import com.live.lcb.R;
import com.live.model.Product;
import com.live.stub.device.BleDevice;
import com.live.stub.device.RockerDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A phone running the app from its launcher screen, with the user's way to a Bluetooth product.
 */
final class Phone {
    static final String ROCKER_ADDRESS = "0C:61:CF:00:00:01";

    final ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity main = home.get();
    RockerDevice rocker;

    Phone() {
        later(20);
    }

    /** Bluetooth on and location allowed, as on a phone that has linked before. */
    Phone ready() {
        BleDevice.bluetoothOn(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return this;
    }

    RecyclerView cards() {
        return main.findViewById(R.id.product_list);
    }

    ProductDetailActivity tapCard(int position) {
        Ui.tapItem(cards(), position);
        return open(main, ProductDetailActivity.class);
    }

    /** From the rocker's card to its control screen, the rocker in reach. */
    ProductOperationActivity openRocker() {
        ready();
        ProductDetailActivity detail = tapCard(0);
        rocker = new RockerDevice(nameFor(detail), ROCKER_ADDRESS);
        detail.findViewById(R.id.link).performClick();
        BluetoothLinkActivity link = open(detail, BluetoothLinkActivity.class);
        later(5000);
        return open(link, ProductOperationActivity.class);
    }

    /** Back to the launcher screen from the home screen. */
    void backToMain() {
        home.pause().stop().restart().start().resume();
        later(50);
    }

    /** A device name that the shown product's own pattern (a plain name with escapes) matches. */
    static String nameFor(ProductDetailActivity detail) {
        Product product = detail.getIntent().getParcelableExtra(ProductDetailActivity.INTENT_DATA_PRODUCT);
        return ReflectionHelpers.<String>getField(product, "bluetoothName").replace("\\", "");
    }

    /** The screen that open() showed last, to move it through its life. */
    static ActivityController<? extends Activity> opened;

    /** Builds and shows the next screen of the given class that `from` started. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && !type.getName().equals(next.getComponent().getClassName()));
        assertNotNull(type.getSimpleName() + " is started", next);
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        opened = controller;
        later(20);
        return controller.get();
    }

    /** Moves the clock on, running what falls due. */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        later(20);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The frames the device got since the last call, as hex. */
    static List<String> sent(BleDevice device) {
        List<String> frames = new ArrayList<>();
        for (byte[] frame : device.getReceived()) {
            StringBuilder hex = new StringBuilder();
            for (byte b : frame) {
                hex.append(hex.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xff));
            }
            frames.add(hex.toString());
        }
        device.getReceived().clear();
        return frames;
    }
}
