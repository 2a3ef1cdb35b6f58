/*
 * Reports a characteristic write: the value written on GATT success, a bare failure otherwise.
 */
package com.live.service;

public interface BleWriteListener {

    public void onWriteSuccess(byte[] data);

    public void onWriteFailure();

}
