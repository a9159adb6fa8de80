/*
 * Walks DeleteAccountActivity's five-step deletion, opened from HelpActivity, with the Cloud rule
 * in place. next advances each step by tapping next_tv and idling the main looper. toCodeStep
 * signs up, passes steps 1 and 2 with the email and password, and waits for the code field.
 * enterCode types a code and presses next for the code, confirm and done steps. The outcome is
 * read back from a fresh login: loginOffersReactivation is true when the response has a positive
 * account_expired_time.
 */
package com.example.commondataprivacy.deleteAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cyrero.movebond.data.model.Cloud;
import com.cyrero.movebond.models.activity.LoginActivity;
import com.cyrero.movebond.models.moveband.HelpActivity;
import com.example.commondataprivacy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {
    /**
     * The same address is used for sign-up, for the account field and for every login check.
     */
    private static final String EMAIL = "ann@example.com";

    @Rule
    public final Cloud cloud = new Cloud();

    /**
     * Idling after the tap runs handlers posted by the click, so the next step's views exist
     * before they are looked up.
     */
    private void next(Activity activity) {
        activity.findViewById(R.id.next_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Help > delete account, through steps 1 and 2 (the account checked and a code mailed): the code step shown
    private DeleteAccountActivity toCodeStep(HelpActivity help) throws Exception {
        Cloud.signUp(EMAIL);
        help.findViewById(com.cyrero.movebond.R.id.delete_account_rl).performClick();
        // peekNextStartedActivity leaves the intent queued, so deleteAccountInFiveSteps can still
        // take it with getNextStartedActivity.
        final DeleteAccountActivity delete = Robolectric.buildActivity(DeleteAccountActivity.class,
                shadowOf(help).peekNextStartedActivity()).setup().get();
        // Step 1 takes no input and only needs next.
        next(delete);
        ((EditText) delete.findViewById(R.id.delete_account_account_edit)).setText(EMAIL);
        ((EditText) delete.findViewById(R.id.delete_account_secret_edit)).setText(Cloud.PASSWORD);
        next(delete);
        // The code field is waited for rather than looked up at once, because step 2 only moves on
        // after the cloud answers.
        Cloud.await(() -> delete.findViewById(R.id.delete_account_verification_code_edit) != null);
        return delete;
    }

    private void enterCode(DeleteAccountActivity delete, String code) {
        ((EditText) delete.findViewById(R.id.delete_account_verification_code_edit)).setText(code);
        next(delete);   // 3: the code
        next(delete);   // 4: confirm
        next(delete);   // 5: done sends the deletion
    }

    private boolean loginOffersReactivation() {
        // A positive expiry time means the account is pending deletion rather than active; 0 or
        // less counts as not scheduled.
        return Cloud.login(EMAIL, Cloud.PASSWORD).getAccount_expired_time() > 0;
    }

    // the five steps against the cloud; the app then logs out to the login screen, and the account is scheduled for deletion
    @Test
    public void deleteAccountInFiveSteps() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        DeleteAccountActivity delete = toCodeStep(help);
        // Takes the intent that toCodeStep only peeked, to pair it with the result handed back to
        // help.
        Intent start = shadowOf(help).getNextStartedActivity();
        enterCode(delete, Cloud.mailedCode(EMAIL));
        Cloud.await(delete::isFinishing);

        // Only the result code is passed back; the data is null.
        shadowOf(help).receiveResult(start, shadowOf(delete).getResultCode(), null);
        // Help starts the login screen only after the result arrives, so the test waits until a
        // started intent is queued.
        Cloud.await(() -> shadowOf(help).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loginOffersReactivation());
    }

    // a wrong code is refused by the server: back to the code step, the account kept
    @Test
    public void wrongCodeGoesBackToCodeStep() throws Exception {
        final DeleteAccountActivity delete = toCodeStep(Robolectric.buildActivity(HelpActivity.class).setup().get());
        String code = Cloud.mailedCode(EMAIL);
        // The first five characters are kept and the sixth is replaced by '2' if it was '1',
        // otherwise by '1'. The code is therefore always wrong; for example, 123451 becomes
        // 123452.
        enterCode(delete, code.substring(0, 5) + (code.charAt(5) == '1' ? '2' : '1'));
        final String refused = delete.getString(R.string.delete_account_vcode_error);
        Cloud.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, delete.isFinishing());
        assertTrue(delete.findViewById(R.id.delete_account_verification_code_edit) != null);
        // False means the refused code scheduled no deletion.
        assertEquals(false, loginOffersReactivation());
    }

    // next pressed on the code step with no code, then with a short one: refused there, and the right code still deletes
    @Test
    public void refusedCodesKeepTheCodeStep() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        DeleteAccountActivity delete = toCodeStep(help);
        // Empty code field: next is pressed with nothing typed.
        next(delete);
        ((EditText) delete.findViewById(R.id.delete_account_verification_code_edit)).setText("123");
        next(delete);
        // A three-digit code gets the same error toast as a code the server refuses, and the code
        // step stays.
        assertEquals(delete.getString(R.string.delete_account_vcode_error), ShadowToast.getTextOfLatestToast());
        assertTrue(delete.findViewById(R.id.delete_account_verification_code_edit) != null);
        enterCode(delete, Cloud.mailedCode(EMAIL));
        Cloud.await(delete::isFinishing);
        assertTrue(loginOffersReactivation());
    }
}
