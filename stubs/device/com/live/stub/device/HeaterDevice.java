/*
 * Stand-in for the product's Bluetooth LE device, written for this project: the heater that
 * ProductOperationActivity4 controls. The real device can't be had here; it keeps the state that
 * the screen's notify handlers decode, and the run sets what its sensors read.
 */
package com.live.stub.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * One custom service with a status and a config characteristic that notify, and a write
 * characteristic. Frames, integers unsigned big-endian:
 * status 01 81 0B, device, battery, power (00 while heating), run minutes, inner and outer
 * temperature (2 bytes each), battery millivolts (2 bytes), screen (00 while on, 01 while off);
 * config 00 40 04, set temperature (2 bytes), minutes, LED (01 while the screen is on).
 * The time write 01 30 01 mm sets the minutes and is answered with the config frame; any other
 * write is a request for both frames.
 */
public class HeaterDevice extends BleDevice {
    public static final UUID SERVICE = UUID.fromString("7c2d0300-b4ea-4c6d-b37b-061c5714eb57");
    public static final UUID STATUS = UUID.fromString("7c2d0301-b4ea-4c6d-b37b-061c5714eb57");
    public static final UUID CONFIG = UUID.fromString("7c2d0302-b4ea-4c6d-b37b-061c5714eb57");
    public static final UUID WRITE = UUID.fromString("7c2d0303-b4ea-4c6d-b37b-061c5714eb57");

    private final BluetoothGattCharacteristic status;
    private final BluetoothGattCharacteristic config;
    private boolean heating;
    private int runMinutes;
    private int inner = 25;
    private int outer = 25;
    private int millivolts = 4200;
    private boolean screenOn = true;
    private int setTemperature = 45;
    private int minutes = 30;

    public HeaterDevice(String name, String address) {
        super(name, address);
        BluetoothGattService service = service(SERVICE);
        status = characteristic(service, STATUS, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        config = characteristic(service, CONFIG, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        characteristic(service, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
    }

    /** The device's state changed (its key, sensors, battery): it notifies the status frame. */
    public void setStatus(boolean heating, int runMinutes, int inner, int outer, int millivolts, boolean screenOn) {
        this.heating = heating;
        this.runMinutes = runMinutes;
        this.inner = inner;
        this.outer = outer;
        this.millivolts = millivolts;
        this.screenOn = screenOn;
        sendStatus();
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value.length == 4 && value[0] == 0x01 && value[1] == 0x30 && value[2] == 0x01) {
            minutes = value[3] & 0xff;
            sendConfig();
        } else {
            sendConfig();
            sendStatus();
        }
    }

    private void sendStatus() {
        send(status, (byte) 0x01, (byte) 0x81, (byte) 0x0B, (byte) 0x01, (byte) 0x00, (byte) (heating ? 0 : 1),
                (byte) runMinutes, (byte) (inner >> 8), (byte) inner, (byte) (outer >> 8), (byte) outer,
                (byte) (millivolts >> 8), (byte) millivolts, (byte) (screenOn ? 0 : 1));
    }

    private void sendConfig() {
        send(config, (byte) 0x00, (byte) 0x40, (byte) 0x04, (byte) (setTemperature >> 8), (byte) setTemperature,
                (byte) minutes, (byte) (screenOn ? 1 : 0));
    }
}
