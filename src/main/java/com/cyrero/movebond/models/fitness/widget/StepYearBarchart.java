/*
 * Draws a twelve-month step chart: bars scaled against the largest entry, with month labels taken
 * from BondDateUtil.MONTH_FLAG by list position. onMeasure fixes the label pitch from the width,
 * and each onDraw rebuilds the bar rects in initAllCloumn and paints them. Touch handling matches
 * the weekly chart: a touch-down picks a bar by x and shows its step count on the next draw, a tap
 * on that number calls gotoFragment with the entry's date, and a drag past offsetSlop calls
 * refreshData with -1 or 1.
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
import com.cyrero.movebond.models.fitness.db.SportBean;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StepYearBarchart extends View {

    public StepYearBarchart(Context context) {
        super(context);
        startX = 0;
        dateOffset = 0;
        index = -1;
        positon = -1;
        init();
    }

    public StepYearBarchart(Context context, AttributeSet attrs) {
        super(context, attrs);
        startX = 0;
        dateOffset = 0;
        index = -1;
        positon = -1;
        init();
    }

    public StepYearBarchart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startX = 0;
        dateOffset = 0;
        index = -1;
        positon = -1;
        init();
    }

    public static final String TAG = "StepYearBarChart";
    private int mViewHeight;
    private int mViewWidth;
    private int mCloumnSize;
    private GradientDrawable mNormalDrawble;
    private List<SportBean> data;
    /**
     * One rect per data entry, in list order, so a touch index doubles as a data index.
     */
    private List<Rect> mRectList = new ArrayList<>();
    /**
     * Label baseline, set so that the text's bottom font metric touches the view bottom.
     */
    private float mTextBaseLineY;
    /**
     * Gap between two month label slots, derived in onMeasure.
     */
    private int mTextMargin;
    private Paint mTextPaint;
    private int mMargin;
    private float mTextWidth;
    private float mTextHeight;
    private Paint mNumberPaint;
    private float mNumberHeight;
    private RectF mNumberRect;
    private Paint mCurrentPaint;
    public static final String NUMBER = "123456789";

    private void init() {
        mNormalDrawble = (GradientDrawable) getResources().getDrawable(R.drawable
                .shape_steps_cylinder);
        //设置矩形
        mNormalDrawble.setShape(GradientDrawable.RECTANGLE);
        int text_size = (int) getResources().getDimension(R.dimen.sp_10);

        // Bar width and side margin share one dimension, so changing it moves both the bars and
        // the outer padding.
        mCloumnSize = mMargin = (int) getResources().getDimension(R.dimen.size_10_dp);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(getResources().getColor(R.color.color_content_text));
        mTextPaint.setTextSize(text_size);
        // The width and height of the sample text "May" size every month slot, whatever the
        // month's own label is.
        mTextWidth = getTextWidth(mTextPaint,"May");
        mTextHeight = getTextHeight(mTextPaint,"May");

        int color = getResources().getColor(R.color.grey);
        mNumberPaint = new Paint();
        mNumberPaint.setAntiAlias(true);
        mNumberPaint.setTextSize(getResources().getDimension(R.dimen.sp_12));
        mNumberHeight = getTextHeight(mNumberPaint,NUMBER);
        mNumberPaint.setColor(color);

        mCurrentPaint = new Paint();
        mCurrentPaint.setAntiAlias(true);
        mCurrentPaint.setTextSize(text_size);
        mCurrentPaint.setColor(getResources().getColor(R.color.steps_title));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Trims 20 px off the measured width before any layout math.
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec) - 20;
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        mTextBaseLineY = mViewHeight - fontMetrics.bottom;

        // Fits twelve label slots and eleven gaps between the two margins; for example width 700,
        // margin 20 and label width 30 give (700 - 40 - 360) / 11 = 27.
        mTextMargin = (int)((mViewWidth - mMargin*2 - mTextWidth * 12)/11);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data the columns were already cleared when the list was set.
        if (data != null && data.size() != 0){
            initAllCloumn(canvas);
        }
        for (Rect rect:mRectList) {
            mNormalDrawble.setBounds(rect);
            mNormalDrawble.draw(canvas);
        }
        // The number for the selected bar is drawn once and index is reset, so the next redraw
        // without a touch hides it.
        if (index != -1 && this.data != null && mRectList.size() != 0) {
            int steps = this.data.get(index).getSteps();
            if (steps == 0) {
                index = -1;
                return;
            }
            String mNumber = String.valueOf((steps));
            final Rect mRect = mRectList.get(index);
            final float mTextWidth = getTextWidth(mNumberPaint, mNumber);
            // Centers the number over the bar and clamps it to the trimmed width; the baseline is
            // the bar top.
            float from_x = mRect.centerX() - mTextWidth/2;
            float from_y = mRect.top;
            LogUtil.i(TAG,"fromy" + from_y +"textHeight" + mNumberHeight);
            if (from_x + mTextWidth > mViewWidth){
                from_x = mViewWidth - mTextWidth;
            }else if (from_x<0){
                from_x = 0;
            }
            canvas.drawText(mNumber, from_x, from_y, mNumberPaint);
            index = -1;
        }
        super.onDraw(canvas);
    }

    /**
     * Rebuilds the bars from scratch, with heights relative to the largest entry so that entry
     * reaches the top of the plot area.
     */
    private void initAllCloumn(Canvas canvas){
        mRectList.clear();
        //找到最大的数
        SportBean max = Collections.max(data);
        int maxValue = max.getSteps();
        //留顶部一个高度的空白
        float viewHeight = mViewHeight - mTextHeight - mMargin - mNumberHeight;
        // Bar bottom sits above the label band by mCloumnSize, which equals mMargin.
        int bottomy = (int)(mViewHeight - mTextHeight - mCloumnSize);
        for (int i=0;i < data.size();i++){
            SportBean sportBean = data.get(i);
            long long_time = sportBean.getDate();
            // Label x is the slot pitch times i, shifted 5 px left; for example a pitch of 57 at
            // i=2 gives 109, and the text is drawn at 109 + mMargin.
            float x = mTextWidth + mTextMargin;
            float letterWidth = 5f;
            x*=i;
            x -= letterWidth;
            Paint mCurrentPaint = mTextPaint;
            if (BondDateUtil.isCurrentMonth(long_time)){
                mCurrentPaint = this.mCurrentPaint;
            }
            //绘制月份

            if (i == 11 && (Locale.getDefault().getLanguage().equals("zh")||Locale.getDefault().getLanguage().equals("zh-rCN"))) {
                canvas.drawText("  "+BondDateUtil.MONTH_FLAG[i], x+mMargin+2, mTextBaseLineY, mCurrentPaint);
            }else{
                canvas.drawText(BondDateUtil.MONTH_FLAG[i], x+mMargin, mTextBaseLineY, mCurrentPaint);
            }


            //获取矩形
            int from_y = (int) (bottomy - sportBean.getSteps()*1.0f/maxValue * viewHeight);
            // The bar is centered in its label slot using the same pitch but without the 5 px
            // label shift.
            int from_x = (int) ((mTextWidth -mCloumnSize)/2 + i * (mTextMargin + mTextWidth)) + mMargin;
            final Rect rect = new Rect(from_x,from_y,from_x+mCloumnSize,(int)bottomy);
            mRectList.add(rect);
        }
        // A zero maximum leaves no bars, since every height would come from 0/0.
        if (max.getSteps() == 0){
            mRectList.clear();
        }
    }
    /**
     * An empty list clears the bars and the tap selection at once; a non-empty list is laid out on
     * the next draw.
     */
    public void setStepBarChart(List<SportBean> list){
        LogUtil.i(TAG,"size : "+list.size());
        data = list;
        if (list.size() == 0) {
            mRectList.clear();
            positon = -1;
        }
        invalidate();
    }

    private int positon;

    /**
     * Returns the first bar whose x range strictly holds x, or -1; y is not used.
     */
    private int getPostion(float x,float y){
        for (int i = 0;i<mRectList.size();i++){
            Rect mRect = mRectList.get(i);
            if (x>mRect.left&&x<mRect.left+mRect.width()){
                return i;
            }
        }
        return -1;
    }

    private float startX;
    private int dateOffset;
    private final float offsetSlop = 100f;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventY = event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                index = getPostion(startX,eventY);
                LogUtil.i(TAG,"index"+index);
                if (index != -1 && data != null && mRectList.size() != 0) {
                    final String number = String.valueOf(data.get(index).getSteps());
                    final Rect mRect = mRectList.get(index);
                    final float mTextWidth = getTextWidth(mNumberPaint, number);
                    final float mNumberHeight = getTextHeight(mNumberPaint, number);
                    float from_x = mRect.centerX() - mTextWidth / 2;
                    float from_y = mRect.top;
                    mNumberRect = new RectF(from_x, mRect.top - mNumberHeight, mTextWidth + from_x, from_y);
                    positon = index;
                }
                LogUtil.i(TAG,startX + "xy" + eventY);
                LogUtil.i(TAG,"postion"+positon+"index"+index);
                if (positon != -1 && mNumberRect !=null){
                    if (startX > mNumberRect.left && startX < mNumberRect.left + mNumberRect.width() && eventY > mNumberRect.top
                            && eventY < mNumberRect.top + mNumberRect.height()){
                        if (onClickListener != null){
                            Date date = BondDateUtil.getDateByPattern(data.get(positon).getDate(), "yyyyMMdd");
                            onClickListener.gotoFragment(date);
                        }
                    }
                }
                if (index != -1) {
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float endX = event.getX();
                if (startX != 0){
                    float offset = endX - startX;
                    LogUtil.i(TAG,"offset"+offset+"startx"+startX+"endX"+endX);
                    if (offset > offsetSlop){
                        dateOffset = -1;
                    }else if (offset < -offsetSlop){
                        dateOffset = 1;
                    }
                    if (onSlideListener != null && dateOffset != 0){
                        onSlideListener.refreshData(dateOffset);
                        dateOffset = 0;
                        startX = 0;
                    }
                }
                break;
        }
        return true;
    }
    /**
     * Selected bar for the next draw, or -1; onDraw resets it after drawing the number.
     */
    private int index;
    public void setOnSlideListener(IOnSlideListener onSlideListener){
        this.onSlideListener = onSlideListener;
    }

    public void setIOnClickListener(IOnClickListener mIOnClickListener) {
        this.onClickListener = mIOnClickListener;
    }
    private IOnClickListener onClickListener;
    private IOnSlideListener onSlideListener;
    /**
     * Uses tight glyph bounds, so the widths and heights measured here can be smaller than the
     * space drawText takes.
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

}
