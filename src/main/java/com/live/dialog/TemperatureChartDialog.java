/*
 * Bottom dialog that charts one day of temperature records on an MPAndroidChart LineChart, with
 * one line for inner temperature and one for outer temperature. initView sets up the axes, the
 * marker and the no-data text once. show() and the previous/next day buttons call loadByDay, which
 * queries the day's records into the shared list field and rebuilds the chart data. Each entry's x
 * value is the record's index in list. The x-axis label formatter and the marker both read list by
 * that index at draw time to show record times. Dismissing the dialog clears the chart;
 * currentDate is kept, so reopening shows the last day viewed.
 */
package com.live.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.live.dao.impl.TemperatureRecordDao;
import com.live.kit.TimeKit;
import com.live.lcb.R;
import com.live.model.TemperatureRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TemperatureChartDialog extends CommonDialog implements View.OnClickListener {
    private final static String TAG = "TemperatureChartDialog";

    private TextView mTitle;
    private ImageButton mClose;
    private ImageView mPreDay;
    private ImageView mNextDay;
    private LineChart mLineChart;

    /**
     * Set once at construction and moved only by the day buttons. It is not reset in show.
     */
    private Date currentDate = TimeKit.getCurrentDate();
    /**
     * Replaced on every loadByDay. Index i matches the x value of the i-th entry in both chart
     * lines.
     */
    private List<TemperatureRecord> list = new ArrayList<>();

    public TemperatureChartDialog(Context context) {
        super(context, GRAVITY_BOTTOM);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_temperature_chart);

        setDialogWidth(1.0);

        mTitle = findViewById(R.id.title);
        mClose = findViewById(R.id.close);
        mPreDay = findViewById(R.id.pre_day);
        mNextDay = findViewById(R.id.next_day);
        mClose.setOnClickListener(this);
        mPreDay.setOnClickListener(this);
        mNextDay.setOnClickListener(this);

        // mLineChart is assigned a few lines below. This is fine because the listener only runs
        // later, on dismiss.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mLineChart.clear();
            }
        });

        mLineChart = findViewById(R.id.lineChart);

        mTitle.setText(TimeKit.timeFormatDay(currentDate));

        // 隐藏边框
        mLineChart.setDrawBorders(false);
        //获取x坐标轴
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);// 设置x轴的显示位置
        xAxis.setGranularity(1f);// 设置x轴坐标之间的最小间隔（防止近距离内出现重复标签）
        xAxis.setDrawGridLines(false);// 去除网格线
        xAxis.setLabelRotationAngle(45f);
        //获取左边的Y轴
        YAxis axisLeft = mLineChart.getAxisLeft();
        //获取右边的Y轴
        YAxis axisRight = mLineChart.getAxisRight();
        axisRight.setEnabled(false);// 右侧y轴不显示

        axisLeft.setDrawGridLines(false);
        // y轴最小单位
        axisLeft.setGranularity(1f);
        // The y-axis is fixed to 0–60 and does not grow to fit readings outside that range.
        axisLeft.setAxisMinimum(0);
        axisLeft.setAxisMaximum(60);

        axisLeft.setValueFormatter(new IndexAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The value is a float, so a tick at 20 prints as "20.0°C".
                return String.valueOf(value) + "°C";
            }
        });

        Legend legend = mLineChart.getLegend();
        legend.setEnabled(false);

        Description description = new Description();
        description.setEnabled(false);
        mLineChart.setDescription(description);

        // Popup shown when a point is touched. It reuses the item_empty_data layout's text view to
        // show the record time and the temperature on two lines.
        MarkerView markerView = new MarkerView(getContext(), R.layout.item_empty_data) {

            @Override
            public void refreshContent(Entry e, Highlight highlight) {
                // Truncating the x value gives the record index, because loadByDay uses the index
                // as x.
                int index = (int)e.getX();
                TextView view = findViewById(R.id.text_no_data_tip);
                view.setText(TimeKit.timeFormat(list.get(index).getRecordTime(), "HH:mm:ss") + "\n" + e.getY() + "°C");
                super.refreshContent(e, highlight);
            }

            @Override
            public MPPointF getOffset() {
                // Shifts the marker left by half its width and up by its full height, so it sits
                // centered above the touched point.
                return new MPPointF(-(getWidth() / 2), -getHeight());
            }
        };
        mLineChart.setMarker(markerView);

        mLineChart.setNoDataText("暂无数据");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close :
                dismiss();
                break;
            // Day navigation has no bounds in either direction. Each step moves by one day, then
            // updates the title and reloads.
            case R.id.pre_day :
                currentDate = TimeKit.dateAddDay(currentDate, -1);
                mTitle.setText(TimeKit.timeFormatDay(currentDate));
                loadByDay(TimeKit.timeFormatDay(currentDate));
                break;
            case R.id.next_day :
                currentDate = TimeKit.dateAddDay(currentDate, 1);
                mTitle.setText(TimeKit.timeFormatDay(currentDate));
                loadByDay(TimeKit.timeFormatDay(currentDate));
                break;
        }
    }

    /**
     * Takes the day as the string produced by TimeKit.timeFormatDay, the same text shown in the
     * title.
     */
    private void loadByDay(String day) {
        try {
            // On SQLException the day is charted with no records.
            list = TemperatureRecordDao.getSqlLiteInstance().queryByDay(day);
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        LineData data = new LineData();
        data.setDrawValues(false);
        // For an empty day, the chart gets a LineData with no data sets. The x-axis range and
        // formatter from the last non-empty day stay in place.
        if (!list.isEmpty()) {
            List<Entry> innerTemps = new ArrayList<>();
            List<Entry> outerTemps = new ArrayList<>();
            // Both lines use the same index i as x, so a record's inner and outer readings line up
            // vertically.
            for (int i = 0; i < list.size(); i++) {
                innerTemps.add(new Entry(i, list.get(i).getInnerTemp().floatValue()));
                outerTemps.add(new Entry(i, list.get(i).getOuterTemp().floatValue()));
            }
            LineDataSet set1 = new LineDataSet(innerTemps, "体温");
            LineDataSet set2 = new LineDataSet(outerTemps, "室温");
            set1.setColor(Color.parseColor("#2CC8F2"));
            set2.setColor(Color.parseColor("#1A85E4"));
            set1.setLineWidth(1.6f);
            set2.setLineWidth(1.6f);
            set1.setDrawCircles(false);
            set2.setDrawCircles(false);
            set1.setDrawValues(false);
            set2.setDrawValues(false);
            // 圆滑曲线效果
            set1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            set2.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            data.addDataSet(set1);
            data.addDataSet(set2);

            XAxis xAxis = mLineChart.getXAxis();
            // Requests about one label per six records, not forced. For example, 48 records give 8
            // labels. Fewer than 6 records request 0.
            xAxis.setLabelCount(list.size() / 6, false);
            xAxis.setAxisMinimum(0);
            // The maximum is one past the last index (size − 1), leaving an empty slot at the
            // right edge. The formatter below returns "" for that position.
            xAxis.setAxisMaximum(list.size());
            xAxis.setValueFormatter(new IndexAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    int index = (int)value;
                    // Reads list when labels are drawn, not when this formatter is created.
                    if (!list.isEmpty() && index < list.size()) {
                        Date recordTime = list.get(index).getRecordTime();
                        return TimeKit.timeFormat(recordTime, "HH:mm");
                    }
                    return "";
                }
            });
        }

        mLineChart.setData(data);
        mLineChart.invalidate();
    }

    @Override
    public void show() {
        // Reloads from the database every time the dialog opens, so records added since the last
        // open appear.
        loadByDay(TimeKit.timeFormatDay(currentDate));
        super.show();
    }
}
