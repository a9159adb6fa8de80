/*
 * Checks that a password changed on the profile screen becomes the account's login password, with
 * the Cloud rule in place. Each child screen is driven by hand. The test takes the intent the
 * profile started for a result, builds that screen from it, fills it in and taps its title_right
 * button. It then hands the child's result code and intent back to the profile through
 * receiveResult. A second profile instance renames the account the same way before the logins are
 * compared.
 */
package com.cyrero.movebond.models.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.cyrero.movebond.R;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.Cloud;
import com.cyrero.movebond.models.activity.NameActivity;
import com.cyrero.movebond.models.activity.NewPassWordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfilePasswordTest {
    @Rule
    public final Cloud cloud = new Cloud();

    // the password changed on the profile screen logs in from then on, the old one no longer, also after a later
    // profile save (a rename) from a newly opened profile screen
    @Test
    public void changedPasswordLogsIn() {
        // The old-password field below is filled with Cloud.PASSWORD for this account, and the
        // final login with it is expected to fail.
        Cloud.signUp("gus@example.com");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.password_edit).performClick();
        // The popped request serves twice: its intent builds the child screen, and the same intent
        // is matched when the result is handed back.
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(NewPassWordActivity.class, request.intent).setup().get();
        ((EditText) screen.findViewById(R.id.activity_oldpassword_edittext)).setText(Cloud.PASSWORD);
        ((EditText) screen.findViewById(R.id.activity_newpassword_edittext)).setText("changed02");
        ((EditText) screen.findViewById(R.id.activity_conformpassword_edittext)).setText("changed02");
        screen.findViewById(R.id.title_right).performClick();
        // Robolectric does not return results between activities by itself, so the child's result
        // code and intent are delivered to the profile explicitly.
        shadowOf(profile).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // A new profile instance, so the rename starts from what a freshly opened screen loads
        // rather than the first instance's fields.
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.name_edit_r).performClick();
        request = shadowOf(profile).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(NameActivity.class, request.intent).setup().get();
        ((EditText) screen.findViewById(R.id.activity_name_edittext)).setText("Gus Two");
        screen.findViewById(R.id.title_right).performClick();
        shadowOf(profile).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Cloud.await(() -> "Gus Two".equals(AccountModel.getInstance().getCurrentAccount().getNickname()));

        // The new password is retried through Cloud.await until login reports SUCCESS. Only after
        // that is the old one expected to give INVALID.
        Cloud.await(() -> Cloud.login("gus@example.com", "changed02").getError_id() == ErrorCode.SUCCESS.getValue());
        assertEquals(ErrorCode.INVALID.getValue(), Cloud.login("gus@example.com", Cloud.PASSWORD).getError_id());
    }
}
