/*
 * Checks where the legal and help links lead. The sign-up agreement text opens
 * PrivacyPolicyActivity on the English asset page, which must exist and whose back button finishes
 * the screen. Help's terms of use open AboutWebActivity on the URL passed in the intent. Contact
 * us opens ContactUsActivity.
 */
package com.cyrero.movebond.models.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.models.moveband.ContactUsActivity;
import com.cyrero.movebond.models.moveband.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class TermsPageTest {

    // sign up > the agreement text: the policy page of the app's assets for the locale (en) is shown
    @Test
    public void agreementTextOpensPolicyPage() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.register_account_agree_text).performClick();
        // getNextStartedActivity takes the intent the click started without running it, so the
        // policy screen is built from that intent by hand.
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        String url = shadowOf((WebView) policy.findViewById(R.id.about_web_view)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy_policy/en.html", url);
        // Strips the asset prefix to get the asset path and reads one byte: open throws if the
        // page is missing, and a read of -1 would mean the page is empty.
        try (InputStream page = policy.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(page.read() >= 0);
        }
        policy.findViewById(R.id.back_img).performClick();
        // The back button must finish the policy screen rather than start another one.
        assertTrue(policy.isFinishing());
    }

    // help > terms of use: the page of the help site; its links stay in the page, a mail link goes to a mail app
    @Test
    public void termsOfUseOpenInPage() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.terms_of_use_layout).performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        AboutWebActivity terms = Robolectric.buildActivity(AboutWebActivity.class, next).setup().get();
        WebView page = terms.findViewById(R.id.about_web_view);
        // The page loads exactly the url extra, and that url must end in /en for the default
        // locale.
        assertEquals(next.getStringExtra("url"), shadowOf(page).getLastLoadedUrl());
        assertTrue(next.getStringExtra("url").endsWith("/en"));

        // Calling the WebViewClient directly acts like a tapped link: an http link must load in
        // the same WebView.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.band-support.example/help/");
        assertEquals("http://www.band-support.example/help/", shadowOf(page).getLastLoadedUrl());
        // A mailto link must leave the page and go out as an ACTION_SENDTO intent carrying the
        // address as its data.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@band-support.example");
        Intent mail = shadowOf(terms).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@band-support.example", mail.getDataString());
    }

    // help > contact us: the contact screen
    @Test
    public void contactUsOpensFromHelp() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.contact_us_rl).performClick();
        assertEquals(ContactUsActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }
}
