/*
 * Base dialog that places its window by one of five gravity codes. The constructor picks a style
 * through getStyle and records the screen size. The setters and setPadding store width, height and
 * offsets, and show writes them into the window's layout parameters before displaying. Values set
 * after show take effect only at the next show, because the attributes are written only there.
 */
package com.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.live.lcb.R;

public class CommonDialog extends Dialog{
    public static final int GRAVITY_TOP = 0x01;
    public static final int GRAVITY_CENTER = 0x02;
    public static final int GRAVITY_BOTTOM = 0x03;
    public static final int GRAVITY_LEFT = 0x04;
    public static final int GRAVITY_RIGHT = 0x05;


    /**
     * Read by setPadding and show; setGravity changes it but not the window style, which getStyle
     * fixed from the constructor argument.
     */
    public int gravityType = GRAVITY_BOTTOM;


    public Context mContext;
    /**
     * Window 代表的是一个窗口的概念（抽象类）具体实现类 PhoneWindow
     * WindowManaer 用来处理各种窗口和视图之间的关系  具体实现类 WindowManagerImpl
     */
    private Window mWindow;
    private WindowManager mManger;
    private int yPadding = 0;
    private int xPadding = 0;

    /**
     * 0 leaves the window's own size, because show writes width or height only when the value is
     * above 0.
     */
    private int dialogWidth = 0;
    private int dialogHeight = 0;
    private int mScreenWidth;
    private int mScreenHeight;

    private SparseArray<DialogInterface.OnClickListener> listenerArray = new SparseArray<DialogInterface.OnClickListener>();

    public void setGravity(int type) {
        this.gravityType = type;
    }

    public void setXPadding(int xPadding) {
        this.xPadding = xPadding;
    }

    public void setYPadding(int yPadding) {
        this.yPadding = yPadding;
    }

    public void setDialogWidth(double dialogWidthPer) {
        // The fraction is applied to the screen width in pixels: 0.9 on a 1080 pixel screen gives
        // 972.
        this.dialogWidth = (int) (mScreenWidth * dialogWidthPer);
    }
    public void setDialogHeight(double dialogHeightPre) {
        this.dialogHeight = (int) (mScreenHeight * dialogHeightPre);
    }
    public void setAreaWeight(double widthPer, double heightPer) {
        this.dialogWidth = (int) (mScreenWidth * widthPer);
        this.dialogHeight = (int) (mScreenHeight * heightPer);
    }


    /**
     * 构造函数
     */
    public CommonDialog(Context context, int gravityType) {
        // getStyle is static because it runs inside the super call, before any field of this
        // object is set.
        super(context, getStyle(gravityType));
        this.gravityType = gravityType;
        mContext = context;
        mWindow = getWindow();
        mManger = mWindow.getWindowManager();
        // 获取屏幕的分辨率
        DisplayMetrics metric = new DisplayMetrics();
        // The screen size is read once here, so later size fractions use the size at construction
        // time.
        mManger.getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;
        mScreenHeight = metric.heightPixels;
    }
    public void setPadding(int padding) {
        // Top and bottom get a vertical offset and a width shrunk by the padding on both sides.
        // Left and right get only a horizontal offset, and center or unknown codes only shrink the
        // width.
        switch (gravityType) {
            case GRAVITY_TOP:
                yPadding = padding;
                dialogWidth = mScreenWidth - 2 * padding;
                break;
            case GRAVITY_BOTTOM:
                yPadding = padding;
                dialogWidth = mScreenWidth - 2 * padding;
                break;
            case GRAVITY_LEFT:
                xPadding = padding;
                break;
            case GRAVITY_RIGHT:
                xPadding = padding;
                break;
            default:
                dialogWidth = mScreenWidth - 2 * padding;
                break;
        }

    }

    @Override
    public void show() {
        WindowManager.LayoutParams mWaParams = mWindow.getAttributes();
        if (dialogWidth > 0)
            mWaParams.width = dialogWidth;
        if (dialogHeight > 0)
            mWaParams.height = dialogHeight;

        switch (gravityType) {
            case GRAVITY_CENTER:
                mWindow.getAttributes().gravity = Gravity.CENTER;
                break;
            case GRAVITY_TOP:
                mWindow.setGravity(Gravity.TOP);
                mWaParams.y = yPadding;
                break;
            case GRAVITY_BOTTOM:
                mWindow.setGravity(Gravity.BOTTOM);
                mWaParams.y = yPadding;
                break;
            case GRAVITY_LEFT:
                mWindow.setGravity(Gravity.LEFT);
                mWaParams.x = xPadding;
                break;
            case GRAVITY_RIGHT:
                mWindow.setGravity(Gravity.RIGHT);
                mWaParams.x = xPadding;
                break;
            default:
                // 设置中间显示
                mWindow.getAttributes().gravity = Gravity.CENTER;
                break;
        }
        // Pushes width, height and offsets to the window; the x or y offset counts from the edge
        // chosen by gravity.
        mWindow.setAttributes(mWaParams);
        //全屏状态
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //处理软键盘
        super.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The fullscreen flag and hidden soft keyboard are applied on every show, for every
        // subclass.
        super.show();
    }

    // 功能 根据传入的 gravityType 返回对应的样式文件
    // return 不同的样式文件
    public static int getStyle(int gravityType) {
        // Only top and center have their own styles; bottom, left, right and any other code use
        // BottomDialogStyle.
        int type;
        switch (gravityType) {
            case GRAVITY_TOP:
                type = R.style.TopDialogStyle;
                break;
            case GRAVITY_CENTER:
                type = R.style.centerDialogStyle;
                break;
            default:
                type = R.style.BottomDialogStyle;
                break;
        }
        return type;

    }


}
