package com.cyrero.movebond.models.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.data.model.Cloud;
import com.cyrero.movebond.preference.ProfilePreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public final Cloud cloud = new Cloud();

    // a tap on the picker's top row steps it down by one, on its bottom row up by one
    private static void tap(Dialog dialog, int picker, boolean top) {
        View view = dialog.findViewById(picker);
        float y = top ? 1 : view.getHeight() - 1;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
    }

    // logged in, the birthday picker from 1 Oct 1990 to 2 Nov 1989: saved to the cloud, then kept in the profile
    @Test
    public void pickedBirthdayStoredInProfile() {
        Cloud.signUp("ann@example.com");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.birth_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog, R.id.date_picker_year, true);
        tap(dialog, R.id.date_picker_month, false);
        tap(dialog, R.id.date_picker_day, false);
        dialog.findViewById(R.id.saveButton).performClick();

        ProfilePreference prefs = ProfilePreference.getInstance(profile);
        Cloud.await(() -> prefs.getYear() != 1985);
        assertEquals(1989, prefs.getYear());
        assertEquals(11, prefs.getMonth());
        assertEquals(2, prefs.getDay());
    }

    // logged in, the weight dialog switched from kilograms to pounds and back: the 75 kg it opened with are kept
    @Test
    public void weightKeptOverUnitSwitch() {
        Cloud.signUp("bea@example.com");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.weight_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.message1).performClick();
        dialog.findViewById(R.id.message1).performClick();
        dialog.findViewById(R.id.saveButton).performClick();

        assertEquals("75 " + profile.getString(R.string.kg),
                ((TextView) profile.findViewById(R.id.weight_textview)).getText().toString());
    }
}
