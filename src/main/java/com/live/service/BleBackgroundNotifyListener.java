/*
 * Receives characteristic values registered through notifyBackground; clearListener() keeps these.
 */
package com.live.service;

/**
 * @Title:后台返回值监听
 */
public interface BleBackgroundNotifyListener {

    public void onCharacteristicChanged(byte[] values);

}
