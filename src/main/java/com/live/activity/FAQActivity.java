/*
 * Shows a fixed list of fourteen FAQ rows plus a back button and a feedback entry, all sharing
 * this activity as their click listener. onCreate styles the status bar, inflates the layout, then
 * runs initView, initEvent and initData in that order, because listeners and visibility can only
 * be set on views already looked up. A tap on a row opens FAQDetailActivity with a hard-coded pair
 * of title and description strings, and the feedback button opens FeedbackActivity. Whether the
 * feedback row is shown depends only on ChannelManager.isMaribel().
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

import com.live.kit.StatusBarKit;
import com.live.lcb.ChannelManager;
import com.live.lcb.R;

public class FAQActivity extends Activity implements View.OnClickListener{
    private RelativeLayout mStatusBar;
    private ImageButton mBack;
    /**
     * One field per FAQ row. Each is found by a faq_lineN id in initView, given this listener in
     * initEvent and matched by the same id in onClick, so adding a row means changing all three
     * places.
     */
    private LinearLayout mFaqLine1,mFaqLine2,mFaqLine3,mFaqLine4,mFaqLine5,mFaqLine6,mFaqLine7,mFaqLine8,mFaqLine9,mFaqLine10;
    private LinearLayout mFaqLine11,mFaqLine12,mFaqLine13,mFaqLine14;

    /**
     * Only its visibility is used here; clicks go to mFeedbackBtn, which is looked up separately.
     */
    private LinearLayout mFeedbackLine;
    private Button mFeedbackBtn;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent status bar with dark status-bar content is applied before the layout is
        // set; the detail and feedback screens do the same in the same order.
        StatusBarKit.setTranslucentStatus(this);
        StatusBarKit.setStatusBarDarkTheme(this,true);
        setContentView(R.layout.activity_faq);
        initView();
        initEvent();
        initData();
    }

    /**
     * Every lookup expects the id to exist in activity_faq. A missing id leaves the field null,
     * and initEvent or initData then fails with a NullPointerException.
     */
    private void initView(){
        mStatusBar=findViewById(R.id.status_bar);
        mBack=findViewById(R.id.back);
        mFaqLine1=findViewById(R.id.faq_line1);
        mFaqLine2=findViewById(R.id.faq_line2);
        mFaqLine3=findViewById(R.id.faq_line3);
        mFaqLine4=findViewById(R.id.faq_line4);
        mFaqLine5=findViewById(R.id.faq_line5);
        mFaqLine6=findViewById(R.id.faq_line6);
        mFaqLine7=findViewById(R.id.faq_line7);
        mFaqLine8=findViewById(R.id.faq_line8);
        mFaqLine9=findViewById(R.id.faq_line9);
        mFaqLine10=findViewById(R.id.faq_line10);
        mFaqLine11=findViewById(R.id.faq_line11);
        mFaqLine12=findViewById(R.id.faq_line12);
        mFaqLine13=findViewById(R.id.faq_line13);
        mFaqLine14=findViewById(R.id.faq_line14);
        mFeedbackBtn=findViewById(R.id.feedback);
        mFeedbackLine=findViewById(R.id.feedback_line);
    }

    /**
     * The one listener is this activity, and onClick tells the sources apart only by view id.
     */
    private void initEvent(){
        mBack.setOnClickListener(this);
        mFaqLine1.setOnClickListener(this);
        mFaqLine2.setOnClickListener(this);
        mFaqLine3.setOnClickListener(this);
        mFaqLine4.setOnClickListener(this);
        mFaqLine5.setOnClickListener(this);
        mFaqLine6.setOnClickListener(this);
        mFaqLine7.setOnClickListener(this);
        mFaqLine8.setOnClickListener(this);
        mFaqLine9.setOnClickListener(this);
        mFaqLine10.setOnClickListener(this);
        mFaqLine11.setOnClickListener(this);
        mFaqLine12.setOnClickListener(this);
        mFaqLine13.setOnClickListener(this);
        mFaqLine14.setOnClickListener(this);
        mFeedbackBtn.setOnClickListener(this);
    }

    /**
     * The feedback row is VISIBLE only when ChannelManager.isMaribel() returns true and GONE
     * otherwise, so on other channels it takes up no space in the layout.
     */
    private void initData(){
        if(ChannelManager.isMaribel()){
            mFeedbackLine.setVisibility(View.VISIBLE);
        }else{
            mFeedbackLine.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids without a case are ignored. For each row, the first string becomes the detail
        // screen's title and the second its description; FAQDetailActivity.startActivity passes
        // both as intent extras.
        switch (v.getId()){
            case R.id.back:
                // finish returns to whichever screen started this one.
                finish();
                break;

            case R.id.faq_line1:
                FAQDetailActivity.startActivity(this,
                        "停电，没有接通电源或电池耗尽",
                        "更换新电池或取出废旧电池使用电源适配器");
                break;

            case R.id.faq_line2:
                FAQDetailActivity.startActivity(this,
                        "电池没有安装，或电池正负极装错",
                        "接产品标示正负极安装电池");
                break;

            case R.id.faq_line3:
                FAQDetailActivity.startActivity(this,
                        "未打开电源开关，未启动调速按钮",
                        "按说明书启动电源，并启动调速按钮");
                break;

            case R.id.faq_line4:
                FAQDetailActivity.startActivity(this,
                        "设定定时到时限后自动停止了",
                        "重新启动电源，启动速度按钮");
                break;

            case R.id.faq_line5:
                FAQDetailActivity.startActivity(this,
                        "摇杆止动没有解锁",
                        "将止动锁解除");
                break;

            case R.id.faq_line6:
                FAQDetailActivity.startActivity(this,
                        "摇椅/摇篮被挡住",
                        "运动件周边应无遮挡物");
                break;

            case R.id.faq_line7:
                FAQDetailActivity.startActivity(this,
                        "摇杆或座椅/摇篮安装错误或没有装到位，有卡死或不顺畅",
                        "按说明书将各连接件安装到位，无装错或漏装件，安装后产品应左右对称、平整、运动件应能正常运动");
                break;

            case R.id.faq_line8:
                FAQDetailActivity.startActivity(this,
                        "小孩座躺位置严重偏离重心，如太靠后或前移、或太靠侧面",
                        "使用时应将小孩安置于座椅或摇篮的正常位置并系好安全带，切勿不系好安全带，切勿将小孩置于座椅或摇篮的边缘（如别靠太前/太后或太侧面）");
                break;

            case R.id.faq_line9:
                FAQDetailActivity.startActivity(this,
                        "负荷严重超过最大承载重量",
                        "不要超过产品最大承载重量");
                break;

            // Rows 10 to 13 all pass the same description string and differ only in the title.
            case R.id.faq_line10:
                FAQDetailActivity.startActivity(this,
                        "马达不转（没有转动声音）",
                        "联系生产商售后服务部");
                break;

            case R.id.faq_line11:
                FAQDetailActivity.startActivity(this,
                        "其它异常不能有效摆动",
                        "联系生产商售后服务部");
                break;

            case R.id.faq_line12:
                FAQDetailActivity.startActivity(this,
                        "如有严重异响/噪声,或电灯不亮,或喇叭不响,或按钮失效",
                        "联系生产商售后服务部");
                break;

            case R.id.faq_line13:
                FAQDetailActivity.startActivity(this,
                        "按说明书,如果在开箱后或组装时发现配件有缺件、或不能有效装配、或不能使用的错件/不良件",
                        "联系生产商售后服务部");
                break;

            case R.id.faq_line14:
                FAQDetailActivity.startActivity(this,
                        "App无法连接、音乐无法播放",
                        "退出App并拔掉电源重新启动摇椅；手机蓝牙连接音乐时与App中音乐不可同时使用");
                break;

            // Opens the feedback form on top of this list; finishing it comes back here.
            case R.id.feedback:
                FeedbackActivity.startActivity(this);
                break;
        }
    }


    /**
     * Builds an explicit intent for this class with no extras, because the list needs no input,
     * and starts it from the caller's context.
     */
    public static void startActivity(Context mContext){
        Intent intent=new Intent();
        intent.setClass(mContext,FAQActivity.class);
        mContext.startActivity(intent);
    }


}
