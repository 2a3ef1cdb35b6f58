/*
 * Binds to a shared Bluetooth service and finds one custom GATT service on the connected device.
 * Its two notification streams become on-screen status, while user gestures and seek bars send
 * byte commands back through a writable characteristic. Control starts in onStart, which starts
 * and binds the service; once bound, initProductListener resolves the characteristics, installs
 * connection, notify and write listeners and queues a first write. Parsed frames land in shared
 * fields that showDeviceStatus renders on the main thread through mHandler. A lost or absent
 * connection goes through reconnect, which retries a bounded number of times with a timeout check
 * before asking the user to reconnect or leave.
 */
package com.live.activity;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.live.dialog.AlertDialog;
import com.live.dialog.LoadDialog;
import com.live.kit.StatusBarKit;
import com.live.lcb.R;
import com.live.service.BleConnectListener;
import com.live.service.BleNotifyListener;
import com.live.service.BleWriteListener;
import com.live.service.BluetoothService;
import com.live.utils.IntentCode;
import com.live.utils.L;
import com.live.utils.TemperatureUtil;
import com.live.view.BezierSeekBar;
import com.live.view.OnSelectedListener;
import com.live.view.PowerIconView;
import com.live.view.TemperatureRound;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.UUID;

/**
 * The activity is its own click and long-click listener; onClick serves the back button and the
 * status area, onLongClick the status area only.
 */
public class ProductOperationActivity4 extends Activity implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = ProductOperationActivity4.class.getSimpleName();

    /**
     * mAlertDialog is shared by the retries-exhausted, Bluetooth-off and power-off prompts, two of
     * which switch its cancelable flag off and back on; mAlertDialogNoCancel is fixed
     * non-cancelable in initView and used for the disconnect prompt.
     */
    private AlertDialog mAlertDialog;
    private AlertDialog mAlertDialogNoCancel;
    private LoadDialog mLoadDialog;

    private ImageButton mBack;
    private Switch mScreenSwitch;

    private TemperatureRound mStatusRound;
    private LinearLayout mStatusLine;
    private TextView mStatusValue;
    private TextView mStatusValueOther;
    private TextView mStatusTip;
    private PowerIconView mPowerIcon;
    private TextView mPowerPercent;

    private BezierSeekBar mTemperatureConfigBar;
    private BezierSeekBar mTimeConfigBar;

    /**
     * Written only by the status notification; mDeviceStatus stays null until the first accepted
     * status frame, and onClick, onLongClick and showDeviceStatus treat null as no device state
     * yet. Single bytes are held as two-digit hex text, and "00" in mPowerStatus selects the
     * temperature/time display and enables the long-press prompt.
     */
    private String mDeviceStatus;
    private String mPowerStatus;
    private String mBatteryStatus;
    private String mLedStatus;
    private int mInnerTemperature;
    private int mOuterTemperature;
    private int mRunTime;
    private int mBatteryVoltage;

    /**
     * All three are null before the service binds and after every reconnect call, and are resolved
     * again in initProductListener; each write path checks the write characteristic before use.
     */
    private BluetoothGattCharacteristic mBluetoothGattCharacteristicWrite;
    private BluetoothGattCharacteristic mBluetoothGattCharacteristicNotifyStatus;
    private BluetoothGattCharacteristic mBluetoothGattCharacteristicNotifyConfig;
    private BluetoothService mBluetoothService;

    /**
     * Set only when onStart asks for the binding; onDestroy uses it to decide whether an unbind is
     * due.
     */
    private Intent mBluetoothSeriveIntent;

    //自定义服务
    private final static UUID UUIDCustomService = UUID.fromString("7c2d0300-b4ea-4c6d-b37b-061c5714eb57");

    //包含运行状态通知notify
    private final static UUID UUIDStatusCharacteristic = UUID.fromString("7c2d0301-b4ea-4c6d-b37b-061c5714eb57");
    //包含配置状态通知notify
    private final static UUID UUIDConfigCharacteristic = UUID.fromString("7c2d0302-b4ea-4c6d-b37b-061c5714eb57");

    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread; it
     * also carries the reconnect delay and the connect timeout check.
     */
    private Handler mHandler = new Handler();
    /**
     * Retries left before reconnect gives up and prompts the user; restored to five on each
     * successful connection and whenever the user chooses to reconnect.
     */
    private static final int DEFAULT_RECONNECT_COUNT = 5;
    private int reconnectCount = DEFAULT_RECONNECT_COUNT;
    //连接重试间隔
    private int reconnectWaitTime = 5 * 1000;

    /**
     * Milliseconds between starting a connection attempt and checking whether it succeeded.
     */
    private int connectTimeoutTime = 3000;
    /**
     * Runs 3 s after each connect attempt and once at every onStart. It does nothing while the
     * service is unbound or connected; otherwise it retries if Bluetooth was last seen on, else
     * asks the user to switch it on.
     */
    private Runnable connectTimeoutRun = new Runnable() {
        @Override
        public void run() {
            if (mBluetoothService != null) {
                if (!mBluetoothService.isConnect()) {
                    if (bluetoothIsOpen) {
                        reconnect();
                    } else {
                        showBluetoothCloseDialog();
                    }
                }
            }
        }
    };

    /**
     * Picks what the running display shows, temperature when true and remaining time when false;
     * flipped by clicking the status area.
     */
    private boolean showTemperature = true;
    /**
     * Assumed on until the receiver sees the adapter turning off; only the timeout check reads it.
     */
    private boolean bluetoothIsOpen = true;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBluetoothService = ((BluetoothService.BluetoothBinder) service).getService();
            // Resolving characteristics needs the service's GATT, so setup waits for the binding
            // to arrive rather than running in onCreate.
            initProductListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes the null checks across the screen skip writes until the
            // service binds again.
            mBluetoothService.clearListener();
            mBluetoothService = null;
        }
    };

    private BroadcastReceiver bluetoothStateBroadcastReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only adapter state changes are acted on; the ACL connect and disconnect actions also
            // registered fall through. The flag flips at the start of a transition, and an absent
            // extra reads as 0, which matches neither case.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarKit.setTranslucentStatus(this);
        StatusBarKit.setStatusBarDarkTheme(this, true);
        setContentView(R.layout.activity_product_operation4);
        initView();
        initEvent();
        initData();
    }
    /**
     * Looks up the views and builds the dialogs; the no-cancel alert is made non-cancelable here
     * and never changed afterwards.
     */
    private void initView() {
        mBack = findViewById(R.id.back);

        mStatusRound = findViewById(R.id.status_round);
        mStatusLine = findViewById(R.id.status_line);
        mStatusValue = findViewById(R.id.status_value);
        mStatusValueOther = findViewById(R.id.status_value_other);
        mStatusTip = findViewById(R.id.status_tip);
        mPowerIcon = findViewById(R.id.power_icon);
        mPowerPercent = findViewById(R.id.power_percent);

        mTemperatureConfigBar = findViewById(R.id.temperature_config_bar);
        mTimeConfigBar = findViewById(R.id.time_config_bar);
        mScreenSwitch = findViewById(R.id.screen_switch);

        mAlertDialog = new AlertDialog(this);
        mAlertDialogNoCancel = new AlertDialog(this);
        mAlertDialogNoCancel.setCancelable(false);
        mLoadDialog = new LoadDialog(this);
    }

    private void initEvent() {
        mBack.setOnClickListener(this);
        mStatusLine.setOnClickListener(this);
        mStatusLine.setOnLongClickListener(this);

        mScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                L.d(TAG, "switch=" + mScreenSwitch.isPressed());
                // only react to user toggles, not programmatic setChecked calls
                if (!mScreenSwitch.isPressed()) return;
                // A write goes out only while the service is bound and a writable characteristic
                // is known; otherwise the toggle changes the switch alone. The programmatic
                // setChecked calls come from showDeviceStatus and the config notification.
                if (mBluetoothService != null) {
                    if (mBluetoothGattCharacteristicWrite != null)
                        mBluetoothService.write(mBluetoothGattCharacteristicWrite
                                , new byte[]{
                                }
                        );
                }
            }
        });
    }

    private void initData() {
        // Gives the ring its cool colours before any device data has arrived.
        mStatusRound.updateColor(TemperatureRound.coolColorStart, TemperatureRound.coolColorEnd);

        // onSelected is empty, so this bar sends a command only from onFinished.
        mTemperatureConfigBar.setSelectedListener(new OnSelectedListener() {
            @Override
            public void onSelected(int value) {

            }

            @Override
            public void onFinished(int value) {
                if (mBluetoothService != null) {
                    if (mBluetoothGattCharacteristicWrite != null)
                        mBluetoothService.write(mBluetoothGattCharacteristicWrite
                                , new byte[]{
                                }
                        );
                }
            }
        });

        mTimeConfigBar.setSelectedListener(new OnSelectedListener() {
            @Override
            public void onSelected(int value) {

            }

            @Override
            public void onFinished(int value) {
                // The chosen value is cast into the last byte, so only its low eight bits are
                // sent; for example 30 goes out as 0x1E.
                if (mBluetoothService != null) {
                    if (mBluetoothGattCharacteristicWrite != null)
                        mBluetoothService.write(mBluetoothGattCharacteristicWrite
                                , new byte[]{
                                        0x01,0x30,0x01, (byte) value
                                }
                        );
                }
            }
        });
    }

    /**
     * Called when the service binds and again after each successful connection, because reconnect
     * clears the characteristics; each call re-resolves them and installs fresh listeners on the
     * shared service. The connected GATT must expose the custom service, since its characteristics
     * are read straight from the returned object.
     */
    private void initProductListener() {
        BluetoothGattService bluetoothGattService = mBluetoothService.getBluetoothGatt().getService(UUIDCustomService);
        mBluetoothGattCharacteristicNotifyStatus = bluetoothGattService.getCharacteristic(UUIDStatusCharacteristic);
        mBluetoothGattCharacteristicNotifyConfig = bluetoothGattService.getCharacteristic(UUIDConfigCharacteristic);
        // Scans every characteristic of the custom service and keeps the last one with the write
        // property, so when several are writable the later one in the list is used.
        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattService.getCharacteristics()) {
            if ((bluetoothGattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                mBluetoothGattCharacteristicWrite = bluetoothGattService.getCharacteristic(bluetoothGattCharacteristic.getUuid());
            }
        }
        // Failure goes straight into the retry loop, success resets it, and a disconnect asks the
        // user before anything is retried.
        mBluetoothService.setConnectionListener(new BleConnectListener() {
            @Override
            public void onFailure(BluetoothDevice mBluetoothDevice) {
                L.e(TAG, "onFailure");
                reconnect();
            }

            @Override
            public void onSuccess(final BluetoothDevice mBluetoothDevice, BluetoothGatt bluetoothGatt) {

                if (mLoadDialog.isShowing()) {
                    mLoadDialog.dismiss();
                }
                // An arrived connection cancels the pending timeout check and restores the full
                // retry budget.
                mHandler.removeCallbacks(connectTimeoutRun);
                reconnectCount = DEFAULT_RECONNECT_COUNT;

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ProductOperationActivity4.this,
                                getString(R.string.connect_success),
                                Toast.LENGTH_SHORT).show();
                        // Re-resolving restores the characteristics that reconnect cleared; it is
                        // posted so it runs on the main thread together with the toast.
                        initProductListener();
                    }
                });
            }

            @Override
            public void onDisconnected(BluetoothDevice mBluetoothDevice, BluetoothGatt bluetoothGatt) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The user must pick: reconnect starts a fresh budget of five attempts
                        // behind the loading dialog, while the other button drops this screen's
                        // listeners from the shared service and closes it.
                        mAlertDialogNoCancel.confirm(getString(R.string.device_disconnect_confirm_reconnect_)
                                , getString(R.string.reconnect)
                                , getString(R.string.back_home)
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int button) {
                                        dialog.dismiss();
                                        if (R.id.enter == button) {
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

        // Only frames whose hex text starts with the expected two-byte prefix are parsed. Offsets
        // 3 through 13 are read, so an accepted frame must be at least 14 bytes long;
        // showDeviceStatus then renders the stored fields through a posted runnable.
        mBluetoothService.notify(mBluetoothGattCharacteristicNotifyStatus, new BleNotifyListener() {
            @Override
            public void onCharacteristicChanged(byte[] message) {
                String hex = TemperatureUtil.toHex(message);
                L.e(TAG, "onCharacteristicChanged=" + hex);
                if(!hex.startsWith("01 81")) return;
                // Single status bytes become two-digit hex text such as "00" or "01" for the
                // string comparisons elsewhere; the two-byte values at offsets 7-8, 9-10 and 11-12
                // go through TemperatureUtil.toInteger.
                mDeviceStatus = TemperatureUtil.byteToHex(Arrays.copyOfRange(message, 3, 4)[0], 2);
                mBatteryStatus = TemperatureUtil.byteToHex(Arrays.copyOfRange(message, 4, 5)[0], 2);
                mPowerStatus = TemperatureUtil.byteToHex(Arrays.copyOfRange(message, 5, 6)[0], 2);
                mRunTime = Arrays.copyOfRange(message, 6, 7)[0];//已运行时间
                mInnerTemperature = TemperatureUtil.toInteger(Arrays.copyOfRange(message, 7, 9));//内部电子温度
                mOuterTemperature = TemperatureUtil.toInteger(Arrays.copyOfRange(message, 9, 11));//外部环境温度
                mBatteryVoltage = TemperatureUtil.toInteger(Arrays.copyOfRange(message, 11, 13));//电池电压
                mLedStatus = TemperatureUtil.byteToHex(Arrays.copyOfRange(message, 13, 14)[0], 2);

                showDeviceStatus();
            }
        });

        // Config frames use their own prefix and read offsets 3 to 6, so they need at least 7
        // bytes. The values are captured in finals because the runnable that applies them runs
        // later on the main thread.
        mBluetoothService.notify(mBluetoothGattCharacteristicNotifyConfig, new BleNotifyListener() {
            @Override
            public void onCharacteristicChanged(byte[] message) {
                String hex = TemperatureUtil.toHex(message);
                L.e(TAG, "onCharacteristicChanged=" + hex);
                if(!hex.startsWith("00 40")) return;
                final int innerTemperature = TemperatureUtil.toInteger(Arrays.copyOfRange(message, 3, 5));
                final byte configTime = Arrays.copyOfRange(message, 5, 6)[0];
                final String ledStatus = TemperatureUtil.byteToHex(Arrays.copyOfRange(message, 6, 7)[0], 2);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Moves the controls to match the device; the switch change is not a user
                        // press, so its listener sends nothing.
                        mTemperatureConfigBar.setValueSelected(innerTemperature);
                        mTimeConfigBar.setValueSelected(configTime);
                        mScreenSwitch.setChecked("01".equals(ledStatus));
                    }
                });
            }
        });

        // Write results are only logged; a failed write is not repeated.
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

        // Queues one write half a second after the listeners are installed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothService.write(mBluetoothGattCharacteristicWrite, new byte[]{
                });
            }
        }, 500);
    }

    /**
     * Clearing the characteristics makes every write path skip until initProductListener resolves
     * them after the next success. Any pending timeout check is cancelled so that only one attempt
     * is being watched at a time.
     */
    private void reconnect() {
        mBluetoothGattCharacteristicWrite = null;
        mBluetoothGattCharacteristicNotifyStatus = null;
        mBluetoothGattCharacteristicNotifyConfig = null;
        L.e(TAG, "reconnect count=" + reconnectCount);
        mHandler.removeCallbacks(connectTimeoutRun);
        // Budget spent: retrying stops and the user is asked, with the loading dialog hidden
        // first.
        if (reconnectCount <= 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mLoadDialog.isShowing()) {
                        mLoadDialog.dismiss();
                    }
                    // mAlertDialog is shared with other prompts, so it is non-cancelable only
                    // while this prompt is up and made cancelable again when a button is chosen.
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.confirm(getString(R.string.device_disconnect_confirm_reconnect_)
                            , getString(R.string.reconnect)
                            , getString(R.string.back_home)
                            , new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int button) {
                                    mAlertDialog.setCancelable(true);
                                    dialog.dismiss();
                                    if (R.id.enter == button) {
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
        } else {
            // Example: with the count at 5 this attempt brings it to 4; after five failed attempts
            // the sixth call finds 0 and prompts. Each attempt waits 5 s, drops the old link,
            // connects again and arms the 3 s check, so an unresponsive device costs about 8 s per
            // attempt.
            reconnectCount--;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothService.disconnectDevice();
                    mBluetoothService._connect();
                    mHandler.postDelayed(connectTimeoutRun, connectTimeoutTime);
                }
            }, reconnectWaitTime);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.status_line:
                // The status area ignores clicks until a status frame has arrived.
                if (mDeviceStatus == null) return;
                // In power state "00" a click only switches the display between temperature and
                // remaining time; in any other power state it sends a command instead.
                if ("00".equals(mPowerStatus)) {
                    showTemperature = !showTemperature;
                    showDeviceStatus();
                } else {
                    if (mBluetoothService != null && mBluetoothGattCharacteristicWrite != null) {
                        mBluetoothService.write(mBluetoothGattCharacteristicWrite
                            , new byte[]{
                            }
                        );
                    }
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false outside power state "00" leaves the long press unhandled; returning true
        // below consumes it, so Android does not also deliver a click.
        if (mDeviceStatus == null || !"00".equals(mPowerStatus)) return false;
        // Only the enter button of this confirmation sends the write; any other choice just closes
        // the dialog.
        mAlertDialog.confirm("是否确定关机？", "", "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == R.id.enter) {
                    if (mBluetoothService != null && mBluetoothGattCharacteristicWrite != null) {
                        mBluetoothService.write(mBluetoothGattCharacteristicWrite
                                , new byte[]{
                                }
                        );
                    }
                }
            }
        });

        return true;
    }

    /**
     * Renders the shared status fields on the main thread; called after each accepted status frame
     * and after each display toggle.
     */
    private void showDeviceStatus() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // With no status yet the tip invites a touch and the method returns before the
                // battery, switch and ring are updated.
                if (mDeviceStatus == null) {
                    mStatusValue.setText("");
                    mStatusTip.setText("轻触开启艾灸");
                    return;
                } else if ("00".equals(mPowerStatus)) {
                    if (showTemperature) {
                        mStatusValue.setText(mInnerTemperature + "");
                        mStatusTip.setText("当前加热温度");
                    } else {
                        // Remaining time is the configured time from the seek bar minus the
                        // reported run time; for example 30 configured and 12 run shows 18.
                        mStatusValue.setText(mTimeConfigBar.getValueSelected() - mRunTime + "");
                        mStatusTip.setText("剩余艾灸时间");
                    }
                } else {
                    mStatusValue.setText("");
                    mStatusTip.setText("轻触开启艾灸");
                }

                L.e(TAG, "mBatteryVoltage=" + mBatteryVoltage);
                mPowerIcon.setVisibility(View.VISIBLE);
                mPowerPercent.setVisibility(View.VISIBLE);
                // Voltage maps linearly from 3000 to 4200 at 12 units per percent; the quotient is
                // rounded to two decimals and then truncated by intValue. Example: 3600 gives
                // 600/12 = 50.00, shown as 50%; 4199 gives 99.92, shown as 99%. Below 3000 reads
                // 0%, and 4200 or more reads 100%.
                if (mBatteryVoltage < 3000) {
                    mPowerIcon.setValue(0);
                    mPowerPercent.setText("0%");
                } else if (mBatteryVoltage>= 4200) {
                    mPowerIcon.setValue(100);
                    mPowerPercent.setText("100%");
                } else {
                    int percent = (new BigDecimal(mBatteryVoltage - 3000)).divide(BigDecimal.valueOf(12), 2, RoundingMode.HALF_UP).intValue();
                    mPowerIcon.setValue(percent);
                    mPowerPercent.setText(percent + "%");
                }

                // "01" unchecks the switch and any other value checks it; these calls are not user
                // presses, so no write follows.
                if("01".equals(mLedStatus)) {
                    mScreenSwitch.setChecked(false);
                } else {
                    mScreenSwitch.setChecked(true);
                }
                // Multiplying by 1f forces float division so the ring receives the remaining
                // fraction; for example 18 left of 30 gives 0.6.
                mStatusRound.updatePercent(1f * (mTimeConfigBar.getValueSelected() - mRunTime) / mTimeConfigBar.getValueSelected());
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //捕获Back键，实现Back键切换到桌面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sending the home intent leaves this activity alive in the background with its
            // binding, unlike finish; returning true stops the default Back handling.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering also posts the timeout check at once, so returning to the screen retries if
        // the link dropped while it was hidden.
        registerBluetoothReceiver();
        // The service is started as well as bound, so it keeps running after this screen unbinds;
        // binding is requested only while no service reference is held.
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
        // Unregistering also cancels the pending timeout check, so a hidden screen triggers no
        // retry from that check, though retries already scheduled still run.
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
        // The posted check runs on a later turn of the main thread's loop, after this method has
        // returned.
        mHandler.post(connectTimeoutRun);
        IntentFilter bluetoothStateIntentFilter = new IntentFilter();
        bluetoothStateIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothStateIntentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bluetoothStateIntentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothStateBroadcastReceive, bluetoothStateIntentFilter);
    }

    private void unregisterBluetoothReceiver() {
        unregisterReceiver(bluetoothStateBroadcastReceive);
        mHandler.removeCallbacks(connectTimeoutRun);
    }

    /**
     * Shown when the timeout check finds Bluetooth off and again when enabling is refused;
     * reconnecting from here keeps the current retry count.
     */
    private void showBluetoothCloseDialog() {
        mAlertDialog.setCancelable(false);
        mAlertDialog.confirm(getString(R.string.bluetooth_was_close_confirm_open_and_connect_device_)
                , getString(R.string.reconnect)
                , getString(R.string.back_home)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        dialog.dismiss();
                        mAlertDialog.setCancelable(true);
                        if (R.id.enter == button) {
                            // If the adapter is absent or off, the system enable request starts
                            // and its answer arrives in onActivityResult; if it is already on, a
                            // retry starts directly.
                            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enableBtIntent, IntentCode.INTENT_CODE_OPEN_BLUETOOTH);
                            } else {
                                mLoadDialog.dismiss();
                                reconnect();
                            }
                        } else {
                            // Leaving from this prompt also disconnects the device in the shared
                            // service before closing, while the other leave buttons only clear
                            // listeners.
                            mBluetoothService.disconnectDevice();
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A refusal reopens the same prompt, so the user moves between it and the system request
        // until Bluetooth is on or they leave.
        if (requestCode == IntentCode.INTENT_CODE_OPEN_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                mLoadDialog.dismiss();
                reconnect();
            } else {
                showBluetoothCloseDialog();
            }
        }
    }

    /**
     * Opens this screen from any context with no extras; everything it needs comes later from the
     * bound service.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ProductOperationActivity4.class);
        context.startActivity(intent);
    }
}
