/*
 * Extends the platform ProgressBar so that, after the bar itself is drawn, an optional text label
 * is drawn centred over it. The setters and onDraw are synchronized on the view. The setters only
 * store values, so a new label appears on the next redraw.
 */
package com.cyrero.movebond.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.cyrero.movebond.R;

/**
 * Description: 带文字的进度条
 */

public class TextProgressbar extends ProgressBar {
    private String mText;
    private int mTextColor;
    private float mTextSize;

    public TextProgressbar(Context context) {
        super(context);
        init();
    }

    public TextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public synchronized void setText(String text) {
        this.mText = text;
    }

    public synchronized void setTextSize(float textSize) {
        this.mTextSize = textSize;
    }

    public synchronized void setTextColor(int textColor) {
        this.mTextColor = textColor;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Null or empty text skips the label and leaves a plain progress bar.
        if (mText != null && !mText.isEmpty()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(mTextColor);
            paint.setTextSize(mTextSize);
            Rect rect = new Rect();
            paint.getTextBounds(mText, 0, mText.length(), rect);
            int width = getWidth();
            int height = getHeight();
            int x = (width - rect.width()) / 2;
            // Centring uses the tight text bounds. In a 40 pixel tall view with bounds 20 high,
            // the baseline goes at (40+20)/2 = 30, so the text box spans 10 to 30.
            int y = (height + rect.height()) / 2;
            canvas.drawText(mText, x, y, paint);
        }
    }

    private void init() {
        // Defaults are no label, white text, and the small text size dimension.
        mText = "";
        mTextColor = ContextCompat.getColor(getContext(), R.color.white);
        mTextSize = getContext().getResources().getDimension(R.dimen.text_size_small);
    }
}
