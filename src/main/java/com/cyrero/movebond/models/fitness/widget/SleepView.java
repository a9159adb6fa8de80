/*
 * Draws sleep stages as an upper half ring, giving each SleepBean a slice of the 180-degree arc in
 * proportion to its duration and coloring it by sleep type. The two-argument constructor reads the
 * colors, radius and ring height from styled attributes. setSleepView stores the list and
 * invalidates, and onDraw recomputes the slices from it on each pass.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.models.fitness.db.SleepBean;

import java.util.Iterator;
import java.util.List;

public class SleepView extends View {
    private static final String TAG = "SleepView";
    private int mViewHeight;
    private int mViewWidth;

    private int radius;
    private int ringHeight;
    private List<SleepBean> data;
    private Paint mDeepPaint = new Paint();
    private Paint mLightPaint = new Paint();
    private Paint mAwakePaint = new Paint();
    /**
     * Pixel stroke width shared by all three paints; the styled constructor also copies it into
     * capOffset.
     */
    private int strokeWidth = getResources().getDimensionPixelSize(R.dimen.size_10_dp);

    /**
     * Vertical lift of the ring, equal to the stroke width, so the thick stroke and its round ends
     * at the baseline stay inside the view.
     */
    private int capOffset;

    public SleepView(Context context) {
        super(context);
    }

    public SleepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SleepView);
        // Styleable entries are read by index: 1 is the radius, 0 the ring height, and 3, 4 and 2
        // the deep, light and awake colors, each color falling back to white.
        radius = typedArray.getDimensionPixelSize(1, 0);
        ringHeight = typedArray.getDimensionPixelOffset(0, 0);
        int deepColor = typedArray.getColor(3, Color.WHITE);
        int lightColor = typedArray.getColor(4, Color.WHITE);
        int awakeColor = typedArray.getColor(2, Color.WHITE);
        typedArray.recycle();

        mDeepPaint.setColor(deepColor);//画笔颜色
        mDeepPaint.setAntiAlias(true);//抗锯齿
        mDeepPaint.setStyle(Paint.Style.STROKE);//画笔所绘制的图形画笔的样式
        mDeepPaint.setStrokeWidth(strokeWidth);//画笔的宽度

        mLightPaint.setColor(lightColor);//画笔颜色
        mLightPaint.setAntiAlias(true);//抗锯齿
        mLightPaint.setStyle(Paint.Style.STROKE);//画笔所绘制的图形画笔的样式
        mLightPaint.setStrokeWidth(strokeWidth);//画笔的宽度

        mAwakePaint.setColor(awakeColor);//画笔颜色
        mAwakePaint.setAntiAlias(true);//抗锯齿
        mAwakePaint.setStyle(Paint.Style.STROKE);//画笔所绘制的图形画笔的样式
        mAwakePaint.setStrokeWidth(strokeWidth);//画笔的宽度
        capOffset = strokeWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = mViewWidth / 2;
        // The oval is 2*radius wide and 2*ringHeight tall, centered on the bottom edge minus
        // capOffset; starting at 180 degrees and sweeping 180 draws only its upper half.
        RectF rectFSleepRing = new RectF(centerX - radius, mViewHeight - ringHeight - capOffset,
                centerX + radius, mViewHeight + ringHeight - capOffset);
        mDeepPaint.setStrokeCap(Paint.Cap.ROUND);
        mLightPaint.setStrokeCap(Paint.Cap.ROUND);
        mAwakePaint.setStrokeCap(Paint.Cap.ROUND);
        // With no data, a single light-colored half ring is drawn as a placeholder.
        if (data == null || data.size() == 0) {
            canvas.drawArc(rectFSleepRing, 180, 180, false, mLightPaint);
            return;
        }
        Iterator<SleepBean> it = data.iterator();
        int sumTime = 0;
        while (it.hasNext()) {
            sumTime += it.next().getDuration();
        }
        // If all durations are zero, the division below would be by zero, so nothing is drawn.
        if (sumTime == 0) {
            return;
        }
        float previousAngle = 180;
        for (int i = 0; i < data.size(); i++) {
            SleepBean sleepBean = data.get(i);
            // Example: durations 60, 120 and 60 give sumTime 240 and sweeps of 45, 90 and 45
            // degrees, starting at 180, 225 and 315.
            float currentAngle = sleepBean.getDuration() * 1.0f / sumTime * 180;
            int type = sleepBean.getSleep_type();
            if (type == SportDataDisposeInterface.LIGHT_SLEEP_MODE || type == SportDataDisposeInterface.EDIT_MODE) {
                canvas.drawArc(rectFSleepRing, previousAngle, currentAngle, false, mLightPaint);
            } else if (type == SportDataDisposeInterface.DEEP_SLEEP_MODE) {
                canvas.drawArc(rectFSleepRing, previousAngle, currentAngle, false, mDeepPaint);
            } else if (type == SportDataDisposeInterface.AWAKE_MODE) {
                canvas.drawArc(rectFSleepRing, previousAngle, currentAngle, false, mAwakePaint);
            }
            // The angle advances even for types that match no branch, which leaves a gap for them.
            previousAngle = previousAngle + currentAngle;
        }

    }

    /**
     * Keeps the given list itself and redraws from it.
     */
    public void setSleepView(List<SleepBean> data) {
        this.data = data;
        invalidate();
    }
}
