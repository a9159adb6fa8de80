// Stands in for the SwipeListView library: a ListView whose rows swipe (or long-press) open, sliding the row's "front" view off its back view.
package com.android.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SwipeListView extends ListView {

    private final int mTouchSlop;
    // id of the view that slides in each row; the row itself when the row has none
    private final int mFrontViewId;
    // how much of the front view stays in sight when the row is open to the left / right
    private float mOffsetLeft;
    private float mOffsetRight;
    private long mAnimationTime;
    private boolean mSwipeOpenOnLongPress;

    private final List<View> mOpenedFronts = new ArrayList<View>();
    private View mDownFront;
    private float mDownX;
    private float mDownY;
    private float mDownTranslation;
    private boolean mSwiping;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFrontViewId = getResources().getIdentifier("front", "id", context.getPackageName());
        mAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        // opened rows close when the list scrolls, before their views are used for other rows
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    closeOpenedItems();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setOffsetLeft(float offsetLeft) {
        mOffsetLeft = offsetLeft;
    }

    public void setOffsetRight(float offsetRight) {
        mOffsetRight = offsetRight;
    }

    public void setAnimationTime(long animationTime) {
        if (animationTime > 0) {
            mAnimationTime = animationTime;
        }
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        mSwipeOpenOnLongPress = swipeOpenOnLongPress;
    }

    /**
     * Slides every open row back shut.
     */
    public void closeOpenedItems() {
        for (View front : new ArrayList<View>(mOpenedFronts)) {
            moveTo(front, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipe(ev) || super.onTouchEvent(ev);
    }

    /**
     * Follows a horizontal drag on a row with its front view; returns true while it does.
     */
    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSwiping = false;
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownFront = frontAt(ev.getX(), ev.getY());
                if (mDownFront != null) {
                    mDownTranslation = mDownFront.getTranslationX();
                    if (mSwipeOpenOnLongPress) {
                        final View front = mDownFront;
                        front.setOnLongClickListener(v -> {
                            moveTo(front, -openDistance(front, mOffsetLeft));
                            return true;
                        });
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDownFront == null) {
                    return false;
                }
                float dx = ev.getX() - mDownX;
                if (!mSwiping) {
                    if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
                        return false;
                    }
                    mSwiping = true;
                    mDownFront.cancelLongPress();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // the list drops its own press and scroll of this touch
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                float left = -openDistance(mDownFront, mOffsetLeft);
                float right = openDistance(mDownFront, mOffsetRight);
                mDownFront.setTranslationX(Math.max(left, Math.min(right, mDownTranslation + dx)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mSwiping) {
                    return false;
                }
                mSwiping = false;
                // past half way the row opens to that side, else it closes
                float translation = mDownFront.getTranslationX();
                float openLeft = -openDistance(mDownFront, mOffsetLeft);
                float openRight = openDistance(mDownFront, mOffsetRight);
                moveTo(mDownFront, translation < openLeft / 2 ? openLeft : translation > openRight / 2 ? openRight : 0);
                return true;
            default:
                return false;
        }
    }

    private View frontAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View front = mFrontViewId != 0 && row != null ? row.findViewById(mFrontViewId) : null;
        return front != null ? front : row;
    }

    private float openDistance(View front, float offset) {
        return front.getWidth() - offset;
    }

    private void moveTo(View front, float translation) {
        front.animate().translationX(translation).setDuration(mAnimationTime);
        mOpenedFronts.remove(front);
        if (translation != 0) {
            mOpenedFronts.add(front);
        }
    }
}
