/*
 * Draws a square outline in the middle of the layout whose colour follows the focus state.
 * showStart, showSuccess and clear only set the state and call invalidate, and onDraw repaints
 * from that state: white while focusing, green when finished, nothing when idle.
 */
package com.cyrero.movebond.bleTask.camera.app.focus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Focus mark in the middle of the preview: a white square while the camera focuses, green once
 * it is in focus, nothing after clear().
 */
public class FocusIndicatorRotateLayout extends FrameLayout {
    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FINISHED = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mState = STATE_IDLE;

    public FocusIndicatorRotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this line the square would never be drawn.
        setWillNotDraw(false);
        mPaint.setStyle(Paint.Style.STROKE);
        // A 3 dp stroke, so the line looks equally thick on every screen density.
        mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void showStart() {
        mState = STATE_FOCUSING;
        invalidate();
    }

    public void showSuccess(boolean timeout) {
        mState = STATE_FINISHED;
        invalidate();
    }

    public void clear() {
        mState = STATE_IDLE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mState == STATE_IDLE) {
            return;
        }
        mPaint.setColor(mState == STATE_FINISHED ? Color.GREEN : Color.WHITE);
        // Half the side is an eighth of the shorter side; an 800x600 view gets a 150 px square
        // centred at (400, 300).
        float half = Math.min(getWidth(), getHeight()) / 8f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawRect(cx - half, cy - half, cx + half, cy + half, mPaint);
    }
}
