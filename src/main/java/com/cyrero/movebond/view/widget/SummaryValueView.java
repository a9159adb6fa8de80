/*
 * Draws one summary figure as a large value with a smaller unit label after it on the same
 * baseline, over a solid background. Callers set the value and unit through the setters, and
 * onDraw reads them on each redraw. Sizes come from the TEXT_SIZE and UNIT_TEXT_SIZE constants
 * converted by StringUtil.getDip.
 */
package com.cyrero.movebond.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.cyrero.movebond.R;
import com.cyrero.movebond.util.StringUtil;

// 通用的汇总数据，由值和单位组成。
public class SummaryValueView extends View {
    public final static int TEXT_SIZE = 22;
    public final static int UNIT_TEXT_SIZE = 10;

    private int mBackgroundColor = Color.WHITE;
    private int mTextColor = Color.BLACK;
    private float mTextSize = StringUtil.getDip(TEXT_SIZE);
    private float mUnitTextSize = StringUtil.getDip(UNIT_TEXT_SIZE);
    private int mUnitColor = Color.GRAY;
    private String mTextValue = "";
    private String mTextUnit = "";

    public SummaryValueView(Context context) {
        super(context);

        // Only the single-argument constructor uses the dashboard background colour; views created
        // with attributes keep white.
        mBackgroundColor = getResources().getColor(R.color.dashboard_bg);
    }

    public SummaryValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SummaryValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw main value
        canvas.drawColor(mBackgroundColor);
        Paint textPaint = new Paint();
        textPaint.setColor(mTextColor);
        textPaint.setTextSize(mTextSize);
        textPaint.setTypeface(Typeface.create("Roboto Medium", Typeface.BOLD));
        float textDetail = textPaint.measureText(mTextValue);
        // Only the value's width is used for centring. The value is then shifted 10 pixels left,
        // and the unit starts where the unshifted value would end, leaving a 10 pixel gap. With
        // width 300 and a value 100 wide, the value spans 90 to 190 and the unit starts at 200.
        float left = (getWidth() - textDetail) / 2;
        // The baseline sits one text size below the top edge, and the unit reuses it.
        canvas.drawText(mTextValue, left - 10, mTextSize, textPaint);

        // draw unit value
        textPaint.setColor(mUnitColor);
        textPaint.setTypeface(Typeface.create("Roboto Regular", Typeface.NORMAL));
        textPaint.setTextSize(mUnitTextSize);
        canvas.drawText(mTextUnit, left + textDetail, mTextSize, textPaint);
    }

    /**
     * Takes effect at the next redraw; unlike setText, it does not request one.
     */
    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setText(String text) {
        mTextValue = text;
        postInvalidate();
    }

    public void setTextUnit(int resId) {
        mTextUnit = getResources().getString(resId);
        postInvalidate();
    }

    /**
     * Unlike the resource overload, this does not request a redraw.
     */
    public void setTextUnit(String text) {
        mTextUnit = text;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }
}
