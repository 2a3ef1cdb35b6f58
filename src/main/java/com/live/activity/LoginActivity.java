/*
 * Shows a phone-and-password sign-in screen, sends a LoginRequest and reacts to the server's
 * result code, which arrives as a sticky ApiMessage on the main thread. onClick checks the input,
 * passes the password through SignKit.password and enqueues the request. The request is kept in
 * mLoginRequest so onMessageEvent can match the reply to it. Events arrive only between onResume
 * and onPause, and codes 9003/9004 open a captcha dialog that resends the same phone and password
 * with the typed code.
 */
package com.live.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.live.dialog.AlertDialog;
import com.live.dialog.InputValidateCodeDialog;
import com.live.dialog.LoadDialog;
import com.live.event.ApiMessage;
import com.live.form.LoginForm;
import com.live.kit.ShardKit;
import com.live.kit.SignKit;
import com.live.kit.StatusBarKit;
import com.live.kit.StringKit;
import com.live.kit.TimeKit;
import com.live.lcb.R;
import com.live.model.UserAccount;
import com.live.model.UserSession;
import com.live.request.Api;
import com.live.request.ApiResult;
import com.live.request.impl.LoginRequest;

import java.security.NoSuchAlgorithmException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra read in onCreate; startActivityForLogin sets it to true so that a successful
     * login ends with RESULT_OK instead of opening another screen.
     */
    public static final String INTENT_DATA_LOGIN_FOR_RESULT = "intent_data_login_for_result";
    private EditText mPhoneNumber;
    private EditText mPassword;
    private Button mLogin;
    private Button mForgotPassword;
    private Button mRegister;

    private AlertDialog mAlertDialog;
    private LoadDialog mLoadDialog;
    private InputValidateCodeDialog mInputValidateCodeDialog;

    private LoginRequest mLoginRequest;

    /**
     * Stays false when the extra is absent, because onCreate passes the current value as the
     * default for getBooleanExtra.
     */
    private boolean forResult = false;

    /**
     * The phone and password are captured on each login click. The captcha resend and the account
     * cache on success reuse them, so they reflect the last click rather than the current field
     * text.
     */
    private String phone;
    private String password;

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);

        StatusBarKit.setTranslucentStatus(this);
        StatusBarKit.setStatusBarDarkTheme(this, true);

        setContentView(R.layout.activity_login);

        if (getIntent() != null) {
            forResult = getIntent().getBooleanExtra(INTENT_DATA_LOGIN_FOR_RESULT, forResult);
        }

        initView();
        initEvent();
        initData();

    }

    private void initView() {
        mPhoneNumber = findViewById(R.id.phone_number);
        mPassword = findViewById(R.id.password);
        mLogin = findViewById(R.id.login);
        mForgotPassword = findViewById(R.id.forgot_password);
        mRegister = findViewById(R.id.register);

        mLoadDialog = new LoadDialog(this);
        mAlertDialog = new AlertDialog(this);
        mInputValidateCodeDialog = new InputValidateCodeDialog(this);
    }

    private void initEvent() {
        mLogin.setOnClickListener(this);
        mForgotPassword.setOnClickListener(this);
        mRegister.setOnClickListener(this);
    }

    /**
     * When a cached account is present, it fills the phone field and moves focus to the password,
     * so the user only has to type that.
     */
    private void initData() {
        if (!StringKit.isEmpty(Api.getAccount())) {
            mPhoneNumber.setText(Api.getAccount());
            mPassword.requestFocus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means a reply that arrives while paused is
        // not lost: because it is posted sticky, it is delivered on the next register.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ApiMessage message) {
        // Events for other requests are left alone; the sticky copy is removed only once it
        // matches, so it is handled once and not redelivered on the next resume.
        if (!message.isMessageIn(mLoginRequest)) return;
        EventBus.getDefault().removeStickyEvent(message);

        if (mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }

        // On a failed request a confirm dialog offers a retry. Choosing the button with id enter
        // re-enqueues the request carried by the message.
        if (!message.isSuccess()) {
            mAlertDialog.confirm(getString(R.string.request_fail_try_late), getString(R.string.retry),
                    getString(R.string.cancel), new DialogInterface.OnClickListener() {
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

        // Result codes are read only when isMyMessage also holds for mLoginRequest; otherwise
        // nothing more happens after the load dialog closes.
        if (message.isMyMessage(mLoginRequest)) {
            ApiResult apiResult = message.getJson();

            switch (apiResult.getCode()) {
                case 0://成功
                    if (mInputValidateCodeDialog.isShowing()) {
                        mInputValidateCodeDialog.dismiss();
                    }
                    Api.cacheAccount(phone);
                    if (forResult) {//登陆返回
                        // In result mode the token and profile are stored before setResult, so the
                        // caller can read them as soon as it gets RESULT_OK.
                        Api.cacheToken(((UserSession) apiResult.getData()).getId());
                        saveUserInfo(((UserSession) apiResult.getData()).getAccount());
                        setResult(RESULT_OK);
                    } else {
                        // When the profile flag is "1", the token and profile are cached and the
                        // main screen opens. For any other value, nothing is cached and the
                        // session id is handed to UserInfoActivity to complete the profile. finish
                        // runs in both branches.
                        if("1".equals(((UserSession) apiResult.getData()).getAccount().getIsPerfect())) {
                            MainActivity.startActivity(this);//跳转主页
                            Api.cacheToken(((UserSession) apiResult.getData()).getId());
                            saveUserInfo(((UserSession) apiResult.getData()).getAccount());
                        }else{
                            UserInfoActivity.startActivityPerfectInfo(this,((UserSession) apiResult.getData()).getId());
                        }
                    }
                    finish();
                    break;

                // Both codes share one path. If the captcha dialog is already open, only its image
                // is refreshed and the user tries again there; otherwise it is opened for the
                // current phone.
                case 9003://需要图形验证码
                case 9004://图形验证码错误
                    if (mInputValidateCodeDialog.isShowing()) {
                        mInputValidateCodeDialog.refreshValidateCodeImage();
                    } else {
                        mInputValidateCodeDialog.show(new InputValidateCodeDialog.InputValidateCodeListener() {
                            @Override
                            public void onSubmit(Dialog dialog, String inputCode) {
                                // An empty code is ignored and the dialog stays open.
                                if (StringKit.isEmpty(inputCode)) return;
                                try {
                                    mLoadDialog.show();
                                    // Replacing mLoginRequest makes the reply to this resend pass
                                    // the matching check in onMessageEvent; the reply to the
                                    // earlier request no longer would.
                                    mLoginRequest = new LoginRequest(
                                            new LoginForm(phone, SignKit.password(password), inputCode)).enqueue();
                                } catch (NoSuchAlgorithmException e) {
                                    e.printStackTrace();
                                    mAlertDialog.alert(e.getMessage());
                                }
                            }
                        }, phone);
                    }
                    break;

                case 9009://密码错误
                    if (mInputValidateCodeDialog.isShowing()) {
                        mInputValidateCodeDialog.dismiss();
                    }
                    mAlertDialog.alert(getString(R.string.account_or_password_error), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The password field is cleared only when the alert is dismissed, so
                            // the user must retype it.
                            mPassword.setText("");
                        }
                    });
                    break;

                case 9010://账号已锁定
                    if (mInputValidateCodeDialog.isShowing()) {
                        mInputValidateCodeDialog.dismiss();
                    }
                    // The server's message is appended on a new line after the local text.
                    mAlertDialog.alert(getString(R.string.account_locked_please_wait) + "\n" + apiResult.getMsg());
                    break;

                case 9011://账号已禁用
                    if (mInputValidateCodeDialog.isShowing()) {
                        mInputValidateCodeDialog.dismiss();
                    }
                    mAlertDialog.alert(getString(R.string.account_disabled_please_wait));
                    break;

                // Any code not listed falls here, and the server's error text is shown as it is.
                default://登录失败 以及其他错误码
                    if (mInputValidateCodeDialog.isShowing()) {
                        mInputValidateCodeDialog.dismiss();
                    }

                    mAlertDialog.alert(apiResult.getErrorMsg());
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login://登陆
                phone = mPhoneNumber.getText().toString();
                password = mPassword.getText().toString();
                // The phone must be exactly 11 digits starting with 1. For example, "13800000000"
                // passes, while "2380000000" or a 10-digit number is rejected.
                if (StringKit.isEmpty(phone) || !phone.matches("^1\\d{10}$")) {
                    mAlertDialog.alert(getString(R.string.input_phone_number));
                    return;
                }
                if (StringKit.isEmpty(password)) {
                    mAlertDialog.alert(getString(R.string.input_password));
                    return;
                }
                try {
                    // The load dialog is shown before sending, and onMessageEvent dismisses it
                    // when the reply comes.
                    mLoadDialog.show();
                    mLoginRequest = new LoginRequest(
                            new LoginForm(phone, SignKit.password(password))).enqueue();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    mAlertDialog.alert(e.getMessage());
                }
                break;
            case R.id.forgot_password://忘记密码
                ForgotPasswordActivity1.startActivity(this);
                break;
            case R.id.register://注册
                RegisterActivity.startActivity(this);
                break;
        }
    }

    /**
     * Copies the account's profile fields into shared preferences through the ShardKit editor. The
     * birthday goes through TimeKit.timeFormatDay and the weight through String.valueOf. commit
     * writes synchronously before returning.
     */
    private void saveUserInfo(UserAccount account) {
        SharedPreferences.Editor editor = ShardKit.getEditShared();
        editor.putString("key_name", account.getName());
        editor.putString("key_sex", account.getSex());
        editor.putString("key_birthday",
                TimeKit.timeFormatDay(account.getBirthday()));
        editor.putString("key_weight",
                String.valueOf(account.getWeight()));
        editor.putString("key_province",
                account.getProvince());
        editor.putString("key_city",
                account.getCity());
        editor.commit();

    }

    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Uses request code 100 and sets the extra that switches the screen to result mode. The caller
     * sees RESULT_OK only after a login that returned code 0.
     */
    public static void startActivityForLogin(Activity context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        intent.putExtra(INTENT_DATA_LOGIN_FOR_RESULT, true);
        context.startActivityForResult(intent, 100);
    }
}
