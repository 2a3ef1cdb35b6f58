/*
 * Builds one Calendar, selected, from year, month and day wheels inside a bottom dialog. onCreate
 * finds the views and widens the window, and each onStart then refills the wheels, so the views
 * exist before initData runs. Every wheel change goes through updateSelected. It rebuilds selected
 * from the wheels, caps the day to the length of the month and rewrites the message line, and then
 * the change listener is told. The sure button dismisses the dialog and passes selected's time to
 * the sure listener.
 */
package com.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.live.lcb.R;
import com.live.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Bottom-anchored, full-width date picker: year, month and day wheels under a line that shows the
 * chosen date in the message format. The sure button hands the chosen date to OnSureLisener.
 * Every show starts again from the start date.
 */
public class DatePickDialog extends Dialog implements NumberPicker.OnValueChangeListener {

    /**
     * Only TYPE_YMD keeps the day wheel visible in initData; any other value hides it.
     */
    private DateType type = DateType.TYPE_YMD;
    /**
     * 当前年份前后各可选的年数
     */
    private int yearLimit = 10;
    /**
     * A SimpleDateFormat pattern in the default locale, applied to the message line on each
     * updateSelected.
     */
    private String messageFormat = "yyyy-MM-dd";
    private Date startDate;
    /**
     * Told only through onValueChange, so the filling of the wheels in initData reports nothing.
     */
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;

    private TextView sure, cancel, messageTv;
    private NumberPicker yearPicker, monthPicker, dayPicker;
    /**
     * Shared by every wheel change and the sure button, and rebuilt from the wheel values in
     * updateSelected.
     */
    private Calendar selected = Calendar.getInstance();

    public DatePickDialog(Context context) {
        super(context, R.style.BottomDialogStyle);
    }

    /**
     * Read in initData, so a new limit takes effect at the next show.
     */
    public void setYearLimt(int yearLimit) {
        this.yearLimit = yearLimit;
    }

    public void setType(DateType type) {
        this.type = type;
    }

    public void setMessageFormat(String messageFormat) {
        this.messageFormat = messageFormat;
    }

    /**
     * Null stops the change reports.
     */
    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    /**
     * 打开时选中的日期；未设置时为今天
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_pick);
        initView();
        // Needs the dialog's window, which setContentView has already set up.
        initParas();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart follows onCreate, so the wheels that initData fills are already found.
        initData();
    }

    private void initView() {
        sure = findViewById(R.id.sure);
        cancel = findViewById(R.id.cancel);
        messageTv = findViewById(R.id.date_message);
        yearPicker = findViewById(R.id.year_picker);
        monthPicker = findViewById(R.id.month_picker);
        dayPicker = findViewById(R.id.day_picker);
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selected keeps its value after dismiss, so the date handed over is still the
                // chosen one.
                dismiss();
                if (onSureLisener != null) {
                    onSureLisener.onSure(selected.getTime());
                }
            }
        });
    }

    private void initParas() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = DateUtils.getScreenWidth(getContext());
        dialogWindow.setAttributes(lp);
    }

    /**
     * Years run yearLimit either side of this year, stretched to take in the start date's year.
     */
    private void initData() {
        Calendar start = Calendar.getInstance();
        if (startDate != null) {
            start.setTime(startDate);
        }
        // TYPE_YMD 显示年、月、日三列
        dayPicker.setVisibility(type == DateType.TYPE_YMD ? View.VISIBLE : View.GONE);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int startYear = start.get(Calendar.YEAR);
        // Example: with yearLimit 10 and a start year three before this one, the wheel runs from
        // this year minus 13 to this year plus 10.
        yearPicker.setMaxValue(Math.max(thisYear, startYear) + yearLimit);
        yearPicker.setMinValue(Math.min(thisYear, startYear) - yearLimit);
        yearPicker.setValue(startYear);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar months count from 0, while the wheel shows 1 to 12.
        monthPicker.setValue(start.get(Calendar.MONTH) + 1);
        dayPicker.setMinValue(1);
        updateSelected(start.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // The current day is passed in so that it can be capped; for example, day 31 becomes 30
        // when the month turns to a 30-day month.
        updateSelected(dayPicker.getValue());
        if (onChangeLisener != null) {
            onChangeLisener.onChanged(selected.getTime());
        }
    }

    /**
     * 按年月修正当月天数(如 2 月)，再更新选中日期和提示文字
     */
    private void updateSelected(int day) {
        // Clearing drops the time fields, so selected always lands at midnight of the chosen day.
        selected.clear();
        selected.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        int maxDay = selected.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayPicker.setMaxValue(maxDay);
        // The maximum is set before the value, so a day past the month's end is cut to the last
        // day.
        dayPicker.setValue(Math.min(day, maxDay));
        selected.set(Calendar.DAY_OF_MONTH, dayPicker.getValue());
        messageTv.setText(new SimpleDateFormat(messageFormat, Locale.getDefault()).format(selected.getTime()));
    }
}
