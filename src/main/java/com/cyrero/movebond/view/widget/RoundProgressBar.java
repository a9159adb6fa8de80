/*
 * Draws a circular progress indicator inside the view's padding. It draws a full ring in the base
 * colour, then either a clockwise arc from the top (STROKE) or a filled pie wedge from three
 * o'clock (FILL), sized by progress over max. Attribute values are read once at construction. Only
 * setProgress schedules a redraw, so the other setters' changes appear at the next draw. One Paint
 * is shared by every drawing step, which is why onDraw sets colour, style and stroke width again
 * before each shape.
 */
package com.cyrero.movebond.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cyrero.movebond.R;

/**
 * Description: 圆形进度条
 */

public class RoundProgressBar extends View {

    /**
     * Values for mStyle; any other value draws only the base ring, with no progress arc and no
     * text.
     */
    public final static int STROKE = 0;
    public final static int FILL = 1;

    // 画笔
    private Paint mPaint;

    // 圆环颜色
    private int mColor;
    // 中间进度百分比的字符串颜色
    private int mTextColor;
    // 中间进度百分比的字符串的字体大小
    private float mTextSize;
    // 圆环的宽度
    private float mRoundWidth;
    // 圆环进度颜色
    private int mProgressColor;
    // 最大进度
    private int mMax;
    // 当前进度
    private int mProgress;
    // 是否显示中间的进度
    private boolean mIsDisplayText;
    // 圆环的样式（空心或者实心）
    private int mStyle;

    public RoundProgressBar(Context context) {
        super(context);
        init(null, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // The array is recycled at the end of init, so every attribute must be read before that
        // point.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundProgressBar, defStyle, 0);
        mPaint = new Paint();

        // 属性按 R.styleable.RoundProgressBar 中的下标读取
        mColor = typedArray.getColor(1, ContextCompat.getColor(getContext(), R.color.semi_white));
        mProgressColor = typedArray.getColor(2, ContextCompat.getColor(getContext(), R.color.semi_blue));
        mTextColor = typedArray.getColor(5, ContextCompat.getColor(getContext(), R.color.white));
        mTextSize = typedArray.getDimension(7, getContext().getResources().getDimension(R.dimen.text_size_small));
        // The fallback ring width is 5 pixels, because getDimension returns pixels and this
        // default is used without conversion.
        mRoundWidth = typedArray.getDimension(3, 5);
        // Max defaults to 100 and progress always starts at 0. Style defaults to 0, which is
        // STROKE, and the percentage text is off unless enabled.
        mMax = typedArray.getInteger(0, 100);
        mProgress = 0;
        mIsDisplayText = typedArray.getBoolean(6, false);
        mStyle = typedArray.getInt(4, 0);

        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        // Drawing works in the padded content area: the canvas is shifted by the left and top
        // padding, and width excludes both side paddings. The ring is sized only from this width
        // and centred at (centre, centre), so it fits only when the content area is at least as
        // tall as it is wide.
        int width = getWidth() - left - right;
        canvas.save();
        canvas.translate(left, top);
        int height = getHeight();
        // width / 2 is integer division, so an odd width of 201 gives a centre of 100.
        float centre = width / 2;    // 获取圆心的x坐标

        // Pulling the radius in by half the stroke width keeps the ring inside the box. With width
        // 200 and ring width 10, centre is 100 and radius 95, so the stroke spans 90 to 100 from
        // the centre.
        float radius = centre - mRoundWidth / 2;  // 圆环的半径

        //画外面的圆
        mPaint.setColor(mColor);    //设置圆环的颜色
        mPaint.setStyle(Paint.Style.STROKE);    //设置空心
        mPaint.setStrokeWidth(mRoundWidth); //设置圆环的宽度
        mPaint.setAntiAlias(true);  //消除锯齿
        canvas.drawCircle(centre, centre, radius, mPaint);

        //画进度圆弧
        mPaint.setColor(mProgressColor);

        // The arc's bounding square matches the ring's circle, so the progress arc lies exactly
        // over the base ring.
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);

        if (mStyle == STROKE) {
            mPaint.setStyle(Paint.Style.STROKE);

            // Starts at -90 degrees (twelve o'clock) and sweeps clockwise by a whole number of
            // degrees: progress 25 of max 100 gives 360*25/100 = 90. A max of 0 gives no sweep
            // instead of dividing by zero.
            canvas.drawArc(oval, -90, mMax > 0 ? 360 * mProgress / mMax : 0, false, mPaint);
        } else if (mStyle == FILL) {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            if (mProgress > 0 && mMax > 0) {
                // In FILL mode the wedge includes the centre and starts at zero degrees (three
                // o'clock). Nothing is drawn at zero progress or zero max.
                canvas.drawArc(oval, 0, 360 * mProgress / mMax, true, mPaint);
            }
        }

        //显示进度的文字
        if (mIsDisplayText && mStyle == STROKE) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mTextColor);
            mPaint.setTextSize(mTextSize);
            mPaint.setStrokeWidth(0);
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);
            // The percentage is truncated, so progress 1 of max 3 gives 33%. A zero max gives 0,
            // and a 0% label is not drawn.
            int percent = mMax > 0 ? (mProgress * 100) / mMax : 0;
            String text = percent + "%";
            float textWidth = mPaint.measureText(text);
            if (percent > 0) {
                // The text is centred horizontally from its measured width. Adding half the text
                // size to the centre puts the baseline below the middle, so the glyphs sit roughly
                // centred vertically.
                canvas.drawText(text, centre - textWidth / 2, centre + mTextSize / 2, mPaint);
            }
        }
        // Undoes the padding translation so later drawing on this canvas is not offset.
        canvas.restore();
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    /**
     * 设置进度
     */
    public synchronized void setProgress(int progress) {
        // Negative values throw, and values above max are clamped: 150 with max 100 stores 100.
        // postInvalidate lets this run from any thread.
        if (progress < 0) {
            throw new IllegalArgumentException("progress value not less than 0");
        }
        if (progress > mMax) {
            this.mProgress = mMax;
            postInvalidate();
        } else {
            this.mProgress = progress;
            postInvalidate();
        }
    }

    public synchronized int getMax() {
        return mMax;
    }

    /**
     * 设置进度最大值
     */
    public synchronized void setMax(int max) {
        // Zero is allowed and makes onDraw skip progress. The stored progress is not re-clamped
        // and no redraw is requested, so the new max shows at the next draw.
        if (max < 0) {
            throw new IllegalArgumentException("max value not less than 0");
        }
        this.mMax = max;
    }

    public int getRoundColor() {
        return mColor;
    }

    /**
     * This and the setters below only store the value; invalidate the view afterwards to see the
     * change.
     */
    public void setRoundColor(int mColor) {
        this.mColor = mColor;
    }

    public int getProgressColor() {
        return mProgressColor;
    }

    public void setProgressColor(int progressColor) {
        this.mProgressColor = progressColor;
    }

    public float getRoundWidth() {
        return mRoundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.mRoundWidth = roundWidth;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float textSize) {
        this.mTextSize = textSize;
    }

    public boolean getIsDisplayText() {
        return mIsDisplayText;
    }

    public void setIsDisplayText(boolean isDisplayText) {
        this.mIsDisplayText = isDisplayText;
    }

    public int getStyle() {
        return mStyle;
    }

    /**
     * Only STROKE and FILL draw progress, and the percentage text appears only in STROKE.
     */
    public void setStyle(int style) {
        this.mStyle = style;
    }
}
