/*
 * Stand-in for the product's Bluetooth LE device, written for this project: the baby rocker that
 * ProductOperationActivity controls. It keeps the state the screen's notify handler decodes.
 * Switched from local music to Bluetooth audio by the app (a written 0x51 frame that turns the
 * local-music bit from 1 to 0), it drops the Bluetooth LE link from its side, as drop() does, and
 * stays in reach, so the app's reconnect brings the link back.
 */
package com.live.stub.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * One custom service with one write and one notify characteristic. Frames are three bytes:
 * command, data, and the low 8 bits of their sum; a frame that fails the sum is ignored.
 * 0x51 status → 0x59, 0x52 auto and timer → 0x5A, 0x54 track → 0x5C, 0x50 powers off.
 */
public class RockerDevice extends BleDevice {
    public static final UUID SERVICE = UUID.fromString("7c2d0100-b4ea-4c6d-b37b-061c5714eb57");
    public static final UUID WRITE = UUID.fromString("7c2d0101-b4ea-4c6d-b37b-061c5714eb57");
    public static final UUID NOTIFY = UUID.fromString("7c2d0102-b4ea-4c6d-b37b-061c5714eb57");

    private final BluetoothGattCharacteristic notify;
    /** Bit 7 local music, bits 6-5 volume, bit 4 playing, bits 3-1 swing gear, bit 0 swinging. */
    private int status = 0xC0;
    /** Bit 7 auto start and stop, bits 6-0 timer minutes. */
    private int auto;
    /** The track id as one byte (natural sounds are 128 to 132). */
    private int track;

    public RockerDevice(String name, String address) {
        super(name, address);
        BluetoothGattService service = service(SERVICE);
        characteristic(service, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        notify = characteristic(service, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value.length == 3 && (byte) (value[0] + value[1]) == value[2]) {
            boolean toBluetoothAudio = value[0] == 0x51 && (status & 0x80) != 0 && (value[1] & 0x80) == 0;
            operate(value[0] & 0xff, value[1] & 0xff);
            if (toBluetoothAudio) {
                drop();
            }
        }
    }

    /**
     * The device's own keys: command and data as in a frame; the new state is reported as to a
     * written frame.
     */
    public void operate(int command, int data) {
        switch (command) {
            case 0x51:
                status = data;
                report(0x59, status);
                break;
            case 0x52:
                auto = data;
                report(0x5A, auto);
                break;
            case 0x54:
                track = data;
                report(0x5C, track);
                break;
            case 0x50:
                setReachable(false);
                break;
            default:
                break;
        }
    }

    private void report(int command, int data) {
        send(notify, (byte) command, (byte) data, (byte) (command + data));
    }

    public int getStatus() {
        return status;
    }

    public int getAuto() {
        return auto;
    }

    public int getTrack() {
        return track;
    }
}
