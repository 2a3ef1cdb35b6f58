/*
 * Bottom dialog with a message and one or two buttons: alert shows only the enter button and
 * confirm shows both. Each call stores a DialogInterface listener, which onClick invokes with the
 * tapped button's view id; callers compare that id with ENTER_ID or CANCEL_ID.
 */
package com.live.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.live.lcb.R;

public class AlertDialog extends CommonDialog implements View.OnClickListener {

    private TextView mMsg;
    private Button mEnterBtn;
    /**
     * The which argument carries these view ids, not DialogInterface's BUTTON constants.
     */
    public static final int ENTER_ID = R.id.enter;
    private Button mCancelBtn;
    public static final int CANCEL_ID = R.id.cancel;

    public AlertDialog(Context context) {
        super(context, GRAVITY_BOTTOM);
        setContentView(R.layout.dialog_alert);
        // With bottom gravity, setPadding sets the bottom offset and narrows the width to the
        // screen width minus twice the padding: a 1080 pixel screen with 10 pixel padding gives
        // 1060.
        setPadding((int) mContext.getResources().getDimension(R.dimen.dp_5));
        mMsg = findViewById(R.id.msg);
        mEnterBtn = findViewById(R.id.enter);
        mCancelBtn = findViewById(R.id.cancel);
        mEnterBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
    }

    /**
     * Each alert or confirm call replaces it, so only the latest showing's listener receives
     * clicks.
     */
    private DialogInterface.OnClickListener listener;

    /**
     * The listener of alert(msg) and confirm(msg): it only dismisses the dialog.
     */
    private static final DialogInterface.OnClickListener DISMISS_LISTENER = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    public void alert(String msg, String enterBtnText,
                      DialogInterface.OnClickListener listener) {
        // Visibility is set on every call because one dialog object can alternate between alert
        // and confirm.
        mCancelBtn.setVisibility(View.GONE);
        mEnterBtn.setVisibility(View.VISIBLE);
        this.listener = listener;
        mEnterBtn.setText(enterBtnText);
        mMsg.setText(msg);
        super.show();
    }

    public void alert(String msg, DialogInterface.OnClickListener listener) {
        alert(msg, mContext.getResources().getString(R.string.enter), listener);
    }

    public void alert(String msg) {
        alert(
                msg,
                mContext.getResources().getString(R.string.enter),
                DISMISS_LISTENER);
    }

    public void confirm(String msg, String enterBtnText, String cancelBtnText,
                        DialogInterface.OnClickListener listener) {
        mCancelBtn.setVisibility(View.VISIBLE);
        mEnterBtn.setVisibility(View.VISIBLE);
        this.listener = listener;
        mEnterBtn.setText(enterBtnText);
        mCancelBtn.setText(cancelBtnText);
        mMsg.setText(msg);
        super.show();
    }

    public void confirm(String msg) {
        mCancelBtn.setVisibility(View.VISIBLE);
        mEnterBtn.setVisibility(View.VISIBLE);
        // With DISMISS_LISTENER, either button only closes the dialog.
        this.listener = DISMISS_LISTENER;
        mEnterBtn.setText(R.string.enter);
        mCancelBtn.setText(R.string.cancel);
        mMsg.setText(msg);
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onClick(this, v.getId());
    }

}
