/*
 * Shows a province and city wheel picker in a full-width dialog anchored to the bottom of the
 * screen. onCreate inflates the layout, puts a freshly built ProvinceCityPicker into wheelLayout,
 * wires the two buttons, and then sizes the window. Confirming dismisses the dialog and passes the
 * picker's current province and city to the listener, while cancelling only dismisses.
 */
package com.live.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.live.lcb.R;

public class CityPickDialog extends Dialog {

    private OnSelectListener onSelectListener;
    private FrameLayout wheelLayout;
    private TextView sure, cancel, titleTv;
    private String title;
    private ProvinceCityPicker mCityPicker;

    /**
     * The title is only read in initView during onCreate, so it must be set before the dialog is
     * first shown; a null title leaves the layout's own text.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The listener is read at click time, so it may be set before or after showing; with none set,
     * confirming just closes the dialog.
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public CityPickDialog(Context context) {
        super(context, R.style.BottomDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_city);
        initView();
        initParas();
    }

    private ProvinceCityPicker getPicker() {
        ProvinceCityPicker provinceWheelPicker = new ProvinceCityPicker(getContext());
        // init runs before the picker is added to wheelLayout, so it is fully set up when first
        // laid out.
        provinceWheelPicker.init();
        return provinceWheelPicker;
    }

    private void initView() {
        sure = findViewById(R.id.sure);
        cancel = findViewById(R.id.cancel);
        wheelLayout = findViewById(R.id.wheelLayout);
        titleTv = findViewById(R.id.title);
        mCityPicker = getPicker();
        wheelLayout.addView(mCityPicker);
        if (title != null) {
            titleTv.setText(title);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onSelectListener != null) {
                    onSelectListener.onSelect(mCityPicker.getSelectProvince(), mCityPicker.getSelectCity());
                }
            }
        });
    }

    private void initParas() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // Full screen width combined with BOTTOM gravity makes the window span the bottom edge.
        lp.width = DateUtils.getScreenWidth(getContext());
        dialogWindow.setAttributes(lp);
    }
}
