/*
 * Draws a row of gearCount rounded bars and fills the first currentGear of them in the active
 * color, with a round cursor at the right end of the last filled bar. onTouchEvent feeds every
 * event to a GestureDetector. Its onDown records which bar is under the finger, a tap selects that
 * bar, and a scroll picks the bar under the finger (or gear 0 at or left of the left edge) and
 * reports it through onChange. ACTION_UP or ACTION_CANCEL then clears the recorded bar and reports
 * onFinish. The hit tests read gearLineWidth, which only onDraw computes, so touch mapping depends
 * on the width from the last draw.
 */
package com.live.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.live.lcb.R;

/**
 * 档位选择
 */
public class GearSeekBar extends View{
    private Paint mPaint = new Paint();//画笔

    private int viewWidth,viewHeihgt;//当前控件宽度、高度
    /**
     * Recomputed in every onDraw from the view width; stays 0 until the first draw.
     */
    private int gearLineWidth;//档位线宽度
    private int gearLineHeight;//档位线高度
    private int gearCount = 5;//总档位数
    /**
     * Positive gap between bars, or a negative value that pulls each bar left over its neighbour;
     * used by both drawing and hit tests.
     */
    private int marginWidth;//档位间的间距
    private int pointWidth;//游标宽度
    private float textSize;//字体大小

    private boolean gearHasMargin = true;//是否有间隙

    private int gearBackgroundColor;//档位背景颜色
    private int gearActiveColor;//激活档位颜色
    /**
     * Number of filled bars: 0 means none is filled and the cursor sits at the left edge. Touch
     * input keeps it in 0..gearCount.
     */
    private int currentGear = 0;//当前档位

    private GestureDetector mGestureDetector;//手势
    /**
     * 1-based gear under the finger at the last down, or 0 if the down hit no bar or the gesture
     * has ended.
     */
    private int touchDownDear = 0;//按下时候的档位

    public GearSeekBar(Context context) {
        super(context);
        init(null);
    }

    public GearSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GearSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if(attrs != null){
            // Attributes are read only when inflated from XML; otherwise the field defaults stay.
            TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.GearSeekBar);
            // The defaults are 5 gears with gaps.
            gearCount = ta.getInt(R.styleable.GearSeekBar_gearCount, 5);
            gearHasMargin = ta.getBoolean(R.styleable.GearSeekBar_gearGap, true);
            ta.recycle();
        }

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        Resources res = getContext().getResources();

        marginWidth = (int) res.getDimension(R.dimen.dp_5);
        if(!gearHasMargin){
            // With a 10 px dimension this gives -14, so each bar starts 14 px before the previous
            // one ends.
            marginWidth = -marginWidth - 4;//线之间有细小缝隙
        }

        gearLineHeight = (int) res.getDimension(R.dimen.dp_8);
        pointWidth = res.getDimensionPixelOffset(R.dimen.dp_20);
        textSize = res.getDimensionPixelSize(R.dimen.sp_14);

        gearBackgroundColor = res.getColor(R.color.white);
        gearActiveColor = res.getColor(R.color.blue);

        mGestureDetector = new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDown(MotionEvent e) {
                //记录按下时候的触摸档次
                for(int i = 0; i < gearCount; i++){
                    // Each slot spans one bar plus the gap after it. For example, with bar 52 and
                    // margin 10, slot i runs from 62*i to 62*(i+1), so x=130 falls in i=2 and
                    // records gear 3. An x on a slot boundary or past the last slot records
                    // nothing.
                    if(e.getX() > (gearLineWidth + marginWidth) * i && e.getX() < (gearLineWidth + marginWidth) * (i + 1)){
                        touchDownDear = i + 1;
                        break;
                    }
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                //单击
                if(touchDownDear != 0 && touchDownDear != currentGear){
                    currentGear = touchDownDear;
                    invalidate();
                    return true;
                }

                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                //滑动

                if(e2.getX() <= 0){
                    currentGear = 0;
                    invalidate();
                    if(listener != null){
                        listener.onChange(GearSeekBar.this, currentGear);
                    }
                } else {
                    for(int i = 0; i < gearCount;i++){
                        // Uses the same slot test as onDown. When a point lands in no slot, the
                        // gear stays unchanged. onChange fires on every scroll event that hits a
                        // slot, even if the gear is the same.
                        if(e2.getX() > (gearLineWidth + marginWidth) * i && e2.getX() < (gearLineWidth + marginWidth) * (i + 1)){
                            currentGear = i + 1;
                            invalidate();
                            if(listener != null){
                                listener.onChange(GearSeekBar.this, currentGear);
                            }

                            return true;
                        }
                    }
                }

                return true;
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so that onSingleTapUp can still read touchDownDear on ACTION_UP
        // before the switch below clears it.
        mGestureDetector.onTouchEvent(event);

        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchDownDear = 0;
                if(listener != null){
                    listener.onFinish(this, currentGear);
                }
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this){
            super.onDraw(canvas);

            int width = getWidth();
            int height = getHeight();

            // Example: width 300, 5 gears, margin 10 gives (300-40)/5 = 52 px per bar.
            gearLineWidth = (width - (gearCount - 1) * marginWidth) / gearCount;//计算线段真实宽度
            //绘制档位线
            for(int i = 0; i < gearCount; i++){
                //背景线
                mPaint.setColor(currentGear > i ? gearActiveColor : gearBackgroundColor);
                mPaint.setStyle(Paint.Style.FILL);
                RectF rectF = new RectF();
                rectF.left = gearLineWidth * i + i * marginWidth;
                // Centers a bar of height gearLineHeight vertically in the view.
                rectF.top = (height - gearLineHeight) / 2;
                rectF.right = (gearLineWidth * (i + 1) + i * marginWidth);
                rectF.bottom = (height - gearLineHeight) / 2 + gearLineHeight;
                canvas.drawRoundRect(rectF, gearLineHeight, gearLineHeight, mPaint);
            }

            //绘制游标
            mPaint.setColor(gearActiveColor);
            mPaint.setStyle(Paint.Style.FILL);
            // For gear g > 0, this is the right end of bar g-1 (g*width + (g-1)*margin) minus the
            // radius, so the circle ends flush with that bar. Example: g=3, width 52, margin 10
            // gives 176 - pointWidth/2.
            canvas.drawCircle((currentGear == 0) ? (pointWidth / 2) : ((currentGear * gearLineWidth + currentGear * marginWidth) - pointWidth / 2 - marginWidth),height / 2,pointWidth / 2,mPaint);
        }
    }

    public void setGearCount(int gearCount){
        // Takes effect on the next draw; currentGear is not adjusted to the new count.
        this.gearCount = gearCount;
        invalidate();
    }

    public int getGearCount(){
        return this.gearCount;
    }

    public int getCurrentGear(){
        return currentGear;
    }

    public void setCurrentGear(int currentGear){
        // Stored as given and redrawn, without calling the listener.
        this.currentGear = currentGear;
        invalidate();
    }


    /**
     * 回调接口
     */
    public interface OnGearChangeListener {
        /**
         * Called during scrolling with the gear under the finger.
         */
        void onChange(GearSeekBar v, int value);
        /**
         * Called on ACTION_UP or ACTION_CANCEL with the gear at that moment.
         */
        void onFinish(GearSeekBar v, int value);
    }


    private OnGearChangeListener listener;

    public void setOnChangeListener(OnGearChangeListener listener) {
        this.listener = listener;
    }
}
