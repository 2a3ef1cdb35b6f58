/*
 * Shows feedback entries in a paged, pull-to-refresh list and opens the detail screen for a tapped
 * row. One QueryFeedbackForm tracks the page and total row count, and one QueryFeedbackRequest
 * built on it is enqueued for the first load and again for pull-to-refresh after resetPage and for
 * load-more after nextPage. Replies arrive as ApiMessage events on EventBus; onMessageEvent
 * matches them to that request, then either replaces or appends to mData, which the adapter
 * displays directly. Failures offer a retry, code 9002 leads to the login screen and other codes
 * show the result's error message.
 */
package com.live.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.live.adapter.LoadMoreScrollListener;
import com.live.adapter.RecyAdapter;
import com.live.adapter.RecyHolder;
import com.live.adapter.RecyLoadMoreAdapter;
import com.live.adapter.RecyOnTouchListener;
import com.live.adapter.RecyViewDivider;
import com.live.dialog.AlertDialog;
import com.live.event.ApiMessage;
import com.live.form.page.QueryFeedbackForm;
import com.live.kit.StatusBarKit;
import com.live.kit.TimeKit;
import com.live.lcb.R;
import com.live.model.Feedback;
import com.live.request.ApiResult;
import com.live.request.impl.QueryFeedbackRequest;

import java.util.ArrayList;
import java.util.Collection;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedbackListActivity extends Activity implements View.OnClickListener{

    private RelativeLayout mStatusBar;
    private ImageButton mBack;
    private RecyclerView mList;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Built in initData over mData itself, so changing mData and calling notifyDataSetChanged is
     * how rows are updated.
     */
    private RecyLoadMoreAdapter<Feedback> mAdapter;

    private ArrayList<Feedback> mData = new ArrayList<>();

    private QueryFeedbackForm queryForm;
    private AlertDialog mAlertDialog;

    private QueryFeedbackRequest mQueryFeedbackRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarKit.setTranslucentStatus(this);
        StatusBarKit.setStatusBarDarkTheme(this, true);
        setContentView(R.layout.activity_feedback_list);
        initView();
        initEvent();
        initData();
    }

    private void initView(){
        mStatusBar = findViewById(R.id.status_bar);
        mBack = findViewById(R.id.back);
        mList = findViewById(R.id.list);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mAlertDialog = new AlertDialog(this);

        // 设置下拉圆圈上的颜色
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent);


        // 设置下拉圆圈的背景
        mRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
    }

    private void initEvent(){
        mBack.setOnClickListener(this);
        mList.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Goes back to the first page before re-sending; the refreshing indicator stays
                // on, which tells onMessageEvent to replace the list instead of appending.
                queryForm.resetPage();
                mQueryFeedbackRequest.enqueue();
            }
        });
        mList.addOnItemTouchListener(new RecyOnTouchListener(FeedbackListActivity.this, new RecyAdapter.OnItemClickListener() {
            @Override
            public void onClick(View itemView, int position) {
                // position indexes mData directly, which works because the adapter shows that same
                // list.
                FeedbackDescriptionActivity.startActivity(FeedbackListActivity.this, mData.get(position));
            }
        }));
        mList.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void loadMore() {
                // hasNextPage depends on the total row count set in onMessageEvent from each
                // successful response.
                if(queryForm.hasNextPage()){
                    queryForm.nextPage();
                    mQueryFeedbackRequest.enqueue();
                }else{
                    // With no page left, no request is sent and the adapter is told to show its
                    // no-more state.
                    mAdapter.setNoMoreStatus();
                }
            }
        });
    }

    private void initData(){
        mAdapter = new RecyLoadMoreAdapter<Feedback>(this, R.layout.item_feedback, mData) {
            @Override
            public void convert(RecyHolder holder, Feedback item) {
                holder.setText(R.id.feedback_title, item.getTitle());
                holder.setText(R.id.feedback_time, TimeKit.timeFormat(item.getCreateTime()));
                // The status view is toggled both ways because holders are recycled; leaving it
                // VISIBLE from an earlier handled row would mark an unhandled one.
                TextView tv = holder.getView(R.id.feedback_status);
                if("1".equals(item.getIsHandle())){
                    tv.setVisibility(View.VISIBLE);
                }else{
                    tv.setVisibility(View.GONE);
                }
            }
        };

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(llm);
        mList.setAdapter(mAdapter);
        // getDimension returns pixels for the dp_1 resource, truncated to int before being passed
        // along with the divider color.
        mList.addItemDecoration(new RecyViewDivider(
                this, LinearLayoutManager.HORIZONTAL,(int)getResources().getDimension(R.dimen.dp_1),
                getResources().getColor(R.color.divider)));
        // Turned on before the first request so that its response is treated like a refresh in
        // onMessageEvent and clears mData, which is still empty.
        mRefreshLayout.setRefreshing(true);
        queryForm = new QueryFeedbackForm();
        // The listeners set in initEvent read queryForm and mQueryFeedbackRequest. Both are
        // assigned here, still inside onCreate, so no callback can find them null. The enqueue
        // result is stored so this one request is kept for refresh, paging and event matching.
        mQueryFeedbackRequest = new QueryFeedbackRequest(queryForm).enqueue();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events are received only between onResume and onPause; the sticky subscription makes a
        // response posted while paused arrive on the next register.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(final ApiMessage message){
        // Ignores messages that do not concern this screen's request; those sticky events stay
        // posted.
        if(!message.isMessageIn(mQueryFeedbackRequest)){
            return;
        }

        // Removing the sticky copy stops the same response from being delivered again on the next
        // onResume.
        EventBus.getDefault().removeStickyEvent(message);

        // Read before the indicator is switched off, since the success branch needs it to decide
        // between clearing and appending.
        boolean isRefresh = mRefreshLayout.isRefreshing();
        if(isRefresh){
            mRefreshLayout.setRefreshing(false);
        }

        if(!message.isSuccess()){
            mAlertDialog.confirm(
                    getString(R.string.request_fail_try_late),
                    getString(R.string.retry),
                    getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the button with id R.id.enter re-sends the failed request; any
                            // other button just closes the dialog.
                            if(which == R.id.enter){
                                message.getApiRequest().enqueue();
                            }
                        }
                    }
            );
            return;
        }

        if(message.isMyMessage(mQueryFeedbackRequest)){
            ApiResult result = message.getJson();
            switch (result.getCode()){
                // 成功
                case 0:
                    if(isRefresh){
                        // A pull-to-refresh or the first load starts from an empty list; a
                        // load-more response skips this and appends.
                        mData.clear();
                    }
                    // Stores the total so hasNextPage in the scroll listener can tell when every
                    // row has been fetched.
                    queryForm.setTotalRow(result.getCount());
                    // The raw cast takes getData as a collection of Feedback items, appended after
                    // the rows already loaded.
                    mData.addAll((Collection) result.getData());
                    mAdapter.notifyDataSetChanged();
                    break;
                // 未登录
                case 9002:
                    mAlertDialog.alert(
                            getString(R.string.please_try_after_login),
                            getString(R.string.goto_login),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    LoginActivity.startActivityForLogin(FeedbackListActivity.this);
                                }
                            }
                    );
                    break;
                default:
                    mAlertDialog.alert(result.getErrorMsg());
                    break;
            }
            return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // 登录请求
            case 100:
                // Only RESULT_OK under request code 100 shows the success toast; other results and
                // codes pass through with no effect.
                if(resultCode == Activity.RESULT_OK){
                    Toast.makeText(this, getString(R.string.login_successful), Toast.LENGTH_SHORT).show();
                    // TODO 这里还没有做实际的刷新数据
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
    
    /**
     * Takes no extras; the screen loads its own data in onCreate.
     */
    public static void startActivity(Context context){
        Intent intent = new Intent();
        intent.setClass(context, FeedbackListActivity.class);
        context.startActivity(intent);
    }
}
