/*
 * Draws one night's sleep as a horizontal strip of touching segments, one per SleepBean, where
 * each segment's width is its share of the total duration. setSleepDayBarChart stores the list and
 * requests a redraw. Every onDraw rebuilds mRectList from data through initRect, so a rect and the
 * bean it came from share the same index. A touch down picks a segment to highlight and label with
 * its time range. A horizontal drag of more than offsetSlop pixels reports -1 or 1 to the slide
 * listener.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.models.fitness.db.SleepBean;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class SleepDayBarChart extends View {
    private static final String TAG = "SleepDayBarChart";
    private static  final String TIME_FORMAT = "HH:mm";
    private int mViewHeight;
    private int mViewWidth;
    private Paint mAwakePaint;
    private Paint mLightPaint;
    private Paint mDeepPaint;
    private Paint mEditPaint;
    private List<RectType> mRectList;
    private List<SleepBean> data;
    private Paint mTextPaint;
    /**
     * Height of the sample "HH:mm" in the small text paint, measured once in init. It is also the
     * baseline y of the selection label, so that label sits at the very top of the view.
     */
    private float mTextHeight;
    /**
     * Height of "HH:mm" in the 14sp paint, used only as the top y of light and edit segments.
     */
    private float mTimeHeight;
    private Paint mTimePaint;
    private Paint mSelectedPaint;
    private int mTextColor;
    /**
     * Gap kept between the bottom of the segments and the start/end time labels.
     */
    private int mMargin;
    /**
     * Extra downward offset for deep and awake segments, which makes them shorter than light and
     * edit ones.
     */
    private int diff;
    /**
     * Index of the selected segment in both mRectList and data, or -1 when none is selected.
     */
    private int postion = -1;
    public SleepDayBarChart(Context context) {
        super(context);
        init();
    }

    public SleepDayBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public SleepDayBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mRectList = new ArrayList<>();
        mTextPaint = new Paint();
        float textSize = getResources().getDimension( R.dimen.sp_10 );
        mTextColor = getResources().getColor( R.color.color_content_text );
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(mTextColor);

        mTimePaint = new Paint();
        mTimePaint.setAntiAlias(true);
        mTimePaint.setTextSize( getResources().getDimension( R.dimen.sp_14 ) );

        mTextHeight = getTextHeight( mTextPaint ,"HH:mm");
        mTimeHeight = getTextHeight( mTimePaint,"HH:mm" );
        //初始化参数
        mDeepPaint = new Paint();
        mLightPaint = new Paint();
        mSelectedPaint = new Paint();
        mAwakePaint = new Paint();
        mEditPaint = new Paint();
        mDeepPaint.setColor( getResources().getColor( R.color.deep_sleep ) );
        mDeepPaint.setAntiAlias(true);
        mLightPaint.setColor( getResources().getColor( R.color.light_sleep ) );
        mLightPaint.setAntiAlias(true);
        mAwakePaint.setColor( getResources().getColor( R.color.sleep_awake ) );
        mAwakePaint.setAntiAlias(true);
        mEditPaint.setColor( getResources().getColor( R.color.sleep_edit ) );
        mSelectedPaint.setAntiAlias(true);
        mMargin = (int)getResources().getDimension( R.dimen.dp_10 );
        diff = (int)getResources().getDimension( R.dimen.margin_25 );
    }

        @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        mViewHeight = MeasureSpec.getSize( heightMeasureSpec );
        mViewWidth = MeasureSpec.getSize( widthMeasureSpec );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw( canvas );
        //draw rectangle
        initRect(canvas);
        for (int i = 0; i < mRectList.size(); i++) {
            RectType rectType = mRectList.get(i);
            RectF rect = rectType.getRect();
            int type = rectType.type;
            // A segment whose type matches none of the four modes stays in mRectList but is not
            // painted.
            if(type == SportDataDisposeInterface.LIGHT_SLEEP_MODE){
                canvas.drawRect( rect, mLightPaint );
            }else if(type == SportDataDisposeInterface.DEEP_SLEEP_MODE){
                canvas.drawRect( rect, mDeepPaint );
            }else if(type == SportDataDisposeInterface.AWAKE_MODE){
                canvas.drawRect( rect, mAwakePaint );
            }else if(type == SportDataDisposeInterface.EDIT_MODE){
                canvas.drawRect( rect, mEditPaint );
            }
        }
        if(postion != -1){
            if(TextUtil.isEmpty( mRectList )||TextUtil.isEmpty( data )){
                return;
            }
            LogUtil.i( TAG,"data.size() : "+data.size()+"mRectList.size() : "+mRectList.size());
            // The index came from getPosition over mRectList, which initRect builds one rect per
            // bean, so it is also valid for data.
            int type =  mRectList.get( postion ).getType();
            if(type == SportDataDisposeInterface.EDIT_MODE){
                mSelectedPaint.setColor( getResources().getColor( R.color.sleep_edit_selected ) );
            } else if(type == SportDataDisposeInterface.DEEP_SLEEP_MODE){
                mSelectedPaint.setColor( getResources().getColor( R.color.sleep_deep_selected ) );
            }else if(type == SportDataDisposeInterface.AWAKE_MODE){
                mSelectedPaint.setColor( getResources().getColor( R.color.sleep_awake_selected ) );
            } else if(type == SportDataDisposeInterface.LIGHT_SLEEP_MODE){
                mSelectedPaint.setColor( getResources().getColor( R.color.sleep_light_selected ) );
            }
            RectF rectF = mRectList.get( postion ).getRect();
            canvas.drawRect( rectF,mSelectedPaint );
            long startTime = data.get( postion ).getStart_time();
            long endTime = data.get( postion ).getEnd_time() ;
            // The "H:mm" pattern gives hours without a leading zero, unlike TIME_FORMAT used for
            // the end labels.
            String sStartTime = BondDateUtil.formatDateOffset( startTime,"H:mm" );
            String sEndTime = BondDateUtil.formatDateOffset( endTime,"H:mm" );
            float textWidth = getTextWidth(sStartTime+"-"+sEndTime);
            // Centres the label over the segment. For a segment from 100 to 160 with a 40px label,
            // the start is (100+160-40)/2 = 110. A start below 0 becomes 5, and a label that would
            // pass the right edge is moved so that it ends 5px inside it.
            float textStartX = (rectF.left+rectF.right-textWidth)/2;
            if(textStartX<0){textStartX=5;}
            float textEndX = textStartX+textWidth;
            if(textEndX>mViewWidth){
                textStartX = mViewWidth-textWidth-5;
            }
            canvas.drawText( sStartTime+"-"+sEndTime,textStartX,mTextHeight,mTextPaint );
        }
    }

    private void   initRect( Canvas canvas ){
        mRectList.clear();
        // With no data, both ends show "00:00" and no rects are made, so touches select nothing.
        if(data==null||data.size()==0){
            String start = "00:00";
            String end = "00:00";
            canvas.drawText(start,0,mViewHeight,mTextPaint);
            canvas.drawText( end,mViewWidth-getTextWidth( end )-5,mViewHeight,mTextPaint );
            return;
        }
        // The sum of all durations is the denominator for each segment's width share.
        long totalTime = 0;
        for (SleepBean bean:data
             ) {
            totalTime += bean.getDuration();
        }
        float lastX = 0;
        for (int i = 0; i <data.size() ; i++) {
            SleepBean currentBean = data.get( i );
            LogUtil.i( TAG,currentBean.toString() );
            int sleep_type = currentBean.getSleep_type();
            long duration = currentBean.getDuration();
            float endTime ;
            float startTime  ;
            // Light and edit segments reach up to mTimeHeight. All other types start diff pixels
            // lower. Every segment shares the same bottom.
            if(sleep_type==SportDataDisposeInterface.LIGHT_SLEEP_MODE||sleep_type==SportDataDisposeInterface.EDIT_MODE){
                startTime = mTimeHeight;
            }else{
                startTime = diff+mTimeHeight;
            }
            // Each segment begins where the previous one ended. With durations 30 and 90, a total
            // of 120 and a width of 400, the first spans 0 to 100 and the second spans 100 to 400.
            endTime = (duration*1f/totalTime)*mViewWidth+lastX;
            // The bottom leaves room for the time labels below plus mMargin.
            float endHeight = mViewHeight-mTimeHeight-mMargin;
            RectF rectF = new RectF( lastX,startTime,endTime,endHeight );
            RectType type = new RectType( rectF,sleep_type );
            mRectList.add(type);
            lastX = endTime;
        }
        // The end labels show the first bean's start and the last bean's end, whatever order the
        // list holds.
        long first = data.get( 0 ).getStart_time();
        long end = data.get( data.size() - 1 ).getEnd_time();
        String start = BondDateUtil.formatDateOffset(first,TIME_FORMAT);
        String endText = BondDateUtil.formatDateOffset(end,TIME_FORMAT);
        canvas.drawText(start,0,mViewHeight,mTextPaint);

        canvas.drawText( endText,mViewWidth-getTextWidth( endText )-5,mViewHeight-5,mTextPaint );
    }

    public void setSleepDayBarChart(List<SleepBean> list){
        this.data = list;
        invalidate();
    }

    /**
     * The bounds tests are strict, so a touch exactly on the edge two segments share matches
     * neither. The first rect that contains the point wins.
     */
    private int getPosition( float x, float y){
        for (int i = 0; i < mRectList.size(); i++) {
            RectF rectF = mRectList.get( i ).getRect();
            if(x>rectF.left&&x<(rectF.left+rectF.width())&&y>rectF.top&&y<(rectF.top+rectF.height())){
                return i;
            }
        }
        return -1;
    }
    private float getTextHeight(Paint paint,String str){
        Rect rect = new Rect(  );
        paint.getTextBounds( str,0,str.length(),rect );
        return rect.height();
    }

    /**
     * Measures with mTextPaint only and returns the integer pixel width of the text bounds.
     */
    private int getTextWidth(String str){
        Rect rect = new Rect(  );
        mTextPaint.getTextBounds( str,0,str.length(),rect );
        return rect.width();
    }
    /**
     * Pairs a segment's rect with its sleep-type constant so that onDraw can choose a paint.
     */
    static class RectType{
        private RectF rect;
        private int type;

        public RectF getRect() {
            return rect;
        }

        public void setRect(RectF rect) {
            this.rect = rect;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public RectType(RectF rect, int type) {
            this.rect = rect;
            this.type = type;
        }
    }

    /**
     * Minimum horizontal drag, in pixels, counted as a swipe.
     */
    private final float offsetSlop = 100f;
    private float startX = 0f;
    private IOnSlideListener onSlideListener;
    public void setOnSlideListener( IOnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }
    private int dateOffset = 0 ;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so secondary-pointer events match none of the cases.
        switch ( event.getAction() ){
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                float y = event.getY();
                // A touch down selects the segment under the finger, or -1, and redraws to show or
                // clear the highlight.
                postion = getPosition( startX,y );
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Any movement drops the selection for the next draw.
                postion = -1;
                float endX = event.getX();
                // A startX of 0 means a swipe was already reported in this gesture, so at most one
                // refresh happens per drag.
                if(startX==0){break;}
                float offset = endX-startX;
                // A drag from x=300 to 420 (offset 120) gives -1. A drag from 300 to 180 gives 1.
                // Smaller drags leave dateOffset at 0.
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
            case MotionEvent.ACTION_UP:
                postion = -1;
                break;
        }
        // Returning true for every event keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }
}
