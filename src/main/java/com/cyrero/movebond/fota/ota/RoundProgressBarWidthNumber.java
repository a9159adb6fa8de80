package com.cyrero.movebond.fota.ota;

import android.content.Context;
import android.util.AttributeSet;

import com.cyrero.movebond.view.widget.RoundProgressBar;

/**
 * The round progress bar with the percent written in its middle, for the firmware update.
 */
public class RoundProgressBarWidthNumber extends RoundProgressBar {

    public RoundProgressBarWidthNumber(Context context) {
        this(context, null);
    }

    public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIsDisplayText(true);
        // the default white text would not show on the settings screen
        setTextColor(getProgressColor());
    }
}
