/*
 * Tests BluetoothService directly, started with Robolectric.setupService and linked to stub BLE
 * devices. Phone.later moves the test clock forward so that delays, periodic sends and scan
 * windows run out. One test covers replacing a link and stopping a periodic send; the other covers
 * scan windows that overlap in time.
 */
package com.live.bluetooth;

import static com.live.bluetooth.Phone.later;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import com.live.service.BleScanListener;
import com.live.service.BluetoothService;
import com.live.stub.device.BleDevice;
import com.live.stub.device.RockerDevice;
import com.live.stub.device.ThermometerDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The rules of the Bluetooth service that the link and product screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
    private BluetoothService service;

    @Before
    public void setUp() {
        // The stub adapter is turned on before the service starts, so the service sees Bluetooth
        // on from the start.
        BleDevice.bluetoothOn(true);
        service = Robolectric.setupService(BluetoothService.class);
    }

    @Test
    public void aSecondConnectKeepsTheNewLinkAndADroppedLinkEndsThePeriodicSend() {
        RockerDevice rocker = new RockerDevice("YYJ_1", Phone.ROCKER_ADDRESS);
        ThermometerDevice thermometer = new ThermometerDevice("WDJ_1", "0C:61:CF:00:00:02");
        service.connectDevice(rocker.getDevice());
        later(20);
        assertTrue(rocker.isLinked());
        // The rocker's link ends after the thermometer's client exists.
        service.connectDevice(thermometer.getDevice());
        later(20);
        assertFalse(rocker.isLinked());
        assertTrue(thermometer.isLinked());
        assertTrue(service.isConnect());

        // Taken from the thermometer's live GATT service, so the send goes to the link that
        // replaced the rocker's.
        BluetoothGattCharacteristic write = service.getBluetoothGatt()
                .getService(ThermometerDevice.SERVICE).getCharacteristic(ThermometerDevice.WRITE);
        // With a 1000 ms period, a send still running would add entries during the two 2000 ms
        // waits. The count stays at 1, which shows the drop ended it and the new link did not
        // restart it.
        service.delayedSend(write, new byte[]{}, 1000);
        later(20);
        assertEquals(1, thermometer.getReceived().size());
        thermometer.drop();
        later(2000);
        // Linked again, nothing is sent until a screen asks for it.
        service.connectDevice(thermometer.getDevice());
        later(2000);
        assertTrue(thermometer.isLinked());
        assertEquals(1, thermometer.getReceived().size());
    }

    @Test
    public void aStoppedScansWindowDoesNotEndTheNextScan() {
        // A one-slot array, so the anonymous listener can count completions.
        int[] completed = {0};
        BleScanListener listener = new BleScanListener() {
            @Override
            public void onComplete(List<BluetoothDevice> bluetoothDevices) {
                completed[0]++;
            }

            @Override
            public void onFailure() {
            }
        };
        service.startScan(listener);
        service.stopScan();
        // This 3000 ms wait falls inside the stopped scan's 5 s window.
        later(3000);
        service.startScan(listener);
        // Now 5500 ms have passed since the first start. If the stopped scan's window were still
        // counting, it would already have ended this scan.
        later(2500);
        assertTrue(service.isScanning());
        assertEquals(0, completed[0]);
        // 5000 ms after the second start, its own window ends, and it reports exactly one
        // completion.
        later(2500);
        assertFalse(service.isScanning());
        assertEquals(1, completed[0]);
    }
}
