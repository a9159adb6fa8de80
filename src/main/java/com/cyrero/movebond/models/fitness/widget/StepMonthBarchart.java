/*
 * Draws a bar chart of step totals, one bar per SportBean, each labelled underneath with its
 * start-end date range, and lets the user tap a bar to see its count or swipe sideways to ask for
 * another range. setStepBarChart stores the list and invalidates, then onDraw rebuilds the bar
 * rectangles in initAllCloumn from the size recorded by onMeasure and paints them. A touch-down
 * sets index, which the next onDraw consumes to draw that bar's count once. positon and
 * mNumberRect persist so a later tap on that number calls IOnClickListener.gotoFragment, and
 * horizontal drags past offsetSlop call IOnSlideListener.refreshData with a direction.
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
import com.cyrero.movebond.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Description:步数月视图的控件
 */
public class StepMonthBarchart extends View {
    /**
     * Raw sizes from the last measure specs; the whole column layout in initAllCloumn is computed
     * from these two values.
     */
    private int mViewHeight;
    private int  mViewWidth;
    private Paint mTextPaint;
    private GradientDrawable mNormalDrawble;
    private int mCloumnSize;//柱形图大小
    /**
     * mTextHeight is measured once from the date pattern string itself, not from a formatted date;
     * mTextWidth is overwritten for each label while the columns are laid out.
     */
    private int mTextHeight,mTextWidth,mMargin;
    private Paint mNumberPaint;
    /**
     * Hit area of the step number above the selected bar, rebuilt on each touch-down that lands on
     * a bar and cleared by setStepBarChart.
     */
    private RectF mNumberRect;
    /**
     * Height of the digit glyphs in mNumberPaint, reserved above the tallest bar so its number
     * fits in the view.
     */
    private float mNumberHeight;
    /**
     * One rectangle per data entry in the same order, so one index selects both the bar and its
     * SportBean.
     */
    private List<Rect> mRectList;
    public static final String TAG = "StepMonthBarChart";
    /**
     * Bar chosen by the latest touch-down; onDraw shows its count once and resets this to -1, so
     * the number vanishes on the next redraw.
     */
    private int index = -1;
    /**
     * Last bar whose number rectangle was built; unlike index it survives redraws so a later tap
     * on the number can still be matched to data.
     */
    private int positon = -1;
    public static final String DATE_FORMAT_RU = "dd.MM";
    public static final String DATE_FORMAT = "M/d";
    /**
     * Only used to measure digit height for mNumberHeight.
     */
    public static final String NUMBER = "123456789";
    private String mFormat;
    private Paint mCurrentPaint;

    public StepMonthBarchart(Context context) {
        super(context);
        init( );
    }

    public StepMonthBarchart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( );
    }

    public StepMonthBarchart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init( );
    }

    /**
     * 初始化一些常量和画笔
     */
    private void init(){
        // One drawable serves every bar: onDraw moves its bounds to each rectangle before drawing.
        mNormalDrawble = (GradientDrawable) getResources().getDrawable(R.drawable.shape_steps_cylinder);
        mNormalDrawble.setShape(GradientDrawable.RECTANGLE);

        int textSieze = (int) getResources().getDimension(R.dimen.sp_10);
        mCloumnSize = (int) getResources().getDimension(R.dimen.dp_12);
        mMargin = (int) getResources().getDimension(R.dimen.size_10_dp);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(textSieze);
        // Russian locale gets dd.MM labels, every other language M/d; mFormat is then used for
        // every date label.
        if(Locale.getDefault().getLanguage().equals("ru"))
        {
            mTextHeight = (int) getTextHeight(mTextPaint,DATE_FORMAT_RU);
            mFormat = DATE_FORMAT_RU;
        }else
        {
            mTextHeight = (int) getTextHeight(mTextPaint,DATE_FORMAT);
            mFormat = DATE_FORMAT;
        }

        mRectList = new ArrayList<>();
        int textColor = getResources().getColor(R.color.grey);
        mNumberPaint = new Paint();
        mNumberPaint.setAntiAlias(true);
        mNumberPaint.setTextSize(getResources().getDimension(R.dimen.sp_15));
        mNumberHeight = getTextHeight(mNumberPaint, NUMBER);
        mNumberPaint.setColor(textColor);

        // Paint for the current week's labels: same size as mTextPaint, different colour.
        mCurrentPaint = new Paint();
        mCurrentPaint.setTextSize(textSieze);
        mCurrentPaint.setColor(getResources().getColor(R.color.steps_title));
        mCurrentPaint.setAntiAlias(true);
    }
    private List<SportBean> data;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //在控件中通过list集合来初始化控件的矩形data
        if(data != null && data.size() != 0){
            // Rectangles are rebuilt on every draw and the date labels are drawn as a side effect,
            // so labels appear only while data is non-empty.
            initAllCloumn(canvas);
        }
        // 绘制柱形
        if(!TextUtil.isEmpty(mRectList)){
            for(Rect rect : mRectList) {
                mNormalDrawble.setBounds(rect);
                mNormalDrawble.draw(canvas);
            }
        }
        //在选中的柱形上方绘制步数
        if(index != -1 && data != null && mRectList.size() != 0){
            int steps = data.get(index).getSteps();
            // A zero count shows no number. Returning here also skips super.onDraw.
            if (steps == 0) {
                index = -1;
                return;
            }
            String formatSteps = String.valueOf(steps );
            Rect rect = mRectList.get(index);
            float textWidth = getTextWidth(mNumberPaint, formatSteps);
            // Centres the number on the bar, then clamps it inside the view; e.g. width 700, text
            // 40 wide, bar centre 690 gives fx 670, which overflows, so fx becomes 660.
            float fx = rect.centerX() - textWidth/2;
            // The bar top is used as the text baseline, so the digits sit in the mNumberHeight
            // space reserved above the bar.
            float fy = rect.top;
            if(fx + textWidth > mViewWidth){
                fx =  mViewWidth - textWidth;
            }else if (fx < 0 ){
                fx = 0;
            }
            LogUtil.i(TAG,"fromy"+fy+"textHeight"+mNumberHeight);
            canvas.drawText(formatSteps, fx, fy, mNumberPaint);
            index = -1;
        }

        super.onDraw(canvas);
    }

    /**
     * 初始化所有柱形的矩形值
     * @param canvas
     */
    private void initAllCloumn(Canvas canvas) {
        // Cleared first because this runs on every draw and would otherwise keep appending
        // rectangles.
        mRectList.clear();

        // Collections.max uses SportBean's natural ordering; the winner's steps scale every bar.
        // onDraw only calls this with a non-empty list.
        int maxSteps = Collections.max(data).getSteps();
        LogUtil.i(TAG,"maxSteps : "+maxSteps);

        // Height left for bars after the label row, the margin and the space kept for the number
        // above the tallest bar.
        float realViewHeight = mViewHeight - mTextHeight - mMargin - mNumberHeight;
        // Shared bottom edge of every bar, just above the margin and the label row.
        int toY = mViewHeight - mTextHeight - mMargin;
        for(int i = 0;i< data.size();i++)
        {
            SportBean sportBean = data.get(i);
            long startTimestamp = sportBean.getStartTimestamp();
            long endTimeStamp = sportBean.getEndTimeStamp();
            String endString = BondDateUtil.formatDateByPattern(mFormat, startTimestamp) + "-" + BondDateUtil.formatDateByPattern(mFormat, endTimeStamp);

            mTextWidth = (int) getTextWidth(mTextPaint, endString);
            // Each entry gets an equal slot; e.g. width 700 with 7 entries gives 100, and a
            // 60-wide label starts at i*100+20 so it is centred in its slot.
            int cloumnWidth = mViewWidth/data.size();//单个柱形占的宽度
            int startX = i*cloumnWidth+(cloumnWidth - mTextWidth)/2;
            //绘制文字,如果是本周的文字则显示特殊的颜色
            boolean currentWeek = BondDateUtil.isCurrentWeek(startTimestamp);
            Paint textPaint = currentWeek ? mCurrentPaint : mTextPaint;
            // Labels sit on a baseline 2 px above the bottom edge.
            canvas.drawText(endString,startX,mViewHeight-2,textPaint);
            //绘制矩形
            int stepNumber = sportBean.getSteps();
            // Bar top is scaled to the maximum; e.g. 5000 of 10000 steps with realViewHeight 200
            // and toY 260 gives from_y 160.
            int from_y=(int) (toY - (stepNumber*1.0f/maxSteps)*realViewHeight);
            // Centres the bar of width mCloumnSize under its label.
            int left = startX+(mTextWidth-mCloumnSize)/2;
            int right = left + mCloumnSize;
            Rect rect = new Rect(left,from_y,right,toY);
            mRectList.add(rect);
        }


        // With a zero maximum the scaled heights come from dividing by zero, so all rectangles are
        // dropped and no bars are drawn; the labels already drawn stay.
        if(maxSteps == 0){
            mRectList.clear();
        }
    }

    /**
     * 0 means no drag is being tracked; a slide resets it so one gesture fires at most once.
     */
    private float startX = 0;
    private final float offsetSlop=100;  //表示滑动的时候手的移动要大于这个距离才开始移动控件。
    /**
     * Drag direction passed to refreshData: a right drag gives -1, a left drag gives 1.
     */
    private int dateOffset = 0;//0表示日期没有偏移，1表示向左滑动，-1表示向右滑动

    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                float y = event.getY();
                // Picks the bar under the finger by x alone, so a touch anywhere in a bar's column
                // selects it.
                index = getPostion(startX,y);
                LogUtil.i(TAG,"index"+index);
                if(index != -1 && data != null && mRectList.size() != 0)
                {
                    String formatSteps = String.valueOf(data.get(index).getSteps());

                    Rect numberRect = mRectList.get(index);
                    float textWidth = getTextWidth(mNumberPaint, formatSteps);
                    float textHeight = getTextHeight(mNumberPaint, formatSteps);
                    float fx = numberRect.centerX() - textWidth/2;
                    float fy = numberRect.top;

                    // Spans the number's text height upward from the bar top, matching where
                    // onDraw draws it.
                    mNumberRect = new RectF(fx,fy-textHeight,fx+textWidth,fy);

                    positon = index;
                }
                /**
                 * 如果手指点击的区域在数字上，则跳转到对应日期的页面
                 */
                if(positon != -1 && mNumberRect != null)
                {
                    // If the touch missed every bar, positon and mNumberRect left from an earlier
                    // touch are still tested here.
                    if(startX > mNumberRect.left && startX < mNumberRect.left + mNumberRect.width()){
                        if(y > mNumberRect.top && y < mNumberRect.top + mNumberRect.height())
                        {
                            if(onClickListener != null){
                                //根据数据集和位置获取指定的SportBean对象
                                SportBean sportBean = data.get(positon);
                                //获取SportBean对象的日期
                                long date = sportBean.getDate();
                                // SportBean.getDate holds the day as a yyyyMMdd number, which is
                                // parsed into a Date for the listener.
                                java.util.Date dateByPattern = BondDateUtil.getDateByPattern(date, "yyyyMMdd");
                                onClickListener.gotoFragment(dateByPattern);
                            }
                        }
                    }
                }
                if(index != -1){
                    // Redraw so onDraw can show the touched bar's count.
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //滑动距离超过阈值时通知刷新数据
                float eventX = event.getX();
                // Skips moves after a slide has already fired, until the next touch-down sets
                // startX again.
                if(startX == 0) break;
                float distance = eventX - startX;
                LogUtil.i(TAG, "offset" + distance + "startx" + startX + "endX" + eventX);
                // E.g. down at x 300, moved to 420: distance 120 exceeds 100, so dateOffset
                // becomes -1.
                if (distance > offsetSlop)
                {
                    dateOffset = -1;
                }else if (distance < -offsetSlop)
                {
                    dateOffset = 1;
                }
                if (onSlideListener != null && dateOffset != 0)
                {
                    onSlideListener.refreshData(dateOffset);
                    // Resetting both makes each gesture request at most one refresh.
                    dateOffset = 0;
                    startX = 0;
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps ACTION_MOVE events coming after the down.
        return true;
    }

    public void setIOnClickListener(IOnClickListener onClickListener){

        this.onClickListener = onClickListener;
    }

    public void setOnSlideListener(IOnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    private IOnClickListener onClickListener;
    private IOnSlideListener onSlideListener;

    public void setStepBarChart( List<SportBean> list ) {
        data = list;
        mRectList.clear();
        // Drops the old selection so a tap cannot match a number rectangle built for the previous
        // list.
        positon = -1;
        mNumberRect = null;
        invalidate();
    }



    /*返回指定笔和指定字符串的长度*/
    private float getTextWidth(Paint paint, String str) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        // Width of the glyph bounding box, not the advance width, so it fits the visible ink.
        return rect.width();
    }

    private float getTextHeight(Paint paint, String str) {
        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        return rect.height();
    }

    /**
     * Returns the first bar whose x span strictly contains x (edges excluded, y ignored), or -1
     * when none does.
     */
    private int getPostion(float x, float y) {
        LogUtil.i(TAG, mRectList.size() + "mRectList.size()");
        for(int i=0;i<mRectList.size();i++)
        {
            Rect rect = mRectList.get(i);
            if(x > rect.left && x < rect.left + rect.width()){
                return i;
            }
        }
        return -1;
    }
}
