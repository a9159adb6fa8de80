package com.cyrero.movebond.bleTask.camera.app;

import android.view.View;

/**
 * A piece of the camera screen on RemoteCamera's normal view layer. The view is made by
 * getView() on the first show() and taken off the layer by release().
 */
public abstract class ViewManager {
    /** RemoteCamera's normal layer. */
    private static final int VIEW_LAYER_NORMAL = 0;

    protected final RemoteCamera mContext;
    private View mView;
    private boolean mEnabled = true;

    public ViewManager(RemoteCamera context) {
        mContext = context;
    }

    protected abstract View getView();

    protected View inflate(int layoutId) {
        return mContext.inflate(layoutId, VIEW_LAYER_NORMAL);
    }

    public void show() {
        if (mView == null) {
            mView = getView();
            mContext.addView(mView, VIEW_LAYER_NORMAL);
            mContext.addViewManager(this);
        }
        mView.setVisibility(View.VISIBLE);
        setEnabled(mEnabled);
        onRefresh();
    }

    public void release() {
        if (mView != null) {
            mContext.removeView(mView, VIEW_LAYER_NORMAL);
            onRelease();
            mView = null;
        }
        mContext.removeViewManager(this);
    }

    protected void onRelease() {
    }

    public void onRefresh() {
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
