/*
 * Lets the user pick a feedback category, enter a title and description, and submit them to a
 * server. initData starts a category query. Replies to that query and to a later submit arrive as
 * ApiMessage events over EventBus while the activity is resumed, and onMessageEvent routes each
 * one by which of the two stored requests it belongs to. One load dialog covers both requests, and
 * one alert dialog reports failures, login prompts and success. The chosen category is kept as an
 * index into categoryList, so a submit can only go out once the list has loaded.
 */
package com.live.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.live.dialog.AlertDialog;
import com.live.dialog.LoadDialog;
import com.live.dialog.SelectFeedbackCategoryDialog;
import com.live.event.ApiMessage;
import com.live.kit.StatusBarKit;
import com.live.kit.StringKit;
import com.live.lcb.R;
import com.live.model.Feedback;
import com.live.model.FeedbackCategory;
import com.live.request.ApiResult;
import com.live.request.impl.CreateFeedbackRequest;
import com.live.request.impl.QueryFeedbackCategoryRequest;

import java.util.ArrayList;
import java.util.Collection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedbackActivity extends Activity implements View.OnClickListener{
    private RelativeLayout mStatusBar;
    /**
     * mList opens the feedback list screen; the category picker is opened from mCategory.
     */
    private ImageButton mBack,mList;
    private TextView mCategory;
    private EditText mTitle;
    private EditText mDescription;
    private Button mSubmit;
    private AlertDialog mAlertDialog;
    private LoadDialog mLoadDialog;
    private SelectFeedbackCategoryDialog mSelectFeedbackCategoryDialog;
    /**
     * Filled only by a successful category reply. It stays empty until then, and while it is empty
     * a submit only triggers a new query.
     */
    private ArrayList<FeedbackCategory> categoryList=new ArrayList<>();
    /**
     * An index into categoryList, not a category id; the id is read from the list at submit time.
     */
    private int currentCategory=0;
    //接口请求
    private QueryFeedbackCategoryRequest mQueryFeedbackCategoryRequest;
    /**
     * The latest submit request. It is null until the first submit, and onMessageEvent checks
     * replies against it.
     */
    private CreateFeedbackRequest mCreateFeedbackRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarKit.setTranslucentStatus(this);
        StatusBarKit.setStatusBarDarkTheme(this,true);
        setContentView(R.layout.activity_feedback);
        initView();
        initEvent();
        initData();
    }


    private void initView(){
        mStatusBar=findViewById(R.id.status_bar);
        mBack=findViewById(R.id.back);
        mList=findViewById(R.id.list);
        mCategory=findViewById(R.id.category);
        mTitle=findViewById(R.id.title);
        mDescription=findViewById(R.id.description);
        mSubmit=findViewById(R.id.submit);
        // The dialogs are created once here and reused for every request and alert.
        mLoadDialog=new LoadDialog(this);
        mAlertDialog=new AlertDialog(this);
        mSelectFeedbackCategoryDialog=new SelectFeedbackCategoryDialog(this);

    }

    private void initEvent(){
        mBack.setOnClickListener(this);
        mList.setOnClickListener(this);
        mCategory.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    private void initData(){
        // The load dialog stays up until a reply for this request or for the create request
        // reaches onMessageEvent.
        mLoadDialog.show();
        // The value returned by enqueue is stored, and onMessageEvent later checks incoming
        // replies against it.
        mQueryFeedbackCategoryRequest=new QueryFeedbackCategoryRequest().enqueue();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only while the activity is resumed. Because the subscriber below is
        // sticky, a reply posted as sticky while the activity was paused is delivered on the next
        // registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ApiMessage message) {
        // Messages for other requests are returned without being touched, sticky copies included,
        // so other subscribers can still receive them.
        if(!message.isMessageIn(mQueryFeedbackCategoryRequest,
                mCreateFeedbackRequest)){
            return;
        }
        // Removing the sticky event keeps the same reply from being delivered again on the next
        // onResume.
        EventBus.getDefault().removeStickyEvent(message);
        if(mLoadDialog.isShowing()){
            mLoadDialog.dismiss();
        }
        // On failure the confirm dialog offers a retry. Only the button whose id is enter
        // re-enqueues the request carried by the message; any other choice just closes the dialog.
        if (!message.isSuccess()) {
            mAlertDialog.confirm(getString(R.string.request_fail_try_late), getString(R.string.retry), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(which==R.id.enter){
                        message.getApiRequest().enqueue();
                    }
                }
            });
            return;
        }

        // Failures are handled above. Here the reply is matched to its request to choose the code
        // table, and both tables use 0 for success and 9002 for a missing login.
        if(message.isMyMessage(mQueryFeedbackCategoryRequest)){
            ApiResult result=message.getJson();
            switch (result.getCode()){
                case 0:
                    // The list is replaced as a whole, but currentCategory is kept while it is in
                    // range (else it goes back to 0). After a reload, the same index may point to
                    // a different category if the server's order changed. An empty list sets no
                    // label.
                    categoryList.clear();
                    categoryList.addAll((Collection) result.getData());
                    if(currentCategory>=categoryList.size()) currentCategory=0;
                    if(!categoryList.isEmpty()) mCategory.setText(categoryList.get(currentCategory).getName());
                    break;
                // Code 9002 prompts the user to log in. A successful login sends the category
                // request again (onActivityResult); the feedback is not resubmitted.
                case 9002://没有认证
                    mAlertDialog.alert(getString(R.string.please_submit_after_login), getString(R.string.goto_login), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LoginActivity.startActivityForLogin(FeedbackActivity.this);
                        }
                    });
                    break;

                    default:
                        // Any other code shows the server's error message and leaves the form as
                        // it is.
                        mAlertDialog.alert(result.getErrorMsg());
                        break;
            }
        }else if(message.isMyMessage(mCreateFeedbackRequest)){
            ApiResult result=message.getJson();
            switch (result.getCode()){
                case 0:
                    // Made non-cancelable so the success alert can only be left through its
                    // button, which also finishes the activity.
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.alert(getString(R.string.submit_success_thank_your_feedback), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    break;
                case 9002://没有认证
                    mAlertDialog.alert(getString(R.string.please_submit_after_login), getString(R.string.goto_login), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LoginActivity.startActivityForLogin(FeedbackActivity.this);
                        }
                    });
                    break;

                default:
                    mAlertDialog.alert(result.getErrorMsg());
                    break;
            }
        }
    }

    /**
     * A successful login shows a toast and loads the categories again. The form is not
     * resubmitted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100: login request
        if(requestCode==100){
            if(resultCode==RESULT_OK){
                Toast.makeText(this,getString(R.string.login_successful),Toast.LENGTH_SHORT).show();
                // initData shows the load dialog again and replaces the stored query reference
                // with a new request.
                initData();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.list:
                FeedbackListActivity.startActivity(this);
                break;
            case R.id.category:
                // The picker gets the current list, which may be empty before the first load, and
                // the current index to preselect. onSelect stores the chosen position and sets the
                // label from the same list.
                mSelectFeedbackCategoryDialog.show(categoryList, new SelectFeedbackCategoryDialog.SelectCategoryListener() {
                    @Override
                    public void onSelect(Dialog dialog, int position) {
                        dialog.dismiss();
                        FeedbackActivity.this.currentCategory=position;
                        FeedbackActivity.this.mCategory.setText(FeedbackActivity.this.categoryList.get(FeedbackActivity.this.currentCategory).getName());
                    }
                }, currentCategory);
                break;
            case R.id.submit://提交反馈
                // Checks run in the order title, description, categories. The first one that fails
                // stops the submit, with at most one alert.
                String feedTitle=mTitle.getText().toString();
                String feedDescription=mDescription.getText().toString();
                if(StringKit.isEmpty(feedTitle)){
                    mAlertDialog.alert(getString(R.string.please_input_short_title));
                    return;
                }
                if(StringKit.isEmpty(feedDescription)){
                    mAlertDialog.alert(getString(R.string.please_input_description));
                    return;
                }
                // No categories yet (the load failed or was cancelled): they are requested again,
                // and the user submits once they arrive.
                if(categoryList.isEmpty()){
                    initData();
                    return;
                }
                // Example: with three categories loaded and the second one picked, currentCategory
                // is 1 and the feedback carries categoryList.get(1).getId().
                Feedback feedback=new Feedback();
                feedback.setTitle(feedTitle);
                feedback.setDescription(feedDescription);
                feedback.setCategoryId(categoryList.get(currentCategory).getId());
                mLoadDialog.show();
                // The load dialog shown just before stays up until onMessageEvent receives this
                // request's reply.
                mCreateFeedbackRequest=new CreateFeedbackRequest(feedback).enqueue();
                break;
        }
    }


    /**
     * Explicit intent with no extras; the screen loads everything it needs by itself.
     */
    public static void startActivity(Context mContext){
        Intent intent=new Intent();
        intent.setClass(mContext,FeedbackActivity.class);
        mContext.startActivity(intent);
    }
}
