/*
 * Stand-in for the product's Bluetooth LE devices, written for this project: the real devices
 * can't be had here. It stands on Robolectric's Bluetooth shadows and plays the device and the
 * phone's stack around it, so that the app's own BluetoothService and screens run unchanged.
 */
package com.live.stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One BLE device that advertises under a name. A device class builds its GATT table with
 * service() and characteristic() in its constructor, answers the phone's writes in onWrite(), and
 * notifies with send(). The phone's link comes up one main-looper turn after connectGatt() while
 * the device is in reach; out of reach, the stack gives up after CONNECT_FAIL_TIME.
 */
public abstract class BleDevice {
    /** The time the phone's stack tries to reach an absent device before it reports status 133. */
    public static final int CONNECT_FAIL_TIME = 30000;
    private static final int GATT_ERROR = 133;
    private static final int GATT_CONN_TIMEOUT = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final List<byte[]> received = new ArrayList<>();
    /** The phone's newest client and its own callback. */
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private boolean linked;
    private boolean reachable = true;
    private boolean answering = true;

    /**
     * The device starts advertising: a scan that starts from now on reports it.
     *
     * @param address a MAC address such as "00:11:22:33:44:55"
     */
    protected BleDevice(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
    }

    /** Turns the phone's Bluetooth on or off, as the system's switch does. */
    public static void bluetoothOn(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** Handles one value the phone wrote to the characteristic; answers go out through send(). */
    protected abstract void onWrite(BluetoothGattCharacteristic characteristic, byte[] value);

    protected BluetoothGattService service(UUID uuid) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    /** properties: BluetoothGattCharacteristic.PROPERTY_WRITE, PROPERTY_NOTIFY and the rest. */
    protected BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** Notifies the phone of a new value, unless the link is down or the device keeps silent. */
    protected void send(BluetoothGattCharacteristic characteristic, byte... value) {
        if (linked && answering) {
            characteristic.setValue(value);
            phone.onCharacteristicChanged(gatt, characteristic);
        }
    }

    /** The device drops the link on its own (interference, a flat battery); it stays in reach. */
    public void drop() {
        if (linked) {
            linked = false;
            phone.onConnectionStateChange(gatt, GATT_CONN_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /** Out of reach (or off) the link drops and connecting fails; back in reach it connects again. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
        if (!reachable) {
            drop();
        }
    }

    /** A silent device keeps the link and takes writes but answers nothing. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public boolean isReachable() {
        return reachable;
    }

    public boolean isLinked() {
        return linked;
    }

    /** Every value the phone wrote while linked, oldest first. */
    public List<byte[]> getReceived() {
        return received;
    }

    public byte[] lastReceived() {
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * connectGatt() made a client: offer this device's services on it, see the phone's writes
     * through a relay, and bring the link up (or fail it) as the stack would, a little later.
     */
    private void onNewGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    shadow.allowCharacteristicNotification(c);
                }
            }
        }
        gatt = newGatt;
        phone = shadow.getGattCallback();
        linked = false;
        shadow.setGattCallback(new Relay(newGatt, phone));
        handler.post(() -> {
            if (gatt != newGatt || shadow.isClosed()) {
                return;
            }
            if (reachable) {
                newGatt.connect();
            } else {
                handler.postDelayed(() -> {
                    if (gatt == newGatt && !linked && !shadow.isClosed()) {
                        phone.onConnectionStateChange(newGatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
                    }
                }, CONNECT_FAIL_TIME);
            }
        });
    }

    /** Passes the stack's callbacks to the phone's own, and hands each write on to the device. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGatt own;
        private final BluetoothGattCallback app;

        Relay(BluetoothGatt own, BluetoothGattCallback app) {
            this.own = own;
            this.app = app;
        }

        /** The end of a link that the phone asked to drop is reported a main-looper turn later, as the stack does. */
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (own == gatt) {
                linked = newState == BluetoothProfile.STATE_CONNECTED;
            }
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler.post(() -> app.onConnectionStateChange(g, status, newState));
            } else {
                app.onConnectionStateChange(g, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (own == gatt && linked) {
                byte[] value = c.getValue().clone();
                received.add(value);
                // The device acts on it after the write has gone out, even if the link drops then.
                handler.post(() -> onWrite(c, value));
            }
        }
    }
}
