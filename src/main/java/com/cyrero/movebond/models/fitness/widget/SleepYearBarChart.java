/*
 * Draws a year of sleep data as one vertical bar per SleepBean, each with a month label along the
 * bottom and the deep-sleep share stacked at the base of the bar. setSleepBarChart stores the list
 * and invalidates. onDraw then calls initAllCloumn, which rebuilds the total and deep rectangles
 * from the current size and draws the month labels, after which both rectangle lists are painted.
 * onTouchEvent works on those same rectangles: a tap on a bar makes the next draw print that bar's
 * hours and minutes, a later tap on that label reports the bar's date to the click listener, and a
 * horizontal drag past the slop calls the slide listener with -1 or 1.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyrero.movebond.R;
import com.cyrero.movebond.models.fitness.db.SleepBean;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SleepYearBarChart extends View {

    public static final String TAG = "SleepYearBarChart";

    private Paint mTextPaint;

    private Paint mNumberPaint;

    private Paint mCurrentPaint;

    private GradientDrawable mLightDrawble;

    private GradientDrawable mDeepDrawable;

    private List<SleepBean> data;

    private int mViewHeight;

    private int mViewWidth;

    private List<Rect> mTotalRectList;

    private List<Rect> mDeepRectList;

    private int mMargin;

    private int mCloumnSize;

    // The Coordinate system base line y
    private float mTextBaseLineY;

    /**
     * Height of the tallest month label; it reserves the bottom band in which the labels are
     * drawn.
     */
    private float mTextHeight;

    private float mTextWidth;

    /**
     * Height of the digit string NUMBER in mNumberPaint; it is kept free at the top so the tallest
     * bar leaves room for its value label.
     */
    private float mNumberHeight;

    /**
     * Measured only for its glyph height and never drawn.
     */
    public static final String NUMBER = "123456789";

    /**
     * Horizontal drag distance in pixels that must be exceeded before a slide is reported.
     */
    private final float offsetSlop = 100;

    /**
     * X of the current touch-down. It is reset to 0 after a slide fires, and 0 is treated as "no
     * slide pending", so one gesture reports at most one slide.
     */
    private float startX = 0;

    private int dateOffset = 0;

    /**
     * Bar whose value label the next onDraw prints. onDraw resets it to -1 after drawing, so the
     * label lasts only until the next redraw.
     */
    private int index = -1;

    /**
     * Last bar selected by a tap. Unlike index it is never cleared, so its label area stays
     * clickable after the label itself is gone.
     */
    private int positon = -1;

    /**
     * Hit area of that label: from the top of the view down to the bar top, as wide as the bar's
     * minute count measured in mNumberPaint.
     */
    private RectF mNumberRect;

    private IOnSlideListener onSlideListener;

    private IOnClickListener onClickListener;

    public SleepYearBarChart(Context context) {
        super(context);
        init();
    }

    public SleepYearBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SleepYearBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Each text height is measured only after its paint's text size is set, because getTextBounds
     * depends on that size.
     */
    private void init() {
        mDeepDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_deep_sleep);
        mLightDrawble = (GradientDrawable) getResources().getDrawable(R.drawable.shape_light_sleep);
        mDeepDrawable.setShape(GradientDrawable.RECTANGLE);
        mLightDrawble.setShape(GradientDrawable.RECTANGLE);

        mTotalRectList = new ArrayList<>();
        mDeepRectList = new ArrayList<>();

        int textSize = (int) getResources().getDimension(R.dimen.sp_10);
        mMargin = (int) getResources().getDimension(R.dimen.size_10_dp);
        // Bars are as wide as the margin dimension.
        mCloumnSize = mMargin;

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(getResources().getColor(R.color.color_content_text));
        mTextPaint.setTextSize(textSize);

        mNumberPaint = new Paint();
        mNumberPaint.setAntiAlias(true);

        mTextHeight = getMaxTextHeight(mTextPaint);

        float number_size = getResources().getDimension(R.dimen.sp_12);
        mNumberPaint.setTextSize(number_size);

        mNumberHeight = getTextHeight(mNumberPaint, NUMBER);
        mNumberPaint.setColor(getResources().getColor(R.color.grey_text_two));

        mCurrentPaint = new Paint();
        mCurrentPaint.setAntiAlias(true);
        mCurrentPaint.setTextSize(textSize);
        mCurrentPaint.setColor(getResources().getColor(R.color.steps_title));

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The width keeps 20 px spare on the right, and every column position and label clamp uses
        // this reduced width.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec) - 20;
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // The baseline is placed so the lowest descender of the month labels sits on the bottom
        // edge of the view.
        mTextBaseLineY = mViewHeight - fontMetrics.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (data != null && data.size() != 0) {
            // Rectangles are rebuilt on every draw. With null or empty data they are not rebuilt,
            // so whatever the lists last held is painted again.
            initAllCloumn(canvas);
        }
        for (Rect rect : mTotalRectList) {
            mLightDrawble.setBounds(rect);
            mLightDrawble.draw(canvas);
        }

        // Deep bars are painted after the light ones so they cover the lower part of the same
        // column.
        for (Rect deepRect : mDeepRectList) {
            mDeepDrawable.setBounds(deepRect);
            mDeepDrawable.draw(canvas);
        }
        if (index != -1 && data != null && mTotalRectList.size() != 0) {
            int total_sleep_minutes = data.get(index).getTotal_sleep_minutes();
            // For example, 435 minutes becomes 7 followed by the hour string and 15 followed by
            // the minute string.
            String hour = total_sleep_minutes / 60 + getResources().getString(R.string.string_hour);
            String min = total_sleep_minutes % 60 + getResources().getString(R.string.string_minute);
            String text = hour+min;
            Rect rect = mTotalRectList.get(index);

            float numberWidht = getTextWidth(mNumberPaint, text);

            float fromx = rect.centerX() - numberWidht / 2;
            float fromy = rect.top;

            // Keeps the label within 0 to mViewWidth when a bar sits near either edge.
            if (fromx + numberWidht > mViewWidth) {
                fromx = mViewWidth - numberWidht;
            } else if (fromx < 0) {
                fromx = 0;
            }
            LogUtil.i(TAG,"fromy"+fromy+"textHeight"+mNumberHeight);
            // A baseline at the bar top puts the text just above the bar, inside the mNumberHeight
            // band for the tallest bar.
            canvas.drawText(text, fromx, fromy, mNumberPaint);
            index = -1;
        }
        super.onDraw(canvas);
    }

    private void initAllCloumn(Canvas canvas) {
        if (data == null || data.size() == 0) {
            return;
        }
        if (mTotalRectList != null) {
            mTotalRectList.clear();
        }
        if (mDeepRectList != null) {
            mDeepRectList.clear();
        }

        // Collections.max picks the element by SleepBean's natural order, and that element's total
        // minutes set the scale for every bar.
        SleepBean max = Collections.max(data);
        int cloumTop;
        int cloumLeft;
        // Bar bottoms sit above the month-label band plus one margin.
        int bottom = (int) (mViewHeight - mTextHeight - mMargin);
        float cloumHeightRange = mViewHeight - mTextHeight - mMargin - mNumberHeight;
        int max_total_sleep = max.getTotal_sleep_minutes();

        for (int i = 0; i < this.data.size(); i++) {
            SleepBean bean = this.data.get(i);

            long data_mill = bean.getDate();
            LogUtil.i(TAG, "data_mill : " + data_mill);
            // Labels come from MONTH_FLAG by position, so data must not hold more entries than
            // that array.
            String text = BondDateUtil.MONTH_FLAG[i];
            mTextWidth = getTextWidth(mTextPaint, text);
            // The slot width is mViewWidth / size using integer division; the label is centred in
            // its slot and then moved 5 px left. With width 600, 12 entries and a 20 px label,
            // startX is 50 * i + 10.
            int startX = (int) (mViewWidth / this.data.size() * i + (mViewWidth / this.data.size() - mTextWidth) / 2) - 5;
            Paint drawPaint;
           // The entry whose date falls in the current month is drawn in the highlight paint.
           if (BondDateUtil.isCurrentMonth(data_mill)) {
               drawPaint = mCurrentPaint;
            } else {
               drawPaint = mTextPaint;
           }
            // Under the zh language, the label at index 11 is drawn with two leading spaces, which
            // shifts it right.
            if (i == 11 && (Locale.getDefault().getLanguage().equals("zh") || Locale.getDefault().getLanguage().equals("zh-rCN"))) {
                canvas.drawText("  " + text, startX, mTextBaseLineY, drawPaint);
            } else {
                canvas.drawText(text, startX, mTextBaseLineY, drawPaint);
            }

            int total_sleep_minutes = bean.getTotal_sleep_minutes();
            int deep_minutes = bean.getDeep_minutes();
            // Example: height 200, mTextHeight 12, margin 10 and mNumberHeight 14 give bottom 178
            // and range 164; 240 minutes against a 480 maximum puts the top at 14 + 0.5 * 164 =
            // 96.
            cloumTop = (int) (mNumberHeight + (1 - total_sleep_minutes * 1.f / max_total_sleep) * cloumHeightRange);
            // Centres the bar under its label: with a 10 px bar, left is startX + 5.
            cloumLeft = (int) (startX + (mTextWidth - mCloumnSize) / 2);

            Rect rect = new Rect(cloumLeft, cloumTop, cloumLeft + mCloumnSize, bottom);
            mTotalRectList.add(rect);
            // Skipped when the total is 0, so the ratio below never divides by it.
            if (deep_minutes != 0 && total_sleep_minutes != 0) {
                // The deep part fills the same share of the bar from the bottom. With 120 of 240
                // minutes deep and the bar from 96 to 178, it starts at 96 + 82 * 0.5 = 137.
                int sellimit = (int) (cloumTop + (bottom - cloumTop) * (1 - deep_minutes * 1.f / total_sleep_minutes));
                Rect deepRect = new Rect(cloumLeft, sellimit, cloumLeft + mCloumnSize, bottom);
                mDeepRectList.add(deepRect);
            }

        }

        // With a zero maximum every height ratio is undefined, so all bars are discarded and none
        // are drawn.
        if (max_total_sleep == 0) {
            mTotalRectList.clear();
            mDeepRectList.clear();
        }
    }

    /**
     * Keeps the caller's list itself and redraws. The list must be non-null because its size is
     * logged first.
     */
    public void setSleepBarChart(List<SleepBean> data) {

        LogUtil.i(TAG, "size : " + data.size());
        this.data = data;
        invalidate();
    }

    /**
     * Returns the first bar whose interior (edges excluded) contains the point, or -1. The loop is
     * bounded by both the rectangles and the data, so the index is valid for both.
     */
    private int getPostion(float x, float y) {
        for (int i = 0; i < mTotalRectList.size() && data != null && i < data.size(); i++) {
            Rect rect = mTotalRectList.get(i);
            if (x > rect.left && x < rect.left + rect.width() && y > rect.top && y < rect.top + rect.height()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                float y = event.getY();
                index = getPostion(startX, y);
                LogUtil.i(TAG, "index" + index);
                if (index != -1 && data != null && mTotalRectList.size() != 0) {
                    // The hit-area width uses the plain minute count, not the hours-and-minutes
                    // text that onDraw prints.
                    String text = String.valueOf(data.get(index).getTotal_sleep_minutes());

                    Rect rect = mTotalRectList.get(index);

                    float numberWidht = getTextWidth(mNumberPaint, text);

                    float fromx = rect.centerX() - numberWidht / 2;
                    float fromy = rect.top;

                    mNumberRect = new RectF(fromx, 0, fromx + numberWidht, fromy);
                    positon = index;
                }
                // A tap on the value label above the last selected bar opens its date
                if (positon != -1 && positon < data.size() && mNumberRect != null && startX > mNumberRect.left && startX < mNumberRect.left + mNumberRect.width() && y > mNumberRect.top && y < mNumberRect.top + mNumberRect.height()) {
                    if (onClickListener != null) {
                        onClickListener.gotoFragment(BondDateUtil.getDateByPattern(data.get(positon).getDate(), "yyyyMMdd"));
                    }
                }

                // Redraws only when a bar was hit, so that its label appears.
                if (index != -1) {
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float endx = event.getX();
                // A startX of 0 means a slide already fired in this gesture.
                if (startX != 0) {
                    float offset = endx - startX;

                    LogUtil.i(TAG, "offset" + offset + "startx" + startX + "endX" + endx);
                    // Dragging right past the slop reports -1 and dragging left reports 1; smaller
                    // moves leave dateOffset at 0 and report nothing.
                    if (offset > offsetSlop) {
                        dateOffset = -1;
                    } else if (offset < -offsetSlop) {
                        dateOffset = 1;
                    }
                    if (onSlideListener != null && dateOffset != 0) {
                        onSlideListener.refreshData(dateOffset);
                        dateOffset = 0;
                        startX = 0;
                    }
                }
                break;
        }

        // Returning true for every event keeps this view receiving the MOVE events the slide
        // needs.
        return true;
    }

    public void setOnSlideListener(IOnSlideListener OnSlideListener) {
        this.onSlideListener = OnSlideListener;
    }

    public void setIOnClickListener(IOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Widths and heights come from glyph bounds rather than the text advance.
     */
    private float getTextWidth(Paint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    private float getTextHeight(Paint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * Uses the tallest of all month labels so the label band fits whichever months are shown.
     */
    private float getMaxTextHeight(Paint paint) {
        float maxHeight = 0;
        for (String text : BondDateUtil.MONTH_FLAG) {
            float height = getTextHeight(paint, text);
            maxHeight = Math.max(height, maxHeight);
        }
        return maxHeight;
    }
}
