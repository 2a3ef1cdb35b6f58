/*
 * Lets a signed-in user change their password. The submit handler checks the three fields locally,
 * passes both passwords through SignKit.password and enqueues a single request; the reply comes
 * back through EventBus as a sticky ApiMessage handled on the main thread.
 * mModifityPasswordRequest is shared by the click handler and onMessageEvent so that only the
 * reply to the last submitted request is acted on. The subscriber is registered only between
 * onResume and onPause, and because the event is sticky, a reply that arrives while the page is
 * paused is delivered when it is registered again.
 */
package com.live.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.live.dialog.AlertDialog;
import com.live.dialog.LoadDialog;
import com.live.event.ApiMessage;
import com.live.form.ModifyPasswordForm;
import com.live.kit.SignKit;
import com.live.kit.StatusBarKit;
import com.live.kit.StringKit;
import com.live.lcb.R;
import com.live.request.Api;
import com.live.request.ApiResult;
import com.live.request.impl.ModifityPasswordRequest;

import java.security.NoSuchAlgorithmException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ModifyPasswordActivity extends Activity implements View.OnClickListener{
    private ImageButton mBack;  //返回按钮
    private EditText mOldPassword;  //旧密码
    private EditText mPassword;  //登录密码
    private EditText mRepassword;  //重复登录密码
    private Button mSubmit;  //提交按钮
    private LoadDialog mLoadDialog;  //加载框
    private AlertDialog mAlertDialog;  //告警框
    /**
     * Last request enqueued by submit, replaced on every submit; onMessageEvent matches replies
     * against it, so it is null until the first submit and no reply matches before then.
     */
    private ModifityPasswordRequest mModifityPasswordRequest;  //修改密码请求类
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarKit.setTranslucentStatus(this);
        StatusBarKit.setStatusBarDarkTheme(this, true);
        setContentView(R.layout.activity_edit_password);
        initView();  //初始化页面
        initEvent();  //初始化事件
        initData();  //初始化页面数据
    }

    /**
     * 初始化页面
     */
    private void initView() {
        mBack = findViewById(R.id.back);
        mOldPassword = findViewById(R.id.old_password);
        mPassword = findViewById(R.id.password);
        mRepassword = findViewById(R.id.repassword);
        mSubmit = findViewById(R.id.submit);
        mLoadDialog = new LoadDialog(this);
        mAlertDialog = new AlertDialog(this);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Text is read as typed, with no trimming, so spaces count toward the length check
                // and must match in both password fields.
                String oldPassword = mOldPassword.getText().toString ();
                String password = mPassword.getText().toString ();
                String reassword = mRepassword.getText().toString ();
                //旧密码是否为空
                if (StringKit.isEmpty(oldPassword)) {
                    mAlertDialog.alert (getString (R.string.input_old_password));
                    return;
                }
                //密码是否为空或长度不在8到16位之间
                if (StringKit.isEmpty(password) || password.length () < 8 || password.length ()>16) {
                    // Reached for an empty password or one outside 8 to 16 characters inclusive;
                    // for example 7 or 17 characters land here, while 8 and 16 pass.
                    mAlertDialog.alert (getString (R.string.input_password_length_8_16));
                    return;
                }
                //重复输入的密码是否为空
                if (StringKit.isEmpty(reassword)) {
                    // The repeat field is checked for emptiness before equality, so an empty
                    // repeat gets its own message rather than the mismatch one.
                    mAlertDialog.alert (getString (R.string.input_repassword));
                    return;
                }
                //判断密码是否与重复输入密码相同
                if (!password.equals (reassword)) {
                    mAlertDialog.alert (getString (R.string.the_two_passwords_are_inconsistent));
                    return;
                }
                try {
                    //密码加密并执行请求
                    mLoadDialog.show();
                    // The form takes the new password first and the old one second, both passed
                    // through SignKit.password; enqueue() returns the request, which is stored so
                    // the reply can be recognised.
                    mModifityPasswordRequest = new ModifityPasswordRequest(new ModifyPasswordForm(SignKit.password(password),SignKit.password(oldPassword))).enqueue();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    // SignKit.password declares NoSuchAlgorithmException; if it is thrown, no
                    // request is enqueued and the exception text is shown.
                    mAlertDialog.alert(e.getMessage());
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits replies to the time the page is in
        // the foreground; pending sticky replies are delivered on registration.
        EventBus.getDefault ().register (this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault ().unregister (this);
    }

    @Subscribe (sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ApiMessage message) {
        // Messages for other requests are returned untouched and keep their sticky state, so other
        // subscribers can still receive them.
        if (!message.isMessageIn(mModifityPasswordRequest)) {
            return;
        }
        // The reply is removed from the sticky store so it is not delivered again on the next
        // onResume.
        EventBus.getDefault().removeStickyEvent(message);
        if (mLoadDialog.isShowing()) {
            mLoadDialog.dismiss ();
        }
        // Transport failure: the confirm callback treats which == R.id.enter as the retry choice
        // and re-enqueues the request carried by the message itself.
        if (!message.isSuccess()) {
            mAlertDialog.confirm (getString (R.string.request_fail_try_late), getString (R.string.retry), getString (R.string.cancel), new DialogInterface.OnClickListener () {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss ();
                    if (which == R.id.enter) {
                        message.getApiRequest ().enqueue ();
                    }
                }
            });
            return;
        }

        if (message.isMyMessage(mModifityPasswordRequest)) {
            final ApiResult json = message.getJson();
            switch (json.getCode ()) {
                case 0://修改成功
                    // The cached token is replaced with an empty string before the user is asked
                    // to log in again.
                    Api.cacheToken("");
                    // Makes the shared alert dialog non-cancelable so the user must tap the button
                    // that leads to login; the setting stays on mAlertDialog for any later alert
                    // in this page.
                    mAlertDialog.setCancelable (false);
                    mAlertDialog.alert (getString (R.string.modify_success_please_login), new DialogInterface.OnClickListener () {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LoginActivity.startActivity(ModifyPasswordActivity.this);
                            finish ();
                        }
                    });
                    break;
                case 9006://用户不存在
                    mAlertDialog.alert(getString(R.string.account_not_exist));
                    break;
                case 9009://旧密码不正确
                    mAlertDialog.alert(getString(R.string.old_password_error));
                    break;
                case 9002: //用户未登录
                    // The login page is opened for a result; onActivityResult only reacts to
                    // request code 100, and this page stays open so the user can submit again
                    // after logging in.
                    mAlertDialog.alert (getString (R.string.please_modify_after_login), getString (R.string.goto_login), new DialogInterface.OnClickListener () {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LoginActivity.startActivityForLogin(ModifyPasswordActivity.this);
                        }
                    });
                    break;
                default:
                    // Any other code shows the server's own error message.
                    mAlertDialog.alert(json.getErrorMsg());
                    break;
            }
         return;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return with request code 100 gives feedback; other codes and results
        // are ignored.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, getString(R.string.login_successful), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 启动当前页面
     * @param context
     */
    public static void startActivity(Context context) {
        // No extras are needed; the page reads nothing from its Intent.
        Intent intent = new Intent();
        intent.setClass(context, ModifyPasswordActivity.class);
        context.startActivity(intent);
    }

    /**
     * 初始化页面数据
     */
    private void initData() {
    }
}
