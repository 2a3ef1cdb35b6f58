/*
 * Bottom-aligned, full-width sheet with three channel buttons and a close button. show() records a
 * listener, styles the button that matches the current channel code as selected, and then displays
 * the dialog. A tap on a channel button reports that channel's code through SelectChannelListener,
 * and the close button dismisses. Choosing a channel does not dismiss the dialog, so the listener
 * must do that when it wants the sheet gone.
 */
package com.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.live.lcb.R;

public class SelectChannelDialog extends CommonDialog implements View.OnClickListener {
    private static final String TAG = SelectChannelDialog.class.getSimpleName();
    private TextView mTitle;
    private ImageButton mClose;

    private Button mChannelOnline, mChannelOffline, mChannelGift;
    /**
     * Null until show(listener, channel) runs. If the dialog is shown any other way, channel taps
     * are ignored.
     */
    private SelectChannelListener listener;

    public SelectChannelDialog(Context context) {
        super(context, GRAVITY_BOTTOM);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_channel);
        setDialogWidth(1.0);

        mTitle = findViewById(R.id.title);
        mClose = findViewById(R.id.close);

        mChannelOnline = findViewById(R.id.channel_online);
        mChannelOffline = findViewById(R.id.channel_offline);
        mChannelGift = findViewById(R.id.channel_gift);

        // One shared onClick serves all four buttons and tells them apart by view id.
        mClose.setOnClickListener(this);

        mChannelOnline.setOnClickListener(this);
        mChannelOffline.setOnClickListener(this);
        mChannelGift.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // channel codes: 1 = online, 2 = offline, 3 = gift
        switch (v.getId()) {
            case R.id.close: {
                // Close is the only button that dismisses here; the channel cases only notify.
                dismiss();
                break;
            }
            case R.id.channel_online: {
                // The dialog passes itself so the listener can dismiss it after handling the
                // choice.
                if (null != listener) listener.onSelect(SelectChannelDialog.this, 1);
                break;
            }
            case R.id.channel_offline: {
                if (null != listener) listener.onSelect(SelectChannelDialog.this, 2);
                break;
            }
            case R.id.channel_gift: {
                if (null != listener) listener.onSelect(SelectChannelDialog.this, 3);
                break;
            }
        }
    }

    /**
     * Sets the listener and restyles all three buttons before displaying. The chosen button gets
     * bg_time_btn with blue text, and every other button is reset to the white selector with
     * sub_text color. The reset matters because the same instance can be shown again with another
     * channel and would otherwise keep the old highlight. For example, show(l, 2) highlights only
     * the offline button, with online and gift reset.
     */
    public void show(SelectChannelListener listener, int currentChannel) {
        this.listener = listener;
        switch (currentChannel) {
            case 1:
                mChannelOnline.setBackgroundResource(R.drawable.bg_time_btn);
                mChannelOnline.setTextColor(mContext.getResources().getColor(R.color.blue));
                mChannelOffline.setBackgroundResource(R.drawable.selector_btn_white);
                mChannelOffline.setTextColor(mContext.getResources().getColor(R.color.sub_text));
                mChannelGift.setBackgroundResource(R.drawable.selector_btn_white);
                mChannelGift.setTextColor(mContext.getResources().getColor(R.color.sub_text));
                break;
            case 2:
                mChannelOnline.setBackgroundResource(R.drawable.selector_btn_white);
                mChannelOnline.setTextColor(mContext.getResources().getColor(R.color.sub_text));
                mChannelOffline.setBackgroundResource(R.drawable.bg_time_btn);
                mChannelOffline.setTextColor(mContext.getResources().getColor(R.color.blue));
                mChannelGift.setBackgroundResource(R.drawable.selector_btn_white);
                mChannelGift.setTextColor(mContext.getResources().getColor(R.color.sub_text));
                break;
            case 3:
                mChannelOnline.setBackgroundResource(R.drawable.selector_btn_white);
                mChannelOnline.setTextColor(mContext.getResources().getColor(R.color.sub_text));
                mChannelOffline.setBackgroundResource(R.drawable.selector_btn_white);
                mChannelOffline.setTextColor(mContext.getResources().getColor(R.color.sub_text));
                mChannelGift.setBackgroundResource(R.drawable.bg_time_btn);
                mChannelGift.setTextColor(mContext.getResources().getColor(R.color.blue));
                break;
            // Any code outside 1 to 3, such as 0, leaves no button highlighted.
            default:
                mChannelOnline.setBackgroundResource(R.drawable.selector_btn_white);
                mChannelOnline.setTextColor(mContext.getResources().getColor(R.color.sub_text));
                mChannelOffline.setBackgroundResource(R.drawable.selector_btn_white);
                mChannelOffline.setTextColor(mContext.getResources().getColor(R.color.sub_text));
                mChannelGift.setBackgroundResource(R.drawable.selector_btn_white);
                mChannelGift.setTextColor(mContext.getResources().getColor(R.color.sub_text));
                break;
        }
        super.show();
    }

    /**
     * channelType uses the same codes as onClick.
     */
    public interface SelectChannelListener {
        void onSelect(Dialog dialog, int channelType);
    }
}
