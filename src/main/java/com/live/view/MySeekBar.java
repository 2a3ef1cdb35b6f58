/*
 * Draws a pill-shaped slider: an outlined rounded rectangle over the whole view, a filled rounded
 * rectangle from the left whose width maps currentValue from 5..300 onto minWidth..viewWidth, the
 * value with a "sec" label centered, and an icon left of it. A drag adds the finger's horizontal
 * travel to the width held at the down, clamps it, and turns it into a value that is sent through
 * onChange. ACTION_UP or ACTION_CANCEL sends onFinish. onDraw rebuilds the width from
 * currentValue, so the value, not the width, is what persists.
 */
package com.live.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.live.lcb.R;

public class MySeekBar extends View{
    private Paint mPaint = new Paint();//画笔
    private Paint mTextPaint = new Paint();//文字画笔
    private GestureDetector mGestureDetector;//手势

    private int viewWidth = 0,viewHeight = 0;//当前控件宽度、高度

    private float cornerRadius = 30;//圆角
    private float roundOffset = 2.5f;//描边缩放，只描边，意味着描边超出区域一半的宽度

    private int colorBlue;//底色
    /**
     * 45 px with the 30 px corner radius; the filled part is never narrower than this.
     */
    private int minWidth = (int)(cornerRadius * 1.5);
    /**
     * Written by onScroll from the drag and rewritten by onDraw from currentValue.
     */
    private int currentWidth = minWidth;

    private int touchDownWidth = 0;//按下瞬间的宽度
    private float mStrokeWidth = 0;//描边宽度
    /**
     * onScroll keeps currentValue in 5..300; updateValue can set any value.
     */
    private int minValue = 5,maxValue = 300,currentValue = 5;//档位最小值、最大值、当前值


    public MySeekBar(Context context) {
        super(context);
        init(null);
    }

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        mTextPaint.setStrokeCap(Paint.Cap.ROUND);

        Resources res = getContext().getResources();

        colorBlue = res.getColor(R.color.blue);
        mPaint.setColor(colorBlue);

        mStrokeWidth = res.getDimension(R.dimen.sp_2);

        mPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint.setTextSize(res.getDimension(R.dimen.sp_22));

        mGestureDetector = new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onDown(MotionEvent e) {
                //记录按下时候的宽度
                touchDownWidth = currentWidth;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                //滑动
                currentWidth = touchDownWidth + (int)(e2.getX() - e1.getX());
                if(currentWidth < minWidth){
                    currentWidth = minWidth;
                }

                // viewWidth is the width from the last draw.
                if(currentWidth > viewWidth){
                    currentWidth = viewWidth;
                }

                // Example: viewWidth 345, width 195 gives percent (195-45)/300 = 0.5 and value 5 +
                // (int)(295*0.5) = 152.
                currentValue = minValue + (int)((maxValue - minValue) * getPercent());

                invalidate();

                if(listener != null){
                    // Fired on every scroll event, even when the value is unchanged.
                    listener.onChange(MySeekBar.this, getValue());
                }


                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {


                // A tap is consumed without changing the value.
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
        mGestureDetector.onTouchEvent(event);

        // ACTION_UP and ACTION_CANCEL both count as the end of the drag and report onFinish with
        // the current value.
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(listener != null){
                    listener.onFinish(this, getValue());
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this){
            super.onDraw(canvas);

            // Stored so that onScroll can clamp and scale against the drawn width.
            viewWidth = getWidth();
            viewHeight = getHeight();


            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mStrokeWidth);
            //绘制底色
            canvas.drawRoundRect(new RectF(roundOffset, roundOffset, viewWidth - roundOffset, viewHeight - roundOffset),cornerRadius,cornerRadius,mPaint);

            //绘制当前填充色
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(1);


            // Inverse of the onScroll mapping, applied to the truncated value. Example: value 152
            // with viewWidth 345 gives 45 + (int)(300*147/295) = 45 + 149 = 194, one pixel short
            // of the dragged 195.
            currentWidth = minWidth + (int)((viewWidth - minWidth) * (1.0 * (currentValue - minValue) / (1.0f * (maxValue - minValue))));
            canvas.drawRoundRect(new RectF(roundOffset, roundOffset, currentWidth - roundOffset, viewHeight - roundOffset),cornerRadius,cornerRadius,mPaint);

            //绘制文字
            String text = String.valueOf(getValue());
            float textWidth,textHeight;

            textWidth = mTextPaint.measureText(text);
            // ascent is negative, so this is minus the glyph span. Subtracting half of it below
            // lowers the baseline to center the text. Example: ascent -20, descent 5 gives -15, so
            // the baseline is h/2 + 7.5.
            textHeight = mTextPaint.descent() + mTextPaint.ascent();//这里text是要绘制的文本

            canvas.drawText(text, viewWidth / 2 - textWidth / 2, viewHeight / 2 - textHeight / 2, mTextPaint);


            text = "sec";
            textWidth = mTextPaint.measureText(text);
            textHeight = mTextPaint.descent() + mTextPaint.ascent();
            // The offset uses only the label's own width, so the label does not move as the number
            // gets wider. The -5 lifts it 5 px.
            canvas.drawText(text,viewWidth / 2 + 2 * textWidth / 3, viewHeight / 2 - textHeight / 2 - 5,mTextPaint);

            //绘制时间图标
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.mipmap.time_black);
            // The icon's right edge sits 80 px left of the center, and the icon is centered
            // vertically.
            canvas.drawBitmap(bmp,viewWidth / 2 - bmp.getWidth() - 80,(viewHeight - bmp.getHeight()) / 2,mPaint);
        }
    }


    /**
     * 获取当前值
     */
    public int getValue(){
        return currentValue;
    }

    private float getPercent(){
        // Fraction of the track past minWidth: 0 at minWidth and 1 at full view width.
        return (currentWidth - minWidth) * 1.0f / (viewWidth - minWidth);
    }

    public void updateValue(int value){
        // No clamping and no listener call; the fill width follows on the next draw.
        currentValue = value;
        invalidate();
    }

    /**
     * 回调接口
     */
    public interface OnSeekBarChangeListener {
        void onChange(MySeekBar v, int value);
        void onFinish(MySeekBar v, int value);
    }


    private OnSeekBarChangeListener listener;

    public void setOnChangeListener(OnSeekBarChangeListener l) {
        this.listener = l;
    }
}
