/*
 * Bottom-anchored, full-width dialog that offers three timer lengths (8, 15 and 30 minutes) as
 * buttons. show(listener, time) takes the current duration in seconds. It highlights the matching
 * button and records it in timeCount. onClick then reports the picked duration in seconds to the
 * listener, or 0 when the already highlighted button is pressed again, so a second press turns the
 * timer off. Picking a duration does not dismiss the dialog; only the close button does.
 */
package com.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.live.lcb.R;

public class SelectTimeDialog extends CommonDialog implements View.OnClickListener {
    private final static String TAG = "SelectTimeDialog";

    private TextView mTitle;
    private ImageButton mClose;
    private Button mTimeMin8;
    private Button mTimeMin15;
    private Button mTimeMin30;

    private SelectTimeListener listener;
    /**
     * Set only in show and never changed by a click, so a second press is judged against the
     * duration passed to the latest show call.
     */
    private int timeCount = 0; // 0：未设置，1：8分钟，2：15分钟，3：30分钟

    public SelectTimeDialog(Context context) {
        super(context, GRAVITY_BOTTOM);
        initView();
    }

    /**
     * Must run once from the constructor, before any show call, because show styles the button
     * fields assigned here.
     */
    private void initView() {
        setContentView(R.layout.dialog_time);

        setDialogWidth(1.0);

        mTitle = findViewById(R.id.title);
        mClose = findViewById(R.id.close);
        mTimeMin8 = findViewById(R.id.time_min8);
        mTimeMin15 = findViewById(R.id.time_min15);
        mTimeMin30 = findViewById(R.id.time_min30);

        mClose.setOnClickListener(this);
        mTimeMin8.setOnClickListener(this);
        mTimeMin15.setOnClickListener(this);
        mTimeMin30.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks on the three time buttons do nothing unless a listener was passed to
        // show(listener, time). Calling the inherited no-argument show leaves it null.
        switch (v.getId()) {
            case R.id.close :
                dismiss();
                break;
            // Example: after show(listener, 600), timeCount is 2. Pressing 8 min sends 480, and
            // pressing 15 min sends 0 instead of 900.
            case R.id.time_min8 :
                if (listener != null)
                    listener.onSelect(this, timeCount != 1 ? (60 * 8) : 0);
                break;
            case R.id.time_min15 :
                if (listener != null)
                    listener.onSelect(this, timeCount != 2 ? (60 * 15) : 0);
                break;
            case R.id.time_min30 :
                if (listener != null)
                    listener.onSelect(this, timeCount != 3 ? (60 * 30) : 0);
                break;
        }
    }

    public void show(SelectTimeListener listener, int time) {
        this.listener = listener;
        // Thresholds are in seconds. Above 900 highlights 30 min, 481 to 900 highlights 15 min,
        // and 1 to 480 highlights 8 min. Zero or negative highlights nothing. For example, 600
        // selects the 15 min button and timeCount becomes 2.
        if (time > 900) {
            mTimeMin8.setBackgroundResource(R.drawable.selector_btn_white);
            mTimeMin8.setTextColor(mContext.getResources().getColor(R.color.sub_text));
            mTimeMin15.setBackgroundResource(R.drawable.selector_btn_white);
            mTimeMin15.setTextColor(mContext.getResources().getColor(R.color.sub_text));
            mTimeMin30.setBackgroundResource(R.drawable.bg_time_btn);
            mTimeMin30.setTextColor(mContext.getResources().getColor(R.color.blue));
            timeCount = 3;
        } else if (time > 480) {
            mTimeMin8.setBackgroundResource(R.drawable.selector_btn_white);
            mTimeMin8.setTextColor(mContext.getResources().getColor(R.color.sub_text));
            mTimeMin15.setBackgroundResource(R.drawable.bg_time_btn);
            mTimeMin15.setTextColor(mContext.getResources().getColor(R.color.blue));
            mTimeMin30.setBackgroundResource(R.drawable.selector_btn_white);
            mTimeMin30.setTextColor(mContext.getResources().getColor(R.color.sub_text));
            timeCount = 2;
        } else if (time > 0) {
            mTimeMin8.setBackgroundResource(R.drawable.bg_time_btn);
            mTimeMin8.setTextColor(mContext.getResources().getColor(R.color.blue));
            mTimeMin15.setBackgroundResource(R.drawable.selector_btn_white);
            mTimeMin15.setTextColor(mContext.getResources().getColor(R.color.sub_text));
            mTimeMin30.setBackgroundResource(R.drawable.selector_btn_white);
            mTimeMin30.setTextColor(mContext.getResources().getColor(R.color.sub_text));
            timeCount = 1;
        } else {
            mTimeMin8.setBackgroundResource(R.drawable.selector_btn_white);
            mTimeMin8.setTextColor(mContext.getResources().getColor(R.color.sub_text));
            mTimeMin15.setBackgroundResource(R.drawable.selector_btn_white);
            mTimeMin15.setTextColor(mContext.getResources().getColor(R.color.sub_text));
            mTimeMin30.setBackgroundResource(R.drawable.selector_btn_white);
            mTimeMin30.setTextColor(mContext.getResources().getColor(R.color.sub_text));
            timeCount = 0;
        }

        // Runs only after the highlight and timeCount are set, so the dialog opens already showing
        // the current choice.
        super.show();
    }

    /**
     * The dialog passes itself as the first argument, so the listener can dismiss it after
     * handling the choice.
     */
    public interface SelectTimeListener {
        /**
         * A duration in seconds; 0 means no timer.
         */
        void onSelect(Dialog dialog, int seconds);
    }
}
