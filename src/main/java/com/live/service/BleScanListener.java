/*
 * Receives the devices found in one scan window, one per address, or a failure when the scan
 * cannot start.
 */
package com.live.service;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface BleScanListener {

    public void onComplete(List<BluetoothDevice> bluetoothDevices);
    public void onFailure();
}
