/*
 * Reports the connection outcome: success after service discovery, failure when discovery fails,
 * and drops not requested through disconnectDevice().
 */
package com.live.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public interface BleConnectListener {

    public void onDisconnected(BluetoothDevice bluetoothDevice, BluetoothGatt bluetoothGatt);

    public void onSuccess(BluetoothDevice bluetoothDevice, BluetoothGatt bluetoothGatt);

    public void onFailure(BluetoothDevice bluetoothDevice);
}
