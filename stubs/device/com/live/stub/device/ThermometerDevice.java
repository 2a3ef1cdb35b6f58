/*
 * Stand-in for the product's Bluetooth LE device, written for this project: the thermometer that
 * ProductOperationActivity3 (and the second generation screen, ProductOperationActivity2) reads.
 * The real device can't be had here; the temperatures it reports are the ones the run sets.
 */
package com.live.stub.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * A battery service (the Bluetooth SIG's) whose level characteristic notifies one byte of percent,
 * and a custom service with a write and a notify characteristic. Every write (a reading request,
 * or the 41 02 config frame) is answered with 83 01, the outer temperature, then the inner one,
 * four bytes each in TemperatureUtil's format.
 */
public class ThermometerDevice extends BleDevice {
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE = UUID.fromString("7c2d0200-b4ea-4c6d-b37b-061c5714eb57");
    public static final UUID WRITE = UUID.fromString("7c2d0201-b4ea-4c6d-b37b-061c5714eb57");
    public static final UUID NOTIFY = UUID.fromString("7c2d0202-b4ea-4c6d-b37b-061c5714eb57");

    private final BluetoothGattCharacteristic level;
    private final BluetoothGattCharacteristic notify;
    private BigDecimal inner = new BigDecimal("36.50");
    private BigDecimal outer = new BigDecimal("25.00");

    public ThermometerDevice(String name, String address) {
        super(name, address);
        level = characteristic(service(BATTERY_SERVICE), BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattService service = service(SERVICE);
        characteristic(service, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        notify = characteristic(service, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    /** What the probes measure from now on; the next request reports it. */
    public void setTemperatures(String inner, String outer) {
        this.inner = new BigDecimal(inner);
        this.outer = new BigDecimal(outer);
    }

    /** The battery's level changed: the device notifies it. */
    public void setBattery(int percent) {
        send(level, (byte) percent);
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        byte[] frame = new byte[10];
        frame[0] = (byte) 0x83;
        frame[1] = 0x01;
        put(frame, 2, outer);
        put(frame, 6, inner);
        send(notify, frame);
    }

    /** Hundredths of a degree as a signed 32-bit big-endian integer. */
    private static void put(byte[] frame, int at, BigDecimal temperature) {
        int hundredths = temperature.movePointRight(2).intValue();
        for (int i = 0; i < 4; i++) {
            frame[at + i] = (byte) (hundredths >> (24 - 8 * i));
        }
    }
}
