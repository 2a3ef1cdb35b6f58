/*
 * Receives characteristic values registered through notify(); clearListener() drops all of these.
 */
package com.live.service;

public interface BleNotifyListener {
    public void onCharacteristicChanged(byte[] values);
}
