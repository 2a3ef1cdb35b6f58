/*
 * Shows one product handed over in an Intent extra and leads on to the Bluetooth link screen.
 * Linking runs as a chain: check the adapter, ask the system to enable it if it is off, then on
 * Android 6.0 and later confirm and request location permission, and finally open
 * BluetoothLinkActivity with the product and close this page. onActivityResult and
 * onRequestPermissionsResult both re-enter requestLocationPermission, so the permission check runs
 * again after each system dialog. selectProduct is set once in onCreate, and the page closes at
 * once if the extra is missing.
 */
package com.live.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.live.dialog.AlertDialog;
import com.live.kit.StatusBarKit;
import com.live.lcb.Application;
import com.live.lcb.R;
import com.live.model.Product;
import com.live.utils.IntentCode;

public class ProductDetailActivity extends Activity implements View.OnClickListener{
    /**
     * Key written by startActivity and read in onCreate; both sides must use this constant.
     */
    public static final String INTENT_DATA_PRODUCT = "intent_data_product"; //表示数据传递过来的key
    private Product selectProduct;  //选中的产品
    private AlertDialog mAlertDialog;  //提示框
    private ImageButton mBack;  //返回按钮
    private ImageView mProductImage;  //产品图片
    private TextView mProductName;  //产品名称
    private Button mLink;  //连接按钮
    private Button mDetail;  //详情按钮
    private Button mContact;  //联系我们按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarKit.setTranslucentStatus(this);
        setContentView(R.layout.activity_product_detail);
        if (getIntent() != null) {
            // The extra must be a Parcelable Product put under INTENT_DATA_PRODUCT, as
            // startActivity does.
            this.selectProduct = getIntent().getParcelableExtra (INTENT_DATA_PRODUCT); //接收传过来的数据
        }
        // Returning right after finish() skips view setup, so initData never runs with a null
        // product.
        if (this.selectProduct == null) {
            finish ();  //关闭这个activity
            return;
        }
        initView();  //初始化页面
        initEvent();  //初始化点击事件
        initData();  //初始化页面数据
    }

    /**
     * 初始化页面
     */
    private void initView (){
        mBack = findViewById (R.id.back);
        mProductImage = findViewById (R.id.product_image);
        mProductName = findViewById (R.id.product_name);
        mLink = findViewById (R.id.link);
        mDetail = findViewById (R.id.detail);
        mContact = findViewById (R.id.contact);
        mAlertDialog = new AlertDialog (this);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mBack.setOnClickListener(this);
        mLink.setOnClickListener(this);
        mDetail.setOnClickListener(this);
        mContact.setOnClickListener(this);
    }

    /**
     * 初始化组件数据
     */
    private void initData() {
        mProductName.setText (selectProduct.getTitle ());
        // The image URL field holds a drawable resource id as a decimal string; Integer.parseInt
        // throws NumberFormatException if it is not a number.
        mProductImage.setImageResource (Integer.parseInt (selectProduct.getImageUrl ()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                finish ();
                break;
            case R.id.detail://详情
                Application.jumpToUrl (this, selectProduct.getJumpUrl ());
                break;
            case R.id.contact://联系我们
                ContactUsActivity.startActivity (this);
                break;
            case R.id.link://连接蓝牙设备
                // getDefaultAdapter returns null on devices with no Bluetooth hardware, which the
                // null branch below handles.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter ();
                // A disabled adapter asks the system to turn Bluetooth on; a phone with no adapter
                // has nothing to turn on, so the user is told.
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled ()) {
                    requestLocationPermission ();
                } else if (bluetoothAdapter == null) {
                    Toast.makeText (this, getString (R.string.bluetooth_not_on), Toast.LENGTH_SHORT).show ();
                } else {
                    // The user's answer arrives in onActivityResult under
                    // INTENT_CODE_OPEN_BLUETOOTH.
                    startActivityForResult (new Intent (BluetoothAdapter.ACTION_REQUEST_ENABLE), IntentCode.INTENT_CODE_OPEN_BLUETOOTH);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        if (requestCode == IntentCode.INTENT_CODE_OPEN_BLUETOOTH) {//打开蓝牙
            if (resultCode == RESULT_OK) {
                requestLocationPermission ();
            } else {
                Toast.makeText (this, getString (R.string.bluetooth_not_on), Toast.LENGTH_SHORT).show ();
            }
        }
    }

    /**
     * 请求Android6.0获取位置权限
     */
    private void requestLocationPermission() {
        // Below Android 6.0 the location permission is granted at install time, so the chain goes
        // straight to requestSuccess.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Application.hasPermission (Manifest.permission.ACCESS_FINE_LOCATION)) {
            mAlertDialog.confirm (getString (R.string.search_equipment_need_location_please_open_permission), getString (R.string.open_permission), getString (R.string.cancel), new DialogInterface.OnClickListener () {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss ();
                    if (R.id.enter == which) {
                        // Fine and coarse location are requested together; the answer comes back
                        // through onRequestPermissionsResult.
                        ActivityCompat.requestPermissions (ProductDetailActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION}, IntentCode.INTENT_CODE_REQUEST_PERMISSION_BLUETOOTH);
                    }
                }
            });
        } else {
            requestSuccess ();
        }

    }

    /**
     * Android6.0获取位置权限处理方法
     */
    private void requestSuccess() {
        // The product is passed on and this page is closed, so going back from the link screen
        // skips the detail page.
        BluetoothLinkActivity.startActivity (this,this.selectProduct);
        finish ();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grant results are not read; the check in requestLocationPermission
        // runs again, so a grant proceeds to the link screen and a denial shows the confirm dialog
        // once more.
        requestLocationPermission ();
    }

    /**
     * 开始执行当前页面  自此配置接收的参数
     * @param context
     * @param product
     */
    public static void startActivity(Context context, Product product) {
        Intent intent = new Intent();
        intent.setClass(context, ProductDetailActivity.class);
        intent.putExtra (INTENT_DATA_PRODUCT,product);
        context.startActivity(intent);
    }


}
