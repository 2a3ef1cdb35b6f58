/*
 * Shows live readings from a Bluetooth LE temperature device and lets the user set alert limits
 * and a check interval. onStart starts and binds BluetoothService; once it is bound,
 * initProductListener looks up the battery and custom GATT services, subscribes to their
 * notifications and sends the check interval. Frames that start with "83 01" carry an outer and an
 * inner 4-byte temperature, which are decoded, stored and drawn as two colored rings against the
 * low and high limits kept in ShardKit. A second background listener turns the same frames into
 * system notifications while the warning panel is open. Lost connections go through reconnect,
 * which retries on a timer before asking the user, and vertical drags slide the warning panel open
 * or closed.
 */
package com.live.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.live.dao.impl.TemperatureRecordDao;
import com.live.dialog.AlertDialog;
import com.live.dialog.LoadDialog;
import com.live.dialog.TemperatureChartDialog;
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
import com.live.view.BezierSeekBar;
import com.live.view.BezierSeekBar2;
import com.live.view.OnSelectedListener;
import com.live.view.OnSelectedListener2;
import com.live.view.PowerIconView;
import com.live.view.TemperatureRound;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.UUID;

/**
 * 产品操作界面3
 */
public class ProductOperationActivity3 extends Activity implements View.OnClickListener {
    private static final String TAG = ProductOperationActivity3.class.getSimpleName();
    /**
     * 电量
     */
    private static final UUID UUIDBatteryService = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID UUIDBatteryLevel = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * 自定义
     */
    private static final UUID UUIDCustomService = UUID.fromString("7c2d0200-b4ea-4c6d-b37b-061c5714eb57");
    /**
     * Set by initProductListener from the battery service's notify-capable characteristic and set
     * back to null by reconnect, so it is only valid between a successful lookup and the next
     * reconnect.
     */
    private BluetoothGattCharacteristic mBluetoothGattCharacteristicBatteryNotify;
    /**
     * The last characteristic of the custom service that has the write property; every delayedSend
     * call for the check interval goes through it.
     */
    private BluetoothGattCharacteristic mBluetoothGattCharacteristicWrite;
    /**
     * The last notify-capable characteristic of the custom service; both the foreground and the
     * background temperature listeners subscribe to it.
     */
    private BluetoothGattCharacteristic mBluetoothGattCharacteristicNotify;

    /**
     * 降温色
     */
    private int coolColorStart = Color.parseColor("#2CC8F2");
    /**
     * Gradient start and end passed to TemperatureRound.updateColor when a reading is strictly
     * below configLowTemperature.
     */
    private int coolColorEnd = Color.parseColor("#1A85E4");
    /**
     * 常温
     */
    private int normalColorStart = Color.parseColor("#CDE6C7");
    /**
     * Used when a reading lies between configLowTemperature and configHeightTemperature, both ends
     * included.
     */
    private int normalColorEnd = Color.parseColor("#1D953F");
    /**
     * 加热
     */
    private int hotColorStart = Color.parseColor("#FAB27B");
    /**
     * Used when a reading is strictly above configHeightTemperature.
     */
    private int hotColorEnd = Color.parseColor("#F58220");

    private ImageButton mBack, mChart;
    /**
     * Tapping this row switches the big number between the inner and the outer reading.
     */
    private RelativeLayout mTemperatureLine;
    /**
     * mTemperatureRound2 draws the inner reading and mTemperatureRound1 draws the outer one.
     */
    private TemperatureRound mTemperatureRound1, mTemperatureRound2;
    private TextView mTemperature;
    private TextView mTemperatureType;
    private PowerIconView mPowerIconView;
    private TextView mPowerPercent;
    /**
     * Its Y position is how far the warning panel is lifted when fully open; the touch and
     * animation code measure against it.
     */
    private LinearLayout mTimeLine;
    private BezierSeekBar mCheckTimeBar;
    /**
     * Dragged upward while the panel is closed; the change in its bottom margin decides whether
     * the release opens the panel.
     */
    private LinearLayout mOpenWarningLine;

    /**
     * 警告操作条带
     */
    private LinearLayout mWarningOperationLine;
    /**
     * 警告温度范围
     */
    private BezierSeekBar2 mWarningTemperatureBar;

    /**
     * Created with the activity, so it runs on the main looper; BLE callbacks post UI work through
     * it, and it also runs the reconnect delays and the connect timeout.
     */
    private Handler mHandler = new Handler();

    /**
     * Check interval in seconds; it is multiplied by 1000 wherever it becomes a delay, and it is
     * replaced when the check-time bar is released.
     */
    private int configCheckTime = ShardKit.getProduct2CheckTime();
    /**
     * Low and high limits read once here and refreshed from ShardKit when the warning bar is
     * released; ring colors and background alerts compare readings against them.
     */
    private int configLowTemperature = ShardKit.getProduct2LowTemperature();
    private int configHeightTemperature = ShardKit.getProduct2HeightTemperature();
    private boolean configLedOpen = ShardKit.getProduct2LedOpen();
    private int configWarningTemperature = ShardKit.getProduct2WarningTemperature();
    /**
     * Whether the warning panel is open; it also gates the background alerts and is saved on every
     * touch release.
     */
    private boolean warningOpened = ShardKit.getProduct2WarningOpen();
    /**
     * Latest decoded readings; they stay null until the first frame arrives, which is why onClick
     * checks them.
     */
    private BigDecimal currentInnerTemperature;
    private BigDecimal currentOuterTemperature;
    private boolean showInnerTemperature = true;//是否显示内测温度
    private TemperatureChartDialog mTemperatureChartDialog;
    /**
     * 重连的次数
     */
    private int reconnectCount = DEFAULT_RECONNECT_COUNT;
    /**
     * reconnectCount is reset to this after a successful connect and whenever the user chooses to
     * reconnect, so each run allows five attempts before the user is asked.
     */
    private static final int DEFAULT_RECONNECT_COUNT = 5;
    /**
     * 重连等待时间
     */
    private int reconnectWaitTime = 5000;
    /**
     * 连接超时时间
     */
    private int connectTimeoutTime = 3000;

    /**
     * 连接超时
     */
    private Runnable connectTimeoutRun = new Runnable() {
        @Override
        public void run() {
            // Posted at once from registerBluetoothReceiver and 3000 ms after every connect
            // attempt; it does nothing while the service is unbound or connected, otherwise it
            // either retries or asks for Bluetooth, based on the receiver's flag.
            if (mBluetoothService != null && !mBluetoothService.isConnect()) {
                if (bluetoothIsOpen) {
                    //重新连接
                    reconnect();
                } else {
                    //打开蓝牙
                    showBluetoothCloseDialog();
                }
            }
        }
    };
    /**
     * Starts true and changes only when the receiver sees STATE_TURNING_ON or STATE_TURNING_OFF.
     */
    private boolean bluetoothIsOpen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarKit.setTranslucentStatus(this);
        StatusBarKit.setStatusBarDarkTheme(this, true);
        setContentView(R.layout.activity_product_operation3);
        // Real metrics include the system bars; onTouchEvent uses this height to accept drags only
        // from the lower half and to cap an opening drag at a quarter of it.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getRealMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;

        // initView must run first because initEvent and initData use the views it finds; initData
        // also creates the animators that onTouchEvent starts on release.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        mBack = findViewById(R.id.back);
        mChart = findViewById(R.id.chart);

        mTemperatureLine = findViewById(R.id.temperature_line);
        mTemperatureRound1 = findViewById(R.id.temperature_round1);
        mTemperatureRound2 = findViewById(R.id.temperature_round2);
        mTemperature = findViewById(R.id.temperature);
        mTemperatureType = findViewById(R.id.temperature_type);

        mPowerIconView = findViewById(R.id.power_icon);
        mPowerPercent = findViewById(R.id.power_percent);

        mTimeLine = findViewById(R.id.time_line);
        mCheckTimeBar = findViewById(R.id.check_time_bar);
        mOpenWarningLine = findViewById(R.id.open_warning_line);
        mWarningOperationLine = findViewById(R.id.warning_operation_line);
        mWarningTemperatureBar = findViewById(R.id.warning_temperature_bar);

        mTemperatureChartDialog = new TemperatureChartDialog(this);
        mAlertDialog = new AlertDialog(this);
        // mAlertDialogNoCancel stays non-cancelable for the missing-service and disconnect
        // prompts; mAlertDialog is made non-cancelable only while a retry or Bluetooth prompt is
        // open and is made cancelable again on a click.
        mAlertDialogNoCancel = new AlertDialog(this);
        mAlertDialogNoCancel.setCancelable(false);
        mLoadDialog = new LoadDialog(this);
    }

    private void initEvent() {
        mBack.setOnClickListener(this);
        mChart.setOnClickListener(this);
        mTemperatureLine.setOnClickListener(this);
        // Values that change while dragging are ignored; only the release, reported through
        // onFinished, is saved.
        mWarningTemperatureBar.setSelectedListener(new OnSelectedListener2() {
            @Override
            public void onSelected(int value1, int value2) {

            }

            @Override
            public void onFinished(int value1, int value2) {
                //设置低温值和高温值
                ShardKit.setProduct2LowTemperature(value1);
                ShardKit.setProduct2HeightTemperature(value2);
                // value1 is the low limit and value2 the high one; reading them back from ShardKit
                // keeps the coloring and the background alerts in step with what was stored.
                configLowTemperature = ShardKit.getProduct2LowTemperature();
                configHeightTemperature = ShardKit.getProduct2HeightTemperature();
            }
        });
        mCheckTimeBar.setSelectedListener(new OnSelectedListener() {
            @Override
            public void onSelected(int value) {

            }

            @Override
            public void onFinished(int value) {
                // The background listener reads the check time straight from ShardKit, so a new
                // interval also changes its alert window at once.
                ShardKit.setProduct2CheckTime(value);
                configCheckTime = value;
                if (mBluetoothService != null) {
                    // The interval goes out in milliseconds with an empty payload, for example 15
                    // s becomes a 15000 ms delay.
                    mBluetoothService.delayedSend(mBluetoothGattCharacteristicWrite, new byte[]{}, value * 1000);
                }
            }
        });
    }

    private void initData() {
        if (warningOpened) {
            // The time line's position is known only once the views are laid out.
            mTimeLine.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWarningOperationLine.getLayoutParams();
                    // A negative top margin equal to the time line's Y lifts the panel by that
                    // distance; onTouchEvent treats this as the fully open position.
                    layoutParams.topMargin = (int) -mTimeLine.getY();
                    mWarningOperationLine.setLayoutParams(layoutParams);
                }
            });
        }

        // The bars start from the saved settings, so the screen shows the same limits and interval
        // that the alerts use.
        mWarningTemperatureBar.setValueSelected(configLowTemperature, configHeightTemperature);
        mCheckTimeBar.setValueSelected(configCheckTime);

        // The open animation runs 0 to 1 in 150 ms and the close animation runs 1 to 0 in 200 ms,
        // both linear; their listeners move the panel from animatorFingerStart, the margin at
        // release.
        animatorFingerIn = ValueAnimator.ofFloat(0f, 1f);
        animatorFingerIn.setDuration(150l);
        animatorFingerIn.setInterpolator(new LinearInterpolator());
        animatorFingerOut = ValueAnimator.ofFloat(1f, 0f);
        animatorFingerOut.setDuration(200l);
        animatorFingerOut.setInterpolator(new LinearInterpolator());

        animatorFingerIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWarningOperationLine.getLayoutParams();
                // The margin moves from animatorFingerStart to -Y; with Y = 600 and a release at
                // -200 it is -200 at 0 and -(400) - 200 = -600 at 1, the open position.
                layoutParams.topMargin = -(int) ((mTimeLine.getY() + animatorFingerStart) * value) + animatorFingerStart;
                mWarningOperationLine.setLayoutParams(layoutParams);
                // The close tip appears only near the end of the opening motion.
                if (value >= 0.95f) {
                    findViewById(R.id.warning_operation_close_tip_line).setVisibility(View.VISIBLE);
                }
            }
        });
        animatorFingerOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWarningOperationLine.getLayoutParams();
                // The margin scales down to zero: starting at -500 it becomes -250 at 0.5 and 0 at
                // the end, the closed position.
                layoutParams.topMargin = (int) (animatorFingerStart * value);
                mWarningOperationLine.setLayoutParams(layoutParams);
                // The close tip is hidden as the panel nears its closed position.
                if (value <= 0.15f) {
                    findViewById(R.id.warning_operation_close_tip_line).setVisibility(View.GONE);
                }
            }
        });
    }

    private void initProductListener() {
        // Runs from onServiceConnected and again from onSuccess after each reconnect, so it finds
        // again the characteristics that reconnect cleared and registers every listener again.
        BluetoothGattService mBluetoothGattServiceBattery = mBluetoothService.getBluetoothGatt().getService(UUIDBatteryService);
        BluetoothGattService mBluetoothGattServiceCustom = mBluetoothService.getBluetoothGatt().getService(UUIDCustomService);
        // If either service is missing, a non-cancelable alert closes the screen and nothing is
        // subscribed or sent.
        if (mBluetoothGattServiceBattery == null || mBluetoothGattServiceCustom == null) {
            mAlertDialogNoCancel.alert(getResources().getString(R.string.no_related_services_found), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            return;
        }
        //电量
        for (BluetoothGattCharacteristic temp : mBluetoothGattServiceBattery.getCharacteristics()) {
            // Each loop keeps the last characteristic whose property bit is set; in the custom
            // service one characteristic can fill both the notify and the write slot.
            if ((temp.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothGattCharacteristicBatteryNotify = mBluetoothGattServiceBattery.getCharacteristic(temp.getUuid());
            }
        }
        for (BluetoothGattCharacteristic temp : mBluetoothGattServiceCustom.getCharacteristics()) {
            if ((temp.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothGattCharacteristicNotify = mBluetoothGattServiceCustom.getCharacteristic(temp.getUuid());
            }
            if ((temp.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                mBluetoothGattCharacteristicWrite = mBluetoothGattServiceCustom.getCharacteristic(temp.getUuid());
            }
        }

        // Replaces the service's connection listener with the one for this screen each time this
        // method runs.
        mBluetoothService.setConnectionListener(new BleConnectListener() {
            @Override
            public void onFailure(BluetoothDevice mBluetoothDevice) {
                L.e(TAG, "onFailure");
                // A failed attempt goes straight to reconnect, which uses up one more of the
                // remaining tries.
                reconnect();
            }

            @Override
            public void onSuccess(BluetoothDevice mBluetoothDevice, BluetoothGatt mBluetoothGatt) {
                if (mLoadDialog.isShowing()) {
                    mLoadDialog.dismiss();
                }
                // Cancels the pending timeout so a connection that has just succeeded doesn't
                // start another retry, and restores the full retry budget.
                mHandler.removeCallbacks(connectTimeoutRun);
                //成功
                reconnectCount = DEFAULT_RECONNECT_COUNT;
                // The toast and the new lookup of services are posted to the main handler instead
                // of being done inside the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ProductOperationActivity3.this, getString(R.string.connect_success), Toast.LENGTH_SHORT).show();
                        initProductListener();
                    }
                });
            }

            @Override
            public void onDisconnected(BluetoothDevice mBluetoothDevice, BluetoothGatt mBluetoothGatt) {
                //弹窗提示连接断开，并提醒是否重连
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAlertDialogNoCancel.confirm(getString(R.string.device_disconnect_confirm_reconnect_), getString(R.string.reconnect), getString(R.string.back_home), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (R.id.enter == which) {
                                    mLoadDialog.show();
                                    reconnectCount = DEFAULT_RECONNECT_COUNT;
                                    reconnect();
                                } else {
                                    mBluetoothService.clearListener();
                                    finish();
                                }
                            }
                        });
                    }
                });
            }
        });

        mBluetoothService.notify(mBluetoothGattCharacteristicBatteryNotify, new BleNotifyListener() {
            @Override
            public void onCharacteristicChanged(byte[] data) {
                // The first byte, converted by TemperatureUtil.byteToInteger, becomes the percent;
                // the icon and label are made visible on each value.
                final int percent = TemperatureUtil.byteToInteger(data[0]);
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

        mBluetoothService.notify(mBluetoothGattCharacteristicNotify, new BleNotifyListener() {
            @Override
            public void onCharacteristicChanged(byte[] data) {
                String hex = TemperatureUtil.toHex(data);
                L.e(TAG, "onCharacteristicChanged=" + hex);
                // Frames whose hex form doesn't start with "83 01" are only logged.
                if (!hex.startsWith("83 01")) {
                    return;
                }
                // Bytes 6 to 9 hold the inner reading and bytes 2 to 5 the outer one; copyOfRange
                // pads a frame shorter than 10 bytes with zeros and throws if it is shorter than
                // 6.
                final byte[] innerBytes = Arrays.copyOfRange(data, 6, 10);
                final byte[] outerBytes = Arrays.copyOfRange(data, 2, 6);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Decoding and the database write run on the main thread; a failed insert
                        // is only printed, and the display still updates.
                        currentInnerTemperature = TemperatureUtil.decode(innerBytes);
                        currentOuterTemperature = TemperatureUtil.decode(outerBytes);
                        try {
                            TemperatureRecordDao.getSqlLiteInstance().createRecord(currentInnerTemperature, currentOuterTemperature);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // The big number follows whichever side the last tap selected, so a tap
                        // and a new frame agree.
                        if (showInnerTemperature) {
                            mTemperature.setText(currentInnerTemperature.toString() + "");
                            mTemperatureType.setText("");
                        } else {
                            mTemperature.setText(currentOuterTemperature.toString() + "");
                            mTemperatureType.setText("");
                        }

                        //内测温度处理
                        //按 -20 ~ 60 换算百分比
                        mTemperatureRound2.updatePercent((currentInnerTemperature.floatValue() + 20) / 80f);
                        // A reading below the low limit is cool and one above the high limit is
                        // hot; BigDecimal.compareTo ignores scale, so with limits 2 and 8 a
                        // reading of 8.0 equals 8 and stays normal.
                        if (currentInnerTemperature.compareTo(new BigDecimal(configLowTemperature)) < 0) {
                            mTemperatureRound2.updateColor(coolColorStart, coolColorEnd);
                        } else if (currentInnerTemperature.compareTo(new BigDecimal(configHeightTemperature)) > 0) {
                            mTemperatureRound2.updateColor(hotColorStart, hotColorEnd);
                        } else {
                            mTemperatureRound2.updateColor(normalColorStart, normalColorEnd);
                        }

                        //外测温度处理
                        //按 -20 ~ 60 换算百分比
                        mTemperatureRound1.updatePercent((currentOuterTemperature.floatValue() + 20) / 80f);
                        // The outer ring uses the same -20 to 60 mapping and the same limits; 25
                        // °C gives (25 + 20) / 80 = 0.5625, and nothing here keeps the result
                        // between 0 and 1.
                        if (currentOuterTemperature.compareTo(new BigDecimal(configLowTemperature)) < 0) {
                            mTemperatureRound1.updateColor(coolColorStart, coolColorEnd);
                        } else if (currentOuterTemperature.compareTo(new BigDecimal(configHeightTemperature)) > 0) {
                            mTemperatureRound1.updateColor(hotColorStart, hotColorEnd);
                        } else {
                            mTemperatureRound1.updateColor(normalColorStart, normalColorEnd);
                        }
                    }
                });
            }
        });

        //写检测频次
        mBluetoothService.delayedSend(mBluetoothGattCharacteristicWrite, new byte[]{}, configCheckTime * 1000);

        //在后台运行
        mBluetoothService.notifyBackground(mBluetoothGattCharacteristicNotify, new BleBackgroundNotifyListener() {
            // Window state for this listener instance; 999 marks "no sample yet", and a new
            // instance is made on each initProductListener run, so a reconnect also starts a new
            // window.
            private long lastTime = 0;
            private int minTemperature = 999;
            private long minTemperatureTime = 0l;
            private int maxTemperature = 999;
            private long maxTemperatureTime = 0l;

            @Override
            public void onCharacteristicChanged(byte[] data) {
                String hex = TemperatureUtil.toHex(data);
                L.e(TAG, "notifyBackground=" + hex);
                if (!hex.startsWith("83 01")) {
                    return;
                }
                // Background alerts are produced only while the warning panel is open.
                if (!warningOpened) {
                    return;
                }
                final byte[] innerBytes = Arrays.copyOfRange(data, 6, 10);
                final byte[] outerBytes = Arrays.copyOfRange(data, 2, 6);
                BigDecimal innerTemperature = TemperatureUtil.decode(innerBytes);
                TemperatureUtil.decode(outerBytes);

                // Extremes use intValue, which drops the fraction toward zero (7.9 becomes 7, -0.5
                // becomes 0); each extreme keeps the time it was last set.
                if (minTemperature == 999) {
                    minTemperature = innerTemperature.intValue();
                    minTemperatureTime = System.currentTimeMillis();
                } else {
                    if (innerTemperature.intValue() < minTemperature) {
                        minTemperature = innerTemperature.intValue();
                        minTemperatureTime = System.currentTimeMillis();
                    }
                }

                if (maxTemperature == 999) {
                    maxTemperature = innerTemperature.intValue();
                    maxTemperatureTime = System.currentTimeMillis();
                } else {
                    if (innerTemperature.intValue() > maxTemperature) {
                        maxTemperature = innerTemperature.intValue();
                        maxTemperatureTime = System.currentTimeMillis();
                    }
                }

                // Alerts are checked once more than checkTime × 1000 ms have passed since the last
                // check; with lastTime at 0 the first qualifying frame is checked at once, then at
                // most every 30 s for a 30 s setting.
                if (System.currentTimeMillis() - lastTime > ShardKit.getProduct2CheckTime() * 1000) {
                    // The high and low alerts compare the full decimal reading of the current
                    // frame with the limits and pass ids 2 and 3 to NotificationUtil.
                    if (innerTemperature.compareTo(new BigDecimal(configHeightTemperature)) > 0) {
                        NotificationUtil.sendNotification(Application.getContext(), 2, "", "" + innerTemperature.toString() + "°C，高于设置温度:" + configHeightTemperature + "");
                    }
                    if (innerTemperature.compareTo(new BigDecimal(configLowTemperature)) < 0) {
                        NotificationUtil.sendNotification(Application.getContext(), 3, "", "" + innerTemperature.toString() + "°C，低于设置温度:" + configLowTemperature + "");
                    }
                    // A drop alert needs a non-zero setting, a spread larger than it and a minimum
                    // set after the maximum; a max of 10 followed by a min of 4 with setting 5
                    // reports a drop of 6.
                    if (ShardKit.getProduct2WarningTemperature() != 0) {
                        if (maxTemperature - minTemperature > ShardKit.getProduct2WarningTemperature() && minTemperatureTime > maxTemperatureTime) {
                            NotificationUtil.sendNotification(Application.getContext(), 1, "降温过快提醒", ShardKit.getProduct2CheckTime() + "秒内，温度降低了:" + ((maxTemperature - minTemperature)) + "");
                        }
                    }

                    //重置统计
                    minTemperature = 999;
                    maxTemperature = 999;
                    minTemperatureTime = 0l;
                    maxTemperatureTime = 0l;
                    lastTime = System.currentTimeMillis();

                }


            }
        });

        //写入ble的返回结果
        mBluetoothService.setWriteListener(new BleWriteListener() {
            // Write results are only logged; a failed write triggers no retry here.
            @Override
            public void onWriteSuccess(byte[] data) {
                L.e(TAG, "onWriteSuccess=" + TemperatureUtil.toHex(data));
            }

            @Override
            public void onWriteFailure() {
                L.e(TAG, "onWriteFailure...");
            }
        });
    }

    private void reconnect() {
        // Clears the characteristics of the old connection; they stay null until onSuccess runs
        // initProductListener again.
        mBluetoothGattCharacteristicWrite = null;
        mBluetoothGattCharacteristicNotify = null;
        mBluetoothGattCharacteristicBatteryNotify = null;
        L.e(TAG, "reconnect count=" + reconnectCount);
        // Cancels any pending timeout so only one timer guards the connection at a time.
        mHandler.removeCallbacks(connectTimeoutRun);
        // With no tries left the loader closes and the user chooses between a fresh set of five
        // tries and leaving the screen.
        if (reconnectCount <= 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mLoadDialog.isShowing()) {
                        mLoadDialog.dismiss();
                    }
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.confirm(getString(R.string.device_disconnect_confirm_reconnect_), getString(R.string.reconnect), getString(R.string.back_home), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mAlertDialog.setCancelable(true);
                            dialog.dismiss();
                            if (R.id.enter == which) {
                                mLoadDialog.show();
                                reconnectCount = DEFAULT_RECONNECT_COUNT;
                                reconnect();
                            } else {
                                mBluetoothService.clearListener();
                                finish();
                            }
                        }
                    });
                }
            });
            return;
        }
        // From 5 the count runs down to 0 over five attempts, and the sixth call asks the user;
        // when only the timeout fires, each attempt takes about 5000 + 3000 ms.
        reconnectCount--;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task drops the old link, connects again and arms the timeout, which
                // calls reconnect again if the link is still down.
                mBluetoothService.disconnectDevice();
                mBluetoothService._connect();
                mHandler.postDelayed(connectTimeoutRun, connectTimeoutTime);
            }
        }, reconnectWaitTime);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.chart:
                mTemperatureChartDialog.show();
                break;
            case R.id.temperature_line:
                // The label is updated only when that side has a reading; the type text is cleared
                // either way.
                showInnerTemperature = !showInnerTemperature;
                if (showInnerTemperature) {
                    if (currentInnerTemperature != null) {
                        mTemperature.setText(currentInnerTemperature.toString() + "");
                    }
                    mTemperatureType.setText("");
                } else {
                    if (currentOuterTemperature != null) {
                        mTemperature.setText(currentOuterTemperature.toString() + "");
                    }
                    mTemperatureType.setText("");
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back doesn't finish the screen: it opens the home screen, so the screen stays alive and
        // the service keeps the connection and background alerts.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The animators are created in initData; onTouchEvent starts them on release.
     */
    private ValueAnimator animatorFingerIn;
    private ValueAnimator animatorFingerOut;
    /**
     * Recorded on ACTION_DOWN: the finger's Y and the open bar's bottom margin that every move is
     * measured from.
     */
    private float mFingerDownY = 0;
    private int originBottomMargin;
    /**
     * Panel top margin at the moment of release; the animators start from it.
     */
    private int animatorFingerStart = 0;
    /**
     * 手势事件是否可用
     */
    private boolean canDrag = true;
    /**
     * Filled in onCreate from the real display metrics.
     */
    private int screenHeight;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After a gesture that began in the upper half, every event until ACTION_UP is refused,
        // and ACTION_UP re-enables dragging.
        if (!canDrag) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                //手势生效
                canDrag = true;
            }
            return false;
        }

        // Activity.onTouchEvent receives only touches that no child view consumed, so these drags
        // happen over areas that don't handle touch themselves.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mOpenWarningLine.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mWarningOperationLine.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mFingerDownY = event.getY();
                originBottomMargin = layoutParams.bottomMargin;
                //开始只能从下方开始拉
                canDrag = mFingerDownY > screenHeight / 2 ? true : false;
                break;
            case MotionEvent.ACTION_UP:
                if (!warningOpened) {
                    //设置
                    boolean isOpen = Math.abs(originBottomMargin - layoutParams.bottomMargin) >= 150;
                    layoutParams.bottomMargin = originBottomMargin;
                    mOpenWarningLine.setLayoutParams(layoutParams);
                    if (isOpen) {
                        warningOpened = true;
                        animatorFingerStart = layoutParams2.topMargin;
                        animatorFingerIn.start();
                    } else {
                        warningOpened = false;
                        layoutParams2.topMargin = 0;
                        mWarningOperationLine.setLayoutParams(layoutParams2);
                    }
                } else {
                    //关闭
                    boolean isClose = Math.abs(mTimeLine.getY() + layoutParams2.topMargin) >= 150;
                    if (isClose) {
                        warningOpened = false;
                        animatorFingerStart = layoutParams2.topMargin;
                        animatorFingerOut.start();
                    } else {
                        warningOpened = true;
                        layoutParams2.topMargin = (int) -mTimeLine.getY();
                        mWarningOperationLine.setLayoutParams(layoutParams2);
                    }
                }
                //存储开关
                ShardKit.setProduct2WarningOpen(warningOpened);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!warningOpened) {
                    // The bar's bottom margin grows by the upward distance and is kept between its
                    // start and a quarter of the screen (500 px on a 2000 px screen); the panel's
                    // top margin mirrors it so the panel rises with the finger.
                    layoutParams.bottomMargin = (int) (originBottomMargin + (mFingerDownY - event.getY()));
                    if (layoutParams.bottomMargin > screenHeight / 4) {
                        layoutParams.bottomMargin = screenHeight / 4;
                    }
                    if (layoutParams.bottomMargin < originBottomMargin) {
                        layoutParams.bottomMargin = originBottomMargin;
                    }
                    mOpenWarningLine.setLayoutParams(layoutParams);
                    layoutParams2.topMargin = -layoutParams.bottomMargin;
                    mWarningOperationLine.setLayoutParams(layoutParams2);
                } else {
                    // A downward drag lowers the panel: with Y = 600 a 100 px drag gives -500, and
                    // the margin is kept between -Y and -400.
                    layoutParams2.topMargin = -(int) (mTimeLine.getY() + (mFingerDownY - event.getY()));
                    L.d(TAG, "layoutParams2.topMargin=" + layoutParams2.topMargin);
                    if (layoutParams2.topMargin < -mTimeLine.getY()) {
                        layoutParams2.topMargin = (int) -mTimeLine.getY();
                    }
                    if (layoutParams2.topMargin > -400) {
                        layoutParams2.topMargin = -400;
                    }
                    mWarningOperationLine.setLayoutParams(layoutParams2);
                }

                break;
        }
        return true;
    }

    private AlertDialog mAlertDialog;
    private AlertDialog mAlertDialogNoCancel;
    private LoadDialog mLoadDialog;
    private BluetoothService mBluetoothService;
    private Intent mBluetoothSeriveIntent;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Binder-based lookup; listeners can only be registered once the service object is in
            // hand.
            mBluetoothService = ((BluetoothService.BluetoothBinder) service).getService();
            initProductListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Runs if the service goes away unexpectedly; listeners are cleared and the field is
            // nulled so the timeout check does nothing.
            mBluetoothService.clearListener();
            mBluetoothService = null;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver and the immediate connection check come back on every start, matching
        // onStop.
        registerBluetoothReceiver();
        //启动蓝牙服务
        if (mBluetoothService == null) {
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
        // Stops the broadcasts and the pending timeout while the screen is hidden; onStart posts
        // the check again.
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

    private void registerBluetoothReceiver() {
        // Checks the connection once right away; while mBluetoothService is still null the check
        // does nothing.
        mHandler.post(connectTimeoutRun);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothStateBroadcastReceive, intentFilter);
    }

    private void unregisterBluetoothReceiver() {
        unregisterReceiver(bluetoothStateBroadcastReceive);
        mHandler.removeCallbacks(connectTimeoutRun);
    }

    private BroadcastReceiver bluetoothStateBroadcastReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only adapter state changes are acted on here, and only the turning-on and
            // turning-off transitions set the flag.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        bluetoothIsOpen = true;
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        bluetoothIsOpen = false;
                        break;
                }
            }
        }
    };

    /**
     * 提示请开启蓝牙弹窗
     */
    private void showBluetoothCloseDialog() {
        // Enter reconnects if the adapter is already on, otherwise it asks the system to turn
        // Bluetooth on; the other button drops the device and closes the screen.
        mAlertDialog.setCancelable(false);
        mAlertDialog.confirm(getString(R.string.bluetooth_was_close_confirm_open_and_connect_device_), getString(R.string.reconnect), getString(R.string.back_home), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mAlertDialog.setCancelable(true);
                if (R.id.enter == which) {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                        mLoadDialog.dismiss();
                        // This reconnect keeps the current retry count instead of resetting it.
                        reconnect();
                    } else {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, IntentCode.INTENT_CODE_OPEN_BLUETOOTH);
                    }
                } else {
                    mBluetoothService.disconnectDevice();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Approval starts a reconnect; refusal shows the same prompt again, so the user either
        // turns Bluetooth on or leaves.
        if (requestCode == IntentCode.INTENT_CODE_OPEN_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                mLoadDialog.dismiss();
                reconnect();
            } else {
                showBluetoothCloseDialog();
            }
        }
    }


    public static void startActivity(Context context) {
        // Passes no extras; the screen gets its device state from the BluetoothService it binds.
        Intent intent = new Intent();
        intent.setClass(context, ProductOperationActivity3.class);
        context.startActivity(intent);
    }
}
