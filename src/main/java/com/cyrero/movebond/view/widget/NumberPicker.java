/*
 * Touch events drive one wheel state: the current value plus a pixel offset, which drags, flings
 * and snap animations all change through scrollWheel. A fling or snap runs on a Scroller that
 * computeScroll reads each frame, and a fling that ends starts a snap, so the wheel comes to rest
 * on a row. Taps and long presses on rows away from the middle call step instead, through a
 * runnable that reposts itself. Every value change passes through normalize, which wraps or clamps
 * it.
 */
package com.cyrero.movebond.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * A wheel picker of the values min..max, shown as numbers or as the displayed values. It shows
 * set_selector_wheel_item_count rows (taken when the picker is built), the chosen one in the
 * middle. Drag or fling to scroll; a tap above or below steps by one, a long press keeps stepping
 * every long-press interval. The wheel wraps around when the range is longer than the rows.
 */
public class NumberPicker extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChange(NumberPicker view, int scrollState);
    }

    private static final int SNAP_DURATION = 300;
    private static int sSelectorWheelItemCount = 3;

    public static void set_selector_wheel_item_count(int count) {
        sSelectorWheelItemCount = count;
    }

    private final int mItemCount;
    private int mMinValue;
    private int mMaxValue;
    private int mValue;
    private String[] mDisplayedValues;
    private long mLongPressUpdateInterval = 300;
    private OnValueChangeListener mOnValueChangeListener;
    private OnScrollListener mOnScrollListener;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint();
    /**
     * Row height in pixels, set in onSizeChanged. It starts at 1 and is never set below 1, because
     * onTouchEvent divides by it.
     */
    private int mItemHeight = 1;
    /** How far the wheel is moved from rest, in pixels; down is positive. */
    private float mOffset;

    private final Scroller mScroller;
    /**
     * True while the Scroller runs a snap rather than a fling; computeScroll uses it to decide
     * between coming to rest and snapping.
     */
    private boolean mSnapping;
    /**
     * The last Scroller position already passed to scrollWheel, so each frame passes only the
     * change. It is reset to 0 because both snap and fling start the Scroller at 0.
     */
    private int mLastScrollerY;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mDownY;
    private float mLastY;
    private boolean mMoved;
    /**
     * Set once the long-press repeat has stepped, so the release doesn't add another step.
     */
    private boolean mStepped;
    /**
     * -1, 0 or +1, taken from the row touched at ACTION_DOWN; 0 is the middle row, which doesn't
     * step.
     */
    private int mStepDirection;

    /**
     * The repeat steps and then reposts itself; only removeCallbacks stops it, on release or when
     * a drag passes the slop.
     */
    private final Runnable mStepRunnable = new Runnable() {
        @Override
        public void run() {
            mStepped = true;
            step(mStepDirection);
            postDelayed(this, mLongPressUpdateInterval);
        }
    };

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // OR with 1 makes a non-negative count odd so that one row sits in the middle: 4 becomes
        // 5, and 3 stays 3.
        mItemCount = sSelectorWheelItemCount | 1;
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(16 * sp);
        mPaint.setColor(0xffaaaaaa);
        mSelectedPaint.setTextAlign(Paint.Align.CENTER);
        mSelectedPaint.setTextSize(20 * sp);
        mSelectedPaint.setColor(0xff333333);
        mDividerPaint.setColor(0xffdddddd);
        mDividerPaint.setStrokeWidth(Math.max(1, sp));
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
        // Raising max keeps min <= max, so normalize never gets an empty range.
        if (mMaxValue < minValue) {
            mMaxValue = minValue;
        }
        // The value is wrapped or clamped into the new range without telling the listener.
        mValue = normalize(mValue);
        requestLayout();
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        if (mMinValue > maxValue) {
            mMinValue = maxValue;
        }
        mValue = normalize(mValue);
        requestLayout();
        invalidate();
    }

    public void setDisplayedValues(String[] displayedValues) {
        mDisplayedValues = displayedValues;
        requestLayout();
        invalidate();
    }

    /**
     * Unlike changes made by touch, this doesn't call the value listener.
     */
    public void setValue(int value) {
        mValue = normalize(value);
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    public void setOnLongPressUpdateInterval(long intervalMillis) {
        mLongPressUpdateInterval = intervalMillis;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    private boolean wraps() {
        // With 3 rows, the range 0..2 stops at its ends (2 >= 3 is false), but 0..3 wraps.
        return mMaxValue - mMinValue >= mItemCount;
    }

    private int normalize(int value) {
        if (wraps()) {
            int range = mMaxValue - mMinValue + 1;
            // The second modulo undoes Java's negative remainder: in 0..59, -1 gives (-1 % 60 +
            // 60) % 60 = 59, and 60 gives 0.
            return mMinValue + ((value - mMinValue) % range + range) % range;
        }
        return Math.max(mMinValue, Math.min(mMaxValue, value));
    }

    private boolean canStep(int direction) {
        // Without wrapping, stepping down stops at min and stepping up stops at max.
        return wraps() || (direction < 0 ? mValue > mMinValue : mValue < mMaxValue);
    }

    private void changeValue(int value) {
        value = normalize(value);
        // The listener hears only a real change, and gets the old value and the new one.
        if (value != mValue) {
            int old = mValue;
            mValue = value;
            if (mOnValueChangeListener != null) {
                mOnValueChangeListener.onValueChange(this, old, value);
            }
        }
    }

    private void step(int direction) {
        if (canStep(direction)) {
            // Reports touch-scroll and then idle around the single step, so a scroll listener sees
            // the step as a short scroll.
            setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            changeValue(mValue + direction);
            invalidate();
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    private String textAt(int value) {
        // Beyond the ends of a range that doesn't wrap there is no text, and onDraw leaves that
        // row empty.
        if (!wraps() && (value < mMinValue || value > mMaxValue)) {
            return null;
        }
        int index = normalize(value) - mMinValue;
        // A displayed-values array shorter than the range falls back to the number for the values
        // it doesn't cover.
        if (mDisplayedValues != null && index < mDisplayedValues.length) {
            return mDisplayedValues[index];
        }
        return String.valueOf(normalize(value));
    }

    private void setScrollState(int state) {
        // Repeated calls with an unchanged state stay silent.
        if (mScrollState != state) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChange(this, state);
            }
        }
    }

    /**
     * Moves the wheel; each half row passed selects the next value, ends stop it.
     */
    private void scrollWheel(float dy) {
        mOffset += dy;
        // Each time the offset passes half a row, the value moves by one and the offset moves back
        // by a row. With 40 px rows, an offset of 25 becomes -15 and the value goes down by one.
        // The loops let one large move, such as a fling frame, cross several rows.
        while (mOffset > mItemHeight / 2f && canStep(-1)) {
            mOffset -= mItemHeight;
            changeValue(mValue - 1);
        }
        while (mOffset < -mItemHeight / 2f && canStep(1)) {
            mOffset += mItemHeight;
            changeValue(mValue + 1);
        }
        // At an end of a range that doesn't wrap, offset toward the missing values is dropped, so
        // the wheel can't be pulled past min or max.
        if ((mOffset > 0 && !canStep(-1)) || (mOffset < 0 && !canStep(1))) {
            mOffset = 0;
        }
    }

    private void snap() {
        // Already aligned to within half a pixel, so the wheel rests at once without starting the
        // Scroller.
        if (Math.round(mOffset) == 0) {
            mOffset = 0;
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            return;
        }
        mSnapping = true;
        mLastScrollerY = 0;
        // Animates from 0 to minus the offset: an offset of -15 scrolls +15 and ends on the row.
        mScroller.startScroll(0, 0, 0, Math.round(-mOffset), SNAP_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing; when the Scroller is idle, the wheel stays as it
        // is.
        if (mScroller.isFinished()) {
            return;
        }
        mScroller.computeScrollOffset();
        int y = mScroller.getCurrY();
        scrollWheel(y - mLastScrollerY);
        mLastScrollerY = y;
        if (mScroller.isFinished()) {
            // A finished snap clears the fraction left over from rounding and goes idle; a
            // finished fling starts a snap to the nearest row.
            if (mSnapping) {
                mSnapping = false;
                mOffset = 0;
                setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            } else {
                snap();
            }
        }
        // Keeps frames coming until the Scroller has finished.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch stops any running fling or snap where it is; the offset left behind is
                // settled by the snap on release.
                mScroller.forceFinished(true);
                mSnapping = false;
                mDownY = mLastY = event.getY();
                mMoved = false;
                mStepped = false;
                // Rows above the middle hold smaller values, rows below larger ones.
                mStepDirection = Integer.signum((int) ((event.getY() - getPaddingTop()) / mItemHeight) - mItemCount / 2);
                // With 3 rows of 40 px and no top padding, a touch at y 10 is row 0, and 0 - 1
                // gives -1; y 100 is row 2, giving +1. Only a touch outside the middle row arms
                // the long-press repeat.
                if (mStepDirection != 0) {
                    postDelayed(mStepRunnable, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts only past the touch slop. mLastY is still updated on every move,
                // so the distance travelled inside the slop never moves the wheel.
                if (!mMoved && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mMoved = true;
                    removeCallbacks(mStepRunnable);
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                if (mMoved) {
                    scrollWheel(event.getY() - mLastY);
                    invalidate();
                }
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The long-press repeat ends on every release or cancel.
                removeCallbacks(mStepRunnable);
                if (mMoved) {
                    // Velocity in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    // Only a real ACTION_UP can fling; a cancel or a slow release snaps to the
                    // nearest row.
                    if (Math.abs(velocity) > mMinFlingVelocity && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        mLastScrollerY = 0;
                        // The fling starts at 0 with wide bounds; computeScroll turns its
                        // positions into wheel movement.
                        mScroller.fling(0, 0, 0, velocity, 0, 0, -1000000, 1000000);
                        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                    } else {
                        snap();
                    }
                } else if (!mStepped && mStepDirection != 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    step(mStepDirection);
                }
                // A release without a drag also snaps, which settles an offset left by a snap that
                // the touch interrupted.
                if (!mMoved) {
                    snap();
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        if (mDisplayedValues != null) {
            for (String value : mDisplayedValues) {
                textWidth = Math.max(textWidth, mSelectedPaint.measureText(value));
            }
        } else {
            textWidth = Math.max(mSelectedPaint.measureText(String.valueOf(mMinValue)),
                    mSelectedPaint.measureText(String.valueOf(mMaxValue)));
        }
        // The widest text in the selected size, plus one text size as margin.
        int width = (int) (textWidth + mSelectedPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
        // Each row is twice the selected text size high: with 40 px text and 3 rows, that is 240
        // px plus padding.
        int height = (int) (mSelectedPaint.getTextSize() * 2) * mItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rows share the height inside the padding; integer division may leave a few pixels
        // unused.
        mItemHeight = Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / mItemCount);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
        int half = mItemCount / 2;
        float middleTop = getPaddingTop() + half * mItemHeight;
        // One extra row is drawn beyond each side so rows sliding in during a scroll show: with 3
        // rows, k runs from -2 to 2.
        for (int k = -half - 1; k <= half + 1; k++) {
            String text = textAt(mValue + k);
            if (text == null) {
                continue;
            }
            Paint paint = k == 0 ? mSelectedPaint : mPaint;
            float top = middleTop + k * mItemHeight + mOffset;
            // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs
            // vertically in the row.
            canvas.drawText(text, centerX, top + mItemHeight / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        }
        // The dividers mark the middle row and stay in place while the text moves with the offset.
        canvas.drawLine(0, middleTop, getWidth(), middleTop, mDividerPaint);
        canvas.drawLine(0, middleTop + mItemHeight, getWidth(), middleTop + mItemHeight, mDividerPaint);
    }
}
