/*
 * Centered, non-cancelable loading dialog. The plain show hides its tip text, while show with text
 * and setDialogTip make it visible.
 */
package com.live.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.live.lcb.R;

/**
 * 加载框
 */
public class LoadDialog extends CommonDialog {
    private static final String TAG = "LoadDialog";
    private TextView mDialogTip;

    public LoadDialog(Context context) {
        super(context, GRAVITY_CENTER);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_loading);
        // Back presses and outside taps do not close it, so code must dismiss it.
        setCancelable(false);
        mDialogTip = findViewById(R.id.dialog_tip);
    }

    @Override
    public void show() {
        mDialogTip.setVisibility(View.GONE);
        super.show();
    }

    public void show(String tipVal) {
        mDialogTip.setText(tipVal);
        mDialogTip.setVisibility(View.VISIBLE);
        super.show();
    }

    /**
     * Updates the tip in place, whether or not the dialog is showing.
     */
    public void setDialogTip(String tipVal) {
        mDialogTip.setText(tipVal);
        mDialogTip.setVisibility(View.VISIBLE);
    }


}
