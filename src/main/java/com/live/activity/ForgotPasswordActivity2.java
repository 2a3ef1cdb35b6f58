/*
 * Shows the activity_forgot_password2 layout under a translucent status bar; its setup methods and
 * click handler are all empty, so the layout has no behaviour attached yet.
 */
package com.live.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.live.kit.StatusBarKit;
import com.live.lcb.R;

public class ForgotPasswordActivity2 extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarKit.setTranslucentStatus(this);
        setContentView(R.layout.activity_forgot_password2);
        initView();
        initEvent();
        initData();
    }

    private void initView() {

    }

    private void initEvent() {

    }

    private void initData() {

    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Opens this screen with an explicit intent carrying no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ForgotPasswordActivity2.class);
        context.startActivity(intent);
    }

}
