/*
 * Draws one bar per SportBean for a week-style chart, with a date label under each bar and a
 * horizontal goal line that scales the bar heights. setStepBarChart stores the list and the goal
 * and asks for a redraw. Each onDraw rebuilds mRectList through initAllColumn and then paints one
 * drawable per column. A touch-down selects the column whose x range holds the touch, so the next
 * onDraw writes that column's step count above it once; a tap inside that number's box calls
 * gotoFragment. A horizontal drag past offsetSlop calls refreshData with -1 or 1.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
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

public class StepWeekBarchart extends View {

    public static final String TAG = "StepWeekBarchart";
    private int mViewHeight;
    private int mViewWidth;
    /**
     * Bar width in pixels; each bar is centered under its date label.
     */
    private int mCloumnSize;
    private GradientDrawable mNormalDrawble;
    private GradientDrawable mGoalDrawble;
    private GradientDrawable mCurrentDrawable;
    private List<SportBean> data;
    private int goal;
    /**
     * Height of the date pattern text itself, used as a sample to reserve a label band at the
     * bottom of the view.
     */
    private int mTextHeight;
    private Paint mTextPaint;
    private int mMargin;
    /**
     * Rebuilt on every draw; entry i holds the bar of data entry i, and that index match is what
     * lets touch handling read data.get(index).
     */
    private List<RectType> mRectList;
    /**
     * Width of the last date label measured, overwritten for each column inside initAllColumn.
     */
    private float mTextWidth;
    /**
     * Pairs a bar's bounds with the flags onDraw uses to pick its drawable; isCurrent is checked
     * before isGoal, so it wins when both are set.
     */
    class RectType{
        Rect rect;
        boolean isCurrent;

        public Rect getRect() {
            return rect;
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }

        public boolean isCurrent() {
            return isCurrent;
        }

        public void setCurrent(boolean current) {
            isCurrent = current;
        }

        public boolean isGoal() {
            return isGoal;
        }

        public void setGoal(boolean goal) {
            isGoal = goal;
        }

        boolean isGoal;
    }

    private Paint mGoalPaint;

    private Paint mNumberPaint;
    private float mNumberHeight;

    //匹配的数字的默认长度。
    public static final String NUMBER = "123456789";

    //show the numbers of the cloumn which you will press.
    private int index;

    //Those fiels are for matching the cloumn position which have pressed.
    private int positon;
    /**
     * Bounds of the step number shown above the most recently selected bar, in view coordinates; a
     * later touch-down inside it triggers gotoFragment.
     */
    private RectF mNumberRect;
    private Paint mCurrentPaint;
    private Paint mrefPaint;
    private Paint mGoalTextPaint;

    /**
     * X of the last touch-down; 0 means no swipe is pending, so a drag fires at most one refresh
     * until the next down.
     */
    private float startX;
    private int dateOffset;
    public static final String DATE_FORMAT = "M/d";
    public static final String DATE_FORMAT_RU = "dd.MM";

    public StepWeekBarchart(Context context) {
        super(context);
        startX = 0;
        dateOffset = 0;
        index  = -1;
        positon = -1;
        init();
    }

    public StepWeekBarchart(Context context, AttributeSet attrs) {
        super(context, attrs);
        startX = 0;
        dateOffset = 0;
        index  = -1;
        positon = -1;
        init();
    }

    public StepWeekBarchart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startX = 0;
        dateOffset = 0;
        index  = -1;
        positon = -1;
        init();
    }

    /**
     * Loads the three bar drawables and builds the paints and sizes that the draw and touch code
     * read; all three constructors call it after resetting the touch state.
     */
    private void init(){
        mNormalDrawble = (GradientDrawable)getResources().getDrawable(R.drawable.shape_steps_cylinder);
        mGoalDrawble = (GradientDrawable)getResources().getDrawable(R.drawable.shape_step_goal);
        mCurrentDrawable = (GradientDrawable)getResources().getDrawable(R.drawable.shape_step_current);

        //设置矩形
        mGoalDrawble.setShape(GradientDrawable.RECTANGLE);
        mNormalDrawble.setShape(GradientDrawable.RECTANGLE);
        mCurrentDrawable.setShape(GradientDrawable.RECTANGLE);
        int text_size = (int) getResources().getDimension(R.dimen.sp_10);
        int color = getResources().getColor(R.color.grey_text_two);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(text_size);
        // Russian locale uses the day.month pattern, so the reserved label height is measured on
        // that pattern string instead.
        if (Locale.getDefault().getLanguage().equals("ru")){
            mTextHeight = (int) getTextHeight(mTextPaint,DATE_FORMAT_RU);
        }else {
            mTextHeight = (int) getTextHeight(mTextPaint,DATE_FORMAT);
        }
        mCloumnSize = (int) getResources().getDimension(R.dimen.dp_12);
        mMargin = (int) getResources().getDimension(R.dimen.dp_8);
        mRectList = new ArrayList<>();

        mNumberPaint = new Paint();
        mNumberPaint.setAntiAlias(true);
        mNumberPaint.setTextSize(getResources().getDimension(R.dimen.sp_15));
        mNumberPaint.setColor(color);
        // Height of the digits 1 to 9, reserved above the plot so a step number drawn on top of
        // the tallest bar still fits.
        mNumberHeight = getTextHeight(mNumberPaint,NUMBER);

        mGoalPaint = new Paint();
        mGoalPaint.setAntiAlias(true);
        mGoalPaint.setStyle(Paint.Style.STROKE);
        mGoalPaint.setColor(color);
        mGoalPaint.setStrokeWidth(1);

        mrefPaint = new Paint();
        mrefPaint.setAntiAlias(true);
        mrefPaint.setStyle(Paint.Style.STROKE);
        mrefPaint.setColor(color);
        mrefPaint.setStrokeWidth(1);

        mGoalTextPaint = new Paint();
        mGoalTextPaint.setAntiAlias(true);
        mGoalTextPaint.setColor(color);
        mGoalTextPaint.setTextSize(text_size);

        mCurrentPaint = new Paint();
        mCurrentPaint.setTextSize(text_size);
        mCurrentPaint.setAntiAlias(true);
        mCurrentPaint.setColor(getResources().getColor(R.color.steps_title));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the spec sizes directly whatever the measure mode, so the chart fills the size its
        // parent offers.
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputes every bar before painting, so a change of data, goal or size takes effect on
        // the next invalidate.
        initAllColumn(canvas);
        if (mRectList!= null){
            for (RectType rectType : mRectList){
                if (rectType.isCurrent()){
                    mCurrentDrawable.setBounds(rectType.getRect());
                    mCurrentDrawable.draw(canvas);
                }
                else if (rectType.isGoal()){
                    mGoalDrawble.setBounds(rectType.getRect());
                    mGoalDrawble.draw(canvas);
                }else {
                    mNormalDrawble.setBounds(rectType.getRect());
                    mNormalDrawble.draw(canvas);
                }
            }
        }
        // index is set only by a touch-down; the number is drawn on this pass and index is reset,
        // so any later redraw without a touch hides it again.
        if (index != -1 && data != null && mRectList.size() != 0) {
            int steps = data.get(index).getSteps();
            // A zero-step bar gets no label; the early return also skips super.onDraw.
            if (steps == 0) {
                index = -1;
                return;
            }
            final String number = String.valueOf(steps);
            final Rect mRect = mRectList.get(index).getRect();
            final float mTextWidth = getTextWidth(mNumberPaint, number);
            // Centers the text on the bar, with its baseline at the bar top, and clamps it to the
            // view; for example a 40 px number over a bar centered at x=10 starts at -10 and is
            // moved to 0.
            float from_x = mRect.centerX() - mTextWidth / 2;
            float from_y = mRect.top;
            if (from_x + mTextWidth > mViewWidth){
                from_x = mViewWidth - mTextWidth;
            }else if (from_x<0){
                from_x = 0;
            }
            canvas.drawText(number, from_x, from_y, mNumberPaint);
            index = -1;
        }
        super.onDraw(canvas);
    }

    /**
     * Lays out the goal line, date labels and bar rects; it returns without drawing when there is
     * no data or goal is 0, since goal is a divisor in the bar height formula.
     */
    private void initAllColumn(Canvas canvas){
        if (data == null || data.size() == 0 || goal == 0){
            return;
        }
        if (mRectList != null){
            mRectList.clear();
        }
        //找到最大的数
        SportBean max = Collections.max(data);
        //底部y坐标
        float bottomY = mViewHeight - mTextHeight - mMargin;
        // Vertical span left for bars once the bottom label band, the margin and the top number
        // band are taken off.
        float viewHeight = mViewHeight - mTextHeight - mMargin - mNumberHeight;
        float topYDelta;
        RectType mRectType;
        float goal2Y;
        // A goal above the largest entry's steps puts the line at a quarter of the plot height
        // below the number band. Otherwise the line sits in proportion to that entry; for example
        // bottomY 260, viewHeight 200, goal 5000 and a 10000-step maximum give 260 - 0.5*200 =
        // 160.
        if (goal > max.getSteps()){
            goal2Y = viewHeight/4 + mNumberHeight;
        }else{
            goal2Y = bottomY - goal * 1.0f / max.getSteps() * viewHeight;
        }
        // Pixel height of the goal; bars are scaled so that steps equal to goal reach the line
        // exactly.
        topYDelta = bottomY - goal2Y;
        Path path = new Path();
        path.moveTo(0,goal2Y);
        path.lineTo(mViewWidth,goal2Y);
        //画目标线
        canvas.drawPath(path,mGoalPaint);
        String goalInfo = goal + " " + getResources().getString(R.string.lower_steps);
        //每周的目标进度
        canvas.drawText(goalInfo,mViewWidth - getTextWidth(mGoalTextPaint,goalInfo)-5,goal2Y-5,mGoalTextPaint);
        for (int i = 0;i < data.size(); i++){
            SportBean sportBean = data.get(i);
            mRectType = new RectType();
            long long_time = sportBean.getDate();
            Date date = BondDateUtil.getDateByPattern(long_time, "yyyyMMdd");
            String time;
            if (Locale.getDefault().getLanguage().equals("ru")){
                time = BondDateUtil.formatDateByPattern(DATE_FORMAT_RU, long_time);
            }else{
                time = BondDateUtil.formatDateByPattern(DATE_FORMAT, long_time);
            }
            mTextWidth = getTextWidth(mTextPaint, time);
            // Every entry gets an equal slot, found by integer division, and its label is centered
            // in that slot; for example width 700 with 7 entries gives 100 px slots, and a 30 px
            // label starts at 100*i + 35.
            int cloumnWidth = mViewWidth/data.size();
            float x = cloumnWidth*i + (cloumnWidth - mTextWidth)/2;

            int text_x = (int) x;
            Paint mCurrentPaint = mTextPaint;
            // Today's label uses the highlight paint; the other labels keep mTextPaint.
            if (BondDateUtil.isCurrentDay(date.getTime())){
                mCurrentPaint = this.mCurrentPaint;
            }
            //绘制日期
            LogUtil.i(TAG,mCurrentPaint.getTextSize()+"text_size");
            // Label baseline sits 2 px above the view bottom.
            canvas.drawText(time, text_x, mViewHeight - 2, mCurrentPaint);
            // Height is steps/goal times the goal height; for example 2500 of 5000 steps with
            // topYDelta 100 and bottomY 260 gives a top of 210.
            int from_y = (int) (bottomY - sportBean.getSteps()*1.0f/goal * topYDelta);
            // Centers the bar of width mCloumnSize under the label just drawn.
            int from_x = (int) (text_x + (mTextWidth -mCloumnSize)/2);
            final Rect rect = new Rect(from_x,from_y,from_x+mCloumnSize,(int)bottomY);
            mRectType.setRect(rect);
            mRectType.setGoal(sportBean.isGetGoal());
            mRectList.add(mRectType);
        }
        // When the largest entry has zero steps no bars are kept, but the labels and goal line are
        // already drawn.
        if (max.getSteps() == 0){
            mRectList.clear();
        }
    }
    /**
     * Keeps the list reference as given and redraws; a goal of 0 makes initAllColumn draw nothing
     * new.
     */
    public void setStepBarChart(List<SportBean> data, int goal){
        this.data = data;
        this.goal = goal;
        invalidate();
    }

    public void setIOnClickListener(IOnClickListener mIOnClickListener) {
        this.onClickListener = mIOnClickListener;
    }

    private IOnClickListener onClickListener;

    public void setOnSlideListener(IOnSlideListener onSlideListener){
        this.onSlideListener = onSlideListener;
    }
    //偏移常量
    private final float offsetSlop = 100f;
    private IOnSlideListener onSlideListener;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventY = event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                // Selects a column by x alone; the y passed in is not checked.
                index = getPostion(startX,eventY);
                if (index != -1 && data != null && mRectList.size() != 0) {
                    final String number = String.valueOf(data.get(index).getSteps());
                    final Rect mRect = mRectList.get(index).getRect();
                    final float mTextWidth = getTextWidth(mNumberPaint, number);
                    final float mNumberHeight = getTextHeight(mNumberPaint, number);
                    float from_x = mRect.centerX() - mTextWidth / 2;
                    float from_y = mRect.top;
                    // Box spans the number's measured width and height just above the bar top,
                    // matching where onDraw places the text.
                    mNumberRect = new RectF(from_x, mRect.top - mNumberHeight, mTextWidth + from_x, from_y);
                    positon = index;
                }
                // Tests the touch against the number box of the selected column, either the one
                // picked by this down or the last one picked, so tapping a visible number opens
                // that entry's date.
                if (positon != -1 && mNumberRect !=null){
                    if (startX > mNumberRect.left && startX < mNumberRect.left + mNumberRect.width() && eventY > mNumberRect.top
                            && eventY < mNumberRect.top + mNumberRect.height()){
                        if (onClickListener != null){
                            Date date = BondDateUtil.getDateByPattern(data.get(positon).getDate(), "yyyyMMdd");
                            onClickListener.gotoFragment(date);
                        }
                    }
                }
                // Redraws only when a bar was hit, so onDraw can show its number.
                if (index != -1) {
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float endX = event.getX();
                // For example a down at 50 and a move to 170 give an offset of 120 > 100, so
                // refreshData(-1) fires once and startX is reset to 0.
                if (startX != 0){
                    float offset = endX - startX;
                    if (offset > offsetSlop){//向右滑动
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
     * Measures the tight glyph bounds, not the advance width, so the result can be a little
     * narrower than the space drawText takes.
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
     * Returns the first bar whose x range strictly holds x, or -1; y is not checked, and a touch
     * exactly on an edge matches nothing.
     */
    private int getPostion(float x,float y){
        for (int i = 0;i<mRectList.size();i++){
            Rect mRect = mRectList.get(i).getRect();
            if (x>mRect.left&&x<mRect.left+mRect.width()){
                return i;
            }
        }
        return -1;
    }
}
