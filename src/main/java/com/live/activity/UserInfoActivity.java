/*
 * Shows a baby profile form in one of two modes, chosen by an intent flag: completing the profile
 * with a session id, or editing an existing profile. The form is prefilled from shared preferences
 * under "key_*" keys and edited through channel, city and date dialogs. On submit it is checked
 * and sent as an UpdateInfoRequest. Results arrive as sticky ApiMessage events on the main thread
 * and are handled only between onResume and onPause. A successful update writes the form back to
 * the same preference keys, and in edit mode a UserInfoRequest fetches the server copy and
 * refreshes the form.
 */
package com.live.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.live.dialog.AlertDialog;
import com.live.dialog.LoadDialog;
import com.live.dialog.SelectChannelDialog;
import com.live.event.ApiMessage;
import com.live.kit.ShardKit;
import com.live.kit.StatusBarKit;
import com.live.kit.StringKit;
import com.live.kit.TimeKit;
import com.live.lcb.R;
import com.live.model.City;
import com.live.model.Province;
import com.live.model.UserAccount;
import com.live.request.Api;
import com.live.request.ApiResult;
import com.live.request.impl.UpdateInfoRequest;
import com.live.request.impl.UserInfoRequest;
import com.live.widget.CityPickDialog;
import com.live.widget.DatePickDialog;
import com.live.widget.OnSelectListener;
import com.live.widget.OnSureLisener;
import com.live.widget.bean.DateType;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 修改用户信息
 * 完善用户信息
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate; the static start helpers at the bottom fill them.
     */
    public static final String INTENT_DATA_PERFECT = "intent_data_perfect";
    public static final String INTENT_DATA_SESSION_ID = "intent_data_session_id";

    private RelativeLayout mStatusBar;
    private ImageButton mBack;
    private TextView mTitle;
    private LinearLayout mBuyChannelLine;
    private Button mBuyChannel;
    private Button mFemale;
    private Button mMale;
    private EditText mBabyName;
    private TextView mBabyBirthday;
    private EditText mBabyWeight;
    private LinearLayout mAddressLine;
    private TextView mAddressProvince;
    private TextView mAddressCity;
    private EditText mOtherComments;
    private TextView mUserInfoTipLine;
    private Button mSubmit;
    private Button mCancel;

    private AlertDialog mAlertDialog;
    private SelectChannelDialog mSelectChannelDialog;
    private CityPickDialog mCityPickDialog;
    private DatePickDialog mDatePickDialog;
    private LoadDialog mLoadDialog;

    /**
     * True selects the completion mode and is the default, so an intent without the extra still
     * opens in completion mode because getBooleanExtra falls back to this value.
     */
    private boolean isPerfect = true;

    /**
     * Session id from the intent, used only in completion mode: as the "token" header of the
     * update request and as the value passed to Api.cacheToken. It stays null in edit mode, since
     * startActivityModifyInfo never puts it.
     */
    private String sessionId;

    /**
     * Zero-based purchase channel (0 online, 1 offline, 2 gift), matching updateChannelText; it is
     * sent as the equipment origin only in completion mode.
     */
    private int currentChannel = 0;

    /**
     * "0" marks female and "1" male, as set by the two sex buttons; "1" holds until preferences or
     * a click supply another value.
     */
    private String sex = "1";

    /**
     * Both requests are kept so onMessageEvent can tell whether an ApiMessage belongs to this
     * screen; mUserInfoRequest stays null in completion mode.
     */
    private UserInfoRequest mUserInfoRequest;
    private UpdateInfoRequest mUpdateInfoRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarKit.setTranslucentStatus(this);
        StatusBarKit.setStatusBarDarkTheme(this, true);

        setContentView(R.layout.activity_perfect_userinfo);

        if (getIntent() != null) {
            isPerfect = getIntent().getBooleanExtra(INTENT_DATA_PERFECT, isPerfect);
            sessionId = getIntent().getStringExtra(INTENT_DATA_SESSION_ID);
        }


        // Views must be bound before initEvent attaches listeners and before initData sets
        // visibility and text.
        initView();

        initEvent();

        initData();
    }

    private void initView() {

        mStatusBar = findViewById(R.id.status_bar);
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mBuyChannelLine = findViewById(R.id.buy_channel_line);
        mBuyChannel = findViewById(R.id.buy_channel);
        mFemale = findViewById(R.id.female);
        mMale = findViewById(R.id.male);
        mBabyName = findViewById(R.id.baby_name);
        mBabyBirthday = findViewById(R.id.baby_birthday);
        mBabyWeight = findViewById(R.id.baby_weight);
        mAddressLine = findViewById(R.id.address_line);
        mAddressProvince = findViewById(R.id.address_province);
        mAddressCity = findViewById(R.id.address_city);
        mOtherComments = findViewById(R.id.other_comments);
        mUserInfoTipLine = findViewById(R.id.user_info_tip_line);
        mSubmit = findViewById(R.id.submit);
        mCancel = findViewById(R.id.cancel);

        mSelectChannelDialog = new SelectChannelDialog(this);
        mCityPickDialog = new CityPickDialog(this);
        mDatePickDialog = new DatePickDialog(this);
        // Configures year-month-day picking with a yyyy-MM-dd message format; no change listener
        // is installed, only the sure listener set on each birthday click.
        mDatePickDialog.setYearLimt(5);
        mDatePickDialog.setType(DateType.TYPE_YMD);
        mDatePickDialog.setMessageFormat("yyyy-MM-dd");
        mDatePickDialog.setOnChangeLisener(null);

        mLoadDialog = new LoadDialog(this);
        mAlertDialog = new AlertDialog(this);

    }

    private void initEvent() {
        mBack.setOnClickListener(this);
        mBuyChannel.setOnClickListener(this);
        mFemale.setOnClickListener(this);
        mMale.setOnClickListener(this);
        mBabyBirthday.setOnClickListener(this);
        mAddressLine.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    private void initData() {

        // Completion mode shows the channel row, comments box, tip and cancel button, while edit
        // mode hides them and fetches the current profile from the server.
        if (isPerfect) {
            mBuyChannelLine.setVisibility(View.VISIBLE);
            mOtherComments.setVisibility(View.VISIBLE);
            mUserInfoTipLine.setVisibility(View.VISIBLE);
            mCancel.setVisibility(View.VISIBLE);

            mTitle.setText(getString(R.string.perfect_user_info));
            mSubmit.setText(getString(R.string.start_use));
            updateChannelText();
        } else {
            mBuyChannelLine.setVisibility(View.GONE);
            mOtherComments.setVisibility(View.GONE);
            mUserInfoTipLine.setVisibility(View.GONE);
            mCancel.setVisibility(View.GONE);

            mTitle.setText(getString(R.string.user_info));
            mSubmit.setText(getString(R.string.update));

            //请求用户信息
            mUserInfoRequest = new UserInfoRequest().enqueue();
        }

        // Runs in both modes, so edit mode first shows the cached values and is refreshed again
        // when the UserInfoRequest result arrives.
        updateUserInfo();
    }

    /**
     * Copies cached preference values into the form; a missing sex key keeps the current field
     * value, and the other fields fall back to an empty string.
     */
    private void updateUserInfo() {
        sex = ShardKit.getShared().getString("key_sex", sex);
        mBabyName.setText(ShardKit.getShared().getString("key_name", ""));
        mBabyBirthday.setText(ShardKit.getShared().getString("key_birthday", ""));
        mBabyWeight.setText(ShardKit.getShared().getString("key_weight", ""));
        mAddressProvince.setText(ShardKit.getShared().getString("key_province", ""));
        mAddressCity.setText(ShardKit.getShared().getString("key_city", ""));

        updateSex();
    }

    /**
     * Highlights the button for the current sex; any value other than "0" or "1" leaves both
     * button styles unchanged.
     */
    public void updateSex() {
        switch (sex) {
            case "0":
                mFemale.setBackgroundResource(R.drawable.bg_sex_select);
                mFemale.setTextColor(getResources().getColor(R.color.white));

                mMale.setBackgroundResource(R.drawable.bg_sex_unselect);
                mMale.setTextColor(getResources().getColor(R.color.divider));
                break;
            case "1":
                mFemale.setBackgroundResource(R.drawable.bg_sex_unselect);
                mFemale.setTextColor(getResources().getColor(R.color.divider));

                mMale.setBackgroundResource(R.drawable.bg_sex_select);
                mMale.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }

    /**
     * Maps currentChannel to its label; values outside 0 to 2 leave the button text as it was.
     */
    public void updateChannelText() {
        switch (currentChannel) {
            case 0:
                mBuyChannel.setText(getText(R.string.buy_online));
                break;
            case 1:
                mBuyChannel.setText(getText(R.string.buy_offline));
                break;
            case 2:
                mBuyChannel.setText(getText(R.string.gift));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the same exit path as the back button runs, including token
        // caching in completion mode.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backEvent() {

        // In completion mode, leaving caches the session id through Api.cacheToken and opens
        // MainActivity before finishing; edit mode only finishes.
        if (isPerfect) {
            Api.cacheToken(sessionId);
            MainActivity.startActivity(this);
        }

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                backEvent();
                break;
            case R.id.buy_channel:
                // The dialog counts channels from 1 while currentChannel counts from 0, so one is
                // added when showing and subtracted on selection; choosing type 2 stores 1 and
                // shows the offline label.
                mSelectChannelDialog.show(new SelectChannelDialog.SelectChannelListener() {
                    @Override
                    public void onSelect(Dialog dialog, int type) {
                        dialog.dismiss();
                        currentChannel = type - 1;
                        updateChannelText();
                    }
                }, currentChannel + 1);
                break;
            case R.id.female:
                sex = "0";
                updateSex();
                break;
            case R.id.male:
                sex = "1";
                updateSex();
                break;
            case R.id.address_line:
                // The listener is replaced on every click before showing, and writes the picked
                // province and city names into their text views.
                mCityPickDialog.setOnSelectListener(new OnSelectListener() {
                    @Override
                    public void onSelect(Province province, City city) {
                        mAddressProvince.setText(province.getName());
                        mAddressCity.setText(city.getName());
                    }
                });
                mCityPickDialog.show();
                break;
            case R.id.baby_birthday:
                // When a birthday is already shown, the picker starts at that date; the chosen
                // date is written back through TimeKit.timeFormatDay.
                if (!StringKit.isEmpty(mBabyBirthday.getText().toString()))
                    mDatePickDialog.setStartDate(TimeKit.parse2Date(mBabyBirthday.getText().toString()));
                mDatePickDialog.setOnSureLisener(new OnSureLisener() {
                    @Override
                    public void onSure(Date date) {
                        mBabyBirthday.setText(TimeKit.timeFormatDay(date));
                    }
                });
                mDatePickDialog.show();
                break;
            // The cancel button is visible only in completion mode, and it leaves the same way
            // backEvent does there.
            case R.id.cancel:
                Api.cacheToken(sessionId);
                MainActivity.startActivity(this);

                finish();
                break;
            case R.id.submit:
                String name = mBabyName.getText().toString();
                String birthday = mBabyBirthday.getText().toString();
                String weight = mBabyWeight.getText().toString();
                String province = mAddressProvince.getText().toString();
                String city = mAddressCity.getText().toString();
                String comments = mOtherComments.getText().toString();

                // Checks run in the order name, birthday, weight, province and stop at the first
                // empty one with its own alert; city and comments are not required.
                if (StringKit.isEmpty(name)) {
                    mAlertDialog.alert(getString(R.string.input_baby_name));
                    return;
                }

                if (StringKit.isEmpty(birthday)) {
                    mAlertDialog.alert(getString(R.string.input_baby_birthday));
                    return;
                }

                if (StringKit.isEmpty(weight)) {
                    mAlertDialog.alert(getString(R.string.input_baby_weight));
                    return;
                }

                if (StringKit.isEmpty(province)) {
                    mAlertDialog.alert(getString(R.string.please_select_address));
                    return;
                }

                // The birthday text is parsed back into a Date and the weight into an int before
                // sending.
                UserAccount account = new UserAccount();
                account.setSex(String.valueOf(sex));
                account.setName(name);
                account.setBirthday(TimeKit.parse2Date(birthday));
                account.setWeight(Integer.parseInt(weight));
                account.setProvince(province);
                account.setCity(city);

                // Channel and comments are sent only in completion mode, where their views are
                // visible.
                if (isPerfect) {
                    account.setEquipmentOrigin(String.valueOf(currentChannel));
                    account.setOpinion(comments);
                }

                // The loading dialog stays up until onMessageEvent receives this request's result.
                mLoadDialog.show();

                mUpdateInfoRequest = new UpdateInfoRequest(account);
                // Completion mode passes the session id explicitly as the token header; edit mode
                // adds no header here.
                if (isPerfect) {
                    mUpdateInfoRequest.addHeader("token", sessionId);
                }

                mUpdateInfoRequest.enqueue();
                break;
        }
    }

    /**
     * Registering on resume lets the sticky subscriber receive an ApiMessage that the bus still
     * holds from while the activity was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //注册事件
        EventBus.getDefault().register(this);
    }

    /**
     * Unregistering on pause means results are handled only while the screen is in front; a sticky
     * result waits on the bus until the next onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //注销事件
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread so views and dialogs can be updated directly; sticky delivery covers
     * results posted before registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(final ApiMessage message) {

        // Messages for other requests are left on the bus untouched; only this screen's results
        // are removed from the sticky store, so they are not handled twice.
        if (!message.isMessageIn(mUserInfoRequest, mUpdateInfoRequest))
            return;

        EventBus.getDefault().removeStickyEvent(message);

        if (mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }

        // On failure the user may retry; the button whose id is R.id.enter re-enqueues the same
        // request object, so its result still matches this screen.
        if (!message.isSuccess()) {
            mAlertDialog.confirm(getString(R.string.request_fail_try_late), getString(R.string.retry), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == R.id.enter)
                        message.getApiRequest().enqueue();
                }
            });
            return;
        }

        if (message.isMyMessage(mUpdateInfoRequest)) {
            ApiResult json = message.getJson();

            switch (json.getCode()) {
                case 0:
                    // A successful update writes the submitted values to the keys updateUserInfo
                    // reads, so the form shows them next time; commit writes synchronously before
                    // navigating away.
                    SharedPreferences.Editor editShared = ShardKit.getEditShared();
                    editShared.putString("key_name", mBabyName.getText().toString());
                    editShared.putString("key_sex", sex);
                    editShared.putString("key_birthday", mBabyBirthday.getText().toString());
                    editShared.putString("key_weight", mBabyWeight.getText().toString());
                    editShared.putString("key_province", mAddressProvince.getText().toString());
                    editShared.putString("key_city", mAddressCity.getText().toString());
                    editShared.commit();

                    // Completion mode caches the session id as the token only after the server
                    // accepted the profile.
                    if (isPerfect)
                        Api.cacheToken(sessionId);

                    Toast.makeText(UserInfoActivity.this, getString(R.string.submit_success), Toast.LENGTH_SHORT).show();

                    MainActivity.startActivity(this);
                    finish();
                    break;
                // Code 9002 leads to the login screen, 9006 shows an account message, and any
                // other non-zero code shows the server's error text.
                case 9002:
                    mAlertDialog.alert(getString(R.string.please_modify_after_login),getString(R.string.goto_login), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LoginActivity.startActivityForLogin(UserInfoActivity.this);
                        }
                    });
                    break;
                case 9006:
                    mAlertDialog.alert(getString(R.string.account_not_exist));
                    break;
                default:
                    mAlertDialog.alert(json.getErrorMsg());
                    break;
            }
            return;
        }

        if (message.isMyMessage(mUserInfoRequest)) {
            ApiResult json = message.getJson();

            switch (json.getCode()) {
                case 0:
                    // The fetched UserAccount is stored under the same keys, with the birthday
                    // formatted as a day string and the weight converted to text; updateUserInfo
                    // then reloads the form from them.
                    SharedPreferences.Editor editShared = ShardKit.getEditShared();
                    editShared.putString("key_name", ((UserAccount) json.getData()).getName());
                    editShared.putString("key_sex", ((UserAccount) json.getData()).getSex());
                    editShared.putString("key_birthday", TimeKit.timeFormatDay(((UserAccount) json.getData()).getBirthday()));
                    editShared.putString("key_weight", String.valueOf(((UserAccount) json.getData()).getWeight()));
                    editShared.putString("key_province", ((UserAccount) json.getData()).getProvince());
                    editShared.putString("key_city", ((UserAccount) json.getData()).getCity());
                    editShared.commit();

                    updateUserInfo();
                    break;
                // Same login prompt as for the update; any other non-zero code only shows the
                // server's error message.
                case 9002:
                    mAlertDialog.alert(getString(R.string.please_modify_after_login),getString(R.string.goto_login), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LoginActivity.startActivityForLogin(UserInfoActivity.this);
                        }
                    });
                    break;
                default:
                    mAlertDialog.alert(json.getErrorMsg());
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 is handled; an OK result just shows a login success toast, and the
        // form stays as it is.
        switch (requestCode){
            case 100:
                if(resultCode == RESULT_OK){
                    Toast.makeText(this,getString(R.string.login_successful),Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Opens the completion mode, carrying the session id that later serves as the token.
     */
    public static void startActivityPerfectInfo(Context context, String sessionId) {
        Intent intent = new Intent();
        intent.setClass(context, UserInfoActivity.class);
        intent.putExtra(UserInfoActivity.INTENT_DATA_PERFECT, true);
        intent.putExtra(UserInfoActivity.INTENT_DATA_SESSION_ID, sessionId);
        context.startActivity(intent);
    }

    /**
     * Opens the edit mode; no session id is passed, so sessionId stays null there.
     */
    public static void startActivityModifyInfo(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, UserInfoActivity.class);
        intent.putExtra(UserInfoActivity.INTENT_DATA_PERFECT, false);
        context.startActivity(intent);
    }

}
