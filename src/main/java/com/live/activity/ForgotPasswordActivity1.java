/*
 * Drives a three-step password reset on one screen: phone number entry, a four-box code entry, and
 * new password entry, switched by updateStatus and tracked in submitType. Each step enqueues a
 * request and waits for the matching ApiMessage on the EventBus; onMessageEvent routes the reply
 * by request to advance, retry or alert. The phone number from step 1 and the token from the code
 * check are kept in fields and reused by later requests. A Handler-driven countdown limits how
 * soon a code can be requested again, and events are received only between onResume and onPause.
 */
package com.live.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.live.dialog.AlertDialog;
import com.live.dialog.InputValidateCodeDialog;
import com.live.dialog.LoadDialog;
import com.live.event.ApiMessage;
import com.live.form.CheckVerificationCodeForm;
import com.live.form.ResetPasswordForm;
import com.live.form.VerificationForm;
import com.live.kit.SignKit;
import com.live.kit.StatusBarKit;
import com.live.kit.StringKit;
import com.live.lcb.Application;
import com.live.lcb.R;
import com.live.request.ApiResult;
import com.live.request.impl.CheckVerificationRequest;
import com.live.request.impl.ResetPasswordRequest;
import com.live.request.impl.VerificationRequest;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForgotPasswordActivity1 extends Activity implements View.OnClickListener, TextWatcher, View.OnKeyListener {

    private RelativeLayout mStatusBar;
    private ImageButton mBack;

    private LinearLayout mInputPhoneLine;
    private EditText mPhoneNumber;

    private LinearLayout mInputValidateLine;
    private TextView mSendAfterTime;
    private EditText mValidateCode1;
    private EditText mValidateCode2;
    private EditText mValidateCode3;
    private EditText mValidateCode4;
    /**
     * Holds the four code boxes in order; this order decides which box gets focus next and the
     * digit order of the code sent for checking.
     */
    private ArrayList<EditText> validateCodeList = new ArrayList<>();

    private LinearLayout mInputPasswordLine;
    private EditText mPassword;
    private EditText mRepassword;

    private Button mSubmit;


    private AlertDialog mAlertDialog;
    private LoadDialog mLoadDialog;

    /**
     * Current step: 1 phone, 2 code, 3 password. onClick uses it to choose the action and the
     * countdown runnable uses it to stop outside step 2.
     */
    private int submitType = 1;
    /**
     * Set only when step 1 submits a number that passes validation; the resend, code check and
     * reset requests all reuse it.
     */
    private String mPhone;
    /**
     * Data returned by a successful code check, sent with the new password in step 3.
     */
    private String mToken;
    /**
     * Latest request of each kind, kept so onMessageEvent can tell which request an incoming
     * message answers.
     */
    private VerificationRequest mVerificationRequest;
    private CheckVerificationRequest mCheckVerificationRequest;
    private ResetPasswordRequest mResetPasswordRequest;

    /**
     * Time in milliseconds of the send that opened the current 60 second window; 0 means no code
     * has been sent yet.
     */
    private long sendMessageTime = 0;

    /**
     * Created on the activity thread, so the countdown and delayed keyboard runnables run there
     * and may touch views.
     */
    private Handler mHandler = new Handler();

    private InputValidateCodeDialog mInputValidateCodeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarKit.setTranslucentStatus(this);
        StatusBarKit.setStatusBarDarkTheme(this, true);
        setContentView(R.layout.activity_forgot_password1);
        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        mStatusBar = findViewById(R.id.status_bar);
        mBack = findViewById(R.id.back);
        mInputPhoneLine = findViewById(R.id.input_phone_line);
        mPhoneNumber = findViewById(R.id.phone_number);
        mInputValidateLine = findViewById(R.id.input_validate_line);
        mSendAfterTime = findViewById(R.id.send_after_time);
        mValidateCode1 = findViewById(R.id.validate_code1);
        mValidateCode2 = findViewById(R.id.validate_code2);
        mValidateCode3 = findViewById(R.id.validate_code3);
        mValidateCode4 = findViewById(R.id.validate_code4);
        mInputPasswordLine = findViewById(R.id.input_password_line);
        mPassword = findViewById(R.id.password);
        mRepassword = findViewById(R.id.repassword);
        mSubmit = findViewById(R.id.submit);

        validateCodeList.add(mValidateCode1);
        validateCodeList.add(mValidateCode2);
        validateCodeList.add(mValidateCode3);
        validateCodeList.add(mValidateCode4);

        mInputValidateCodeDialog = new InputValidateCodeDialog(this);
        mAlertDialog = new AlertDialog(this);
        mLoadDialog = new LoadDialog(this);
    }

    private void initEvent() {
        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

        mValidateCode2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL:
                            mValidateCode2.setText("");
                            mValidateCode1.requestFocus();
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        mValidateCode3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL:
                            mValidateCode3.setText("");
                            mValidateCode2.requestFocus();
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        mValidateCode4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL:
                            mValidateCode4.setText("");
                            mValidateCode3.requestFocus();
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // The activity itself handles key presses and text changes for all four code boxes: onKey
        // handles delete, onTextChanged moves focus and submits.
        mValidateCode1.setOnKeyListener(this);
        mValidateCode2.setOnKeyListener(this);
        mValidateCode3.setOnKeyListener(this);
        mValidateCode4.setOnKeyListener(this);

        mValidateCode1.addTextChangedListener(this);
        mValidateCode2.addTextChangedListener(this);
        mValidateCode3.addTextChangedListener(this);
        mValidateCode4.addTextChangedListener(this);
    }

    private void initData() {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Handled on key-down, before the box's own delete, so one press clears one digit.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                // For boxes 2 to 4, delete on an empty box clears the previous box and moves focus
                // back; on a filled box it clears that box. Box 1 is left to normal editing.
                // Example: boxes "1","2","","" with focus on box 3, delete clears box 2 and
                // focuses it.
                case KeyEvent.KEYCODE_DEL:
                    if(v == mValidateCode2) {
                        if(StringKit.isEmpty(mValidateCode2.getText().toString())) {
                            mValidateCode1.setText("");
                            mValidateCode1.requestFocus();
                        } else {
                            mValidateCode2.setText("");
                        }
                    }
                    if(v == mValidateCode3) {
                        if(StringKit.isEmpty(mValidateCode3.getText().toString())) {
                            mValidateCode2.setText("");
                            mValidateCode2.requestFocus();
                        } else {
                            mValidateCode3.setText("");
                        }
                    }
                    if(v == mValidateCode4) {
                        if(StringKit.isEmpty(mValidateCode4.getText().toString())) {
                            mValidateCode3.setText("");
                            mValidateCode3.requestFocus();
                        } else {
                            mValidateCode4.setText("");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Returning false lets the EditText process the key as well.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only insertions (count > 0) move focus or submit, so clearing the boxes with setText("")
        // never triggers a code check.
        if(count > 0) {
            boolean isOver = true;
            // Focuses the first empty box in list order, wherever the typing happened. Example:
            // typing into box 1 while box 2 is empty moves focus to box 2.
            for (int i=0; i<validateCodeList.size(); i++) {
                EditText mValidateCode = validateCodeList.get(i);
                if(0 == mValidateCode.getText().toString().length()) {
                    isOver = false;
                    mValidateCode.requestFocus();
                    break;
                }
            }
            if(isOver) {
                // Example: boxes "4","0","9","1" give "4091", which is checked together with
                // mPhone.
                String validateCode = mValidateCode1.getText().toString() + mValidateCode2.getText().toString() + mValidateCode3.getText().toString() + mValidateCode4.getText().toString();
                CheckVerificationCodeForm checkVerificationCodeForm = new CheckVerificationCodeForm(mPhone, validateCode);
                mCheckVerificationRequest = new CheckVerificationRequest(checkVerificationCodeForm).enqueue();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Shows the panel for the given step and records it in submitType; step 2 also resets the code
     * boxes and starts the resend countdown, and step 3 clears both password fields.
     */
    private void updateStatus(int type) {
        submitType = type;
        switch (type) {
            case 1:
                mInputPhoneLine.setVisibility(View.VISIBLE);
                mInputValidateLine.setVisibility(View.GONE);
                mInputPasswordLine.setVisibility(View.GONE);
                mSubmit.setVisibility(View.VISIBLE);
                mSubmit.setText(getResources().getText(R.string.get_validate_code));
                break;
            case 2:
                // Clearing has count 0 in onTextChanged, so it sends no check request.
                mValidateCode1.setText("");
                mValidateCode2.setText("");
                mValidateCode3.setText("");
                mValidateCode4.setText("");
                mSendAfterTime.setText("");
                mInputPhoneLine.setVisibility(View.GONE);
                mInputValidateLine.setVisibility(View.VISIBLE);
                mInputPasswordLine.setVisibility(View.GONE);
                //输入验证码获取焦点
                mValidateCode1.setFocusable(true);
                mValidateCode1.setFocusableInTouchMode(true);
                mValidateCode1.requestFocus();
                // The soft keyboard for box 1 is requested 500 ms later instead of at once.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        //得到InputMethodManager的实例
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mValidateCode1, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 500);
                // startTime keeps the earlier send time if the last send was under 60 seconds ago.
                startTime();
                // The button is hidden and relabelled here; the countdown shows it again after 60
                // seconds, and a click in step 2 sends a new code.
                mSubmit.setVisibility(View.GONE);
                mSubmit.setText(getResources().getText(R.string.regain));

                break;
            case 3:
                // The code boxes leave view, so the keyboard is hidden before the password fields
                // appear.
                Application.hideKeyboard(this);
                mInputPhoneLine.setVisibility(View.GONE);
                mInputValidateLine.setVisibility(View.GONE);
                mInputPasswordLine.setVisibility(View.VISIBLE);
                mPassword.setText("");
                mRepassword.setText("");
                mSubmit.setVisibility(View.VISIBLE);
                mSubmit.setText(getResources().getText(R.string.submit));
                break;
        }
    }

    private void startTime() {
        // A restart within 60 s of the last send keeps the earlier send time, so going back to
        // step 2 does not reset the timer. The countdown is posted again either way, only once.
        if (0 == sendMessageTime || (System.currentTimeMillis() - sendMessageTime) > (1000 * 60)) {
            sendMessageTime = System.currentTimeMillis();
        }
        mHandler.removeCallbacks(updateSendMessageTimeRun);
        mHandler.post(updateSendMessageTimeRun);
    }

    /**
     * Refreshes the resend countdown once a second while in step 2. Example: 15,000 ms after the
     * send it shows (60000 - 15000) / 1000 = 45 and posts itself again; after more than 60,000 ms
     * it hides the text, shows the resend button and stops posting.
     */
    public Runnable updateSendMessageTimeRun = new Runnable() {
        public void run() {
            // Outside step 2 it returns without reposting, so the unconditional post in onResume
            // does nothing on the other steps.
            if (submitType != 2) {
                return;
            }
            if ((System.currentTimeMillis() - sendMessageTime) > (1000 * 60)) {
                mSendAfterTime.setVisibility(View.GONE);
                mSubmit.setVisibility(View.VISIBLE);
            } else {
                mSendAfterTime.setVisibility(View.VISIBLE);
                mSubmit.setVisibility(View.GONE);
                // Integer division rounds down: 59,500 ms remaining shows 59.
                mSendAfterTime.setText(Html.fromHtml(String.format(getString(R.string.regain_after), (((1000 * 60) - (System.currentTimeMillis() - sendMessageTime)) / 1000))));
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                switch (submitType) {
                    case 1:
                        mPhone = mPhoneNumber.getText().toString();
                        // Accepts exactly 11 digits starting with 1. Example: "13812345678"
                        // passes, while "23812345678" or a 10-digit number shows the alert.
                        if(StringKit.isEmpty(mPhone) || !mPhone.matches("^1\\d{10}$")) {
                            mAlertDialog.alert(getString(R.string.input_phone_number));
                            return;
                        }
                        // fall through: a valid phone number requests the code like "regain" does
                    case 2:
                        mLoadDialog.show();
                        mVerificationRequest = new VerificationRequest(new VerificationForm(1, mPhone)).enqueue();
                        break;
                    case 3:
                        String password = mPassword.getText().toString();
                        String repassword = mRepassword.getText().toString();
                        // Length must be 8 to 16 inclusive: 7 characters is rejected, 16 is
                        // accepted.
                        if(StringKit.isEmpty(password) || password.length() < 8 || password.length() > 16) {
                            mAlertDialog.alert(getString(R.string.input_password_length_8_16));
                            return;
                        }
                        if(StringKit.isEmpty(repassword)) {
                            mAlertDialog.alert(getString(R.string.input_repassword));
                            return;
                        }
                        if(!password.equals(repassword)) {
                            mAlertDialog.alert(getString(R.string.the_two_passwords_are_inconsistent));
                            return;
                        }
                        try {
                            mLoadDialog.show();
                            // The password goes through SignKit.password before sending, and
                            // mToken from the code check goes with it.
                            ResetPasswordForm resetPasswordForm = new ResetPasswordForm(mPhone, SignKit.password(password), mToken);
                            mResetPasswordRequest = new ResetPasswordRequest(resetPasswordForm).enqueue();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                            mLoadDialog.dismiss();
                            mAlertDialog.alert(e.getMessage());
                        }
                        break;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subscription is sticky, so a reply posted while the activity was paused is delivered
        // when it registers again here.
        EventBus.getDefault().register(this);
        // Restarts the countdown after a pause; the runnable itself checks the step.
        mHandler.post(updateSendMessageTimeRun);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        // Stops the countdown while the activity is not visible; onResume posts it again.
        mHandler.removeCallbacks(updateSendMessageTimeRun);
    }

    /**
     * Runs on the main thread because every branch updates views or dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ApiMessage message) {
        // Ignores replies to requests this screen did not make.
        if (!message.isMessageIn(mVerificationRequest, mCheckVerificationRequest, mResetPasswordRequest)) {
            return;
        }
        // Removes the sticky event so it is not delivered a second time on the next onResume.
        EventBus.getDefault().removeStickyEvent(message);
        if(mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
        // On any failed request the user can retry; choosing enter enqueues the same request
        // again.
        if (!message.isSuccess()) {
            mAlertDialog.confirm(getString(R.string.request_fail_try_late), getString(R.string.retry), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    switch (which) {
                        case R.id.enter:
                            message.getApiRequest().enqueue();
                            break;
                    }
                }
            });
            return;
        }
        if (message.isMyMessage(mVerificationRequest)) {
            final ApiResult json = message.getJson();
            switch (json.getCode()) {
                case 0:
                    // A sent code moves the screen to step 2, which also starts the 60 second
                    // resend window.
                    updateStatus(2);
                    if(mInputValidateCodeDialog.isShowing()) {
                        mInputValidateCodeDialog.dismiss();
                    }
                    // A message from the server is shown in a dialog; with no message only a short
                    // toast confirms the send.
                    if(StringKit.isEmpty(json.getMsg())) {
                        Toast.makeText(this, getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                    } else {
                        mAlertDialog.alert(json.getMsg());
                    }
                    break;
                // For this code the user can choose to leave; enter finishes the activity and
                // returns to the previous screen.
                case 9006:
                    mAlertDialog.confirm(getString(R.string.account_not_register_please_goto_register), getString(R.string.goto_login), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch (which) {
                                case R.id.enter:
                                    finish();
                                    break;
                            }
                        }
                    });
                    break;
                // Both codes open the validate-code dialog, or refresh its image if it is already
                // showing.
                case 9003:
                case 9004:
                    if(mInputValidateCodeDialog.isShowing()) {
                        mInputValidateCodeDialog.refreshValidateCodeImage();
                    } else {
                        mInputValidateCodeDialog.show(new InputValidateCodeDialog.InputValidateCodeListener() {
                            @Override
                            public void onSubmit(Dialog dialog, String inputValidateCode) {
                                if(StringKit.isEmpty(inputValidateCode)) {
                                    return;
                                }
                                mLoadDialog.show();
                                // Resends the request with the code typed into the dialog and
                                // replaces mVerificationRequest, so the reply routes here again.
                                mVerificationRequest = new VerificationRequest(new VerificationForm(1, mPhone, inputValidateCode)).enqueue();
                            }
                        }, mPhone);
                    }
                    break;
                default:
                    if(mInputValidateCodeDialog.isShowing()) {
                        mInputValidateCodeDialog.dismiss();
                    }
                    mAlertDialog.alert(json.getErrorMsg());
                    break;
            }
            return;
        }
        if (message.isMyMessage(mCheckVerificationRequest)) {
            final ApiResult json = message.getJson();
            switch (json.getCode()) {
                case 0:
                    // The token is taken from the reply data and kept for the reset request in
                    // step 3.
                    mToken = (String) json.getData();
                    updateStatus(3);
                    break;
                case 9007:
                    mAlertDialog.alert(getString(R.string.verification_code_error), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Clearing the boxes sends no new check, because onTextChanged only
                            // acts on insertions.
                            mValidateCode1.setText("");
                            mValidateCode2.setText("");
                            mValidateCode3.setText("");
                            mValidateCode4.setText("");
                            mValidateCode1.requestFocus();
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    //得到InputMethodManager的实例
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(mValidateCode1, InputMethodManager.SHOW_IMPLICIT);
                                }
                            }, 500);
                        }
                    });
                    break;
                default:
                    mAlertDialog.alert(json.getErrorMsg());
                    break;
            }
            return;
        }
        if (message.isMyMessage(mResetPasswordRequest)) {
            ApiResult json = message.getJson();
            switch (json.getCode()) {
                case 0:
                    // After a successful reset the activity closes once the alert is dismissed.
                    mAlertDialog.alert(getString(R.string.password_reset_success_please_login), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    break;
                case 9008:
                    // Returns to step 2 and at once requests a fresh code for the same phone
                    // number.
                    mAlertDialog.alert(getString(R.string.verification_code_expired_please_get_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            updateStatus(2);
                            mLoadDialog.show();
                            mVerificationRequest = new VerificationRequest(new VerificationForm(1, mPhone)).enqueue();
                        }
                    });
                    break;
                default:
                    mAlertDialog.alert(json.getErrorMsg());
                    break;
            }
        }
    }

    /**
     * Opens the reset screen with an explicit intent and no extras, since the phone number is
     * typed on the screen itself.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ForgotPasswordActivity1.class);
        context.startActivity(intent);
    }

}
