/*
 * Receives the result of a characteristic read: the value on GATT success, a bare failure
 * otherwise.
 */
package com.live.service;

public interface BleReadListener {
    public void onReadSuccess(byte[] data);

    public void onReadFailure();
}
