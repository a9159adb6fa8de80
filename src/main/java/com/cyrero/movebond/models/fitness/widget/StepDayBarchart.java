/*
 * Draws one day of steps as bars placed in 24 hourly slots, with hour labels at 0, 6, 12, 18 and
 * 23 in either 12- or 24-hour style. onLayout derives the slot pitch from the view width. onDraw
 * calls initRectList to rebuild one rectangle per SportBean at the slot given by its position,
 * then paints the bars and the axis labels. A touch-down selects the bar under the finger by x
 * alone, and the next draw highlights it with its step count above; a horizontal drag past the
 * slop calls the slide listener with -1 or 1 once per gesture.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyrero.movebond.R;
import com.cyrero.movebond.models.fitness.db.SportBean;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StepDayBarchart extends View {

    public static final String TAG = "StepDayBarchart";

    private List<Rect> mRectList;

    private Paint mTimePaint;

    private Paint mNowPaint;

    private Paint mNumBerPaint;

    private float mCloumnWidth;

    private float mTextWidth;

    private float mTimeTextFromX;

    private float mTimeTextHeight;

    private float mNumberHeight;

    private float mMargin;

    private GradientDrawable mNormalDrawble;

    private GradientDrawable mHighLightDrawble;

    private int mViewHeight;

    private int mViewWidth;

    /**
     * Starts empty, so onDraw draws only the axis until data arrives.
     */
    private List<SportBean> data = new ArrayList<>();

    /**
     * Used only as the sample string whose bounds give the label width and all text heights.
     */
    private static final String DATE_FORMAT = "MM";

    private IOnSlideListener onSlideListener;


    /**
     * Value of the system 12/24 setting. Exactly "12" selects the A/P labels; anything else,
     * including null, selects the 24-hour labels.
     */
    private String timeFormat;

    /**
     * Index of the tapped bar, valid in both mRectList and data, or -1.
     */
    private int postion = -1;

    private final float offsetSlop = 100;

    private float startX = 0;

    private int dateOffset = 0;

    private Context mContext;


    public StepDayBarchart(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public StepDayBarchart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public StepDayBarchart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public void setTimeFormat(String time_format) {
        timeFormat = time_format;
        invalidate();
    }

    private void init() {

        // Read once at construction; setTimeFormat replaces it later.
        timeFormat = Settings.System.getString(
                mContext.getContentResolver(), Settings.System.TIME_12_24);

        mNormalDrawble = (GradientDrawable) getResources().getDrawable(R.drawable.shape_steps_cylinder);
        mHighLightDrawble = (GradientDrawable) getResources().getDrawable(R.drawable.shape_stepday_highlight);

        float timeTextSize = getResources().getDimension(R.dimen.sp_10);
        float numberTextSize = getResources().getDimension(R.dimen.sp_10);

        mTimePaint = new Paint();
        mTimePaint.setAntiAlias(true);
        mTimePaint.setTextSize(timeTextSize);
        mTimePaint.setTextAlign(Paint.Align.CENTER);
        mTimeTextHeight = (int) getTextHeight(mTimePaint);

        mNowPaint = new Paint();
        mNowPaint.setAntiAlias(true);
        mNowPaint.setTextSize(timeTextSize);
        mNowPaint.setTextAlign(Paint.Align.CENTER);
        mNowPaint.setColor(getResources().getColor(R.color.steps_title));

        int numberColor = getResources().getColor(R.color.grey);

        mNumBerPaint = new Paint();
        mNumBerPaint.setAntiAlias(true);
        mNumBerPaint.setColor(numberColor);
        mNumBerPaint.setTextSize(numberTextSize);
        mNumberHeight = (int) getTextHeight(mNumBerPaint);

        // Bar width and vertical margin share the same dimension.
        mCloumnWidth = mMargin = getResources().getDimension(R.dimen.dp_10);

        mTextWidth = (int) getTextWidth(mTimePaint, DATE_FORMAT);

        mRectList = new ArrayList<>();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtil.i(TAG, "onMeasure");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mViewHeight = getHeight();
        mViewWidth = getWidth();
        // The pitch between hourly slots is the width minus the label's overhang beyond the bar,
        // split into 24. For example, width 480, label 14 and bar 10 give (480 - 4) / 24 = 19.83
        // px.
        mTimeTextFromX = (mViewWidth - (mTextWidth - mCloumnWidth)) / 24;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Hour labels use a baseline 2 px above the bottom edge.
        int textBottom = mViewHeight - 2;
        initRectList();
        for (int i = 0; i < mRectList.size(); i++) {
            Rect rect = mRectList.get(i);
            if (postion != i || data == null || mRectList.size() == 0) {
                mNormalDrawble.setBounds(rect);
                mNormalDrawble.draw(canvas);
            } else {

                int steps = data.get(postion).getSteps();
                if (steps == 0) {
                    // A selected bar with no steps is skipped entirely: it is neither drawn
                    // normally nor labelled.
                    continue;
                }
                String text = String.valueOf(steps);
                float numberWidht = getTextWidth(mNumBerPaint, text);

                float fromx = rect.centerX() - numberWidht / 2;
                float fromy = rect.top;

                // The count is centred over the bar and kept inside the view width.
                if (fromx + numberWidht > mViewWidth) {
                    fromx = mViewWidth - numberWidht;
                } else if (fromx < 0) {
                    fromx = 0;
                }
                canvas.drawText(text, fromx, fromy, mNumBerPaint);
                // The highlight drawable replaces the normal one for the selected bar.
                mHighLightDrawble.setBounds(rect);
                mHighLightDrawble.draw(canvas);
            }


        }

        for (int i = 0; i < 24; i++) {
            // Label centres sit at half the label width plus i pitches. This is also the centre of
            // a bar in slot i, because bars start half the label-minus-bar difference in.
            float centerX = mTextWidth / 2 + i * mTimeTextFromX;
            if (!TextUtil.isEmpty(timeFormat) && timeFormat.equals("12")) {
                switch (i) {
                    case 0:
                        canvas.drawText("12A", centerX, textBottom, mTimePaint);
                        break;
                    case 6:
                        canvas.drawText("6A", centerX, textBottom, mTimePaint);
                        break;
                    case 12:
                        canvas.drawText("12P", centerX, textBottom, mTimePaint);
                        break;
                    case 18:
                        canvas.drawText("6P", centerX, textBottom, mTimePaint);
                        break;
                    case 23:
                        canvas.drawText("11P", centerX, textBottom, mTimePaint);
                        break;
                }
            } else {
                switch (i) {
                    case 0:
                        canvas.drawText("0", centerX, textBottom, mTimePaint);
                        break;
                    case 6:
                        canvas.drawText("6", centerX, textBottom, mTimePaint);
                        break;
                    case 12:
                        canvas.drawText("12", centerX, textBottom, mTimePaint);
                        break;
                    case 18:
                        canvas.drawText("18", centerX, textBottom, mTimePaint);
                        break;
                    case 23:
                        canvas.drawText("23", centerX, textBottom, mTimePaint);
                        break;
                }
            }

        }

        super.onDraw(canvas);
    }

    /**
     * Keeps the caller's list and redraws. A null list fails on the size log.
     */
    public void setStepBarChart(List<SportBean> data) {
        this.data = data;
        LogUtil.i(TAG, "data.size() =" + data.size());
        invalidate();
    }

    private void initRectList() {
        mRectList.clear();
        if (data == null || data.size() == 0) {
            return;
        }

        int rectLeft, rectTop, rectRight, rectBottom;
        // Collections.max uses SportBean's natural order, and the chosen element's steps set the
        // scale.
        SportBean max = Collections.max(data);
        // The range leaves the number band free at the top, so the tallest bar ends at
        // mNumberHeight.
        float rangeHeight = mViewHeight - mTimeTextHeight - mMargin - mNumberHeight;
        rectBottom = (int) (mViewHeight - mTimeTextHeight - mMargin);
        int max_steps = max.getSteps();

        for (int i = 0; i < data.size(); i++) {
            SportBean bean = data.get(i);
            // getPosition picks the slot, so entries need not be ordered or cover every hour.
            // Rectangles stay in data order, so their indices match data.
            int period = bean.getPosition();
            int steps = bean.getSteps();

            // Example: height 150 with time text, margin and number heights of 10 each gives
            // bottom 130 and range 120; 500 steps against a 2000 maximum puts the top at 130 - 30
            // = 100.
            rectTop = (int) (rectBottom - steps * 1.f / max_steps * rangeHeight);
            rectLeft = (int) ((mTextWidth - mCloumnWidth) / 2 + period * mTimeTextFromX);
            rectRight = (int) (rectLeft + mCloumnWidth);

            Rect rect = new Rect(rectLeft, rectTop, rectRight, rectBottom);
            mRectList.add(rect);

        }
        // A zero maximum makes every ratio undefined, so no bars are kept.
        if (max.getSteps() == 0) {
            mRectList.clear();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                float y = event.getY();
                // Selects by x only, then redraws even on a miss, so any previous highlight is
                // cleared.
                postion = getDataPostion(startX, y);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                // Clears the selection without redrawing, so the highlight stays until the next
                // draw.
                postion = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                float endx = event.getX();
                // A startX of 0 marks that this gesture has already reported a slide.
                if (startX != 0) {
                    float offset = endx - startX;
                    // Dragging right past the slop reports -1 and dragging left reports 1; smaller
                    // moves report nothing.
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

        // Consuming every event keeps the MOVE and UP events coming to this view.
        return true;
    }

    public void setIOnSlideListener(IOnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }


    /**
     * Always measures "MM", so the result depends only on the paint.
     */
    private int getTextHeight(Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(DATE_FORMAT, 0, DATE_FORMAT.length(), rect);
        return rect.height();
    }

    private int getTextWidth(Paint paint, String string) {
        Rect rect = new Rect();
        paint.getTextBounds(string, 0, string.length(), rect);
        return rect.width();
    }

    /**
     * Returns the first bar whose x-range (edges excluded) holds x. y is not consulted, so a tap
     * anywhere in the column selects that bar.
     */
    private int getDataPostion(float x, float y) {
        int index = -1;

        for (int i = 0; i < mRectList.size(); i++) {
            Rect rect = mRectList.get(i);

            if (x > rect.left && x < rect.left + rect.width()) {
                index = i;
                break;
            }
        }
        return index;
    }
}
