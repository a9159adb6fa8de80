/*
 * Draws a column chart with one evenly spaced column per SleepBean. Each column is labelled below
 * with its start–end dates, and the label turns to a highlight colour when the start falls in the
 * current week. A column's height is its total sleep scaled against the bean that Collections.max
 * returns, and the deep-sleep share is painted over its lower part. A tap on a column shows that
 * column's hours and minutes above it. A later tap in that label area sends the bean's date to the
 * click listener. A horizontal drag past offsetSlop reports -1 or 1 to the slide listener.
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

public class SleepMonthBarChart extends View {
    public static final String TAG =  "SleepMonthBarChart";
    /**
     * Date pattern used when the default locale's language is Russian. DATE_FORMAT is used for all
     * others.
     */
    public static final String DATE_FORMAT_RU = "dd.MM";
    public static final String DATE_FORMAT = "M/d";
    /**
     * Digit sample used only to measure the height of the hours/minutes label.
     */
    public static final String NUMBER = "123456789";
    private int mViewHeight;
    private int mViewWidth;
    private int mTextSize;
    private int mTextWidth;
    private int mTextHeight;
    /**
     * Column width in pixels. It is also the gap between a column's bottom and its date label.
     */
    private int mCloumnSize;
    private Paint mTextPaint;
    private Paint mNumberPaint;
    private float mNumberHeight;
    private Paint mCurrentPaint;
    /**
     * Area from the top of the view down to the selected column's top, spanning its hours/minutes
     * label. Taps that land in it trigger the click listener.
     */
    private RectF mNumberRect;
    private GradientDrawable mDeepDrawable;
    private List<SleepBean> data;
    private GradientDrawable mLightDrawble;
    private int mMargin;
    private String mFormat;
    private List<Rect> mRectList;
    /**
     * Column hit by the latest touch down. onDraw draws its label once and then resets it to -1.
     */
    private  int index = -1;
    public SleepMonthBarChart(Context context) {
        super(context);
        init();
    }
    public SleepMonthBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public SleepMonthBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mDeepDrawable = (GradientDrawable) (getResources().getDrawable(R.drawable.shape_deep_sleep));
        mLightDrawble = (GradientDrawable) (getResources().getDrawable( R.drawable.shape_light_sleep ));
        mLightDrawble.setShape( GradientDrawable.RECTANGLE );
        mDeepDrawable.setShape( GradientDrawable.RECTANGLE );

        mTextSize = (int)getResources().getDimension( R.dimen.sp_10 );
        mCloumnSize = (int)getResources().getDimension( R.dimen.dp_12 );
        mMargin = (int)getResources().getDimension( R.dimen.size_10_dp );
        mTextPaint = new  Paint();
        mTextPaint.setAntiAlias( true );
        mTextPaint.setTextSize( mTextSize );
        // The text height is measured with the pattern string itself as sample text.
        if (Locale.getDefault().getLanguage().equals( "ru" )){
            mTextHeight = (int)getTextHeight( mTextPaint, DATE_FORMAT_RU );
            mFormat = DATE_FORMAT_RU;
        }else {
            mTextHeight = (int)getTextHeight( mTextPaint ,DATE_FORMAT);
            mFormat = DATE_FORMAT;
        }

        mRectList = new ArrayList<>();

        mNumberPaint = new Paint();
        mNumberPaint.setAntiAlias( true );
        mNumberPaint.setTextSize( getResources().getDimension( R.dimen.sp_15 ) );
        mNumberHeight = getTextHeight( mNumberPaint,NUMBER );
        mNumberPaint.setColor( getResources().getColor( R.color.grey_text_two ) );

        mCurrentPaint = new  Paint();
        mCurrentPaint.setTextSize( mTextSize );
        mCurrentPaint.setColor( getResources().getColor( R.color.steps_title ) );
        mCurrentPaint.setAntiAlias( true );
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        mViewHeight = MeasureSpec.getSize( heightMeasureSpec );
        mViewWidth = MeasureSpec.getSize( widthMeasureSpec );
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // Columns and mRectList are rebuilt on each draw, and only when there is data.
        if (data!=null&&data.size()!=0){
            initAllCloumn(canvas);
        }
        // Builds the label from the hours and minutes strings, so 455 minutes gives 7 and 35.
        if (index!=-1&&data!=null&&mRectList.size()!=0){
            int total_sleep_minutes = data.get( index ).getTotal_sleep_minutes();
            int hours = total_sleep_minutes/60;
            int minute = total_sleep_minutes%60;
            String text = hours+getResources().getString(R.string.string_hour)+minute+getResources().getString(R.string.string_minute );
            Rect rect = mRectList.get( index );
            int centerX = rect.centerX();
            int top = rect.top;
            float textWidth = getTextWidth( mNumberPaint, text );
            float textStartX = centerX-textWidth/2;
            // The baseline is the column top, so the label sits just above its column in the band
            // of mNumberHeight reserved at the top.
            float textY = top;
            // Shifts the label back inside the view when centring it would push it past either
            // side.
            if(textStartX+textWidth>mViewWidth){
                textStartX = mViewWidth-textWidth;
            }else if (textStartX<0){
                textStartX = 0;
            }
            LogUtil.i( TAG,"fromy"+textY+"textHeight"+mNumberHeight );
            canvas.drawText( text,textStartX,textY,mNumberPaint );
            // Because index is cleared here, the label shows only on the draw right after a tap.
            // Any later redraw without a new tap removes it.
            index=-1;
        }
        super.onDraw( canvas );
    }


    private void initAllCloumn(Canvas canvas) {
        mRectList.clear();
        // Uses SleepBean's natural ordering, and every column's height is scaled against that
        // bean's total minutes.
        SleepBean max = Collections.max( data );
        LogUtil.i( TAG,data.size()+"size()" );
        for (int i = 0; i <data.size() ; i++) {
            SleepBean sleepBean = data.get( i );
            long start_time = sleepBean.getStart_time();
            long end_time = sleepBean.getEnd_time();
            String mMonth = BondDateUtil.formatDateByPattern( mFormat,start_time);
            String mDateTwo = BondDateUtil.formatDateByPattern( mFormat,end_time);
            String mDate = mMonth+"-"+mDateTwo;
            mTextWidth = (int) getTextWidth(mTextPaint,mDate);
            // Vertical space a full-height column may use: the view height minus the date labels,
            // the margin and the top number band.
            float heightForColumn = mViewHeight-mTextHeight-mMargin-mNumberHeight;
            // Each bean gets a slot of mViewWidth / size (integer division), and the date label is
            // centred in it. With a width of 700, 7 beans and a 60px label, bean 2 starts at 200 +
            // (100-60)/2 = 220.
            int from_x = i*(mViewWidth/ data.size())+((mViewWidth/ data.size())-mTextWidth)/2;
            // Column bottom, mCloumnSize above the date label band.
            int from_y = (int)(mViewHeight-mTextHeight-mCloumnSize);
            Paint mPaint;
            if(BondDateUtil.isCurrentWeek( start_time )){
                mPaint = mCurrentPaint;
            }else{
                mPaint = mTextPaint;
            }
            canvas.drawText(mDate,from_x,mViewHeight-2, mPaint);
            // When the chosen bean has 0 minutes, only the dates are drawn and no rects are
            // stored, so taps hit nothing.
            if(max.getTotal_sleep_minutes()==0){
                continue;
            }
            int total_minutes = sleepBean.getTotal_sleep_minutes();
            int deep_minutes = sleepBean.getDeep_minutes();
            LogUtil.i( TAG,"total_minutes"+total_minutes+"deep_minutes"+deep_minutes );
            // A column top for 240 of 480 minutes, with a height of 200 and a band of 20, is
            // (1-0.5)*200+20 = 120. The reference bean's column starts at mNumberHeight.
            int height_x = (int)((1-(total_minutes*1f/max.getTotal_sleep_minutes()))*heightForColumn+mNumberHeight);
            // right holds the column's left edge, chosen so that the column sits centred under its
            // date label.
            int right =  from_x+(mTextWidth-mCloumnSize)/2;
            Rect rect = new Rect(right ,height_x , right +mCloumnSize, from_y);
            mLightDrawble.setBounds( rect );
            mLightDrawble.draw( canvas );
            // Only the full light rect is stored, so a hit test covers the whole column. Rects are
            // added in bean order, so list indices match data indices.
            mRectList.add( rect );
            if (deep_minutes!=0){
                // The deep part rises from the bottom by its share of the column. With a bottom of
                // 300, a top of 120 and 120 of 240 minutes deep, its top is 180*0.5+120 = 210.
                int deep_top = (int)((from_y -height_x)*(1-(deep_minutes*1f/total_minutes))+height_x);
                Rect deepRect = new Rect(right,deep_top,right+mCloumnSize,from_y);
                LogUtil.i( TAG,"deep_top"+deep_top+"right"+from_y+"bottom" );
                mDeepDrawable.setBounds( deepRect );
                mDeepDrawable.draw( canvas );
            }
        }
    }

    private final float offsetSlop = 100f;
    private float startX = 0f;
    private IOnSlideListener onSlideListener;
    private int dateOffset = 0 ;
    /**
     * Column that mNumberRect belongs to. It stays set across later taps until setSleepBarChart
     * resets it.
     */
    private int positon = -1;
    private IOnClickListener onClickListener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch ( event.getAction() ){
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                float y = event.getY();
                // Tapping a column selects it. The value-label area above it (y from 0 to the
                // column top) is saved in mNumberRect, with the same text and edge shifting as
                // the drawn label.
                index = getPostion( startX,y );
                LogUtil.i( TAG,"index"+index );
                if(index!=-1&&data!=null&&mRectList.size()!=0){
                    int total_sleep_minutes = data.get( index ).getTotal_sleep_minutes();
                    String text = total_sleep_minutes/60+getResources().getString(R.string.string_hour)+total_sleep_minutes%60+getResources().getString(R.string.string_minute );
                    Rect rect = mRectList.get( index );
                    int centerX = rect.centerX();
                    int top = rect.top;
                    float textWidth = getTextWidth( mNumberPaint, text );
                    float textStartX = centerX-textWidth/2;
                    if(textStartX+textWidth>mViewWidth){
                        textStartX = mViewWidth-textWidth;
                    }else if (textStartX<0){
                        textStartX = 0;
                    }
                    mNumberRect = new RectF( textStartX,0,textStartX+textWidth,top );
                    positon = index;
                }
                LogUtil.i( TAG,startX+"xy"+y );
                LogUtil.i( TAG,"postion"+positon+"index"+index );
                // mNumberRect lies above the column top, so a tap on the column itself never
                // matches. A later tap in the label area hits no column, which leaves positon from
                // the earlier tap and fires gotoFragment for that bean's date parsed as yyyyMMdd.
                if(positon!=-1&&mNumberRect!=null){
                    if(startX>mNumberRect.left&&startX<(mNumberRect.left+mNumberRect.width())&&y>mNumberRect.top&&y<(mNumberRect.top+mNumberRect.height())){
                        if (onClickListener!=null){
                            onClickListener.gotoFragment(  BondDateUtil.getDateByPattern( data.get( positon ).getDate(),"yyyyMMdd") );
                        }
                    }
                }
                // Redraws only when a column was hit, which is when a label needs drawing.
                if(index!=-1){
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float endX = event.getX();
                // A startX of 0 marks a swipe already reported in this gesture. It is reset below
                // after each report.
                if(startX==0){break;}
                float offset = endX-startX;
                LogUtil.i( TAG,"offset"+offset+"startx"+startX+"endX"+endX );

                // A rightward drag of more than 100px gives -1, and a leftward one gives 1.
                if(offset>offsetSlop){
                    dateOffset = -1;
                }else if(offset<-offsetSlop){
                    dateOffset = 1;
                }
                if(onSlideListener!=null&&dateOffset!=0){
                    onSlideListener.refreshData( dateOffset );
                    dateOffset = 0;
                    startX = 0f;
                }
                break;
        }
        return true;
    }

    public void setIOnClickListener(IOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnSlideListener( IOnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * Clears the rects, the selected column and its label area, so that a tap before the next draw
     * cannot index the new list with positions from the old one.
     */
    public void setSleepBarChart(List<SleepBean> list){
        this.data = list;
        mRectList.clear();
        positon = -1;
        mNumberRect = null;
        invalidate();
    }



    private float getTextWidth(Paint paint,String date){
        Rect rect = new Rect();
        paint.getTextBounds( date,0,date.length(),rect );
        return rect.width();
    }

    /**
     * Returns the integer height of the text bounds, which depends on the sample string's glyphs.
     */
    private float getTextHeight(Paint paint, String date){
        Rect rect = new Rect();
        paint.getTextBounds( date,0,date.length(),rect );
        return rect.height();
    }

    /**
     * The bounds tests are strict, so a touch exactly on a column's edge misses it.
     */
    private int getPostion( float x,float y){
        LogUtil.i( TAG,mRectList.size()+"mRectList.size()" );
        for (int i = 0; i <mRectList.size() ; i++) {
            Rect rect = mRectList.get( i );
            if(x>rect.left&&x<(rect.left+rect.width())&&y>rect.top&&y<(rect.top+rect.height())){
                return i;
            }
        }
        return -1;
    }

}
