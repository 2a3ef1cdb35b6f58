/*
 * Walks a product card through the app's link flow on the Phone helper's main screen. The flow
 * asks for Bluetooth, explains and requests location, scans for 5 s, and links the device whose
 * name matches the product. Stub devices exist from the moment they are built, so a device built
 * after a failed scan is found only by the next scan. System replies are fed in by hand: the
 * enable result, the permission grant, and the resume after the settings.
 */
package com.live.bluetooth;

import static com.live.bluetooth.Phone.dialog;
import static com.live.bluetooth.Phone.image;
import static com.live.bluetooth.Phone.later;
import static com.live.bluetooth.Phone.open;
import static com.live.bluetooth.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.live.Ui;
import com.live.activity.BluetoothLinkActivity;
import com.live.activity.ProductDetailActivity;
import com.live.activity.ProductOperationActivity;
import com.live.lcb.R;
import com.live.stub.device.BleDevice;
import com.live.stub.device.RockerDevice;
import com.live.utils.IntentCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Linking a product from its card: Bluetooth and location first, the scan, the match by name.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    @Test
    public void linksTheRockerFromItsCardThenAsksBeforeLinkingAnother() {
        // Without ready(), Bluetooth starts off and location is not granted, so this test goes
        // through both prompts. The other tests call ready() and go straight to the scan.
        Phone phone = new Phone();
        ProductDetailActivity detail = phone.tapCard(0);
        // Named as the detail screen expects, so the scan's match by name picks it.
        RockerDevice rocker = new RockerDevice(Phone.nameFor(detail), Phone.ROCKER_ADDRESS);

        // Bluetooth is off: the system is asked to turn it on, and the user agrees.
        detail.findViewById(R.id.link).performClick();
        ShadowActivity.IntentForResult enable = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // The stub adapter is turned on before the OK result is delivered, so the app finds
        // Bluetooth on when it handles the result.
        BleDevice.bluetoothOn(true);
        shadowOf(detail).receiveResult(enable.intent, Activity.RESULT_OK, null);
        later(20);

        // Location is not allowed: the app says why, then the system asks.
        Dialog why = dialog();
        assertEquals(detail.getString(R.string.search_equipment_need_location_please_open_permission),
                text(why.findViewById(R.id.msg)));
        Phone.press(why, R.id.enter);
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertEquals(IntentCode.INTENT_CODE_REQUEST_PERMISSION_BLUETOOTH, request.requestCode);
        // Robolectric does not call back by itself, so the grant is recorded in the shadow
        // application and the result is delivered by hand. 0 is PackageManager.PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});

        // The scan takes 5 s, then the rocker is matched by name, linked, and its screen opens.
        BluetoothLinkActivity link = open(detail, BluetoothLinkActivity.class);
        // The detail screen closes once the link screen opens.
        assertTrue(detail.isFinishing());
        assertEquals(link.getString(R.string.search_your_), text(link.findViewById(R.id.search_status_text)));
        // At 4900 ms nothing is linked yet, and at 5000 ms it is. The match happens only when the
        // full scan window ends.
        later(4900);
        assertFalse(rocker.isLinked());
        later(100);
        assertTrue(rocker.isLinked());
        open(link, ProductOperationActivity.class);
        // The link screen closes once the product screen opens.
        assertTrue(link.isFinishing());

        // Back on the main screen the rocker's card shows the link, the thermometer's does not.
        phone.backToMain();
        assertEquals(R.drawable.svg_bluetooth_connected, image(card(phone, 0)));
        assertEquals(R.drawable.svg_bluetooth, image(card(phone, 1)));

        // Another Bluetooth product asks to drop the rocker first.
        Ui.tapItem(phone.cards(), 1);
        Dialog ask = dialog();
        assertEquals(phone.main.getString(R.string.connect_new_device), text(ask.findViewById(R.id.msg)));
        // Confirming the dialog drops the rocker's link before the other product's detail opens.
        Phone.press(ask, R.id.enter);
        assertFalse(rocker.isLinked());
        ProductDetailActivity other = open(phone.main, ProductDetailActivity.class);
        // The second card's detail shows blue_product2.
        assertEquals(other.getString(R.string.blue_product2), text(other.findViewById(R.id.product_name)));
    }

    @Test
    public void noMatchingDeviceNearbyThenTryAgainFindsIt() {
        Phone phone = new Phone().ready();
        ProductDetailActivity detail = phone.tapCard(0);
        // Its name does not match the product, so the scan must pass it by.
        RockerDevice stranger = new RockerDevice("Speaker-A1", "0C:61:CF:00:00:09");
        detail.findViewById(R.id.link).performClick();
        BluetoothLinkActivity link = open(detail, BluetoothLinkActivity.class);
        later(5000);
        assertEquals(link.getString(R.string.can_not_found_nearby), text(link.findViewById(R.id.search_status_text)));
        assertEquals(View.VISIBLE, link.findViewById(R.id.try_again).getVisibility());
        assertFalse(stranger.isLinked());

        // This device exists only from here on, so only the next scan can find it.
        RockerDevice rocker = new RockerDevice(Phone.nameFor(detail), Phone.ROCKER_ADDRESS);
        link.findViewById(R.id.try_again).performClick();
        // The try-again button is hidden while the new scan runs.
        assertEquals(View.GONE, link.findViewById(R.id.try_again).getVisibility());
        later(5000);
        assertTrue(rocker.isLinked());
        open(link, ProductOperationActivity.class);
    }

    @Test
    public void bluetoothTurnedOffWhileAwayFailsTheNextScanWithoutACrash() {
        Phone phone = new Phone().ready();
        ProductDetailActivity detail = phone.tapCard(0);
        detail.findViewById(R.id.link).performClick();
        BluetoothLinkActivity link = open(detail, BluetoothLinkActivity.class);
        later(5000);
        // Away in the system's settings, Bluetooth goes off; this phone has no scanning while off.
        Phone.opened.pause().stop();
        BleDevice.bluetoothOn(false);
        // With Bluetooth off and no always-available scanning, the next scan cannot run.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false);
        Phone.opened.restart().start().resume();
        later(20);
        // After resuming, the screen should land on not-found within 20 ms instead of crashing.
        assertEquals(link.getString(R.string.can_not_found_nearby), text(link.findViewById(R.id.search_status_text)));
        assertEquals(View.VISIBLE, link.findViewById(R.id.try_again).getVisibility());
    }

    /**
     * Returns the Bluetooth icon view of a card. Unlike Ui.row, it does not scroll, so the
     * position must already be laid out on screen.
     */
    private static View card(Phone phone, int position) {
        return phone.cards().getLayoutManager().findViewByPosition(position).findViewById(R.id.bluetooth);
    }
}
