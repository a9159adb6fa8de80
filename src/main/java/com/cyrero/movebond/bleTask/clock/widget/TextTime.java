/*
 * Formats an hour and minute into the view's text: zero-padded 24-hour time, or 12-hour time with
 * the locale's AM/PM string, optionally resized by a span.
 */
package com.cyrero.movebond.bleTask.clock.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Shows an alarm time, "07:30" in 24-hour format or "7:30 AM" with a smaller AM/PM mark.
 */
public class TextTime extends TextView {

    private int mAmPmPx;

    public TextTime(Context context) {
        super(context);
    }

    public TextTime(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the AM/PM mark size in pixels; 0 keeps the text size.
     */
    public void setFormat(int amPmPx) {
        mAmPmPx = amPmPx;
    }

    public void setTime(int hour, int minute, boolean am, boolean is24) {
        if (is24) {
            setText(String.format(Locale.getDefault(), "%02d:%02d", hour, minute));
            return;
        }
        // Maps 0 and 12 to 12 and 13 to 1; the am flag comes from the caller, not from hour.
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        String time = String.format(Locale.getDefault(), "%d:%02d", hour12, minute);
        String[] amPm = DateFormatSymbols.getInstance().getAmPmStrings();
        SpannableString text = new SpannableString(time + " " + (am ? amPm[0] : amPm[1]));
        if (mAmPmPx > 0) {
            // The span starts at the end of the time, so it covers the space and the mark;
            // setFormat must be called before setTime to take effect.
            text.setSpan(new AbsoluteSizeSpan(mAmPmPx), time.length(), text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }
}
