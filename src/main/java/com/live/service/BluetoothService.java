/*
 * A bound Android service that manages a single Bluetooth LE link. It scans for nearby devices
 * during a fixed time window, connects one GATT client at a time, and passes reads, writes and
 * notifications to listener objects. Clients get the instance through
 * BluetoothBinder.getService(). Scan results are gathered into a map keyed by device address and
 * delivered when a Handler timeout fires. One GATT callback for each connection turns connection
 * state, service discovery and characteristic events into listener calls, and the isClose flag
 * tells disconnects requested through disconnectDevice() apart from unexpected drops. Writes and
 * notification setup need mBluetoothGatt to be set: connectGatt sets it right away, and the
 * disconnect callback clears it.
 */
package com.live.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.live.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothService extends Service {


    public final static String TAG = "BluetoothService";

    /**
     * 系统蓝牙适配器
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * 系统蓝牙扫描回调 --- 小于等于API 20版本
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback;

    /**
     * 系统蓝牙扫描回调 -- 大于API 21版本
     */
    private ScanCallback mScanCallback;


    /**
     * 系统连接蓝牙回调
     */
    private BluetoothGattCallback mGattCallback;


    /**
     * 扫描蓝牙类
     */
    private BluetoothLeScanner mBLEScanner;

    /**
     * 要连接的蓝牙对象
     */
    private BluetoothDevice mBlueDevice;

    /**
     * 连接的蓝牙回调
     */
    private BluetoothGatt mBluetoothGatt;

    /**
     * 是否关闭
     */
    private boolean isClose = false;


    /**
     * Set by startScan and cleared by stopScan or a missing scanner; while it is true, a further
     * startScan call is ignored.
     */
    private volatile boolean scanning = false;
    /**
     * 重连次数
     */
    private int reconnectCount = 3;

    /**
     * Length of the scan window in milliseconds; the timeout Runnable stops the scan and delivers
     * results after this long.
     */
    private int SCAN_TIME = 5000;

    /**
     * 获取到的所有扫描设备
     */
    private Map<String, BluetoothDevice> scanResultMap = new HashMap<>();

    /**
     * One listener per characteristic UUID: a second notify() on the same UUID replaces the first.
     */
    private Map<UUID, BleNotifyListener> mNotifyListenerMap = new HashMap<>();

    /**
     * Kept apart from mNotifyListenerMap so these entries survive clearListener(); only stopNotify
     * or clearBackgroundListener removes them.
     */
    private Map<UUID, BleBackgroundNotifyListener> mBackgroundNotifyListenerMap = new HashMap<>();

    /**
     * Built without a Looper argument, so it uses the looper of the thread that creates the
     * service; the scan timeout and periodic sends run on that thread.
     */
    private Handler mHandler = new Handler();

    private BleScanListener mScanListener;

    private BleConnectListener mConnectListener;

    private BleReadListener mReadListener;

    private BleWriteListener mWriteListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    }

    private BluetoothBinder mBluetoothBinder = new BluetoothBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBluetoothBinder;
    }

    /**
     * Local binder: getService hands out this instance directly, so it works only for clients in
     * the same process.
     */
    public class BluetoothBinder extends Binder {

        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.e(TAG, "onDestroy.....");
        // Only requests the disconnect; isClose keeps this from reaching onDisconnected. The
        // periodic send stops with the service.
        disconnectDevice();
        mHandler.removeCallbacks(delayedSendRun);
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * 扫描蓝牙函数
     *
     * @param scanListener 回调
     */
    public void startScan(BleScanListener scanListener) {

        // The listener passed to an ignored call is dropped; the running scan keeps reporting to
        // the earlier listener.
        if (isScanning()) {
            return;
        }
        scanning = true;

        this.mScanListener = scanListener;

        // Each onComplete holds only devices seen during this scan.
        scanResultMap.clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    // Deduplicates by MAC address, keeping the first device object reported for
                    // each address.
                    if (scanResultMap.get(result.getDevice().getAddress()) == null) {
                        scanResultMap.put(result.getDevice().getAddress(), result.getDevice());
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);

                    // The scanning flag stays true here and the timeout still runs, so onComplete
                    // follows with whatever was collected.
                    if (mScanListener != null) {
                        mScanListener.onFailure();
                    }
                }
            };

            ScanSettings.Builder builder = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

            // Callback type and match mode can only be set from API 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                builder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
            }

            if (mBluetoothAdapter.isOffloadedScanBatchingSupported()) {
                // A delay of 0 delivers each result through onScanResult at once instead of in
                // batches.
                builder.setReportDelay(0L);
            }

            ScanSettings scanSettings = builder.build();
            mBLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
            // With Bluetooth off there is no scanner: the scan fails at once and a later one may
            // start.
            if (mBLEScanner == null) {
                scanning = false;
                if (mScanListener != null) {
                    mScanListener.onFailure();
                }
                return;
            }
            // With null filters, every advertising device is reported.
            mBLEScanner.startScan(null, scanSettings, mScanCallback);
        } else {//5.0以下

            // Legacy path for devices below API 21; it fills the same address-keyed map.
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    if (scanResultMap.get(device.getAddress()) == null) {
                        scanResultMap.put(device.getAddress(), device);
                    }
                }
            };
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }

        // Posted for every scan and not cancelled by stopScan(), so onComplete still fires at the
        // end of the window. One still pending from an earlier, stopped scan is dropped, so it
        // cannot end this scan early.
        mHandler.removeCallbacks(scanTimeoutRun);
        mHandler.postDelayed(scanTimeoutRun = new Runnable() {
            @Override
            public void run() {
                // The listener is read when the timeout fires, so clearListener() before then
                // suppresses onComplete. The values are copied into a new list.
                stopScan();
                if (mScanListener != null) {
                    List<BluetoothDevice> list = new ArrayList<>();
                    list.addAll(scanResultMap.values());
                    mScanListener.onComplete(list);
                }
            }
        }, SCAN_TIME);
    }

    private Runnable scanTimeoutRun;

    public void stopScan() {
        if (!isScanning()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanning = false;
            // The flag is cleared even with Bluetooth off; the scanner is only told to stop while
            // the adapter is enabled.
            if (mBluetoothAdapter.isEnabled())
                mBLEScanner.stopScan(mScanCallback);
        } else {
            scanning = false;
            if (mBluetoothAdapter.isEnabled())
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }


    /**
     * True as soon as connectGatt has returned a client, before the link is up; false once the
     * disconnect callback clears mBluetoothGatt. mBlueDevice stays set after a disconnect.
     */
    public boolean isConnect() {
        return !(mBlueDevice == null || mBluetoothGatt == null);
    }

    public void disconnectDevice() {
        if (mBlueDevice == null || mBluetoothGatt == null) {
            return;
        }
        // Set before disconnect() so the following STATE_DISCONNECTED is not reported as a drop.
        // The client itself is closed and cleared in the callback, not here.
        isClose = true;
        try {
            mBluetoothGatt.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public BluetoothDevice getBluetoothDevice() {
        return mBlueDevice;
    }

    public BluetoothService setConnectionListener(BleConnectListener connectionListener) {
        mConnectListener = connectionListener;
        return this;
    }

    /**
     * 连接蓝牙
     *
     * @param blueDevice 扫描得到的设备
     */
    public void connectDevice(BluetoothDevice blueDevice) {
        // Requests the end of any previous link; that client's later disconnect callback fails the
        // gatt == mBluetoothGatt check, so it cannot clear or report on the new one.
        disconnectDevice();
        this.mBlueDevice = blueDevice;
        /**
         * 初始化连接蓝牙回调
         */
        mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                L.e(TAG, "onConnectionStateChange----》 status=" + status);
                L.e(TAG, "onConnectionStateChange----》 newState=" + newState);
                switch (newState) {
                    case BluetoothProfile.STATE_DISCONNECTED: //当前为未连接状态
                        // Only disconnects not requested through disconnectDevice() are reported,
                        // and only for the current client: a client that a newer connect has
                        // replaced can report its end after the new one exists.
                        if (mConnectListener != null && !isClose && gatt == mBluetoothGatt) {
                            mConnectListener.onDisconnected(mBlueDevice, gatt);
                        }
                        // Releases this client. For the current one isConnect() is false
                        // afterwards and the periodic send stops; the flag resets so the next drop
                        // is reported.
                        gatt.close();
                        if (gatt == mBluetoothGatt) {
                            mBluetoothGatt = null;
                            mHandler.removeCallbacks(delayedSendRun);
                        }
                        isClose = false;
                        break;
                    case BluetoothProfile.STATE_CONNECTING: //当前为正在连接状态
                        break;
                    case BluetoothProfile.STATE_CONNECTED: //当前为连接状态
                        // Usually already set by _connect; if a disconnect has cleared it, the
                        // client reported here is adopted.
                        if (mBluetoothGatt == null) {
                            mBluetoothGatt = gatt;
                        }
                        //这个实例此时从new状态变为连接状态----此时去找指定的服务
                        mBluetoothGatt.discoverServices();
                        // Resets the flag so a later unrequested drop on this link is reported.
                        isClose = false;

                        break;

                    case BluetoothProfile.STATE_DISCONNECTING:
                    default:
                        break;
                }

            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);

                // Success is reported only after discovery, so the listener gets a gatt whose
                // services can be looked up.
                if (status == BluetoothGatt.GATT_SUCCESS) {//查找对应的sevice
                    if (mConnectListener != null) {
                        mConnectListener.onSuccess(mBlueDevice, mBluetoothGatt);
                    }
                } else {
                    if (mConnectListener != null) {
                        mConnectListener.onFailure(mBlueDevice);
                    }
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                if (status == BluetoothGatt.GATT_SUCCESS) { // 表示读到数据

                    if (mReadListener != null) {
                        // Passes the characteristic's current value as read from the device.
                        mReadListener.onReadSuccess(characteristic.getValue());
                    }

                } else {//读取失败
                    if (mReadListener != null) {
                        mReadListener.onReadFailure();
                    }
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (mWriteListener != null) {
                        // getValue() returns what write() stored with setValue on the same
                        // characteristic object.
                        mWriteListener.onWriteSuccess(characteristic.getValue());
                    }
                } else {
                    if (mWriteListener != null) {
                        mWriteListener.onWriteFailure();
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);

                // Both maps are checked for the same UUID: the foreground listener is called
                // first, then the background one.
                BleNotifyListener listener = mNotifyListenerMap.get(characteristic.getUuid());

                if (listener != null) {
                    listener.onCharacteristicChanged(characteristic.getValue());
                }

                BleBackgroundNotifyListener backListener = mBackgroundNotifyListenerMap.get(characteristic.getUuid());
                if (backListener != null) {
                    backListener.onCharacteristicChanged(characteristic.getValue());
                }

            }

        };

        _connect();

    }

    /**
     * autoConnect false makes a direct connection attempt. From API 23, TRANSPORT_LE forces LE on
     * dual-mode devices. The returned client is stored at once, before any state callback.
     */
    public void _connect() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBluetoothGatt = mBlueDevice.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            mBluetoothGatt = mBlueDevice.connectGatt(this, false, mGattCallback);
        }

    }


    public BluetoothService setWriteListener(BleWriteListener writeListener) {
        mWriteListener = writeListener;
        return this;
    }


    /**
     * 操作蓝牙函数
     */
    public boolean write(BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] value) {

        // Returns false when there is no client or no characteristic; otherwise returns
        // writeCharacteristic's result, which is false when the stack does not start the write.
        if (mBluetoothGatt != null && bluetoothGattCharacteristic != null) {
            L.e(TAG, "serveice write=" + mBluetoothGatt);
            L.e(TAG, "serveice write=" + bluetoothGattCharacteristic);

            // The value is stored on the shared characteristic object, so a write that overlaps
            // another can change what onCharacteristicWrite reports.
            bluetoothGattCharacteristic.setValue(value);
            return mBluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
        }

        return false;

    }


    /**
     * The listener is stored before notifications are enabled and stays registered even when
     * setCharacteristicNotification returns false.
     */
    public boolean notify(BluetoothGattCharacteristic bluetoothGattCharacteristic, BleNotifyListener writeNotifyListener) {
        if (mBluetoothGatt != null && bluetoothGattCharacteristic != null) {
            mNotifyListenerMap.put(bluetoothGattCharacteristic.getUuid(), writeNotifyListener);
            return mBluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
        }
        return false;
    }

    public boolean stopNotify(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        if (mBluetoothGatt != null && bluetoothGattCharacteristic != null) {
            // Removes both the foreground and the background listener for this UUID before turning
            // notification off.
            mNotifyListenerMap.remove(bluetoothGattCharacteristic.getUuid());

            BleBackgroundNotifyListener backListener = mBackgroundNotifyListenerMap.get(bluetoothGattCharacteristic.getUuid());
            if (backListener != null) {
                mBackgroundNotifyListenerMap.remove(bluetoothGattCharacteristic.getUuid());
            }
            return mBluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, false);

        }
        return false;
    }

    public boolean notifyBackground(BluetoothGattCharacteristic bluetoothGattCharacteristic, BleBackgroundNotifyListener writeNotifyListener) {
        if (mBluetoothGatt != null && bluetoothGattCharacteristic != null) {
            // Replaces any background listener for this UUID; the foreground map is left alone.
            mBackgroundNotifyListenerMap.put(bluetoothGattCharacteristic.getUuid(), writeNotifyListener);
            return mBluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
        }
        return false;
    }

    /**
     * State read by delayedSendRun on each run; delayedSend replaces all three together.
     */
    private BluetoothGattCharacteristic mBluetoothGattCharacteristicDelayedSend;
    private byte[] delayedSendData;
    private long delayedSendTime;
    /**
     * Repeats until the link drops or the service is destroyed: with delayed = 2000 it writes at
     * 0, 2000, 4000 ms; a refused write retries after 500 ms instead.
     */
    private Runnable delayedSendRun = new Runnable() {
        @Override
        public void run() {
            boolean sendRet = write(mBluetoothGattCharacteristicDelayedSend, delayedSendData);
            mHandler.postDelayed(delayedSendRun, sendRet ? delayedSendTime : 500);
        }
    };


    /**
     * Cancels the pending run first so only one loop exists, then posts the first write at once.
     * Called with no client, each write returns false and the loop retries every 500 ms until a
     * client exists.
     */
    public void delayedSend(BluetoothGattCharacteristic bluetoothGattCharacteristic, byte[] value, long delayed) {
        mBluetoothGattCharacteristicDelayedSend = bluetoothGattCharacteristic;
        delayedSendData = value;
        delayedSendTime = delayed;
        mHandler.removeCallbacks(delayedSendRun);
        mHandler.post(delayedSendRun);
    }


    public BluetoothGatt getBluetoothGatt() {
        // Can be a client that is not connected yet, or null after a disconnect.
        return mBluetoothGatt;
    }


    /**
     * Background listeners are left in place; see clearBackgroundListener.
     */
    public void clearListener() {
        mScanListener = null;
        mConnectListener = null;
        mNotifyListenerMap.clear();
        mReadListener = null;
        mWriteListener = null;
    }

    public void clearBackgroundListener() {
        mBackgroundNotifyListenerMap.clear();
    }


}
