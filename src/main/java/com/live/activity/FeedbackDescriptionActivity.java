/*
 * Shows one feedback entry passed in through the launching Intent: its title, category, creation
 * time, description and, when it has been handled, the reply text. startActivity packs the
 * Feedback under INTENT_DATA_SELECT_FEEDBACK, and onCreate reads it back, then looks up the views,
 * wires the back button and fills in the text, in that order.
 */
package com.live.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.live.kit.StatusBarKit;
import com.live.kit.TimeKit;
import com.live.lcb.R;
import com.live.model.Feedback;

public class FeedbackDescriptionActivity extends Activity implements View.OnClickListener{

    /**
     * Key shared by startActivity, which writes the extra, and onCreate, which reads it; both must
     * use this same constant.
     */
    public static final String INTENT_DATA_SELECT_FEEDBACK = "intent_data_select_feedback";
    
    private RelativeLayout mStatusBar;
    private ImageButton mBack;
    private TextView mFeedbackTitle;
    private TextView mFeedbackCategory;
    private TextView mFeedbackTime;
    private TextView mFeedbackDescription;
    private LinearLayout mFeedbackReplyLine;
    private TextView mFeedbackReplyDescription;

    private Feedback selectFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarKit.setTranslucentStatus(this);
        StatusBarKit.setStatusBarDarkTheme(this, true);
        setContentView(R.layout.activity_feedback_description);

        if(getIntent() != null){
            selectFeedback = getIntent().getParcelableExtra(INTENT_DATA_SELECT_FEEDBACK);
        }

        // Without a Feedback there is nothing to show, so the screen closes at once; the return
        // keeps initView and initData, which dereference selectFeedback, from running.
        if(selectFeedback == null){
            finish();
            return;
        }

        initView();
        initEvent();
        initData();
    }

    private void initView(){
        mStatusBar = findViewById(R.id.status_bar);
        mBack = findViewById(R.id.back);
        mFeedbackTitle = findViewById(R.id.feedback_title);
        mFeedbackCategory = findViewById(R.id.feedback_category);
        mFeedbackTime = findViewById(R.id.feedback_time);
        mFeedbackDescription = findViewById(R.id.feedback_description);
        mFeedbackReplyLine = findViewById(R.id.feedback_reply_line);
        mFeedbackReplyDescription = findViewById(R.id.feedback_reply_description);
    }

    private void initEvent(){
        mBack.setOnClickListener(this);
    }

    private void initData(){
        mFeedbackTitle.setText(selectFeedback.getTitle());
        mFeedbackCategory.setText(selectFeedback.getCategoryName());
        mFeedbackDescription.setText(selectFeedback.getDescription());
        mFeedbackTime.setText(TimeKit.timeFormat(selectFeedback.getCreateTime()));
        // Calling equals on the literal makes a null isHandle count as unhandled, so the reply
        // block is hidden rather than throwing.
        if("1".equals(selectFeedback.getIsHandle())){
            mFeedbackReplyLine.setVisibility(View.VISIBLE);
            mFeedbackReplyDescription.setText(selectFeedback.getHandleMsg());
        }else{
            // Set explicitly so the reply block is hidden whatever visibility the layout gives it.
            mFeedbackReplyLine.setVisibility(View.GONE);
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
     * The extra is read back with getParcelableExtra, so the Feedback goes in as a Parcelable.
     */
    public static void startActivity(Context context, Feedback selectFeedback){
        Intent intent = new Intent();
        intent.setClass(context, FeedbackDescriptionActivity.class);
        intent.putExtra(INTENT_DATA_SELECT_FEEDBACK, selectFeedback);
        context.startActivity(intent);
    }
}
