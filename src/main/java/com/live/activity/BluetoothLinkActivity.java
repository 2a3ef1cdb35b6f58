/*
 * Guides the user from a chosen product to a Bluetooth LE connection with it, then hands off to
 * that product's own operation screen. onStart binds BluetoothService and registers a Bluetooth
 * state receiver. Once the binder arrives, a service that is already connected jumps straight on;
 * otherwise a scan starts with this activity as the BleScanListener. onComplete picks the first
 * scanned device whose name the product accepts, and startLink connects to it, while two Handler
 * runnables animate the search and link panels. One of three panels (open Bluetooth, searching,
 * linking) is shown at a time, and onStop unbinds, unregisters and cancels both animations.
 */
package com.live.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.live.kit.StatusBarKit;
import com.live.lcb.R;
import com.live.model.Product;
import com.live.service.BleConnectListener;
import com.live.service.BleScanListener;
import com.live.service.BluetoothService;
import com.live.utils.IntentCode;
import com.live.utils.L;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BluetoothLinkActivity extends Activity implements View.OnClickListener, BleScanListener {
    /**
     * Extra key under which startActivity puts the Parcelable Product; onCreate finishes at once
     * if it is missing.
     */
    public static final String INTENT_DATA_PRODUCT = "intent_data_product"; //产品
    public static final String TAG = "BluetoothLinkActivity";

// 页面元素

    private ImageButton mBack;

    /**
     * Panel shown after Bluetooth is switched off, holding the button that asks the system to
     * enable it.
     */
    private LinearLayout mOpenBluetoothLine;
    private Button mOpenBluetooth;

    /**
     * Searching panel: status text, product name and image, and a retry button that only appears
     * after a scan fails or finds no match.
     */
    private LinearLayout mSearchProductLine;
    private TextView mSearchStatusText;
    private TextView mProductName;
    private ImageView mProductImage;
    private Button mTryAgain;

    /**
     * Linking panel: updateBluetoothConnectAlphaRun toggles the three background views to form a
     * pulse, and mTryLink reappears after a failed or dropped connection.
     */
    private LinearLayout mBluetoothLinkLine;
    private View mBluetoothLinkBg1;
    private View mBluetoothLinkBg2;
    private View mBluetoothLinkBg3;
    private ImageView mBluetoothLinkImage;
    private TextView mBluetoothLinkStatus;
    private Button mTryLink;
//数据
    private Product selectProduct;

    /**
     * Main-thread handler. Both animation runnables reschedule themselves on it, and the
     * connection callbacks post their view changes through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Current alpha of the product image during a scan and the direction it moves in; both are
     * reset to 0.4 and upward when scanning stops.
     */
    private float productImageAlpha = 0.4f;
    private boolean increase = true;

    /**
     * Pulses the product image every 300 ms while the service reports a scan in progress. Alpha
     * steps by 0.1 and flips direction after a step takes it above 0.8 or below 0.4, e.g. 0.4,
     * 0.5, 0.6 and so on up past 0.8, then back down. With no bound service or no scan running, it
     * restores 0.4 and does not reschedule, so the loop ends by itself.
     */
    private Runnable updateProductImageAlphaRun = new Runnable() {
        @Override
        public void run() {
            if (mBluetoothService != null && mBluetoothService.isScanning()) {
                if (increase) {
                    productImageAlpha += 0.1f;
                } else {
                    productImageAlpha -= 0.1f;
                }

                if (productImageAlpha > 0.8 || productImageAlpha < 0.4) {
                    increase = !increase;
                }

                mProductImage.setAlpha(productImageAlpha);

                mHandler.postDelayed(updateProductImageAlphaRun, 300);
            } else {
                productImageAlpha = 0.4f;
                mProductImage.setAlpha(productImageAlpha);
                increase = true;
            }
        }
    };

    /**
     * Step of the link pulse; it counts from 1 to 4 and wraps back to 0 after step 4.
     */
    private int bluetoothLinkBgCount = 0;

    /**
     * Repeats every 360 ms and reveals the rings from bg3 inward: step 1 hides all, 2 shows bg3, 3
     * adds bg2, 4 adds bg1. The counter then resets, so a full cycle takes 1440 ms. It never stops
     * itself; removeCallbacks in the connection callbacks or in onStop ends it.
     */
    private Runnable updateBluetoothConnectAlphaRun = new Runnable() {
        @Override
        public void run() {
            bluetoothLinkBgCount++;
            switch (bluetoothLinkBgCount) {
                case 1:
                    mBluetoothLinkBg1.setVisibility(View.GONE);
                    mBluetoothLinkBg2.setVisibility(View.GONE);
                    mBluetoothLinkBg3.setVisibility(View.GONE);
                    break;

                case 2:
                    mBluetoothLinkBg1.setVisibility(View.GONE);
                    mBluetoothLinkBg2.setVisibility(View.GONE);
                    mBluetoothLinkBg3.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    mBluetoothLinkBg1.setVisibility(View.GONE);
                    mBluetoothLinkBg2.setVisibility(View.VISIBLE);
                    mBluetoothLinkBg3.setVisibility(View.VISIBLE);
                    break;

                case 4:
                    mBluetoothLinkBg1.setVisibility(View.VISIBLE);
                    mBluetoothLinkBg2.setVisibility(View.VISIBLE);
                    mBluetoothLinkBg3.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            if (bluetoothLinkBgCount >= 4) {
                bluetoothLinkBgCount = 0;
            }

            mHandler.postDelayed(updateBluetoothConnectAlphaRun, 360);
        }
    };

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; startScan skips
     * the scan request while it is null.
     */
    private Intent mBluetoothSeriveIntent;
    private BluetoothService mBluetoothService;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to BluetoothService.BluetoothBinder, so the bound service must
            // hand back that type.
            mBluetoothService = ((BluetoothService.BluetoothBinder) service).getService();

            // 如果产品已经连接
            if (mBluetoothService.isConnect()) {
                jumpToOperation();
            }
            // 如果没有连接，开始搜索产品
            else {
                startScan();
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothService.clearListener();
            mBluetoothService = null;
        }
    };

    /**
     * 蓝牙广播接收器
     */
    private BroadcastReceiver bluetoothStateBroadcastReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ACTION_STATE_CHANGED with EXTRA_STATE equal to STATE_OFF is acted on, switching
            // to the open-Bluetooth panel. The ACL connect and disconnect actions the receiver is
            // also registered for pass through with no effect.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {        //监听手机蓝牙状态改变的广播
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_OFF://蓝牙关闭状态
                        stopScan();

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

        setContentView(R.layout.activity_bluetooth_linking);

        if (getIntent() != null) {
            selectProduct = getIntent().getParcelableExtra(INTENT_DATA_PRODUCT);
        }

        // Without a product there is nothing to match scanned devices against, so the activity
        // closes before any view is set up.
        if (selectProduct == null) {
            finish();
            return;
        }

        initView();
        initEvent();
        initData();
    }

    private void initView() {

        mBack = findViewById(R.id.back);

        mOpenBluetoothLine = findViewById(R.id.open_bluetooth_line);
        mOpenBluetooth = findViewById(R.id.open_bluetooth);

        mSearchProductLine = findViewById(R.id.search_product_line);
        mSearchStatusText = findViewById(R.id.search_status_text);
        mProductName = findViewById(R.id.product_name);
        mProductImage = findViewById(R.id.product_image);
        mBluetoothLinkLine = findViewById(R.id.bluetooth_link_line);
        mBluetoothLinkBg1 = findViewById(R.id.bluetooth_link_bg1);
        mBluetoothLinkBg2 = findViewById(R.id.bluetooth_link_bg2);
        mBluetoothLinkBg3 = findViewById(R.id.bluetooth_link_bg3);
        mBluetoothLinkImage = findViewById(R.id.bluetooth_link_image);
        mBluetoothLinkStatus = findViewById(R.id.bluetooth_link_status);

        mTryAgain = findViewById(R.id.try_again);
        mTryLink = findViewById(R.id.try_link);

    }

    private void initEvent() {
        mBack.setOnClickListener(this);
        mTryAgain.setOnClickListener(this);
        mOpenBluetooth.setOnClickListener(this);
        mTryLink.setOnClickListener(this);
    }

    /**
     * Shows the searching panel from the start and fills in the product; the scan itself begins
     * later, in onServiceConnected.
     */
    private void initData() {
        mOpenBluetoothLine.setVisibility(View.GONE);
        mSearchProductLine.setVisibility(View.VISIBLE);
        mBluetoothLinkLine.setVisibility(View.GONE);
        mProductName.setText(selectProduct.getTitle());

        // A URL that parses as an int is used as a drawable resource id, e.g. "12345"; an http URL
        // throws NumberFormatException and goes to ImageLoader instead.
        try{
            int resId = Integer.parseInt(selectProduct.getImageUrl());
            mProductImage.setImageResource(resId);
        }catch (NumberFormatException e){
            ImageLoader.getInstance().displayImage(selectProduct.getImageUrl(), mProductImage);
        }
    }

    /**
     * Resets the searching panel (status back to searching, retry hidden), asks the service to
     * scan with this activity as listener, and starts the image pulse. It is called on binding,
     * from the retry and open-Bluetooth buttons, and after Bluetooth is enabled.
     */
    private void startScan() {
        mOpenBluetoothLine.setVisibility(View.GONE);
        mSearchProductLine.setVisibility(View.VISIBLE);
        mBluetoothLinkLine.setVisibility(View.GONE);

        mSearchStatusText.setText(getString(R.string.search_your_));
        mTryAgain.setVisibility(View.GONE);

        if (mBluetoothService != null) {
            mBluetoothService.startScan(this);
        }

        // Posted even without a service; the runnable then sees no scan and only resets the alpha.
        mHandler.post(updateProductImageAlphaRun);
    }

    /**
     * Only swaps to the open-Bluetooth panel; it does not call the service.
     */
    private void stopScan() {
        mOpenBluetoothLine.setVisibility(View.VISIBLE);
        mSearchProductLine.setVisibility(View.GONE);
        mBluetoothLinkLine.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Binding in onStart and unbinding in onStop means each return to the foreground rebinds.
        // onServiceConnected then checks the connection again and rescans or jumps on.
        mBluetoothSeriveIntent = new Intent(this, BluetoothService.class);
        bindService(mBluetoothSeriveIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        registerBluetoothReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mServiceConnection!= null) {
            unbindService(mServiceConnection);
        }

        unregisterBluetoothReceiver();
        // Cancels pending animation ticks so they stop while the activity is not visible.
        mHandler.removeCallbacks(updateProductImageAlphaRun);
        mHandler.removeCallbacks(updateBluetoothConnectAlphaRun);
    }

    /**
     * Scan failure reported by the service: shows the not-found text and the retry button.
     */
    @Override
    public void onFailure() {
        mSearchStatusText.setText(getString(R.string.can_not_found_nearby));
        mTryAgain.setVisibility(View.VISIBLE);
    }

    /**
     * Device chosen by the latest onComplete; startLink and the retry-link button connect to it.
     */
    private BluetoothDevice mBlueDevice;

    @Override
    public void onComplete(List<BluetoothDevice> results) {
        // A null or empty list and a list with no match end the same way: not-found text plus the
        // retry button. A device from an earlier scan does not count.
        mBlueDevice = null;
        if (results != null && !results.isEmpty()) {
            // 进行匹配，如果找到支持的蓝牙，就进行连接
            for (BluetoothDevice ble : results) {
                String bleName = ble.getName();
                // Devices with no name are skipped, and the first name the product accepts wins.
                if (bleName != null && selectProduct.matchBluetooth(bleName)) {
                    mBlueDevice = ble;
                    break;
                }
            }

            // 如果并没有扫描到设备
            if (mBlueDevice == null) {
                mSearchStatusText.setText(getString(R.string.can_not_found_nearby));
                mTryAgain.setVisibility(View.VISIBLE);
            }

            // 已经找到设备，则开始进行连接
            else {
                startLink();
            }
        } else {
            mSearchStatusText.setText(getString(R.string.can_not_found_nearby));
            mTryAgain.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始尝试连接蓝牙
     */
    private void startLink() {
        mOpenBluetoothLine.setVisibility(View.GONE);
        mSearchProductLine.setVisibility(View.GONE);
        mBluetoothLinkLine.setVisibility(View.VISIBLE);

        // Starts the link pulse, which runs until a failure or disconnect callback removes it, or
        // until onStop.
        mHandler.post(updateBluetoothConnectAlphaRun);

        // Failure and disconnect post their view changes through mHandler and leave the same end
        // state: not-found text, the retry-link button, the pulse stopped and all three rings
        // shown. onSuccess calls jumpToOperation without posting.
        mBluetoothService.setConnectionListener(new BleConnectListener() {
            @Override
            public void onFailure(BluetoothDevice bluetoothDevice) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothLinkStatus.setText(getString(R.string.can_not_found_nearby));
                        mTryLink.setVisibility(View.VISIBLE);
                        mHandler.removeCallbacks(updateBluetoothConnectAlphaRun);
                        mBluetoothLinkBg1.setVisibility(View.VISIBLE);
                        mBluetoothLinkBg2.setVisibility(View.VISIBLE);
                        mBluetoothLinkBg3.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onSuccess(BluetoothDevice bluetoothDevice, BluetoothGatt bluetoothGatt) {
                jumpToOperation();
            }

            @Override
            public void onDisconnected(BluetoothDevice device, BluetoothGatt bluetoothGatt) {
                L.e(TAG, "onDisconnected.....");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothLinkStatus.setText(getString(R.string.can_not_found_nearby));
                        mTryLink.setVisibility(View.VISIBLE);
                        mHandler.removeCallbacks(updateBluetoothConnectAlphaRun);
                        mBluetoothLinkBg1.setVisibility(View.VISIBLE);
                        mBluetoothLinkBg2.setVisibility(View.VISIBLE);
                        mBluetoothLinkBg3.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).connectDevice(mBlueDevice);



    }

    /**
     * Clears the service listeners before leaving, so later scan or connection callbacks no longer
     * reach this finishing activity. It then opens the product's operation activity and closes
     * this one.
     */
    private void jumpToOperation() {
        mBluetoothService.clearListener();
        Intent intent = new Intent();
        intent.setClass(this, selectProduct.getProductOperationActivity());
        startActivity(intent);

        finish();
    }

    /**
     * 注册蓝牙广播
     */
    private void registerBluetoothReceiver() {
        // Registered in onStart and unregistered in onStop, so each registration has a matching
        // unregister.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        this.registerReceiver(bluetoothStateBroadcastReceive, filter);
    }

    // 反注册
    private void unregisterBluetoothReceiver() {
        this.unregisterReceiver(bluetoothStateBroadcastReceive);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.open_bluetooth:
                // 打开手机的蓝牙
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A missing adapter also leads to the enable request; the answer comes back in
                // onActivityResult under INTENT_CODE_OPEN_BLUETOOTH.
                if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()){
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, IntentCode.INTENT_CODE_OPEN_BLUETOOTH);
                }else{
                    startScan();
                }

                break;

            case R.id.try_again:
                startScan();
                break;

            // Retries the connection to the device from the last scan rather than scanning again.
            case R.id.try_link:
                mTryLink.setVisibility(View.GONE);
                mBluetoothLinkStatus.setText(getString(R.string.bluetooth_linking_));
                startLink();
                break;
        }

    }

    /**
     * Launcher for callers: packs the Product as a Parcelable extra under INTENT_DATA_PRODUCT.
     */
    public static void startActivity(Context context,  Product product) {
        Intent intent = new Intent();
        intent.setClass(context, BluetoothLinkActivity.class);
        intent.putExtra(BluetoothLinkActivity.INTENT_DATA_PRODUCT, product);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the enable-Bluetooth request is handled here. Acceptance restarts the scan; refusal
        // shows a toast and leaves the panels as they are.
        if(requestCode == IntentCode.INTENT_CODE_OPEN_BLUETOOTH){
            if (resultCode == RESULT_OK) {
                startScan();
            }else{
                Toast.makeText(this, getString(R.string.bluetooth_not_on), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
