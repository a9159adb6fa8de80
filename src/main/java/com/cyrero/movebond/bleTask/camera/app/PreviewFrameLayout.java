package com.cyrero.movebond.bleTask.camera.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Frame of the camera preview: keeps the preview's aspect ratio inside the space it is given, so
 * the picture is not stretched.
 */
public class PreviewFrameLayout extends RelativeLayout {

    private double mAspectRatio;

    public PreviewFrameLayout(Context context) {
        super(context);
    }

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Preview width over height; the frame turns it to the screen's orientation.
     */
    public void setAspectRatio(double ratio) {
        if (mAspectRatio != ratio) {
            mAspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        if (mAspectRatio > 0 && width > 0 && height > 0) {
            // the preview is landscape; in portrait its long side runs along the height
            double ratio = height > width ? 1 / mAspectRatio : mAspectRatio;
            if (width > height * ratio) {
                width = (int) (height * ratio + 0.5);
            } else {
                height = (int) (width / ratio + 0.5);
            }
            widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
