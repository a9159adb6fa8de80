/*
 * A pull-to-refresh header that starts a looping frame animation as soon as it is built. Its
 * RefreshHeader state callbacks have empty bodies.
 */
package com.cyrero.movebond.models.fitness.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyrero.movebond.R;

public class CustomRefreshHeader extends FrameLayout implements RefreshHeader {

    public CustomRefreshHeader(Context context) {
        this(context, null);
    }

    public CustomRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_refresh_layout, this);
        ImageView imageView = findViewById(R.id.widget_refresh_iv);
        // The ImageView background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable background = (AnimationDrawable) imageView.getBackground();
        background.start();
    }

    @Override
    public void onPositionChange(float currentPos, float lastPos, float refreshHeight, boolean isPullToRefresh, State state) {
        // Detects the pull position crossing refreshHeight between the previous and current
        // positions, in either direction.
        if (currentPos < refreshHeight && lastPos >= refreshHeight) {
            if (isPullToRefresh) {
               state = State.PULL;
            }
        } else if (currentPos > refreshHeight && lastPos <= refreshHeight) {
            if (isPullToRefresh) {
                state = State.PULL;
            }
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void pull() {

    }

    @Override
    public void refreshing() {

    }

    @Override
    public void complete() {

    }
}
