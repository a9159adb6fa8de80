/*
 * Wraps child views in a FrameLayout and reports every touch event to one optional listener before
 * normal dispatch.
 */
package com.cyrero.movebond.view.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 包装视图，在分发触摸事件前先通知监听器。
 */

public class TouchableWrapper extends FrameLayout {
    public TouchableWrapper(Context context) {
        super(context);
    }

    private TouchListener touchListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener only observes; it cannot consume the event, and the result still comes from
        // normal dispatch.
        if (touchListener != null) {
            touchListener.handleTouchEvent(ev);
        }

        return super.dispatchTouchEvent(ev);
    }

    public void setTouchListener(TouchListener listener) {
        this.touchListener = listener;
    }

    public interface TouchListener {
        void handleTouchEvent(MotionEvent motionEvent);
    }
}
