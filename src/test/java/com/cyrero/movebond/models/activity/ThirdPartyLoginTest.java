/*
 * Runs social sign-ins against a local CloudServer. Each test taps a sign-in button on
 * LoginActivity, builds the SDK screen that button started from its request intent, and feeds that
 * screen's result back to the login screen. It then waits for AccountModel to report a cloud login
 * with an access token. The identity the sign-ins answer with comes from the movebond.signin.id
 * and movebond.signin.photo properties. setUp and tearDown reset the cloud URL, the access token
 * and the login flag held by the app's singletons.
 */
package com.cyrero.movebond.models.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyrero.movebond.R;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.util.TextUtil;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.sun.net.httpserver.HttpServer;
import com.twitter.sdk.android.core.identity.OAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import stubs.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Before
    public void setUp() throws Exception {
        // CloudServer.start(0) lets the server pick a free port, and its return value becomes the
        // movebond.cloud.url property.
        System.setProperty("movebond.cloud.url", CloudServer.start(0));
        ApiConnection.setApiBaseUrl("");
        AccountModel.getInstance().setIsLoginCloud(false);
    }

    @After
    public void tearDown() {
        CloudServer.stop();
        System.clearProperty("movebond.cloud.url");
        System.clearProperty("movebond.signin.id");
        System.clearProperty("movebond.signin.photo");
        // the models outlive the test: leave them logged out
        ApiConnection.setAccessToken("");
        AccountModel.getInstance().setIsLoginCloud(false);
    }

    // on the login screen, taps the sign-in button; its sign-in screen answers, then the login on the cloud is awaited
    private static LoginActivity signIn(int button, Class<? extends Activity> screen) throws InterruptedException {
        // Reset again here because one test calls signIn twice, and the first login must not
        // satisfy the second wait at once.
        AccountModel.getInstance().setIsLoginCloud(false);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity signIn = Robolectric.buildActivity(screen, request.intent).setup().get();
        // The sign-in screen's result code and data are delivered to the login activity as its
        // activity result.
        shadowOf(activity).receiveResult(request.intent, shadowOf(signIn).getResultCode(),
                shadowOf(signIn).getResultIntent());

        // Polls up to 200 times with 50 ms sleeps, about 10 s, idling the main looper each round
        // so work posted back to the main thread runs.
        for (int i = 0; i < 200 && !AccountModel.getInstance().isLogin(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AccountModel.getInstance().isLogin());
        // The account the login screen built must carry a non-blank access token from the cloud.
        assertFalse(TextUtil.isBlank(activity.tmpAccount.getAccess_token()));
        return activity;
    }

    // the Facebook sign-in of the identity set for the run uploads its picture, then logs in on the cloud through tplogin
    @Test
    public void facebookIdentityLogsInOnCloud() throws Exception {
        System.setProperty("movebond.signin.id", "fb-1001");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        // A second loopback server on a free port answers every path with the fixed bytes; its URL
        // is the picture the sign-in reports.
        HttpServer photos = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        photos.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        photos.start();
        System.setProperty("movebond.signin.photo", "http://127.0.0.1:" + photos.getAddress().getPort() + "/fb-1001.png");
        LoginActivity activity = signIn(R.id.login_facebook, FacebookActivity.class);
        assertEquals("facebook", activity.tmpAccount.getPlatform());
        assertEquals("fb-1001", activity.tmpAccount.getOpenid());
        // Stopped before the cloud fetch, so the bytes read next can only come from the copy the
        // app uploaded.
        photos.stop(0);
        // The account's profile holds the uploaded file's fid; fetching fs/ plus that fid from the
        // cloud must return the picture bytes unchanged.
        String fid = AccountModel.getInstance().getCurrentAccount().getProfile();
        try (InputStream file = new URL(System.getProperty("movebond.cloud.url") + "fs/" + fid).openStream()) {
            assertArrayEquals(png, file.readAllBytes());
        }
    }

    // Twitter and Google sign-ins log in on the cloud too, their login started on the main thread
    @Test
    public void twitterAndGoogleIdentitiesLogInOnCloud() throws InterruptedException {
        System.setProperty("movebond.signin.id", "user-1002");
        // Both platforms answer with the same identity id; only the Google account's openid is
        // checked.
        assertEquals("twitter", signIn(R.id.twitter_login_button, OAuthActivity.class).tmpAccount.getPlatform());
        LoginActivity google = signIn(R.id.login_google, SignInHubActivity.class);
        assertEquals("google", google.tmpAccount.getPlatform());
        assertEquals("user-1002", google.tmpAccount.getOpenid());
    }
}
