/*
 * Runs the China sign-up under the zh-rCN locale, from the login screen through the data privacy
 * consent to SignUpActivityForChina, where an email gets a mailed code and the account is
 * registered. The code is read back with Cloud.mailedCode. Success is judged three ways: the app
 * logs in, it moves on to the profile screen, and a separate Cloud.login with the chosen password
 * succeeds. The second test alters one character of the code and checks that the refusal leaves no
 * login and no stored password.
 */
package com.cyrero.movebond.models.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.Cloud;
import com.cyrero.movebond.models.me.ProfileActivity;
import com.cyrero.movebond.preference.ProfilePreference;
import com.example.commondataprivacy.dataPrivacy.DataPrivacyActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SignUpForChinaTest {

    @Rule
    public final Cloud cloud = new Cloud();

    // on a phone in China, sign up after consent opens the China sign-up screen, which registers with the mailed code
    @Test
    public void chinaSignUpRegistersOnCloud() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signup_btn).performClick();
        // The sign-up button starts the consent screen for a result; the returned request carries
        // the intent the consent activity is built from.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        DataPrivacyActivity consent = Robolectric.buildActivity(DataPrivacyActivity.class, request.intent).setup().get();
        TextView box = consent.findViewById(com.example.commondataprivacy.R.id.data_privacy_two_tv);
        ((Spanned) box.getText()).getSpans(0, box.length(), ClickableSpan.class)[0].onClick(box);
        consent.findViewById(com.example.commondataprivacy.R.id.agree_tv).performClick();
        // The consent screen's result code is handed back to login with no data; login then starts
        // the screen checked below.
        shadowOf(login).receiveResult(request.intent, shadowOf(consent).getResultCode(), null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUpActivityForChina.class.getName(), next.getComponent().getClassName());

        SignUpActivityForChina signUp = Robolectric.buildActivity(SignUpActivityForChina.class, next).setup().get();
        ((EditText) signUp.findViewById(R.id.email_edit)).setText("li@example.com");
        signUp.findViewById(R.id.val_code_button).performClick();
        String sent = signUp.getString(R.string.send_success);
        // Waits until the latest toast is the send_success text, so the code has been mailed
        // before it is read back.
        Cloud.await(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) signUp.findViewById(R.id.val_code_edit)).setText(Cloud.mailedCode("li@example.com"));
        ((EditText) signUp.findViewById(R.id.password_edit)).setText("secret12");
        ((EditText) signUp.findViewById(R.id.confirm_password_edit)).setText("secret12");
        ((CheckBox) signUp.findViewById(R.id.register_account_agree_check)).setChecked(true);
        signUp.findViewById(R.id.sign_up_btn).performClick();
        // isLogin turning true shows the register call has come back; after that, the next
        // activity started must be the profile screen.
        Cloud.await(() -> AccountModel.getInstance().isLogin());
        assertEquals(ProfileActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        // Logging in again outside the app with the same password shows the account exists on the
        // cloud with that password.
        assertEquals(ErrorCode.SUCCESS.getValue(), Cloud.login("li@example.com", "secret12").getError_id());
    }

    // a mistyped code: the registration is refused, and the phone is neither logged in nor keeps the password
    @Test
    public void refusedRegistrationLeavesPhoneLoggedOut() {
        // AccountModel is forced logged out first, so the isLogin check at the end reflects only
        // this attempt.
        AccountModel.getInstance().setIsLoginCloud(false);
        SignUpActivityForChina signUp = Robolectric.buildActivity(SignUpActivityForChina.class).setup().get();
        ((EditText) signUp.findViewById(R.id.email_edit)).setText("wu@example.com");
        signUp.findViewById(R.id.val_code_button).performClick();
        String sent = signUp.getString(R.string.send_success);
        Cloud.await(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        String code = Cloud.mailedCode("wu@example.com");
        ((EditText) signUp.findViewById(R.id.val_code_edit)).setText((code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        ((EditText) signUp.findViewById(R.id.password_edit)).setText("secret12");
        ((EditText) signUp.findViewById(R.id.confirm_password_edit)).setText("secret12");
        ((CheckBox) signUp.findViewById(R.id.register_account_agree_check)).setChecked(true);
        signUp.findViewById(R.id.sign_up_btn).performClick();
        String failed = signUp.getString(R.string.register_failed);
        // The register_failed toast marks the refusal; the checks below must wait until that reply
        // has been handled.
        Cloud.await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountModel.getInstance().isLogin());
        // An empty password in ProfilePreference shows none was saved for the refused account.
        assertEquals("", ProfilePreference.getInstance(signUp).getPassWord());
    }
}
