/*
 * Shows a chart marker with two lines of text: the entry's x value as a calendar day counted back
 * from now, and its y value as a whole number followed by 辆.
 */
package com.live.chart;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.live.lcb.R;

import java.text.DecimalFormat;

//自定义MarkerView
public class MyMarkerView extends MarkerView {

    private TextView tvContent;

    private DecimalFormat format = new DecimalFormat("##0");


    public MyMarkerView(Context context) {
        super(context, R.layout.item_empty_data);
        tvContent = findViewById(R.id.text_no_data_tip);
    }

    // 每次marker回调这个方法，就会重新绘制
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Line two rounds y through the "##0" pattern, so y 12.6 prints as "13辆".
        tvContent.setText(format(e.getX()) + "\n" + format.format(e.getY()) + "辆");
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        //偏移,使它显示在点的中间顶部位置
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    public String format(float value) {
        // Treats x as a day index where 30 is today: x 28 subtracts 2 days of milliseconds from
        // the current time, and the int cast drops any fraction of x.
        CharSequence str = DateFormat.format("MM月dd日", System.currentTimeMillis() - 1000L * 60 * 60 * 24 * (30 - ((int) value)));
        return str.toString();
    }
}
