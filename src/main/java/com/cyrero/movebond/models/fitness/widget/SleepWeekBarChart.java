/*
 * Draws one column per SleepBean across the width, each with a date label at the bottom, a bar for
 * total sleep minutes and an overlaid bar for the deep share. setSleepBarChart stores the list and
 * invalidates; onDraw calls initAllColumn to draw the labels and rebuild the bar rectangles, then
 * paints the bars. Touches feed back into drawing: a tap on a bar sets index so the next draw
 * shows that bar's hours and minutes. A later tap above the remembered bar reports its date
 * through IOnClickListener, and a horizontal drag past 100 pixels asks IOnSlideListener for the
 * previous or next range.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SleepWeekBarChart extends View {
    public static final String TAG = "StepWeekBarchart";
    private int mViewHeight;
    private int mViewWidth;
    private int mTextHeight;
    private float mTextWidth;
    /**
     * Bar width in pixels; also used as the gap between the bar bottoms and the date labels.
     */
    private int mCloumnSize;
    private int mMargin;
    private float startX = 0;
    /**
     * Swipe direction passed to refreshData: -1 for a rightward drag, 1 for a leftward one, 0 when
     * none is pending.
     */
    private int dateOffset = 0;
    private Paint mTextPaint;
    private List<Rect> mTotalRectList;
    private GradientDrawable mMoveingDrawble;
    private GradientDrawable mStaticDrawable;
    private List<Rect> mDeepRectList;
    private List<SleepBean> data;
    public static final String DATE_FORMAT_RU = "dd.MM";
    public static final String DATE_FORMAT = "M/d";
    /**
     * Horizontal drag distance in pixels that a move must exceed before a slide is reported.
     */
    private final float offsetSlop = 100;
    public static final String NUMBER = "123456789";
    private float mNumberHeight;
    private Paint mNumberPaint;
    private RectF mNumberRect;
    /**
     * Bar whose duration label the next onDraw paints; -1 means none, and onDraw resets it after
     * drawing.
     */
    private int index = -1;
    /**
     * Last bar hit by a tap, kept across touches so that a later tap inside mNumberRect can open
     * that bar's date.
     */
    private int positon = -1;
    private Paint mGoalPaint;
    private Paint mGoalTextPaint;
    private Paint mCurrentPaint;
    private IOnClickListener onClickListener;
    private IOnSlideListener onSlideListener;

    public SleepWeekBarChart(Context context) {
        super(context);
        init();
    }

    public SleepWeekBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SleepWeekBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mStaticDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.shape_deep_sleep);
        mMoveingDrawble = (GradientDrawable) getResources().getDrawable(R.drawable.shape_light_sleep);
        mStaticDrawable.setShape(GradientDrawable.RECTANGLE);
        mMoveingDrawble.setShape(GradientDrawable.RECTANGLE);
        //字体大小
        int textSize = (int) getResources().getDimension(R.dimen.sp_10);
        int color = getResources().getColor(R.color.grey_text_two);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(textSize);
        if (Locale.getDefault().getLanguage().equals("ru")){
            // The height is measured from the pattern string itself as a sample of label text,
            // using the dotted day-month pattern for Russian.
            mTextHeight = (int) getTextHeight(mTextPaint,DATE_FORMAT_RU);
        }else{
            mTextHeight = (int) getTextHeight(mTextPaint, DATE_FORMAT);
        }
        mCloumnSize = (int) getResources().getDimension(R.dimen.dp_12);
        mMargin = (int) getResources().getDimension(R.dimen.dp_8);
        mTotalRectList = new ArrayList<>();
        mDeepRectList = new ArrayList<>();
        mNumberPaint = new Paint();
        mNumberPaint.setAntiAlias(true);
        mNumberPaint.setTextSize(getResources().getDimension(R.dimen.sp_15));
        mNumberPaint.setColor(color);
        // Height of a run of digits, reserved above the tallest bar for the duration label.
        mNumberHeight = getTextHeight(mNumberPaint, NUMBER);
        mGoalPaint = new Paint();
        mGoalPaint.setAntiAlias(true); // 消除锯齿
        mGoalPaint.setStyle(Paint.Style.STROKE);
        mGoalPaint.setColor(color);
        mGoalPaint.setStrokeWidth(1);
        mGoalTextPaint = new Paint();
        mGoalTextPaint.setAntiAlias(true);
        mGoalTextPaint.setColor(color);
        mGoalTextPaint.setTextSize(textSize);
        mCurrentPaint = new Paint();
        mCurrentPaint.setTextSize(textSize);
        mCurrentPaint.setAntiAlias(true);
        mCurrentPaint.setColor(getResources().getColor(R.color.steps_title));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilds mTotalRectList and mDeepRectList and draws the date labels before the bars are
        // painted from those lists; the deep bars are drawn second so they cover the lower part of
        // the total bars.
        initAllColumn(canvas);
        for (Rect rectF : mTotalRectList) {
            mMoveingDrawble.setBounds(rectF);
            mMoveingDrawble.draw(canvas);
        }
        for (Rect rectF : mDeepRectList) {
            mStaticDrawable.setBounds(rectF);
            mStaticDrawable.draw(canvas);
        }
        if (index != -1 && data != null && mTotalRectList.size() != 0) {
            int totalSleepTime = data.get(index).getTotal_sleep_minutes();
            // Example: 450 minutes gives "7", the hour string, "30" and the minute string.
            String totalSteps = totalSleepTime / 60 + getResources().getString(R.string.string_hour)
                    + totalSleepTime % 60 + getResources().getString(R.string.string_minute);
            Rect rect = mTotalRectList.get(index);
            float textWidth = getTextWidth(mNumberPaint, totalSteps);
            float startx = (rect.centerX() - textWidth / 2);
            float fromy = rect.top;
            // Clamps the label to the right edge or to 0 so it stays inside the view horizontally;
            // its baseline sits on the bar top.
            if (startx + textWidth > mViewWidth) {
                startx = mViewWidth - textWidth;
            } else if (startx < 0) {
                startx = 0;
            }
            LogUtil.i(TAG, "fromy" + fromy + "textHeight" + mNumberHeight);
            canvas.drawText(totalSteps, startx, fromy, mNumberPaint);
            index = -1;
        }
        super.onDraw(canvas);
    }

    private void initAllColumn(Canvas canvas) {
        if (data == null || data.size() == 0) {
            return;
        }
        if (mTotalRectList != null) {
            mTotalRectList.clear();
        }
        if (mDeepRectList != null) {
            mDeepRectList.clear();
        }
        // The bean chosen by SleepBean's natural ordering sets the scale, with its total minutes
        // mapped to the full bar height. It is picked before future days are zeroed below.
        SleepBean maxData = Collections.max(data);
        // Bars end one column width above the date labels; mHeight is the span a bar can grow
        // through, below the reserved label band of mNumberHeight.
        int columnBottom = mViewHeight - mTextHeight - mCloumnSize;
        int columnTop;
        float mHeight = mViewHeight - mTextHeight - mMargin - mNumberHeight;
        int maxTotalSleep = maxData.getTotal_sleep_minutes();
        for (int i = 0; i < data.size(); i++) {
            SleepBean sleepBean = data.get(i);
            long current = sleepBean.getDate();
            Date date = BondDateUtil.getDateByPattern(current, "yyyyMMdd");
            String text = new SimpleDateFormat(Locale.getDefault().getLanguage().equals("ru")
                    ? SleepWeekBarChart.DATE_FORMAT_RU : SleepWeekBarChart.DATE_FORMAT).format(date);
            // Beans dated after the value getConstantDate returns for the current time in seconds
            // get zero total and deep minutes, and the change is written back into the caller's
            // list.
            if (current > BondDateUtil.getConstantDate(System.currentTimeMillis() / 1000, "yyyyMMdd")) {
                sleepBean.setTotal_sleep_minutes(0);
                sleepBean.setDeep_minutes(0);
            }
            mTextWidth = getTextWidth(mTextPaint, text);
            int startX = mViewWidth / data.size();
            // Each bean gets an equal slot of the width with its label centered in it; for
            // example, width 700 with 7 beans gives 100-pixel slots, so a 30-pixel label in slot 2
            // starts at 235.
            int left = (int) (startX * i + (startX - mTextWidth) / 2);
            //是否是今天的颜色
            Paint currentPaint = mTextPaint;
            if (BondDateUtil.isCurrentDay(date.getTime())) {
                currentPaint = mCurrentPaint;
            }
            canvas.drawText(text, left, mViewHeight - 2, currentPaint);
            float totalSleepTime = sleepBean.getTotal_sleep_minutes();
            float deepTime = sleepBean.getDeep_minutes();
            // A bar equal to maxTotalSleep starts at mNumberHeight, and smaller totals start
            // proportionally lower.
            columnTop = (int) ((1.0f - totalSleepTime * 1.0f / maxTotalSleep) * mHeight + mNumberHeight);
            // Centers the bar under its date label.
            int lightBarLeft = (int) (left + (mTextWidth - mCloumnSize) / 2);
            int lightBarRight = lightBarLeft + mCloumnSize;
            Rect moveingRectF = new Rect(lightBarLeft, columnTop, lightBarRight, columnBottom);
            mTotalRectList.add(moveingRectF);
            // Without deep or total minutes only the total bar is kept, which also avoids dividing
            // by a zero total below.
            if (deepTime == 0 || totalSleepTime == 0) {//如果没数据画全灰
                continue;
            }
            // The deep bar covers the bottom part of the total bar in the proportion deep/total;
            // for example, top 100, bottom 300, 400 total and 100 deep minutes give a deep bar
            // from 250 to 300.
            int staticColumnTop = (int) ((columnBottom - columnTop) * (1.0f - (deepTime * 1.0f / totalSleepTime)) + columnTop);
            Rect staticRectF = new Rect(lightBarLeft, staticColumnTop, lightBarRight, columnBottom);
            mDeepRectList.add(staticRectF);
        }
        // With a zero scale the divisions above produce non-finite values, so all bars are dropped
        // and only the date labels remain.
        if (maxTotalSleep == 0) {
            mTotalRectList.clear();
            mDeepRectList.clear();
        }
    }

    public void setSleepBarChart(List<SleepBean> data) {
        this.data = data;
        // The list must not be null, since its size is read here.
        LogUtil.i(TAG, data.size() + "data.size()");
        invalidate();
    }

    public void setIOnClickListener(IOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnSlideListener(IOnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float endX;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // startX also serves as the anchor from which the move branch measures drag
                // distance.
                startX = event.getX();
                float y = event.getY();
                index = getPostion(startX, y);
                LogUtil.i(TAG, "index" + index);
                // A tap on a bar is remembered in positon, and mNumberRect is built over that bar:
                // as wide as the raw minute count and reaching from the top of the view down to
                // the bar top.
                if (index != -1 && data != null && mTotalRectList.size() != 0) {
                    String totalSteps = String.valueOf(data.get(index).getTotal_sleep_minutes());
                    Rect rect = mTotalRectList.get(index);
                    float textWidth = getTextWidth(mNumberPaint, totalSteps);
                    float startX = (rect.centerX() - textWidth / 2);
                    float fromY = rect.top;
                    mNumberRect = new RectF(startX, 0, startX + textWidth, fromY);
                    positon = index;
                }
                LogUtil.i(TAG, startX + "xy" + y);
                LogUtil.i(TAG,"postion"+positon+"index"+index);
                // The rectangle lies above the bar while a bar hit lies inside the bar, so this
                // fires on a later tap above the remembered bar; such a tap leaves positon and
                // mNumberRect unchanged.
                if (positon != -1 && mNumberRect != null) {
                    if (startX > mNumberRect.left && startX < mNumberRect.left + mNumberRect.width()
                            && y > mNumberRect.top && y < mNumberRect.top + mNumberRect.height()) {
                        if (onClickListener != null) {
                            onClickListener.gotoFragment(BondDateUtil.getDateByPattern(data.get(positon).getDate(), "yyyyMMdd"));
                        }
                    }
                }
                // Redraws so onDraw paints the duration label for the tapped bar.
                if (index != -1) {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                endX = event.getX();
                if (startX != 0) {
                    float offsetX = endX - startX;
                    LogUtil.i(TAG,"offset"+offsetX+"startx"+startX+"endX"+endX);
                    if (offsetX > offsetSlop) {
                        dateOffset = -1;
                    } else if (offsetX < -offsetSlop) {
                        dateOffset = 1;
                    }
                    // Reports the swipe once, then clears startX so further moves in the same
                    // gesture are ignored until the next press.
                    if (onSlideListener != null && dateOffset != 0) {
                        onSlideListener.refreshData(dateOffset);
                        dateOffset = 0;
                        startX = 0;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Consuming every event keeps move events arriving after a press.
        return true;
    }

    /**
     * Uses getTextBounds, so the result is the width of the tight glyph box rather than the
     * advance width.
     */
    private float getTextWidth(Paint paint, String str) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.width();
    }

    private float getTextHeight(Paint paint, String str) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.height();
    }

    /**
     * Returns the index of the first bar rectangle that strictly contains the point, or -1; points
     * on an edge miss.
     */
    private int getPostion(float x, float y) {
        Rect rect;
        for (int i = 0; i < mTotalRectList.size(); i++) {
            rect = mTotalRectList.get(i);
            if (x > rect.left && x < (rect.left + rect.width())
                    && y > rect.top
                    && y < rect.top + rect.height()) {
                return i;
            }
        }
        return -1;
    }

}
