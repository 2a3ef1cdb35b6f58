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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.live.dialog.AlertDialog;
import com.live.dialog.LoadDialog;
import com.live.dialog.SelectLocalMusicDialog;
import com.live.dialog.SelectNaturalMusicDialog;
import com.live.dialog.SelectTimeDialog;
import com.live.kit.StatusBarKit;
import com.live.kit.StringKit;
import com.live.lcb.R;
import com.live.service.BleConnectListener;
import com.live.service.BleNotifyListener;
import com.live.service.BleWriteListener;
import com.live.service.BluetoothService;
import com.live.utils.IntentCode;
import com.live.utils.L;
import com.live.view.GearSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 产品操作界面
 */
public class ProductOperationActivity extends Activity implements View.OnClickListener {

    private static final String TAG = ProductOperationActivity.class.getSimpleName();
    private ImageButton mBack;
    private ImageView mProductImage;
    private Button mSwing;
    private Button mMusic;
    private LinearLayout mSwingLine;
    private TextView mCurrentSwing;

    private RelativeLayout mOpAuto;
    private RelativeLayout mOpPower;
    private RelativeLayout mOpTime;
    private ImageView mIconAuto;
    private TextView mIconTimeTip;
    private ImageView mIconTime;

    private RelativeLayout mOpMusicLocal;
    private RelativeLayout mOpMusicPre;
    private RelativeLayout mOpMusicPlay;
    private RelativeLayout mOpMusicNext;
    private RelativeLayout mOpMusicNatural;
    private ImageView mIconNext;
    private ImageView mIconMusic;
    private ImageView mIconPlay;
    private TextView mCurrentMusic;


    private Button mSwingBar1;
    private Button mSwingBar2;
    private Button mSwingBar3;
    private Button mSwingBar4;
    private Button mSwingBar5;

    private GearSeekBar mMusicVolume;
    private LinearLayout mMusicLine;


    private LoadDialog mLoadDialog;
    //是否打开蓝牙
    private boolean bluetoothIsOpen = true;
    //是否为本地音乐
    private volatile boolean localMusic = true;
    /**
     * Volume gear as carried in bits 6–5 of the status byte, so the device reports 0–3; it starts
     * at 2 until a 0x59 report or a volume drag changes it.
     */
    private volatile int currentVolume = 2;
    //当前是否正在播放音乐
    private volatile boolean musicIsPlaying = false;
    /**
     * Swing gear from bits 3–1 of the status byte, so 0–7 on the wire; 0 means off, and only 1–5
     * light a bar in resetSwingGear.
     */
    private volatile int currentSwing = 0;
    /**
     * Bit 0 of the status byte; only notifications set it here, and packStataData sends it back
     * unchanged.
     */
    private volatile boolean swingStatus = false;
    /**
     * Track id last sent or reported; -1 means none, which shows an empty title and makes
     * next/previous start at the first list entry.
     */
    private volatile int currentMusic = -1;

    private SelectTimeDialog mSelectTimeDialog;
    private SelectLocalMusicDialog mSelectLocalMusicDialog;
    private SelectNaturalMusicDialog mSelectNaturalMusicDialog;
    private AlertDialog mAlertDialog;
    private AlertDialog mAlertDialogNoCancel;
    /**
     * Play order for the next/previous buttons: ten ids 0–9, then five from 128. The (byte) casts
     * store 128–132 as -128 to -124, the same values a signed notify byte 0x80–0x84 gives, so
     * those reports match entries here.
     */
    private ArrayList<Byte> musicIdList = new ArrayList<>();
    /**
     * Title per track id, keyed by the same signed bytes as musicIdList; updateCurrentMusic looks
     * up (byte) currentMusic here.
     */
    private Map<Byte, String> musicNameMap = new HashMap<>();

    /**
     * Auto start/stop flag; it is bit 7 of the 0x52 command and of 0x5A reports.
     */
    private boolean autoStartStop = false;
    /**
     * Timer value; the 0x52/0x5A byte carries it divided by 60 in its low 7 bits. 0 means no timer
     * and is shown as a grey clock.
     */
    private int autoCloseTime = 0;

    private BluetoothService mBluetoothService;
    /**
     * Picked in initProductListener and set to null by reconnect until the next successful
     * connection runs initProductListener again.
     */
    private BluetoothGattCharacteristic mBluetoothGattCharacteristicWrite;
    private BluetoothGattCharacteristic mBluetoothGattCharacteristicNotify;

    private Intent mBluetoothSeriveIntent;
    private static final int DEFAULT_RECONNECT_COUNT = 5;
    /**
     * Attempts left before reconnect gives up and asks the user; reset to DEFAULT_RECONNECT_COUNT
     * on success or when the user chooses to reconnect.
     */
    private int reconnectCount = DEFAULT_RECONNECT_COUNT;
    /**
     * Time of the last accepted command, shared by canSendMessage for throttling and by canChange
     * for the 3 s guard on notifications.
     */
    private long clickTime = 0;
    /**
     * Minimum gap between commands; the follow-up writes that a second packet needs are also
     * delayed by this much.
     */
    private int messageInterval = 250; //消息的发送间隔时间，单位毫秒

    private Handler mHandler = new Handler();
    /**
     * reconnect waits this long before each attempt, then arms connectTimeoutRun to check the
     * result after connectTimeoutTime.
     */
    private int reconnectWaitTime = 5000; //重新连接等待的时间
    private int connectTimeoutTime = 3000;//连接超时时间
    //连接超时处理
    private Runnable connectTimeoutRun = new Runnable() {
        @Override
        public void run() {
            // Runs connectTimeoutTime after each reconnect attempt. If the device is still
            // unconnected, the attempt counts as failed: it retries, or asks to turn Bluetooth on
            // if the adapter was last seen turning off.
            if (mBluetoothService != null && !mBluetoothService.isConnect()) {
                if (bluetoothIsOpen) {
                    reconnect();
                } else {
                    showBluetoothCloseDialog();
                }
            }
        }
    };

    /**
     * Binding hands over the service instance, and initProductListener needs that instance, so it
     * runs right inside onServiceConnected.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            BluetoothService.BluetoothBinder binder = (BluetoothService.BluetoothBinder) iBinder;
            mBluetoothService = binder.getService();
            initProductListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothService.clearListener();
            mBluetoothService = null;
        }
    };

    /**
     * 蓝牙广播接收者
     */
    private BroadcastReceiver bluetoothStateBroadcastReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                //这个状态改变是蓝牙本身
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // Only adapter transitions are tracked: STATE_TURNING_ON and STATE_TURNING_OFF set
                // bluetoothIsOpen, which connectTimeoutRun reads. The ACL actions registered in
                // registerBluetoothReceiver reach onReceive but change nothing, and a missing
                // extra reads as 0 and falls to default.
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                        bluetoothIsOpen = true;
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        bluetoothIsOpen = false;
                        break;
                    default:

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
        setContentView(R.layout.activity_product_operation);

        // Ids and titles are filled before initData, whose updateCurrentMusic reads musicNameMap.
        musicIdList.add((byte) 0);
        musicIdList.add((byte) 1);
        musicIdList.add((byte) 2);
        musicIdList.add((byte) 3);
        musicIdList.add((byte) 4);
        musicIdList.add((byte) 5);
        musicIdList.add((byte) 6);
        musicIdList.add((byte) 7);
        musicIdList.add((byte) 8);
        musicIdList.add((byte) 9);

        musicIdList.add((byte) 128);
        musicIdList.add((byte) 129);
        musicIdList.add((byte) 130);
        musicIdList.add((byte) 131);
        musicIdList.add((byte) 132);

        musicNameMap.put((byte) 0, "蓝色天际(The blue sky)");
        musicNameMap.put((byte) 1, "卡农 八音盒(Canon)");
        musicNameMap.put((byte) 2, "今夜你能感受到爱吗(Can you feel the love to night)");
        musicNameMap.put((byte) 3, "神秘之声(Secret sound)");
        musicNameMap.put((byte) 4, "寂静之音(The sound of silence)");
        musicNameMap.put((byte) 5, "卡农贵族乐团(Pachelbel Canon)");
        musicNameMap.put((byte) 6, "快乐颂 贝多芬(Ode to joy)");
        musicNameMap.put((byte) 7, "睡眠曲(Rock baby)");
        musicNameMap.put((byte) 8, "小星星(Twinkle twinkle litter star)");
        musicNameMap.put((byte) 9, "人间天堂(Heaven on earth)");

        // Ids 128–132 take localized titles from string resources; ids 0–9 above use fixed
        // bilingual titles.
        musicNameMap.put((byte) 128, getResources().getString(R.string.natural_music1));
        musicNameMap.put((byte) 129, getResources().getString(R.string.natural_music2));
        musicNameMap.put((byte) 130, getResources().getString(R.string.natural_music3));
        musicNameMap.put((byte) 131, getResources().getString(R.string.natural_music4));
        musicNameMap.put((byte) 132, getResources().getString(R.string.natural_music5));
        // Views must be found before initEvent attaches listeners and initData paints the starting
        // gear, volume and title.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        mBack = findViewById(R.id.back);

        mProductImage = findViewById(R.id.product_image);
        mSwing = findViewById(R.id.swing);
        mMusic = findViewById(R.id.music);

        mSwingLine = findViewById(R.id.swing_line);
        mCurrentSwing = findViewById(R.id.current_swing);

        mOpAuto = findViewById(R.id.op_auto);
        mOpPower = findViewById(R.id.op_power);
        mOpTime = findViewById(R.id.op_time);

        mIconTime = findViewById(R.id.icon_time);
        mIconAuto = findViewById(R.id.icon_auto);
        mIconTimeTip = findViewById(R.id.icon_time_tip);

        mMusicLine = findViewById(R.id.music_line);
        mCurrentMusic = findViewById(R.id.current_music);

        mOpMusicLocal = findViewById(R.id.op_music_local);
        mOpMusicPre = findViewById(R.id.op_music_pre);
        mOpMusicPlay = findViewById(R.id.op_music_play);
        mOpMusicNext = findViewById(R.id.op_music_next);
        mIconNext = findViewById(R.id.icon_next);

        mOpMusicNatural = findViewById(R.id.op_music_natural);
        mIconMusic = findViewById(R.id.icon_music);
        mIconPlay = findViewById(R.id.icon_play);

        mSwingBar1 = findViewById(R.id.swing_bar1);
        mSwingBar2 = findViewById(R.id.swing_bar2);
        mSwingBar3 = findViewById(R.id.swing_bar3);
        mSwingBar4 = findViewById(R.id.swing_bar4);
        mSwingBar5 = findViewById(R.id.swing_bar5);

        mMusicVolume = findViewById(R.id.music_volume);

        // Each dialog is built once and reused for every tap.
        mSelectTimeDialog = new SelectTimeDialog(this);
        mSelectLocalMusicDialog = new SelectLocalMusicDialog(this);
        mSelectNaturalMusicDialog = new SelectNaturalMusicDialog(this);

        mLoadDialog = new LoadDialog(this);
        mAlertDialog = new AlertDialog(this);

        // Kept non-cancelable; it is used for the no-service alert, whose button finishes the
        // screen.
        mAlertDialogNoCancel = new AlertDialog(this);
        mAlertDialogNoCancel.setCancelable(false);
    }

    private void initEvent() {
        mBack.setOnClickListener(this);
        mSwing.setOnClickListener(this);
        mMusic.setOnClickListener(this);
        mOpAuto.setOnClickListener(this);
        mOpPower.setOnClickListener(this);
        mOpTime.setOnClickListener(this);

        mOpMusicLocal.setOnClickListener(this);
        mOpMusicNext.setOnClickListener(this);
        mOpMusicPlay.setOnClickListener(this);
        mOpMusicPre.setOnClickListener(this);
        mOpMusicNatural.setOnClickListener(this);

        mSwingBar1.setOnClickListener(this);
        mSwingBar2.setOnClickListener(this);
        mSwingBar3.setOnClickListener(this);
        mSwingBar4.setOnClickListener(this);
        mSwingBar5.setOnClickListener(this);

        // Only the end of a drag sends anything; onChange ignores the gears passed on the way.
        mMusicVolume.setOnChangeListener(new GearSeekBar.OnGearChangeListener() {
            @Override
            public void onChange(GearSeekBar v, int gear) {
                //do nothing
            }

            @Override
            public void onFinish(GearSeekBar v, int gear) {
                // A drag that ends within messageInterval of the last send is dropped, and the
                // bar goes back to the volume the rocker has.
                if (canSendMessage()) {
                    currentVolume = gear;
                    // 0x51 carries the whole status byte, so the new volume goes out together with
                    // the current source, play, swing and status bits.
                    write(new byte[]{(byte) 0x51, packStataData()});
                } else {
                    mMusicVolume.setCurrentGear(currentVolume);
                }
            }
        });
    }

    private void initData() {
        // Paints the defaults (gear 0, volume 2, no title) before the device reports anything.
        updateCurrentGear();
        mMusicVolume.setCurrentGear(currentVolume);
        updateCurrentMusic();
    }

    private void updateCurrentMusic() {
        // Posting through mHandler, which was created on the main thread along with the activity,
        // lets notify callbacks call this as well as clicks. The runnable reads currentMusic when
        // it runs, not when it is posted.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The (byte) cast folds an int id such as 128 to the signed key -128 used in the
                // map; an unknown id or -1 shows an empty title.
                String musicName = musicNameMap.get((byte) currentMusic);
                if (musicName != null) {
                    mCurrentMusic.setText(musicName);
                } else {
                    mCurrentMusic.setText("");
                }

            }
        });
    }

    private void updateAutoTimeTip() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // When autoCloseTime is not 0, the tip shows StringKit.formatTime of the value and
                // the clock turns coloured.
                if (autoCloseTime == 0) {
                    mIconTime.setImageResource(R.drawable.svg_clock_gary);
                    mIconTimeTip.setVisibility(View.GONE);
                } else {
                    mIconTime.setImageResource(R.drawable.svg_clock);
                    mIconTimeTip.setVisibility(View.VISIBLE);
                    mIconTimeTip.setText(StringKit.formatTime(autoCloseTime));
                }
            }
        });
    }

    private void initProductListener() {
        // Expects the gatt to already hold discovered services and uses only the first one;
        // looking that UUID up again gives the service object whose characteristics are scanned.
        UUID serviceUUID = mBluetoothService.getBluetoothGatt().getServices().get(0).getUuid();
        BluetoothGattService bluetoothGattService = mBluetoothService.getBluetoothGatt().getService(serviceUUID);
        if (bluetoothGattService == null) {
            mAlertDialogNoCancel.alert(getResources().getString(R.string.no_related_services_found), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ProductOperationActivity.this.finish();
                }
            });
            return;
        }
        List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
        // Each characteristic is tested for WRITE and NOTIFY separately, so one characteristic can
        // fill both fields; if several qualify, the last one in the list wins.
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                mBluetoothGattCharacteristicWrite = bluetoothGattService.getCharacteristic(characteristic.getUuid());
            }

            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                mBluetoothGattCharacteristicNotify = bluetoothGattService.getCharacteristic(characteristic.getUuid());
            }

            L.e(TAG, "onServicesDiscovered=" + characteristic.getUuid().toString());
        }

        // Failure and disconnect both go to reconnect. Success cancels the pending timeout check,
        // restores the attempt budget and runs this method again, because reconnect set both
        // characteristics to null.
        mBluetoothService.setConnectionListener(new BleConnectListener() {
            @Override
            public void onFailure(BluetoothDevice device) {
                L.e(TAG, "onFailure");
                reconnect();
            }

            @Override
            public void onSuccess(BluetoothDevice device, BluetoothGatt gatt) {
                if (mLoadDialog.isShowing()) {
                    mLoadDialog.dismiss();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ProductOperationActivity.this, getString(R.string.connect_success), Toast.LENGTH_SHORT).show();
                    }
                });
                mHandler.removeCallbacks(connectTimeoutRun);
                reconnectCount = DEFAULT_RECONNECT_COUNT;
                initProductListener();
            }

            @Override
            public void onDisconnected(BluetoothDevice device, BluetoothGatt gatt) {
                reconnect();
            }
        });

        // Every device report arrives here as a 3-byte array of type, value and a third byte; only
        // the first two bytes are read.
        mBluetoothService.notify(mBluetoothGattCharacteristicNotify, new BleNotifyListener() {
            @Override
            public void onCharacteristicChanged(byte[] newValue) {
                // null, or any length other than 3, is dropped before the type byte is read.
                if (newValue == null || newValue.length != 3) {
                    return;
                }
                L.e(TAG, "nofify=" + Integer.toHexString(newValue[0]) + "," + Integer.toHexString(newValue[1]) + "," + Integer.toHexString(newValue[2]));
                // 0x59 is status, 0x5A is auto start/stop plus timer, and 0x5C is the current
                // track; other types are ignored.
                switch (newValue[0]) {
                    case (byte) 0x59:

                        //当前状态
                        //localMusic(本地音乐1，自然音0) volume volume isPlay currentSwing currentSwing currentSwing swingStatus

                        int statusData = newValue[1] & 0xff;
                        // The byte becomes an 8-character binary string, most significant bit
                        // first, so char 0 is bit 7. Example: 0xD6 gives "11010110": local music,
                        // volume "10" = 2, playing, swing "011" = 3, swing status off.
                        String statusDataStr = Integer.toString(statusData, 2);
                        statusDataStr = StringKit.addZero(statusDataStr, 8);
                        L.e(TAG, "statusData=" + statusDataStr);
                        if ('1' == statusDataStr.charAt(0)) {
                            //本地音乐
                            localMusic = true;
                        } else {
                            //自然音
                            localMusic = false;
                        }
                        //音量
                        int volume = Integer.parseInt(statusDataStr.substring(1, 3), 2);
                        // Only a changed volume repaints the bar, and the repaint reads
                        // currentVolume when it runs.
                        if (volume != currentVolume) {
                            currentVolume = volume;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mMusicVolume.setCurrentGear(currentVolume);
                                }
                            });
                        }
                        //开始/暂停
                        boolean updatePlay;
                        // In local mode updatePlay is true when the device's play bit disagrees
                        // with musicIsPlaying. In natural-sound mode the play bit is not read and
                        // updatePlay equals musicIsPlaying, so a playing flag flips to false.
                        if (localMusic) {
                            if ('1' == statusDataStr.charAt(3)) {
                                updatePlay = !musicIsPlaying ? true : false;
                            } else {
                                updatePlay = musicIsPlaying ? true : false;
                            }
                        } else {
                            //自然音
                            updatePlay = musicIsPlaying ? true : false;
                        }
                        // canChange drops the flip within 3 s of the last user command, so a
                        // report sent before the device applied that command can't undo the icon
                        // the tap just set. Example: a tap at t, a report at t+1 s is ignored and
                        // one at t+3.5 s is applied.
                        if (updatePlay && canChange()) {
                            musicIsPlaying = !musicIsPlaying;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (musicIsPlaying) {
                                        mIconPlay.setImageResource(R.mipmap.icon_stop);
                                    } else {
                                        mIconPlay.setImageResource(R.mipmap.icon_play);
                                    }
                                }
                            });
                        }
                        //当前档位
                        int currentSwingValue = Integer.parseInt(statusDataStr.substring(4, 7), 2);
                        // A changed gear (0–7 from three bits) repaints the bars and the gear
                        // text.
                        if (currentSwingValue != currentSwing) {
                            currentSwing = currentSwingValue;
                            updateCurrentGear();
                        }

                        //摆动状态
                        if ('1' == statusDataStr.charAt(7)) {
                            swingStatus = true;
                        } else {
                            swingStatus = false;
                        }
                        break;
                    // Layout: bit 7 is auto start/stop and the low 7 bits are the timer divided by
                    // 60.
                    case (byte) 0x5A:
                        //autoStartStop autoRunStatus autoRunStatus autoRunStatus autoRunStatus autoRunStatus autoRunStatus autoRunStatus
                        int autoStartStopStatata = newValue[1] & 0xff;
                        //是否自动启停
                        boolean autoStartStopUpdate = false;
                        // As with play, the local flag toggles only when it disagrees with the
                        // device, and only then is the icon repainted.
                        if ((autoStartStopStatata & 0x80) > 0) {
                            autoStartStopUpdate = !autoStartStop;
                        } else {
                            autoStartStopUpdate = autoStartStop;
                        }
                        if (autoStartStopUpdate) {
                            autoStartStop = !autoStartStop;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (autoStartStop) {
                                        mIconAuto.setImageResource(R.drawable.svg_auto);
                                    } else {
                                        mIconAuto.setImageResource(R.drawable.svg_auto_gary);
                                    }
                                }
                            });
                        }
                        //autoRunTime
                        int autoRunTimeValue = autoStartStopStatata & 0x7f;
                        // Example: a timer field of 30 sets autoCloseTime to 1800. When auto
                        // start/stop is on and the field is above 10, the value is stored, but the
                        // clock turns grey and the tip is hidden instead of shown.
                        if (autoCloseTime != autoRunTimeValue) {
                            if (autoStartStop && autoRunTimeValue > 10) {
                                autoCloseTime = autoRunTimeValue * 60;
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIconTime.setImageResource(R.drawable.svg_clock_gary);
                                        mIconTimeTip.setVisibility(View.GONE);
                                    }
                                });
                            } else {
                                autoCloseTime = autoRunTimeValue * 60;
                                updateAutoTimeTip();
                            }
                        }
                        break;
                    case (byte) 0x5C:
                        // newValue[1] is a signed byte, so ids 128–132 arrive as -128 to -124 and
                        // match the keys of musicNameMap and the entries of musicIdList.
                        if (currentMusic != newValue[1]) {
                            currentMusic = newValue[1];
                            updateCurrentMusic();
                        }
                }
            }
        });

        // Write results are only logged; nothing retries or rolls back local state when a write
        // fails.
        mBluetoothService.setWriteListener(new BleWriteListener() {
            @Override
            public void onWriteSuccess(byte[] newValue) {
                L.e(TAG, "onWriteSuccess=" + Integer.toHexString(newValue[0]) + "," + Integer.toHexString(newValue[1]) + "," + Integer.toHexString(newValue[2]));

            }

            @Override
            public void onWriteFailure() {
                L.e(TAG, "onWriteFailure...");
            }
        });
    }

    /**
     * Drops the characteristics of the lost connection; initProductListener fills them again after
     * onSuccess. Removing connectTimeoutRun first keeps an older timeout check from starting a
     * second attempt.
     */
    private void reconnect() {
        mBluetoothGattCharacteristicWrite = null;
        mBluetoothGattCharacteristicNotify = null;
        L.e(TAG, "reconnect count=" + reconnectCount);
        mHandler.removeCallbacks(connectTimeoutRun);
        // Once the budget is spent, any loading dialog closes and a non-cancelable choice appears:
        // reconnect with a fresh budget, or clear the service listeners and leave.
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
                                //重新连接
                                mLoadDialog.show();
                                // The budget must be reset before calling reconnect; at 0 that
                                // call would show this dialog again at once.
                                reconnectCount = DEFAULT_RECONNECT_COUNT;
                                reconnect();
                            } else {
                                mBluetoothService.clearListener();
                                ProductOperationActivity.this.finish();
                            }
                        }
                    });
                }
            });
            return;
        }
        // Each attempt waits reconnectWaitTime, disconnects, connects again, then arms
        // connectTimeoutRun. With the default budget of 5 there are five attempts, about 8 s apart
        // (5 s wait plus 3 s timeout), before the sixth call shows the dialog.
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

    /**
     * Builds the 0x51 status byte from the fields, bit 7 to bit 0: localMusic, volume (2 bits),
     * musicIsPlaying, currentSwing (3 bits), swingStatus. Example: local, volume 2, playing, swing
     * 3, status off gives "1"+"10"+"1"+"011"+"0" = 11010110 = 214, returned as byte -42 (0xD6). It
     * is the inverse of the 0x59 parsing.
     */
    private byte packStataData() {
        L.e(TAG, "packStataData....");
        L.e(TAG, "localMusic=" + localMusic);
        L.e(TAG, "currentVolume=" + currentVolume);
        L.e(TAG, "musicIsPlaying=" + musicIsPlaying);
        L.e(TAG, "currentSwing=" + currentSwing);
        L.e(TAG, "swingStatus=" + swingStatus);
        String data = String.format("%s%s%s%s%s",
                localMusic ? "1" : "0",
                StringKit.addZero(Integer.toString(currentVolume, 2), 2),
                musicIsPlaying ? "1" : "0",
                StringKit.addZero(Integer.toString(currentSwing, 2), 3),
                swingStatus ? "1" : "0");
        L.e(TAG, "packData=" + data);
        // Parsed as an int because the leading bit can be 1; the (byte) cast keeps the low 8 bits.
        int intData = Integer.parseInt(data, 2);
        L.e(TAG, "packData to byte=" + intData);
        return (byte) intData;
    }

    /**
     * Returns false when no service is bound; otherwise it returns BluetoothService.write with the
     * current write characteristic. Only the first two bytes of writeData are used.
     */
    private boolean write(byte[] writeData) {
        if (mBluetoothService == null) {
            return false;
        }
        L.e(TAG, "write=" + Integer.toHexString(writeData[0]) + "," + Integer.toHexString(writeData[1]));
        // Appends a checksum: the sum of the two bytes, low 8 bits. Example: 0x51 and 0xD6 give
        // (81 + -42) & 0xff = 39 = 0x27, the same as (0x51 + 0xD6) mod 256.
        writeData = new byte[]{
                writeData[0],
                writeData[1],
                (byte) ((writeData[0] + writeData[1]) & 0xff)
        };

        return mBluetoothService.write(mBluetoothGattCharacteristicWrite, writeData);
    }

    /**
     * Posted like updateCurrentMusic, so notify callbacks can trigger it. Gears 1–5 get their own
     * label, and 0, 6 and 7 all read as zero.
     */
    private void updateCurrentGear() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                resetSwingGear(currentSwing);
                switch (currentSwing) {
                    case 1:
                        mCurrentSwing.setText(String.format(getString(R.string.current_swing__), getString(R.string.one)));
                        break;
                    case 2:
                        mCurrentSwing.setText(String.format(getString(R.string.current_swing__), getString(R.string.two)));
                        break;
                    case 3:
                        mCurrentSwing.setText(String.format(getString(R.string.current_swing__), getString(R.string.three)));
                        break;
                    case 4:
                        mCurrentSwing.setText(String.format(getString(R.string.current_swing__), getString(R.string.four)));
                        break;
                    case 5:
                        mCurrentSwing.setText(String.format(getString(R.string.current_swing__), getString(R.string.five)));
                        break;
                    default:
                        mCurrentSwing.setText(String.format(getString(R.string.current_swing__), getString(R.string.zero)));
                        break;
                }
            }
        });
    }

    /**
     * 重置摇摆档位图标
     *
     * @param currentGear
     */
    public void resetSwingGear(int currentGear) {
        // All five bars are reset first so the one lit before goes dark; a gear outside 1–5 leaves
        // every bar plain.
        mSwingBar1.setBackgroundResource(R.drawable.bg_white3);
        mSwingBar2.setBackgroundResource(R.drawable.bg_white3);
        mSwingBar3.setBackgroundResource(R.drawable.bg_white3);
        mSwingBar4.setBackgroundResource(R.drawable.bg_white3);
        mSwingBar5.setBackgroundResource(R.drawable.bg_white3);
        if (currentGear == 1) {
            mSwingBar1.setBackgroundResource(R.drawable.bg_gradual_button2);
        }
        if (currentGear == 2) {
            mSwingBar2.setBackgroundResource(R.drawable.bg_gradual_button2);
        }
        if (currentGear == 3) {
            mSwingBar3.setBackgroundResource(R.drawable.bg_gradual_button2);
        }
        if (currentGear == 4) {
            mSwingBar4.setBackgroundResource(R.drawable.bg_gradual_button2);
        }
        if (currentGear == 5) {
            mSwingBar5.setBackgroundResource(R.drawable.bg_gradual_button2);
        }
    }


    /**
     * Throttled by canSendMessage, so a tap within the interval does nothing.
     */
    public void changeSwingGear(final int currentGear) {
        if (canSendMessage()) {
            // Turning the swing off while auto start/stop is on needs confirmation, and confirming
            // also switches auto off.
            if (currentGear == 0 && autoStartStop) {
                mAlertDialog.confirm(getString(R.string.auto_start_is_open_make_sure_change_the_swing_), getString(R.string.enter), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == R.id.enter) {
                            autoStartStop = false;
                            mIconAuto.setImageResource(R.drawable.svg_auto_gary);
                            // 0x52 byte: bit 7 is the auto flag and the low 7 bits are
                            // autoCloseTime / 60, padded to 7 digits. Example: auto off with
                            // autoCloseTime 1800 gives "0"+"0011110" = 30.
                            String data = String.format("%s%s",
                                    autoStartStop ? "1" : "0",
                                    StringKit.addZero(Integer.toString(autoCloseTime / 60, 2), 7));
                            int intData = Integer.parseInt(data, 2);
                            write(new byte[]{(byte) 0x52, (byte) intData});
                            // The status write waits messageInterval, which keeps the two packets
                            // that far apart; currentGear is final so the delayed runnable can
                            // read it.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    currentSwing = currentGear;
                                    updateCurrentGear();
                                    write(new byte[]{(byte) 0x51, packStataData()});
                                }
                            }, messageInterval);
                        } else {
                            // Cancel repaints the bars for the unchanged currentSwing.
                            resetSwingGear(currentSwing);
                        }
                    }
                });
            } else {
                currentSwing = currentGear;
                updateCurrentGear();
                write(new byte[]{(byte) 0x51, packStataData()});
            }
        }


    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id. The swing and music tabs only switch which panel is visible; every
        // other branch can end in a write.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Tab switch only: it highlights one tab and shows its panel, with no packet.
            case R.id.swing://摇摆
                mSwing.setBackgroundResource(R.drawable.bg_gradual_button);
                mMusic.setBackgroundResource(R.color.transparent);
                mSwingLine.setVisibility(View.VISIBLE);
                mMusicLine.setVisibility(View.GONE);
                break;
            case R.id.music://音乐
                mSwing.setBackgroundResource(R.color.transparent);
                mMusic.setBackgroundResource(R.drawable.bg_gradual_button);
                mSwingLine.setVisibility(View.GONE);
                mMusicLine.setVisibility(View.VISIBLE);
                break;
            case R.id.op_auto:
                //自动
                if (!canSendMessage()) {
                    return;
                }
                //未开启自动启停且已设置定时
                if (!autoStartStop && autoCloseTime > 0) {
                    // Auto is off but a timer is set: the user is asked first, and confirming
                    // turns auto on while keeping the timer's value in the packet.
                    mAlertDialog.confirm(getString(R.string.auto_close_will_stop_confirm_), getString(R.string.enter), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == R.id.enter) {
                                //直接开启自动
                                autoStartStop = true;
                                mIconAuto.setImageResource(R.drawable.svg_auto);
                                String data = String.format("%s%s",
                                        autoStartStop ? "1" : "0",
                                        StringKit.addZero(Integer.toString(autoCloseTime / 60, 2), 7));
                                int intData = Integer.parseInt(data, 2);
                                write(new byte[]{(byte) 0x52, (byte) intData});
                            }
                        }
                    });
                } else {
                    // Plain toggle. Switching auto off also clears the timer; switching it on with
                    // no timer sends "1"+"0000000" = 0x80.
                    if (autoStartStop) {
                        autoStartStop = false;
                        mIconAuto.setImageResource(R.drawable.svg_auto_gary);
                        autoCloseTime = 0;
                        updateAutoTimeTip();
                    } else {
                        autoStartStop = true;
                        mIconAuto.setImageResource(R.drawable.svg_auto);
                    }
                    String data = String.format("%s%s",
                            autoStartStop ? "1" : "0",
                            StringKit.addZero(Integer.toString(autoCloseTime / 60, 2), 7));
                    int intData = Integer.parseInt(data, 2);
                    write(new byte[]{(byte) 0x52, (byte) intData});
                }
                break;
            case R.id.op_power:
                //关机
                mAlertDialog.confirm(getString(R.string.make_sure_turn_off_the_equipment_), getString(R.string.enter), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == R.id.enter) {
                            // Sends 0x50 with value 0, then disconnects and leaves without waiting
                            // for the write result.
                            write(new byte[]{(byte) 0x50, 0});
                            mBluetoothService.disconnectDevice();
                            mBluetoothService.clearListener();
                            ProductOperationActivity.this.finish();
                        }
                    }
                });
                break;
            case R.id.op_time:
                // Not throttled. With auto on and a timer set, the user confirms first; the picker
                // then opens at 0, and picking a time also turns auto off, so the auto bit goes
                // out as 0.
                if (autoStartStop && autoCloseTime > 0) {
                    mAlertDialog.confirm(getString(R.string.auto_start_is_on_if_trun_on_auto_close_auto_start_will_close_confirm_), getString(R.string.enter), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == R.id.enter) {
                                //开启定时，关闭自动开启
                                mSelectTimeDialog.show(new SelectTimeDialog.SelectTimeListener() {
                                    @Override
                                    public void onSelect(Dialog dialog, int time) {
                                        dialog.dismiss();
                                        autoCloseTime = time;
                                        updateAutoTimeTip();
                                        autoStartStop = false;
                                        mIconAuto.setImageResource(R.drawable.svg_auto_gary);
                                        String data = String.format("%s%s",
                                                autoStartStop ? "1" : "0",
                                                StringKit.addZero(Integer.toString(time / 60, 2), 7));
                                        int intData = Integer.parseInt(data, 2);
                                        write(new byte[]{(byte) 0x52, (byte) intData});
                                    }
                                }, 0);
                            }
                        }
                    });
                } else {
                    //正常设置时间
                    mSelectTimeDialog.show(new SelectTimeDialog.SelectTimeListener() {
                        @Override
                        public void onSelect(Dialog dialog, int time) {
                            dialog.dismiss();
                            autoCloseTime = time;
                            updateAutoTimeTip();
                            // Normal path: the picker opened at the current autoCloseTime, and the
                            // auto bit keeps its current value.
                            String data = String.format("%s%s",
                                    autoStartStop ? "1" : "0",
                                    StringKit.addZero(Integer.toString(time / 60, 2), 7));
                            int intData = Integer.parseInt(data, 2);
                            write(new byte[]{(byte) 0x52, (byte) intData});
                        }
                    }, autoCloseTime);
                }

                break;
            //摆动档位
            case R.id.swing_bar1://摇摆
                // Tapping the lit bar sends gear 0 (off), and any other bar selects its gear.
                // Example: at gear 3, bar 3 sends 0 and bar 2 sends 2.
                changeSwingGear(currentSwing == 1 ? 0 : 1);
                break;
            case R.id.swing_bar2://摇摆
                changeSwingGear(currentSwing == 2 ? 0 : 2);
                break;
            case R.id.swing_bar3://摇摆
                changeSwingGear(currentSwing == 3 ? 0 : 3);
                break;
            case R.id.swing_bar4://摇摆
                changeSwingGear(currentSwing == 4 ? 0 : 4);
                break;
            case R.id.swing_bar5://摇摆
                changeSwingGear(currentSwing == 5 ? 0 : 5);
                break;
            //音频
            case R.id.op_music_next:
                if (!canSendMessage()) {
                    return;
                }
                //切换音频，未找到当前音频时按第一首处理
                int currentIndex = 0;
                // Finds the position of currentMusic and steps forward with wrap, so index 14 (id
                // 132) goes back to 0. If the id is not in the list, foundIndex stays 0 and the
                // next track is index 1.
                if (currentMusic != -1) {
                    int foundIndex = 0;
                    for (int i = 0; i < musicIdList.size(); i++) {
                        if (currentMusic == musicIdList.get(i)) {
                            foundIndex = i;
                            break;
                        }
                    }
                    currentIndex = foundIndex + 1;
                    currentIndex = currentIndex >= musicIdList.size() ? 0 : currentIndex;
                }
                // Sent as a signed byte, so id 128 goes out as 0x80.
                currentMusic = musicIdList.get(currentIndex);
                updateCurrentMusic();
                write(new byte[]{(byte) 0x54, (byte) currentMusic});
                // If nothing plays or the source is not local, a status write after
                // messageInterval switches to local playback. These delayed writes are not
                // throttled and don't update clickTime.
                if (!musicIsPlaying || !localMusic) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            musicIsPlaying = true;
                            localMusic = true;
                            mIconPlay.setImageResource(R.mipmap.icon_stop);
                            write(new byte[]{(byte) 0x51, packStataData()});
                        }
                    }, messageInterval);
                }
                Toast.makeText(this, getString(R.string.next_music), Toast.LENGTH_SHORT).show();
                break;
            case R.id.op_music_pre:
                if (!canSendMessage()) {
                    return;
                }
                // Mirror of next, reusing the currentIndex declared in that branch of this switch.
                // It steps back with wrap, so index 0 goes to 14 (id 132); an id not in the list
                // also lands on 14.
                currentIndex = 0;
                if (currentMusic != -1) {
                    int foundIndex = 0;
                    for (int i = 0; i < musicIdList.size(); i++) {
                        if (currentMusic == musicIdList.get(i)) {
                            foundIndex = i;
                            break;
                        }
                    }
                    currentIndex = foundIndex - 1;
                    currentIndex = currentIndex < 0 ? musicIdList.size() - 1 : currentIndex;
                }
                currentMusic = musicIdList.get(currentIndex);
                updateCurrentMusic();
                write(new byte[]{(byte) 0x54, (byte) currentMusic});
                if (!musicIsPlaying || !localMusic) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            musicIsPlaying = true;
                            localMusic = true;
                            mIconPlay.setImageResource(R.mipmap.icon_stop);
                            write(new byte[]{(byte) 0x51, packStataData()});
                        }
                    }, messageInterval);
                }
                Toast.makeText(this, getString(R.string.pre_music), Toast.LENGTH_SHORT).show();
                break;
            case R.id.op_music_play:
                if (!canSendMessage()) {
                    return;
                }
                // Pausing also clears localMusic and shows the loading dialog with a wait message;
                // playing sets both flags. Either way the whole status byte goes out.
                if (musicIsPlaying) {
                    mIconPlay.setImageResource(R.mipmap.icon_play);
                    musicIsPlaying = false;
                    localMusic = false;
                    write(new byte[]{(byte) 0x51, packStataData()});
                    mLoadDialog.show(getString(R.string.switch_bluetooth_mode_please_wait_));
                } else {
                    Toast.makeText(this, getString(R.string.play), Toast.LENGTH_SHORT).show();
                    mIconPlay.setImageResource(R.mipmap.icon_stop);
                    musicIsPlaying = true;
                    localMusic = true;
                    write(new byte[]{(byte) 0x51, packStataData()});
                }
                break;
            case R.id.op_music_local:
                // Not throttled. The dialog gets the current track and play flag. On selection the
                // icon shows playing and 0x54 sends the id, followed by a delayed 0x51 when not
                // already playing locally.
                mSelectLocalMusicDialog.show(new SelectLocalMusicDialog.SelectLocalMusicListener() {
                    @Override
                    public void onSelect(Dialog dialog, int musicId) {
                        dialog.dismiss();
                        currentMusic = musicId;
                        updateCurrentMusic();
                        mIconPlay.setImageResource(R.mipmap.icon_stop);
                        write(new byte[]{(byte) 0x54, (byte) currentMusic});
                        //未放歌时放歌
                        if (!musicIsPlaying || !localMusic) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    musicIsPlaying = true;
                                    mIconPlay.setImageResource(R.mipmap.icon_stop);
                                    localMusic = true;
                                    write(new byte[]{(byte) 0x51, packStataData()});
                                }
                            }, messageInterval);
                        }
                    }
                }, currentMusic, musicIsPlaying);
                break;
            case R.id.op_music_natural:
                // Same flow as local selection: 0x54 with the chosen id, then a delayed 0x51 that
                // sets localMusic to true.
                mSelectNaturalMusicDialog.show(new SelectNaturalMusicDialog.SelectNatualMusicListener() {
                    @Override
                    public void onSelect(Dialog dialog, int musicId) {
                        dialog.dismiss();
                        currentMusic = musicId;
                        updateCurrentMusic();
                        mIconPlay.setImageResource(R.mipmap.icon_stop);
                        write(new byte[]{(byte) 0x54, (byte) currentMusic});
                        if (!musicIsPlaying || !localMusic) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    musicIsPlaying = true;
                                    mIconPlay.setImageResource(R.mipmap.icon_stop);
                                    localMusic = true;
                                    write(new byte[]{(byte) 0x51, packStataData()});
                                }
                            }, messageInterval);
                        }
                    }
                }, currentMusic, musicIsPlaying);
                break;
            default:

                break;
        }
    }

    /**
     * 设置消息是否可以发送
     */
    private boolean canSendMessage() {
        // Accepts a command only if more than messageInterval ms have passed since the last
        // accepted one, and records the new time. Example with 250: accepted at t, rejected at
        // t+200, accepted at t+300.
        if (System.currentTimeMillis() - clickTime > messageInterval) {
            clickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * 3秒钟后可以处理回调消息
     *
     * @return
     */
    private boolean canChange() {
        // True once more than 3000 ms have passed since the last command that canSendMessage
        // accepted.
        return System.currentTimeMillis() - clickTime > 3000 ? true : false;
    }

    /**
     * 获取到按键的按下事件
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the home screen instead of finishing, so the activity and its binding stay;
        // the back view in the layout is what finishes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //返回键时回到桌面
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
        registerBluetoothReceiver();
        //startService
        if (mBluetoothService == null) {
            // Only when no service is bound yet; the service is both started and bound, and
            // onServiceConnected then wires the listeners.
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
        unregisterBluetoothReceiver();
        // The receiver is registered again in onStart. Cancelling the pending timeout check keeps
        // it from running while the screen is stopped.
        mHandler.removeCallbacks(connectTimeoutRun);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds whenever onStart asked for the binding, even before the connection arrived. The
        // service outlives this screen, so its listeners from here and this screen's pending
        // tasks, a reconnect among them, end with the screen.
        mHandler.removeCallbacksAndMessages(null);
        // mBluetoothSeriveIntent is only set in onStart when binding was requested, so it marks
        // whether there is a binding to release.
        if (mServiceConnection != null && mBluetoothSeriveIntent != null) {
            if (mBluetoothService != null) {
                mBluetoothService.clearListener();
            }
            unbindService(mServiceConnection);
        }
    }


    /**
     * 注册蓝牙状态改变的广播接收器
     */
    private void registerBluetoothReceiver() {
        // Registered in onStart and unregistered in onStop, which keeps the pair balanced across
        // restarts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);  //监听蓝牙开关状态
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED); //蓝牙连接状态改变
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothStateBroadcastReceive, intentFilter);
    }

    /**
     * 取消注册蓝牙状态改变广播接收器
     */
    private void unregisterBluetoothReceiver() {
        unregisterReceiver(bluetoothStateBroadcastReceive);
    }


    /**
     * 蓝牙被关闭，询问是否打开
     */
    private void showBluetoothCloseDialog() {
        // Non-cancelable; the button handler makes the dialog cancelable again. Reconnect asks the
        // system to enable Bluetooth if it is off; otherwise it reconnects at once with the
        // current reconnectCount, which at 0 leads straight to the give-up dialog.
        mAlertDialog.setCancelable(false);
        mAlertDialog.confirm(getString(R.string.bluetooth_was_close_confirm_open_and_connect_device_), getString(R.string.reconnect), getString(R.string.back_home), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mAlertDialog.setCancelable(true);
                if (which == R.id.enter) {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(intent, IntentCode.INTENT_CODE_OPEN_BLUETOOTH);
                    } else {
                        mLoadDialog.dismiss();
                        reconnect();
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
        // Result of the enable request: accepted resumes reconnecting, declined asks again.
        if (requestCode == IntentCode.INTENT_CODE_OPEN_BLUETOOTH) {
            if (resultCode == RESULT_OK) {
                mLoadDialog.dismiss();
                reconnect();
            } else {
                showBluetoothCloseDialog();
            }
        }
    }


    /**
     * Entry point for other screens; it passes no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ProductOperationActivity.class);
        context.startActivity(intent);
    }
}
