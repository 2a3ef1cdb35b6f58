/*
 * Registers a new account by phone number. Two requests share one EventBus subscriber:
 * VerificationRequest asks for a verification code, possibly after an image code entered in
 * InputValidateCodeDialog, and RegisterRequest sends the phone, the password passed through
 * SixgnKit.password and the code. A 60-second countdown on the get-code button is computed from
 * sendMessageTime by a Runnable that re-posts itself each second; it is restarted in onResume and
 * stopped in onPause. The agreement text gets two clickable spans that open the terms and privacy
 * pages in WebViewActivity.
 */
package com.live.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.live.dialog.AlertDialog;
import com.live.dialog.InputValidateCodeDialog;
import com.live.dialog.LoadDialog;
import com.live.event.ApiMessage;
import com.live.form.RegisterForm;
import com.live.form.VerificationForm;
import com.live.kit.SignKit;
import com.live.kit.StatusBarKit;
import com.live.kit.StringKit;
import com.live.lcb.R;
import com.live.request.Api;
import com.live.request.ApiResult;
import com.live.request.impl.RegisterRequest;
import com.live.request.impl.VerificationRequest;

import java.security.NoSuchAlgorithmException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {
    private ImageButton mBack;  //返回按钮
    private EditText mPhoneNumber;  //手机号
    private EditText mValidateCode;  //验证码
    private Button mGetValidateCode;  //获取验证码按钮
    private EditText mPassword;  //登录密码
    private EditText mRepassword;  // 重复登录密码
    private CheckBox mUserAgreementCheckbox;  //是否同意用户协议
    private TextView mUserAgreement;  // 用户协议按钮
    private Button mRegister;  //注册按钮
    private AlertDialog mAlertDialog;  //告警框
    private InputValidateCodeDialog mInputValidateCodeDialog;  //输入验证码
    private LoadDialog mLoadDialog;  //加载框
    /**
     * Replaced on every code request, including the one sent from the image-code dialog;
     * onMessageEvent matches replies against the latest one.
     */
    private VerificationRequest mVerificationRequest;  //验证码请求类
    private RegisterRequest mRegisterRequest;  //注册请求类
    /**
     * Set from the phone field on each button tap and reused by the image-code dialog when it
     * sends a new code request.
     */
    private String mPhone;  //手机号
    /**
     * Starts at 0, so the elapsed time is far above 60 seconds and the button starts enabled.
     */
    private long sendMessageTime = 0;  //获取验证码的发送时间
    /**
     * Created with the Activity, so updateSendTimeRun runs on the main thread and may touch views.
     */
    private Handler mHandler = new Handler();
    private RelativeLayout mStatusBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarKit.setTranslucentStatus(this);
        StatusBarKit.setStatusBarDarkTheme(this, true);
        setContentView(R.layout.activity_reg);
        initView();  //初始化页面
        initEvent();  //页面点击事件
        initData();  //页面数据展示
    }

    /**
     * 初始化布局
     */
    private void initView() {
        mStatusBar = findViewById (R.id.status_bar);
        mBack = findViewById(R.id.back);
        mPhoneNumber = findViewById(R.id.phone_number);
        mValidateCode = findViewById(R.id.validate_code);
        mGetValidateCode = findViewById(R.id.get_validate_code);
        mPassword = findViewById(R.id.password);
        mRepassword = findViewById(R.id.repassword);
        mUserAgreementCheckbox = findViewById(R.id.user_agreement_checkbox);
        mUserAgreement = findViewById(R.id.user_agreement);
        mRegister = findViewById(R.id.register);
        mAlertDialog = new AlertDialog(this);
        mLoadDialog = new LoadDialog(this);
        mInputValidateCodeDialog = new InputValidateCodeDialog(this);
        // Spans are placed where indexOf finds each string; if the layout text does not contain
        // one of them, indexOf gives -1 and setSpan throws IndexOutOfBoundsException.
        final SpannableStringBuilder SpannableStr = new SpannableStringBuilder(mUserAgreement.getText());
        String agreementText = mUserAgreement.getText().toString();
        String termsOfService = getResources().getString(R.string.terms_of_service);
        String privacyPolicy = getResources().getString(R.string.privacy_policy);
        int termsStart = agreementText.indexOf(termsOfService);
        int privacyStart = agreementText.indexOf(privacyPolicy);
        SpannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), termsStart, termsStart + termsOfService.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), privacyStart, privacyStart + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStr.setSpan(new TextClick(1), termsStart, termsStart + termsOfService.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStr.setSpan(new TextClick(2), privacyStart, privacyStart + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan.onClick.
        mUserAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        mUserAgreement.setText(SpannableStr);
    }



    /**
     * 定义超链接
     */
    private class TextClick extends ClickableSpan {
        /**
         * 1 opens the terms of service and 2 the privacy policy; any other value makes a tap do
         * nothing.
         */
        private int what = 1;

        public TextClick(int what) {
            this.what = what;
        }

        @Override
        public void onClick(View widget) {
            switch (what) {
                case 1:
                    WebViewActivity.startActivity(RegisterActivity.this, getResources().getString(R.string.terms_of_service), Api.getUserAgreementUrl());
                    break;
                case 2:
                    WebViewActivity.startActivity(RegisterActivity.this, getResources().getString(R.string.privacy_policy), Api.getPrivacyPolicyUrl());
                    break;
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // super is not called, so the default link styling, including the underline, is not
            // applied; only this color is set.
            ds.setColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    /**
     * 事件初始化
     */
    private void initEvent() {
        mBack.setOnClickListener(this);
        mGetValidateCode.setOnClickListener(this);
        mRegister.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // Re-posting on resume restarts the countdown display if fewer than 60 seconds have
        // passed; onPause removes the callback so it does not run while paused.
        mHandler.post(updateSendTimeRun);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(updateSendTimeRun);
    }

    /**
     * 刷新获取验证码按钮的倒计时
     */
    private Runnable updateSendTimeRun = new Runnable() {
        @Override
        public void run() {
            // Example: a send 15.4 s ago gives 15400 ms elapsed, integer division by 1000 gives
            // 15, so the button shows 45 and the check repeats in one second; from 60000 ms on,
            // the button is enabled and its label restored.
            if (System.currentTimeMillis() - sendMessageTime < 1000 * 60) {
                mGetValidateCode.setClickable(false);
                mGetValidateCode.setText(String.valueOf(60 - (System.currentTimeMillis() - sendMessageTime) / 1000));
                mHandler.postDelayed(updateSendTimeRun, 1000);
            } else {
                mGetValidateCode.setClickable(true);
                mGetValidateCode.setText(getString(R.string.get_validate_code));
            }
        }
    };

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ApiMessage message) {
        // Accepts replies to either request; anything else is left sticky for other subscribers.
        if (!message.isMessageIn(mVerificationRequest, mRegisterRequest)) {
            return;
        }
        // Removed so the same reply is not handled again after the next onResume.
        EventBus.getDefault().removeStickyEvent(message);
        if (mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
        if (!message.isSuccess()) {
            // On failure the confirm callback treats which == R.id.enter as retry and re-enqueues
            // the request carried in the message, whichever of the two it was.
            mAlertDialog.confirm(getString(R.string.request_fail_try_late), getString(R.string.retry), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == R.id.enter) {
                        message.getApiRequest().enqueue();
                    }
                }
            });
            return;
        }

        if (message.isMyMessage(mVerificationRequest)) {//验证码请求返回
            final ApiResult json = message.getJson();
            switch (json.getCode()) {
                case 0://成功
                    if (mInputValidateCodeDialog.isShowing()) {
                        mInputValidateCodeDialog.dismiss();
                    }
                    // An empty server message gives a short toast; otherwise the server's text is
                    // shown in an alert.
                    if (StringKit.isEmpty(json.getMsg())) {
                        Toast.makeText(this, getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                    } else {
                        mAlertDialog.alert(json.getMsg());
                    }
                    break;
                case 9005://该手机号已经注册
                    if (mInputValidateCodeDialog.isShowing()) {
                        mInputValidateCodeDialog.dismiss();
                    }
                    mAlertDialog.confirm(getString(R.string.this_account_has_been_registered), getString(R.string.goto_login), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == R.id.enter) {
                                // Going to login here means only closing this page.
                                finish();
                            }
                        }
                    });
                    break;
                // Both codes lead to the image-code dialog: if it is already open its image is
                // refreshed, otherwise it opens for mPhone.
                case 9003:
                case 9004:
                    if (mInputValidateCodeDialog.isShowing()) {
                        mInputValidateCodeDialog.refreshValidateCodeImage();
                    } else {
                        mInputValidateCodeDialog.show(new InputValidateCodeDialog.InputValidateCodeListener() {
                            @Override
                            public void onSubmit(Dialog dialog, String validateCode) {
                                // Empty input is ignored and the dialog stays open.
                                if (StringKit.isEmpty(validateCode)) {
                                    return;
                                }
                                mLoadDialog.show();
                                // Same request as the button sends, with the typed image code
                                // added as the third form argument.
                                mVerificationRequest = new VerificationRequest(new VerificationForm(0, mPhone, validateCode)).enqueue();
                            }
                        }, mPhone);
                    }
                    break;
                default:
                    if (mInputValidateCodeDialog.isShowing()) {
                        mInputValidateCodeDialog.dismiss();
                    }
                    mAlertDialog.alert(json.getErrorMsg());
                    break;
            }
            return;
        }

        if (message.isMyMessage(mRegisterRequest)) {
            final ApiResult json = message.getJson();
            switch (json.getCode()) {
                case 0://注册成功
                    // After a successful registration the page closes once the alert is confirmed.
                    mAlertDialog.alert(getString(R.string.register_success_please_login), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    break;
                case 9005://帐号已经注册
                    mAlertDialog.confirm(getString(R.string.this_account_has_been_registered), getString(R.string.goto_login), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == R.id.enter) {
                                finish();
                            }
                        }
                    });
                    break;
                case 9007://验证码错误
                    mAlertDialog.alert(getString(R.string.verification_code_error));
                    break;
                default:
                    mAlertDialog.alert(json.getErrorMsg());
                    break;
            }
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.get_validate_code://获取验证码
                mPhone = mPhoneNumber.getText().toString();
                // The number must be "1" followed by exactly ten digits, 11 characters in all; 10
                // digits or a different first digit is rejected.
                if (StringKit.isEmpty(mPhone) || !mPhone.matches("^1\\d{10}$")) {
                    mAlertDialog.alert(getString(R.string.input_phone_number));
                } else {
                    // The countdown starts before any reply arrives, so the button stays locked
                    // for 60 seconds even if the request then fails.
                    sendMessageTime = System.currentTimeMillis();
                    mHandler.post(updateSendTimeRun);
                    mLoadDialog.show();
                    mVerificationRequest = new VerificationRequest(new VerificationForm(0, mPhone)).enqueue();
                }
                break;
            case R.id.register://注册
                mPhone = mPhoneNumber.getText().toString();
                String validateCode = mValidateCode.getText().toString();
                String password = mPassword.getText().toString();
                String repassword = mRepassword.getText().toString();
                //验证输入信息完整性
                if (StringKit.isEmpty(mPhone) || !mPhone.matches("^1\\d{10}$")) {
                    mAlertDialog.alert(getString(R.string.input_phone_number));
                    return;
                }
                // The code must be exactly four digits; three or five digits are rejected.
                if (StringKit.isEmpty(validateCode) || !validateCode.matches("^\\d{4}$")) {
                    mAlertDialog.alert(getString(R.string.input_validate_code));
                    return;
                }
                if (StringKit.isEmpty(password) || password.length() < 8 || password.length() > 16) {
                    mAlertDialog.alert(getString(R.string.input_password_length_8_16));
                    return;
                }
                if (StringKit.isEmpty(repassword)) {
                    mAlertDialog.alert(getString(R.string.input_repassword));
                    return;
                }
                if (!password.equals(repassword)) {
                    mAlertDialog.alert(getString(R.string.the_two_passwords_are_inconsistent));
                    return;
                }
                // The agreement box is checked last, after all field checks pass.
                if (!mUserAgreementCheckbox.isChecked()) {
                    mAlertDialog.alert(getString(R.string.read_and_agree_useragreement));
                    return;
                }
                try {
                    //密码加密并执行请求
                    mLoadDialog.show();
                    // The form order is phone, encoded password, then the code, which is sent as
                    // typed.
                    mRegisterRequest = new RegisterRequest(new RegisterForm(mPhone, SignKit.password(password), validateCode)).enqueue();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    // The loading dialog was already shown, so it is dismissed before the error
                    // alert.
                    mLoadDialog.dismiss();
                    mAlertDialog.alert(e.getMessage());
                }
                break;
        }
    }

    /**
     * 开始执行当前页面
     *
     * @param context
     */
    public static void startActivity(Context context) {
        // No extras are needed; the page reads nothing from its Intent.
        Intent intent = new Intent();
        intent.setClass(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * 初始化页面数据
     */
    private void initData() {
    }
}
