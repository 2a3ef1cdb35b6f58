/*
 * Shows live readings from a paired thermometer over Bluetooth LE and pushes its alarm, LED and
 * check-time settings back to it. On start it posts a connect-timeout check and binds
 * BluetoothService. When the binding arrives, initProductListener finds the battery and custom
 * GATT services, subscribes to battery and temperature notifications, and installs connection
 * callbacks. A failed or timed-out connection goes into reconnect, which retries a limited number
 * of times before asking the user. Setting changes are saved to ShardKit and sent as one 15-byte
 * frame by writeConfig. A background listener keeps min/max statistics and raises system
 * notifications.
 */
package com.live.activity;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.live.dialog.AlarmSeeingsDialog;
import com.live.dialog.AlertDialog;
import com.live.dialog.CheckTimeDialog;
import com.live.dialog.LoadDialog;
import com.live.kit.ShardKit;
import com.live.kit.StatusBarKit;
import com.live.lcb.Application;
import com.live.lcb.R;
import com.live.service.BleBackgroundNotifyListener;
import com.live.service.BleConnectListener;
import com.live.service.BleNotifyListener;
import com.live.service.BleWriteListener;
import com.live.service.BluetoothService;
import com.live.utils.IntentCode;
import com.live.utils.L;
import com.live.utils.NotificationUtil;
import com.live.utils.TemperatureUtil;
import com.live.view.PowerIconView;
import com.live.view.TemperatureCircle;
import com.live.view.TemperatureCircle2;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.UUID;

/**
 * 产品操作界面第 2 代
 */
public class ProductOperationActivity2 extends Activity implements View.OnClickListener {
    private static final String TAG = "ProductOperationActivity2";

    /**
     * Battery Service UUID
     */
    private static final UUID UUIDBatteryService = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

    /**
     * Battery Characteristic UUID
     */
    private static final UUID UUIDBatteryLevel = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    /**
     * 自定义服务UUID
     */
    private static final UUID UUIDCustomService = UUID.fromString("7c2d0200-b4ea-4c6d-b37b-061c5714eb57");

    /**
     * 重连次数
     */
    private static final int DEFAULT_RECONNECT_COUNT = 5;

    private RelativeLayout mStatusBar;

    private ImageButton mBack;

    private PowerIconView mPowerIconView;

    private TextView mPowerPercent;

    //--- 温度按钮相关
    /**
     * 温度功能按钮
     */
    private Button mTemperatureFunBtn;

    /**
     * 报警功能按钮
     */
    private Button mWarningFunBtn;

    /**
     * 温度功能界面
     */
    private LinearLayout mTemperatureLine;

    /**
     * 报警功能界面
     */
    private LinearLayout mWarningLine;

    /**
     * 温度表盘
     */
    private TemperatureCircle mTemperatureCircle;

    /**
     * 温度
     */
    private TextView mTemperature2;

    /**
     * 温度状态（高温、正常等）
     */
    private TextView mTemperatureStatus;

    /**
     * 温差
     */
    private TemperatureCircle2 mTemperatureCircle2;

    /**
     * 检测时间
     */
    private TextView mCheckTime;
    //--- 温度按钮相关

    //--- 报警界面相关
    /**
     * 报警设置
     */
    private RelativeLayout mOpWarningLine;

    /**
     * LED 设置
     */
    private RelativeLayout mOpLedLine;

    /**
     * LED 状态图标
     */
    private ImageView mIconLedStatus;

    /**
     * 检测时间设置
     */
    private RelativeLayout mOpCheckTimeLine;
    //--- 报警界面相关

    //--- 数据 ---
    private int configCheckTime = ShardKit.getProduct2CheckTime();
    /**
     * The low and high limits are read from ShardKit when the instance is built. The low limit
     * only travels to the device in writeConfig's second group, while the high limit is also
     * compared with each background reading.
     */
    private int configLowTemperature = ShardKit.getProduct2LowTemperature();
    private int configHeightTemperature = ShardKit.getProduct2HeightTemperature();
    private boolean configLedOpen = ShardKit.getProduct2LedOpen();

    /**
     * This copy only seeds the alarm dialog. The background listener reads the value from ShardKit
     * on every packet, where 0 turns the fast-cooling alert off.
     */
    private int configWarningTemperature = ShardKit.getProduct2WarningTemperature(); // 降温过快

    /**
     * Shown while a user-started reconnect runs, and dismissed on a successful connection or when
     * the retries run out.
     */
    private LoadDialog mLoadDialog;    // 读取数据对话框
    private int messageInterval = 250; // 消息发送间隔

    /**
     * Built with the activity on the main thread, so the BLE callbacks post every view update
     * here. It also carries the reconnect delays and the timeout check, and onDestroy clears all
     * of them.
     */
    private Handler mHandler = new Handler();

    //--- 蓝牙连接 ---
    //--- 连接设备 ---
    private BluetoothService mBluetoothService;
    /**
     * 蓝牙连接服务的 intent 句柄
     */
    private Intent mBluetoothSeriveIntent;

    /**
     * Filled by initProductListener from the discovered services and nulled by reconnect, so they
     * are valid only between a successful connection and the next retry.
     */
    private BluetoothGattCharacteristic mBluetoothGattCharacteristicWrite;
    private BluetoothGattCharacteristic mBluetoothGattCharacteristicNotify;
    private BluetoothGattCharacteristic mBluetoothGattCharacteristicBatteryNotify;

    /**
     * 连接状态各种操作对话框
     */
    private AlertDialog mAlertDialog, mAlertDialogNoCancel;

    /**
     * 重连次数
     */
    private int reconnectCount = DEFAULT_RECONNECT_COUNT;
    /**
     * 每次重连等待的时间
     */
    private int reconnectWaitTime = 1000 * 5;
    /**
     * 重连超时时间
     */
    private int connectTimeoutTime = 1000 * 3;
    /**
     * Runs once right after onStart and again connectTimeoutTime after each reconnect attempt. If
     * the bound service is still not connected, it retries when Bluetooth is on and otherwise asks
     * the user to turn it on.
     */
    private Runnable connectTimeoutRun = new Runnable() {
        @Override
        public void run() {
            // Does nothing before the service binding arrives, so the first check posted by
            // onStart can pass silently.
            if (mBluetoothService != null && !mBluetoothService.isConnect()) {
                if (bluetoothIsOpen) {
                    reconnect();
                } else {
                    // 提示蓝牙不可用，无法连接
                    showBluetoothCloseDialog();
                }
            }
        }
    };
    //--- 蓝牙连接 ---

    private boolean bluetoothIsOpen = true;
    /**
     * 蓝牙开关广播接收器
     */
    private BroadcastReceiver bluetoothStateBroadcastReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only adapter state changes set the flag; the ACL connect and disconnect actions in
            // the filter reach this receiver but are ignored.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // The fallback value 0 matches neither case. The fully on and off states also
                // leave bluetoothIsOpen unchanged, so the flag flips only on the turning-on and
                // turning-off transitions.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        // 蓝牙正在开启
                        bluetoothIsOpen = true;
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        // 蓝牙正在关闭
                        bluetoothIsOpen = false;
                        break;
                }
            }
        }
    };

    /**
     * initView must run first, because initEvent and initData use the views and dialogs it
     * assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarKit.setTranslucentStatus(this);
        StatusBarKit.setStatusBarDarkTheme(this, true);

        setContentView(R.layout.activity_product_operation2);

        initView();
        initEvent();
        initData();
    }

    /**
     * Each dialog is built once here and reused. mAlertDialogNoCancel stays non-cancelable, while
     * mAlertDialog has cancelability switched around each prompt.
     */
    private void initView() {
        mStatusBar = findViewById(R.id.status_bar);
        mBack = findViewById(R.id.back);
        mPowerIconView = findViewById(R.id.power_icon);
        mPowerPercent = findViewById(R.id.power_percent);
        mTemperatureFunBtn = findViewById(R.id.temperature);
        mWarningFunBtn = findViewById(R.id.warning);
        mTemperatureLine = findViewById(R.id.temperature_line);
        mWarningLine = findViewById(R.id.warning_line);
        mTemperatureCircle = findViewById(R.id.temperature_circle);
        mTemperature2 = findViewById(R.id.temperature2);
        mTemperatureStatus = findViewById(R.id.temperature_status);
        mTemperatureCircle2 = findViewById(R.id.temperature_circle2);
        mCheckTime = findViewById(R.id.check_time);
        mOpWarningLine = findViewById(R.id.op_warning);
        mOpLedLine = findViewById(R.id.op_led);
        mIconLedStatus = findViewById(R.id.icon_led_status);
        mOpCheckTimeLine = findViewById(R.id.op_time);

        mAlertDialog = new AlertDialog(this);
        mAlertDialogNoCancel = new AlertDialog(this);
        mAlertDialogNoCancel.setCancelable(false);
        mLoadDialog = new LoadDialog(this);
        mAlarmSeeingsDialog = new AlarmSeeingsDialog(this);
        mCheckTimeDialog = new CheckTimeDialog(this);
    }

    private void initEvent() {
        mBack.setOnClickListener(this);
        mTemperatureFunBtn.setOnClickListener(this);
        mWarningFunBtn.setOnClickListener(this);
        mOpWarningLine.setOnClickListener(this);
        mOpLedLine.setOnClickListener(this);
        mOpCheckTimeLine.setOnClickListener(this);
    }

    /**
     * Shows the stored check time and LED state before any device data arrives, for example "10
     * sec" and the open-LED icon.
     */
    private void initData() {
        mCheckTime.setText(configCheckTime + " sec");
        mIconLedStatus.setImageResource(configLedOpen ? R.mipmap.led_open : R.mipmap.led_close);
    }

    /**
     * Called on the main thread when the service binds and again after each successful reconnect.
     * It needs a bound service with a GATT. It re-finds the characteristics, replaces the
     * listeners, and subscribes to notifications again.
     */
    private void initProductListener() {
        BluetoothGattService batteryService = mBluetoothService.getBluetoothGatt().getService(UUIDBatteryService);
        BluetoothGattService customService = mBluetoothService.getBluetoothGatt().getService(UUIDCustomService);

        // Without both the battery and custom services the screen has nothing to show. A
        // non-cancelable alert then closes the activity, and no listener is installed.
        if (batteryService == null || customService == null) {
            // 未找到预设的相关服务，无法正常使用，给予提示并且退出该页面
            mAlertDialogNoCancel.alert(getResources().getString(R.string.no_related_services_found), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });

            return;
        }

        // 电量通知
        for (BluetoothGattCharacteristic characteristic : batteryService.getCharacteristics()) {
            // If several characteristics can notify, the last one found wins.
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothGattCharacteristicBatteryNotify = batteryService.getCharacteristic(characteristic.getUuid());
            }
        }

        // One characteristic can fill both fields when it has both the notify and the write
        // property.
        for (BluetoothGattCharacteristic characteristic : customService.getCharacteristics()) {
            // 实时温度通知
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothGattCharacteristicNotify = customService.getCharacteristic(characteristic.getUuid());
            }
            // 写入配置
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                mBluetoothGattCharacteristicWrite = customService.getCharacteristic(characteristic.getUuid());
            }
        }

        // Replaces any earlier connection listener on the shared service, so only this screen's
        // callbacks react to link changes.
        mBluetoothService.setConnectionListener(new BleConnectListener() {
            @Override
            public void onFailure(BluetoothDevice device) {
                L.e(TAG, "onFailure");
                reconnect();
            }

            @Override
            public void onSuccess(BluetoothDevice device, BluetoothGatt gatt) {
                // Stopping the pending timeout check first keeps a late timeout from starting a
                // new reconnect on a link that is already up.
                if (mLoadDialog.isShowing()) {
                    mLoadDialog.dismiss();
                }

                mHandler.removeCallbacks(connectTimeoutRun);

                // 重置重连次数
                reconnectCount = DEFAULT_RECONNECT_COUNT;

                // Posted because the callback may arrive off the main thread, and
                // initProductListener touches dialogs and views.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 提示操作
                        Toast.makeText(ProductOperationActivity2.this, getString(R.string.connect_success), Toast.LENGTH_SHORT).show();

                        initProductListener();
                    }
                });
            }

            @Override
            public void onDisconnected(BluetoothDevice device, BluetoothGatt gatt) {
                // Uses the same reconnect-or-home choice as an exhausted retry. Choosing reconnect
                // restores the full retry budget before starting.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAlertDialogNoCancel.confirm(getString(R.string.device_disconnect_confirm_reconnect_), getString(R.string.reconnect), getString(R.string.back_home), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The dialog reports the pressed button by its view id, so
                                // R.id.enter means the reconnect button.
                                if (R.id.enter == which) {
                                    // 重连
                                    mLoadDialog.show();
                                    reconnectCount = DEFAULT_RECONNECT_COUNT;
                                    reconnect();
                                } else {
                                    mBluetoothService.clearListener();
                                    ProductOperationActivity2.this.finish();
                                }
                            }
                        });
                    }
                });
            }
        });

        // The first byte of each battery packet becomes the percent value. The icon and label stay
        // hidden until the first packet arrives.
        mBluetoothService.notify(mBluetoothGattCharacteristicBatteryNotify, new BleNotifyListener() {
            @Override
            public void onCharacteristicChanged(byte[] bytes) {
                final int percent = TemperatureUtil.byteToInteger(bytes[0]);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPowerIconView.setValue(percent);
                        mPowerIconView.setVisibility(View.VISIBLE);
                        mPowerPercent.setText(percent + "%");
                        mPowerPercent.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // A live temperature packet carries the remote reading in bytes 2 to 5 and the inner
        // reading in bytes 6 to 9. Any packet whose hex text does not begin with "83 01" is
        // dropped.
        mBluetoothService.notify(mBluetoothGattCharacteristicNotify, new BleNotifyListener() {
            @Override
            public void onCharacteristicChanged(byte[] bytes) {
                final String hex = TemperatureUtil.toHex(bytes);
                L.e(TAG, "onCharacteristicChanged=" + hex);

                if (!hex.startsWith("83 01")) {
                    return;
                }

                // Arrays.copyOfRange pads with zeros when the packet is shorter than 10 bytes, and
                // it throws when the packet is shorter than 6.
                final byte[] inner = Arrays.copyOfRange(bytes, 6, 10);
                final byte[] remote = Arrays.copyOfRange(bytes, 2, 6);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BigDecimal innerTemperature = TemperatureUtil.decode(inner);
                        BigDecimal remoteTemperature = TemperatureUtil.decode(remote);

                        mTemperature2.setText(remoteTemperature.toString() + "");
                        mTemperatureCircle.updateTemperature(innerTemperature.floatValue(), remoteTemperature.floatValue());

                        // The status badge colour follows the inner reading: below 30 uses the
                        // default gradient, 30 up to 35 uses green, and 35 or more uses yellow.
                        // For example, 32.5 falls in the green band.
                        if (innerTemperature.floatValue() < 30) {
                            mTemperatureStatus.setText("");
                            mTemperatureStatus.setBackgroundResource(R.drawable.bg_gradual_button);
                        } else if (innerTemperature.floatValue() < 35) {
                            mTemperatureStatus.setText("");
                            mTemperatureStatus.setBackgroundResource(R.drawable.bg_gradual_button_green);
                        } else {
                            mTemperatureStatus.setText("");
                            mTemperatureStatus.setBackgroundResource(R.drawable.bg_gradual_button_yellow);
                        }

                        mTemperatureStatus.setVisibility(View.VISIBLE);

                        // The second dial gets remote minus inner. For example, remote 60.5 and
                        // inner 45.0 give 15.5.
                        mTemperatureCircle2.updateTemperature(remoteTemperature.subtract(innerTemperature).floatValue());
                    }
                });
            }
        });

        // Hands the service an empty payload together with the check time in milliseconds, so a
        // check time of 10 becomes 10000.
        mBluetoothService.delayedSend(mBluetoothGattCharacteristicWrite, new byte[]{}, configCheckTime * 1000);

        // Its state lives only in this anonymous listener. Each call to initProductListener starts
        // a new one with fresh statistics.
        mBluetoothService.notifyBackground(mBluetoothGattCharacteristicNotify, new BleBackgroundNotifyListener() {
            private long lastTime = 0;
            // 999 marks "no sample yet in this window" for both extremes. Readings are compared as
            // whole numbers through intValue, so 36.8 counts as 36.
            private int minTemperature = 999; // 最低温度
            private long minTemperatureTime = 0;
            private int maxTemperature = 999; // 最高温度
            private long maxTemperatureTime = 0;

            @Override
            public void onCharacteristicChanged(byte[] bytes) {
                final String hex = TemperatureUtil.toHex(bytes);
                L.e(TAG, "notifyBackground=" + hex);

                if (!hex.startsWith("83 01")) {
                    return;
                }

                final byte[] inner = Arrays.copyOfRange(bytes, 6, 10);
                final byte[] remote = Arrays.copyOfRange(bytes, 2, 6);

                BigDecimal innerTemperature = TemperatureUtil.decode(inner);
                TemperatureUtil.decode(remote);

                // 统计
                if (minTemperature == 999) {
                    // The first sample of a window sets the minimum. After that, only a strictly
                    // lower value moves it and stamps its time.
                    minTemperature = innerTemperature.intValue();
                    minTemperatureTime = System.currentTimeMillis();
                } else if (innerTemperature.intValue() < minTemperature) {
                    minTemperature = innerTemperature.intValue();
                    minTemperatureTime = System.currentTimeMillis();
                }

                // The maximum is tracked the same way, so minTemperatureTime > maxTemperatureTime
                // means the lowest point came after the highest.
                if (maxTemperature == 999) {
                    maxTemperature = innerTemperature.intValue();
                    maxTemperatureTime = System.currentTimeMillis();
                } else if (innerTemperature.intValue() > maxTemperature) {
                    maxTemperature = innerTemperature.intValue();
                    maxTemperatureTime = System.currentTimeMillis();
                }

                // lastTime starts at 0, so the very first packet closes a window at once. After
                // that a window closes at the first packet more than the check time after the
                // previous close, for example more than 10000 ms for 10 s.
                if (System.currentTimeMillis() - lastTime > (ShardKit.getProduct2CheckTime() * 1000)) {
                    // The high alarm compares the full decimal reading with the limit this screen
                    // holds, so with a limit of 40, a reading of 40.2 alerts and 40.0 does not.
                    if (innerTemperature.compareTo(new BigDecimal(configHeightTemperature)) > 0) {
                        NotificationUtil.sendNotification(Application.getContext(), 1, "", "" + innerTemperature.toString() + "°C，高于设置温度:" + configHeightTemperature + "");
                    }

                    // Fires only for a drop. For example, readings of 40 and then 33 in one
                    // window, with a threshold of 5, give 40 - 33 = 7 > 5, and the minimum came
                    // later, so the alert reports 7. A rise from 33 to 40 fails the time test.
                    if (ShardKit.getProduct2WarningTemperature() != 0 && maxTemperature - minTemperature > ShardKit.getProduct2WarningTemperature() && minTemperatureTime > maxTemperatureTime) {
                        // 降温过快提醒
                        NotificationUtil.sendNotification(Application.getContext(), 1, "降温过快提醒", ShardKit.getProduct2CheckTime() + "秒内，温度降低了:" + (maxTemperature - minTemperature) + "");
                    }

                    // 统计复位
                    minTemperature = 999;
                    // Every closed window starts fresh, so a drop is only seen between samples
                    // inside the same window.
                    maxTemperature = 999;

                    minTemperatureTime = 0;
                    maxTemperatureTime = 0;

                    // Stamped after the checks, so the next window is measured from this packet.
                    lastTime = System.currentTimeMillis();
                }
            }
        });

        // Write results are only logged. A failed settings write leaves the stored ShardKit values
        // changed anyway.
        mBluetoothService.setWriteListener(new BleWriteListener() {
            @Override
            public void onWriteSuccess(byte[] bytes) {
                L.e(TAG, "onWriteSuccess=" + TemperatureUtil.toHex(bytes));
            }

            @Override
            public void onWriteFailure() {
                L.e(TAG, "onWriteFailure...");
            }
        });
    }

    private boolean readTemperature() {
        if (mBluetoothService == null) {
            return false;
        }

        return mBluetoothService.write(mBluetoothGattCharacteristicWrite, new byte[]{});
    }

    /**
     * Sends the full settings frame built from the current fields, not only the setting that
     * changed. It returns false when no service is bound, and otherwise whatever the service's
     * write returns.
     */
    private boolean writeConfig() {
        if (mBluetoothService == null) {
            return false;
        }

        // 4个字节：检测时间
        byte[] configTime = TemperatureUtil.encodeTime(configCheckTime);

        // 4个字节：最低检测温度
        byte[] configLow = TemperatureUtil.encode(new BigDecimal(configLowTemperature));

        // 4个字节：高温报警温度
        byte[] configHeight = TemperatureUtil.encode(new BigDecimal(configHeightTemperature));

        // 1个字节：LED开关，01：开启、00：关闭
        byte configLed = (byte) (configLedOpen ? 1 : 0);

        // The frame is 2 header bytes, then 4 for time, 4 for the low limit, 4 for the high limit
        // and 1 for the LED, 15 bytes in total. Only the first four bytes of each encoded value
        // are used.
        return mBluetoothService.write(mBluetoothGattCharacteristicWrite, new byte[]{
                (byte) 0x41,
                (byte) 0x02,
                // 第一组
                configTime[0],
                configTime[1],
                configTime[2],
                configTime[3],
                // 第二组
                configLow[0],
                configLow[1],
                configLow[2],
                configLow[3],
                // 第三组
                configHeight[0],
                configHeight[1],
                configHeight[2],
                configHeight[3],
                // 第四组
                configLed
        });
    }

    @Override
    public void onClick(View view) {
        // The two tab buttons toggle which panel is visible, and the three settings rows each
        // persist a change and then call writeConfig.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.temperature:
                // 切换到温度页面
                mTemperatureFunBtn.setBackgroundResource(R.drawable.bg_gradual_button);
                mWarningFunBtn.setBackgroundResource(R.color.transparent);

                mTemperatureLine.setVisibility(View.VISIBLE);
                mWarningLine.setVisibility(View.GONE);
                break;
            case R.id.warning:
                // 切换到告警页面
                mTemperatureFunBtn.setBackgroundResource(R.color.transparent);
                mWarningFunBtn.setBackgroundResource(R.drawable.bg_gradual_button);

                mTemperatureLine.setVisibility(View.GONE);
                mWarningLine.setVisibility(View.VISIBLE);
                break;
            case R.id.op_warning:
                // 设置高温报警温度和降温过快温差
                mAlarmSeeingsDialog.show(new AlarmSeeingsDialog.TemperatureSetListener() {
                    @Override
                    public void onSet(Dialog dialog, int heightTemperature, int warningTemperature) {
                        // Both values are kept in fields and in ShardKit. The background listener
                        // sees the new high limit through the field and the new warning threshold
                        // through ShardKit.
                        configHeightTemperature = heightTemperature;
                        configWarningTemperature = warningTemperature;

                        ShardKit.setProduct2HeightTemperature(configHeightTemperature);
                        ShardKit.setProduct2WarningTemperature(configWarningTemperature);

                        writeConfig();
                    }
                }, configHeightTemperature, configWarningTemperature);
                break;
            case R.id.op_led:
                // LED 灯开启或者关闭
                configLedOpen = !configLedOpen;
                // The toggle is saved and shown before the write, so the icon reflects the chosen
                // state whether or not the write succeeds.
                ShardKit.setProduct2LedOpen(configLedOpen);

                mIconLedStatus.setImageResource(configLedOpen ? R.mipmap.led_open : R.mipmap.led_close);

                writeConfig();
                break;
            case R.id.op_time:
                // 设置检测时间
                mCheckTimeDialog.show(new CheckTimeDialog.TimeSetListener() {
                    @Override
                    public void onSet(Dialog dialog, int time) {
                        // The new time takes effect for the background window at its next packet,
                        // since that listener reads ShardKit each time.
                        configCheckTime = time;
                        ShardKit.setProduct2CheckTime(configCheckTime);

                        mCheckTime.setText(time + " sec");

                        writeConfig();
                    }
                }, configCheckTime);
                break;
        }
    }

    //--- 蓝牙连接相关 ---
    private AlarmSeeingsDialog mAlarmSeeingsDialog;
    /**
     * Built in initView and reused for every opening of their settings rows.
     */
    private CheckTimeDialog mCheckTimeDialog;

    @Override
    protected void onStart() {
        // Runs on every return to the foreground. The receiver and the timeout check are re-armed
        // each time, but the service is started and bound only while none is bound yet.
        super.onStart();

        registerBluetoothReceiver();

        // 启动并绑定蓝牙服务
        if (mBluetoothService == null) {
            // startService keeps the service alive beyond this binding, so unbinding in onDestroy
            // does not stop it.
            mBluetoothSeriveIntent = new Intent(this, BluetoothService.class);
            startService(mBluetoothSeriveIntent);
            bindService(mBluetoothSeriveIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with registerBluetoothReceiver in onStart. It also cancels a pending timeout check
        // while the screen is hidden.
        unregisterBluetoothReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds whenever onStart asked for the binding, even before the connection arrived. The
        // service outlives this screen, so its listeners from here and this screen's pending
        // tasks, a reconnect among them, end with the screen.
        mHandler.removeCallbacksAndMessages(null);
        if (mServiceConnection != null && mBluetoothSeriveIntent != null) {
            if (mBluetoothService != null) {
                mBluetoothService.clearListener();
            }
            unbindService(mServiceConnection);
        }
    }

    /**
     * The binder is cast to BluetoothService.BluetoothBinder, so only that service can be bound
     * here.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder ibinder) {
            mBluetoothService = ((BluetoothService.BluetoothBinder) ibinder).getService();
            // Assumes the service already holds a connected GATT when binding completes, since
            // initProductListener reads it straight away.
            ProductOperationActivity2.this.initProductListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // After this, connectTimeoutRun finds no service and does nothing until the next bind.
            mBluetoothService.clearListener();
            mBluetoothService = null;
        }
    };

    private void registerBluetoothReceiver() {
        // Posted with no delay, so the connection state is checked as soon as the current
        // main-thread work ends.
        mHandler.post(connectTimeoutRun);

        // 注册广播接收器，接收蓝牙状态改变事件
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Must be balanced by unregisterBluetoothReceiver; registering it twice without that call
        // would be rejected by the platform.
        this.registerReceiver(bluetoothStateBroadcastReceive, filter);
    }

    private void unregisterBluetoothReceiver() {
        // 注销
        this.unregisterReceiver(bluetoothStateBroadcastReceive);
        // Removes only the timeout task; reconnect runnables already scheduled stay queued until
        // onDestroy clears the handler.
        mHandler.removeCallbacks(connectTimeoutRun);
    }

    /**
     * Each call drops the cached characteristics and cancels any pending timeout. It then either
     * asks the user once the budget is spent or uses one attempt. Starting from 5, calls run
     * attempts with counts 5 down to 1, and the sixth call shows the prompt.
     */
    private void reconnect() {
        mBluetoothGattCharacteristicWrite = null;
        mBluetoothGattCharacteristicNotify = null;
        mBluetoothGattCharacteristicBatteryNotify = null;

        L.e(TAG, "reconnect count=" + reconnectCount);

        // Keeps at most one timeout pending, so overlapping checks cannot stack up retries.
        mHandler.removeCallbacks(connectTimeoutRun);

        // 重连次数用完，提示连接失败
        if (reconnectCount <= 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mLoadDialog.isShowing()) {
                        mLoadDialog.dismiss();
                    }

                    // Made non-cancelable so the user must pick reconnect or home. The click
                    // handler makes the shared dialog cancelable again for its other uses.
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.confirm(getString(R.string.device_disconnect_confirm_reconnect_), getString(R.string.reconnect), getString(R.string.back_home), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mAlertDialog.setCancelable(true);
                            dialog.dismiss();
                            if (R.id.enter == which) {
                                // 重连
                                mLoadDialog.show();
                                reconnectCount = DEFAULT_RECONNECT_COUNT;
                                reconnect();
                            } else {
                                mBluetoothService.clearListener();
                                ProductOperationActivity2.this.finish();
                            }
                        }
                    });
                }
            });
            return;
        }
        // Decremented before the wait, so a retry that fails during the 5 s delay still counts.
        reconnectCount--;

        // 等待后重连
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Dropping the old link before connecting again avoids reusing the previous GATT
                // session. The timeout scheduled below rechecks the link 3 s later and calls
                // reconnect again if it is still down.
                mBluetoothService.disconnectDevice();
                mBluetoothService._connect();

                // 连接超时判断
                mHandler.postDelayed(connectTimeoutRun, connectTimeoutTime);
            }
        }, reconnectWaitTime);
    }

    /**
     * 提示蓝牙被关闭 --> 再次连接设备
     */
    private void showBluetoothCloseDialog() {
        // Locks the shared dialog while asking. Reconnect either requests that Bluetooth be
        // enabled or, if it is already on, retries directly; home disconnects and closes the
        // screen.
        mAlertDialog.setCancelable(false);
        mAlertDialog.confirm(getString(R.string.bluetooth_was_close_confirm_open_and_connect_device_), getString(R.string.reconnect), getString(R.string.back_home), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mAlertDialog.setCancelable(true);
                if (R.id.enter == which) {
                    // 检测蓝牙适配器是否存在并已开启
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // A device without an adapter also goes through the enable request.
                    if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled()) {
                        // 蓝牙未开启，开启蓝牙
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(intent, IntentCode.INTENT_CODE_OPEN_BLUETOOTH);
                    } else {
                        mLoadDialog.dismiss();
                        reconnect();
                    }
                } else {
                    // This path disconnects the device, unlike the other home buttons, which only
                    // clear listeners.
                    mBluetoothService.disconnectDevice();
                    ProductOperationActivity2.this.finish();
                }
            }
        });
    }

    /**
     * 开启蓝牙业务的回调方法
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the enable-Bluetooth request is handled. A refusal shows the prompt again, so the
        // user keeps being asked until Bluetooth is turned on or they go home.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case IntentCode.INTENT_CODE_OPEN_BLUETOOTH:
                if (Activity.RESULT_OK == resultCode) {
                    // 蓝牙打开，执行连接
                    mLoadDialog.dismiss();
                    reconnect();
                } else {
                    showBluetoothCloseDialog();
                }
                break;
        }
    }

    /**
     * 启动此 Activity
     *
     * @param context 上下文
     */
    public static void startActivity(Context context) {
        // Starts the screen with no extras; the device connection comes from BluetoothService.
        Intent intent = new Intent();
        intent.setClass(context, ProductOperationActivity2.class);
        context.startActivity(intent);
    }
}
