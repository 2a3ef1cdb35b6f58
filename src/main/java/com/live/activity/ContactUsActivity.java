/*
 * Contact screen that turns taps into two kinds of action. The three QR images and their captions
 * copy a fixed string to the clipboard and confirm it with a toast, and the two phone numbers open
 * the dialer. initView looks up the views, initEvent sends every tap to onClick, and initData does
 * nothing.
 */
package com.live.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.live.kit.StatusBarKit;
import com.live.lcb.R;

/**
 * <br> ClassName:   ContactUsActivity
 * <br> Description: 联系我们
 */
public class ContactUsActivity extends Activity implements View.OnClickListener {
    private ImageButton mBack;

    private ImageView mServiceQr1;
    private TextView mServiceQr1Text;
    private ImageView mServiceQr2;
    private TextView mServiceQr2Text;
    private ImageView mServiceQr3;
    private TextView mServiceQr3Text;

    private TextView mPhoneNumber1;
    private TextView mPhoneNumber2;


    private RelativeLayout mStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarKit.setTranslucentStatus(this);
        // Dark status-bar icons over the translucent bar, set before the layout is inflated.
        StatusBarKit.setStatusBarDarkTheme(this, true);

        setContentView(R.layout.activity_contact_us);

        initView();
        initEvent();
        initData();
    }

    private void initView() {
        mStatusBar = findViewById(R.id.status_bar);
        mBack = findViewById(R.id.back);

        mServiceQr1 = findViewById(R.id.service_qr1);
        mServiceQr1Text = findViewById(R.id.service_qr1_text);
        mServiceQr2 = findViewById(R.id.service_qr2);
        mServiceQr2Text = findViewById(R.id.service_qr2_text);
        mServiceQr3 = findViewById(R.id.service_qr3);
        mServiceQr3Text = findViewById(R.id.service_qr3_text);

        mPhoneNumber1 = findViewById(R.id.phone_number1);
        mPhoneNumber2 = findViewById(R.id.phone_number2);
    }

    private void initEvent() {
        mBack.setOnClickListener(this);

        mServiceQr1.setOnClickListener(this);
        mServiceQr1Text.setOnClickListener(this);
        mServiceQr2.setOnClickListener(this);
        mServiceQr2Text.setOnClickListener(this);
        mServiceQr3.setOnClickListener(this);
        mServiceQr3Text.setOnClickListener(this);

        mPhoneNumber1.setOnClickListener(this);
        mPhoneNumber2.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View view) {
        // Each QR image shares a case with its caption, so tapping either one copies the same
        // string; the third pair uses a different toast text from the first two.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.service_qr1:
            case R.id.service_qr1_text:
                copy(ContactUsActivity.this, "service_wechat_1");
                Toast.makeText(ContactUsActivity.this, "客服微信号复制成功", Toast.LENGTH_LONG).show();
                break;

            case R.id.service_qr2:
            case R.id.service_qr2_text:
                copy(ContactUsActivity.this, "service_wechat_2");
                Toast.makeText(ContactUsActivity.this, "客服微信号复制成功", Toast.LENGTH_LONG).show();
                break;

            case R.id.service_qr3:
            case R.id.service_qr3_text:
                copy(ContactUsActivity.this, "示例公众号");
                Toast.makeText(ContactUsActivity.this, "公众号名称复制成功", Toast.LENGTH_LONG).show();
                break;

            case R.id.phone_number1:
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // places the call and no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "10000000001"));
                startActivity(intent);
                break;

            case R.id.phone_number2:
                Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "10000000002"));
                startActivity(intent2);
                break;


        }
    }

    /**
     * 功能: 复制字段到剪切板<br>
     */
    public static void copy(Context context, String content) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip carries plain text with a null label and replaces whatever was on the primary
        // clip before.
        cmb.setPrimaryClip(ClipData.newPlainText(null, content));
    }


    /**
     * Static launcher with no extras, since the screen shows only fixed content.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ContactUsActivity.class);
        context.startActivity(intent);
    }


}
