/*
 * Manages the on-screen camera switch button of the remote camera screen and passes taps on it to
 * a PickerListener. getView inflates the layout, finds the button and attaches this manager as its
 * click listener. onRelease detaches that listener. setEnabled and onRefresh update the button
 * only when it was found.
 */
package com.cyrero.movebond.bleTask.camera.app;

import android.view.View;

import com.cyrero.movebond.R;

public class PickerManager extends ViewManager implements View.OnClickListener{
    public static final int BUTTON_FLASH = 0;
    public static final int BUTTON_SETTING = 1;
    public static final int BUTTON_CAMERA = 2;
    private PickerListener mListener;
    private RotateImageView mCameraPicker;
    public PickerManager(RemoteCamera context) {
        super(context);
        show();
    }

    @Override
    protected View getView() {
        View view = inflate(R.layout.onscreen_pickers);
        mCameraPicker = (RotateImageView) view.findViewById(R.id.onscreen_camera_picker);
        applyListeners();
        return view;
    }

    private void applyListeners() {
        if (mCameraPicker != null) {
            mCameraPicker.setOnClickListener(this);
        }
    }

    private void clearListeners() {
        if (mCameraPicker != null) {
            mCameraPicker.setOnClickListener(null);
        }
    }

    public void setListener(PickerListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // mListener is called without a null check, so setListener must be called before the
        // button can be tapped; onClick does not use the boolean that onCameraPicked returns.
        if (v.getId() == R.id.onscreen_camera_picker) {
            mListener.onCameraPicked();
        }
    }
    @Override
    public void onRefresh() {
        // Resets the button to its default drawable on each refresh.
        if (mCameraPicker != null) {
            mCameraPicker.setImageResource(R.drawable.bg_onscreen_camera_picker);
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // Clearing the click listener stops the released view from calling back into this manager.
        clearListeners();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mCameraPicker != null) {
            // Both enabled and clickable are set, so a disabled button also stops taking clicks.
            mCameraPicker.setEnabled(enabled);
            mCameraPicker.setClickable(enabled);
        }
    }

    /**
     * picker listener
     *
     */
    public interface PickerListener {
        public boolean onCameraPicked();
    }
}
