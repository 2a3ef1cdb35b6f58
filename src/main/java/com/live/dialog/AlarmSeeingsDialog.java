/*
 * Bottom sheet for an alarm threshold: a seek bar sets a temperature and three check boxes pick a
 * difference of 5, 10 or 15. show seeds both values and the listener. Each finished drag or box
 * tap then reports the current pair through TemperatureSetListener.onSet together with the dialog,
 * leaving storage to the caller. The two header tabs only switch which highlight and underline are
 * visible.
 */
package com.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.lcb.R;
import com.live.view.MySeekBar2;

public class AlarmSeeingsDialog extends CommonDialog implements View.OnClickListener {
    private static final String TAG = "AlarmSeeingsDialog";
    private ImageButton mClose;
    private TextView mTitle;
    private LinearLayout mOpTiwen, mOpShezhi;
    private LinearLayout mOpTiwenLine, mOpShezhiLine;

    private CheckBox mCheckBox5, mCheckBox10, mCheckBox15;
    /**
     * Set only in show, and the check box handlers call it directly, so show must run before the
     * boxes can be tapped.
     */
    private TemperatureSetListener listener;

    private MySeekBar2 mMySeekBar2;

    /**
     * Last values sent to the listener: temperature is the seek bar position and temperatureDiff
     * is 0, 5, 10 or 15, both first taken from show's arguments.
     */
    private int temperature;
    private int temperatureDiff;

    public AlarmSeeingsDialog(Context context) {
        super(context, GRAVITY_BOTTOM);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_temperature_warning);
        // A factor of 1.0 spans the full screen width measured in the CommonDialog constructor.
        setDialogWidth(1.0);
        mTitle = findViewById(R.id.title);
        mClose = findViewById(R.id.close);
        mOpTiwen = findViewById(R.id.op_tiwen);
        mOpShezhi = findViewById(R.id.op_shezhi);
        mOpTiwenLine = findViewById(R.id.tiwen_line);
        mOpShezhiLine = findViewById(R.id.shezhi_line);
        mMySeekBar2 = findViewById(R.id.seek_bar);
        mCheckBox5 = findViewById(R.id.check_time5);
        mCheckBox10 = findViewById(R.id.check_time10);
        mCheckBox15 = findViewById(R.id.check_time15);
        mClose.setOnClickListener(this);
        mOpTiwen.setOnClickListener(this);
        mOpShezhi.setOnClickListener(this);
        mCheckBox5.setOnClickListener(this);
        mCheckBox10.setOnClickListener(this);
        mCheckBox15.setOnClickListener(this);

        // onChange is empty, so nothing is reported while dragging; only the released position
        // updates temperature and reaches the listener, paired with the current temperatureDiff.
        mMySeekBar2.setOnChangeListener(new MySeekBar2.OnSeekBarChangeListener() {
            @Override
            public void onChange(MySeekBar2 seekBar2, int location) {

            }

            @Override
            public void onFinish(MySeekBar2 seekBar2, int location) {
                temperature = location;
                if (listener != null) {
                    listener.onSet(AlarmSeeingsDialog.this, temperature, temperatureDiff);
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
            // The tabs only swap backgrounds and underline visibility; no value changes.
            case R.id.op_tiwen:
                mOpTiwen.setBackgroundResource(R.drawable.bg_gradual_button2);
                mOpShezhi.setBackgroundResource(R.drawable.bg_gradual_button_gray);
                mOpTiwenLine.setVisibility(View.VISIBLE);
                mOpShezhiLine.setVisibility(View.GONE);
                break;
            case R.id.op_shezhi:
                mOpTiwen.setBackgroundResource(R.drawable.bg_gradual_button_gray);
                mOpShezhi.setBackgroundResource(R.drawable.bg_gradual_button2);
                mOpTiwenLine.setVisibility(View.GONE);
                mOpShezhiLine.setVisibility(View.VISIBLE);
                break;
            case R.id.check_time5:
                // The three boxes act as one radio group: the tapped box is forced on and the
                // other two off, so tapping an already checked box keeps it checked and reports
                // again. For example, tapping the 10 box sends the current temperature with 10.
                mCheckBox5.setChecked(true);
                mCheckBox10.setChecked(false);
                mCheckBox15.setChecked(false);
                temperatureDiff = 5;
                listener.onSet(this, temperature, temperatureDiff);
                break;
            case R.id.check_time10:
                mCheckBox10.setChecked(true);
                mCheckBox5.setChecked(false);
                mCheckBox15.setChecked(false);
                temperatureDiff = 10;
                listener.onSet(this, temperature, temperatureDiff);
                break;
            case R.id.check_time15:
                mCheckBox15.setChecked(true);
                mCheckBox5.setChecked(false);
                mCheckBox10.setChecked(false);
                temperatureDiff = 15;
                listener.onSet(this, temperature, temperatureDiff);
                break;
            default:
                break;
        }
    }

    public void show(TemperatureSetListener listener, int temperature, int temperatureDiff) {
        this.listener = listener;
        this.temperature = temperature;
        this.temperatureDiff = temperatureDiff;
        mMySeekBar2.updateValue(temperature);
        // 0 clears all three boxes. Any value other than 0, 5, 10 or 15 matches no case, so the
        // boxes keep their state from the last showing while temperatureDiff holds the unmatched
        // value.
        switch (temperatureDiff) {
            case 0:
                mCheckBox5.setChecked(false);
                mCheckBox10.setChecked(false);
                mCheckBox15.setChecked(false);
                break;
            case 5:
                mCheckBox5.setChecked(true);
                mCheckBox10.setChecked(false);
                mCheckBox15.setChecked(false);
                break;
            case 10:
                mCheckBox5.setChecked(false);
                mCheckBox10.setChecked(true);
                mCheckBox15.setChecked(false);
                break;
            case 15:
                mCheckBox5.setChecked(false);
                mCheckBox10.setChecked(false);
                mCheckBox15.setChecked(true);
                break;

        }
        // super.show applies CommonDialog's bottom gravity and full width to the window.
        super.show();
    }

    public interface TemperatureSetListener {
        void onSet(Dialog dialog, int temperature, int temperatureDiff);
    }
}
