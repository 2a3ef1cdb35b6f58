/*
 * Shows one FAQ entry, with a back button and, on the channel where ChannelManager.isMaribel()
 * holds, a link to FeedbackActivity. The static startActivity writes the title and description as
 * string extras, and initData reads them back under the same two public key constants.
 */
package com.live.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.live.kit.StatusBarKit;
import com.live.lcb.ChannelManager;
import com.live.lcb.R;

public class FAQDetailActivity extends Activity implements View.OnClickListener{
    private RelativeLayout mStatusBar;
    private ImageButton mBack;
    private TextView mTitle,mDetail;
    private Button mFeedbackBtn;
    private LinearLayout mFeedbackLine;
    /**
     * Extra keys. Any caller that builds its own intent must use these same strings, or the text
     * views stay empty.
     */
    public static final String INTENT_DATA_TITLE="intent_data_title";
    public static final String INTENT_DATA_DESCRIPTION ="intent_data_description";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarKit.setTranslucentStatus(this);
        StatusBarKit.setStatusBarDarkTheme(this,true);
        setContentView(R.layout.activity_faq_detail);
        initView();
        initEvent();
        initData();
    }

    private void initView(){
        mStatusBar=findViewById(R.id.status_bar);
        mBack=findViewById(R.id.back);
        mTitle=findViewById(R.id.title);
        mDetail=findViewById(R.id.detail);
        mFeedbackBtn=findViewById(R.id.feedback);
        mFeedbackLine=findViewById(R.id.feedback_line);

    }

    private void initEvent(){
        mBack.setOnClickListener(this);
        mFeedbackBtn.setOnClickListener(this);
    }

    private void initData(){
        // getStringExtra returns null for a missing key, and TextView.setText(null) then shows
        // empty text instead of failing.
        if(getIntent()!=null){
            mTitle.setText(getIntent().getStringExtra(INTENT_DATA_TITLE));
            mDetail.setText(getIntent().getStringExtra(INTENT_DATA_DESCRIPTION));
        }

        // Same channel rule as the FAQ list: the feedback row is shown only when isMaribel() is
        // true and removed from the layout otherwise.
        if(ChannelManager.isMaribel()){
            mFeedbackLine.setVisibility(View.VISIBLE);
        }else{
            mFeedbackLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.feedback:
                FeedbackActivity.startActivity(this);
                break;
        }
    }


    /**
     * Both strings are stored as extras under the key constants. Null values are allowed and show
     * up as blank text on the detail screen.
     */
    public static void startActivity(Context mContext,String title,String description){
        Intent intent=new Intent();
        intent.setClass(mContext,FAQDetailActivity.class);
        intent.putExtra(INTENT_DATA_TITLE,title);
        intent.putExtra(INTENT_DATA_DESCRIPTION,description);
        mContext.startActivity(intent);
    }
}
