/*
 * Bottom sheet with a seek bar for choosing a time value. show positions the bar and stores a
 * TimeSetListener, and each released drag passes the final position to onSet along with the
 * dialog. The close button only dismisses the dialog.
 */
package com.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.live.lcb.R;
import com.live.view.MySeekBar;

public class CheckTimeDialog extends CommonDialog implements View.OnClickListener {
    private static final String TAG = "AlarmSeeingsDialog";
    private ImageButton mClose;
    private TextView mTitle;
    private TimeSetListener listener;
    private MySeekBar mMySeekBar;

    public CheckTimeDialog(Context context) {
        super(context, GRAVITY_BOTTOM);
        initView();
    }


    private void initView() {
        setContentView(R.layout.dialog_check_time);
        setDialogWidth(1.0);
        mTitle = findViewById(R.id.title);
        mClose = findViewById(R.id.close);
        mMySeekBar = findViewById(R.id.seek_bar);
        mClose.setOnClickListener(this);

        mMySeekBar.setOnChangeListener(new MySeekBar.OnSeekBarChangeListener() {
            // Only the finish callback reports, so intermediate drag positions never reach the
            // listener.
            @Override
            public void onChange(MySeekBar seekBar, int location) {

            }

            @Override
            public void onFinish(MySeekBar seekBar, int location) {
                if (listener != null) {
                    listener.onSet(CheckTimeDialog.this, location);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void show(TimeSetListener listener, int time) {
        this.listener = listener;
        // A null listener is accepted: onFinish checks for it, and drags then report nothing.
        mMySeekBar.updateValue(time);
        super.show();
    }

    public interface TimeSetListener {
        void onSet(Dialog dialog, int time);
    }
}
