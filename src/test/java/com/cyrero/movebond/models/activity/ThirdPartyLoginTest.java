package com.cyrero.movebond.models.activity;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    @Before
    public void setUp() throws Exception {
        System.setProperty("movebond.cloud.url", CloudServer.start(0));
        ApiConnection.setApiBaseUrl("");
        AccountModel.getInstance().setIsLoginCloud(false);
    }

    @After
    public void tearDown() {
        CloudServer.stop();
        System.clearProperty("movebond.cloud.url");
        System.clearProperty("movebond.signin.id");
        // the models outlive the test: leave them logged out
        ApiConnection.setAccessToken("");
        AccountModel.getInstance().setIsLoginCloud(false);
    }

    // the Facebook sign-in of the identity set for the run logs in on the cloud through tplogin
    @Test
    public void facebookIdentityLogsInOnCloud() throws InterruptedException {
        System.setProperty("movebond.signin.id", "fb-1001");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_facebook).performClick();

        // the Facebook login screen answers the request
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Activity facebook = Robolectric.buildActivity(FacebookActivity.class, request.intent).setup().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(facebook).getResultCode(),
                shadowOf(facebook).getResultIntent());

        for (int i = 0; i < 200 && !AccountModel.getInstance().isLogin(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(AccountModel.getInstance().isLogin());
        assertEquals("facebook", activity.tmpAccount.getPlatform());
        assertEquals("fb-1001", activity.tmpAccount.getOpenid());
        assertFalse(TextUtil.isBlank(activity.tmpAccount.getAccess_token()));
    }
}
