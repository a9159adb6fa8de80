/*
 * Checks that tapping MainActivity's fab, once the main looper has run posted work, leaves
 * sample_text with the timing line and a flag length of 1440, one entry per minute of a day (24 ×
 * 60). Each assertion passes the text as its message, so a failure shows it.
 */
package com.test.jnitest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // the button runs the sleep algorithm on its built-in day and prints the 1440 per-minute modes
    @Test
    public void fabRunsTheAlgorithmAndPrintsItsResult() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String text = ((TextView) activity.findViewById(R.id.sample_text)).getText().toString();
        assertTrue(text, text.contains("algorithm use time:"));
        assertTrue(text, text.contains("flag length =1440"));
    }
}
