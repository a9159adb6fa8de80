/*
 * Drives the start-up screen under Robolectric against the per-test cloud server of the Cloud
 * rule, and checks which screen comes next in each account state: first run with the permission
 * request and the guide, logged in, logged out or refused, and a forced logout. The tests build
 * real activities, click their views and read the next started intent through nextOf, which
 * settles pending work first. Cloud replies arrive asynchronously, so the tests wait for them with
 * Cloud.await, which idles the main looper until its condition holds or about ten seconds pass.
 */
package com.cyrero.movebond.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.cyrero.movebond.R;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.Cloud;
import com.cyrero.movebond.exception.ErrorCodeHandleBroadCast;
import com.cyrero.movebond.models.activity.GuideActivity;
import com.cyrero.movebond.models.activity.LoginActivity;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.activity.TipChargeActivity;
import com.cyrero.movebond.models.me.ProfileActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AndroidHost;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Rule
    public final Cloud cloud = new Cloud();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AccountModel is a singleton that outlives each test, so every test starts logged out
        // unless it sets the flag itself.
        AccountModel.getInstance().setIsLoginCloud(false);
    }

    private void grantAll() throws Exception {
        // Grants every permission the manifest requests, read from the package info fetched with
        // GET_PERMISSIONS, so the start-up permission check passes.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    // the activity the screen starts next: its class name, else the action (a system screen)
    private String nextOf(Activity activity) {
        AndroidHost.settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so a second call yields the one
        // after it or null. An explicit intent gives its class name; the permission request is
        // implicit, so its action is returned.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    // first run: asks for the permissions, and once they are granted shows the guide, whose button marks it seen
    @Test
    public void firstRunShowsGuideAfterPermissions() throws Exception {
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        // No permissions are granted yet, so the first thing started is the system's permission
        // request; the null check after it shows nothing else was started alongside.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextOf(loading.get()));
        assertNull(nextOf(loading.get()));
        // the person grants them in the system's screen; the loading screen comes back
        loading.pause();
        grantAll();
        // The callback gets request code 3 with empty arrays; the grant itself was made through
        // the shadow just before.
        loading.get().onRequestPermissionsResult(3, new String[0], new int[0]);
        loading.resume();
        assertEquals(GuideActivity.class.getName(), nextOf(loading.get()));

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(2);
        AndroidHost.settle();
        guide.findViewById(R.id.btn_gologin).performClick();
        // The guide's login button leads to the charging tip screen, not straight to login.
        assertEquals(TipChargeActivity.class.getName(), nextOf(guide));

        // the next start, logged out, goes to the login screen
        assertEquals(LoginActivity.class.getName(), nextOf(Robolectric.buildActivity(LoadingActivity.class).setup().get()));
    }

    @Test
    public void loggedInGoesHome() throws Exception {
        grantAll();
        // Presets the guide flag in my_pref so start-up goes past the guide, as after the first
        // test's button press.
        app.getSharedPreferences("my_pref", 0).edit().putString("guide_activity", "false").commit();
        AccountModel.getInstance().setIsLoginCloud(true);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextOf(loading));
        // Besides starting the main screen, the loading screen finishes itself.
        assertEquals(true, loading.isFinishing());
    }

    // log out on the profile screen, then a wrong password on the login screen: each next start shows the login screen
    @Test
    public void loggedOutOrWrongPasswordStartsAtLogin() throws Exception {
        grantAll();
        app.getSharedPreferences("my_pref", 0).edit().putString("guide_activity", "false").commit();
        Cloud.signUp("ann@example.com");
        AccountModel.getInstance().setIsLoginCloud(true);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Save, then the dialog's positive button, is the logout path this test takes.
        profile.findViewById(R.id.save_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // peekNextStartedActivity leaves the intent in place; the wait only needs to see that the
        // profile screen has moved on once logout completes.
        Cloud.await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextOf(Robolectric.buildActivity(LoadingActivity.class).setup().get()));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_edit)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.password_edit)).setText("wrongPass1");
        login.findViewById(R.id.login_btn).performClick();
        String refused = login.getString(R.string.username_password_not_match);
        // A refused login leaves no state to poll, so the wait is on the latest toast matching the
        // mismatch string.
        Cloud.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), nextOf(Robolectric.buildActivity(LoadingActivity.class).setup().get()));
    }

    // the cloud forces a logout while the account was last logged in on this phone: the login screen's check ends and frees it
    @Test
    public void forcedLogoutOnSamePhoneFreesLoginScreen() throws Exception {
        grantAll();
        Cloud.signUp("bo@example.com");
        // Logged out first so the login below goes to the server.
        AccountModel.getInstance().setIsLoginCloud(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.account_edit)).setText("bo@example.com");
        ((EditText) login.findViewById(R.id.password_edit)).setText(Cloud.PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // The forced-logout part needs an account already logged in on this phone.
        Cloud.await(() -> AccountModel.getInstance().isLogin());

        // A second login screen is launched with FORCE_LOGOUT set to true, as a forced logout
        // would open it.
        Intent forced = new Intent(app, LoginActivity.class).putExtra(ErrorCodeHandleBroadCast.FORCE_LOGOUT, true);
        Robolectric.buildActivity(LoginActivity.class, forced).setup();
        // The latest dialog right after setup is taken as the progress dialog; the test passes
        // once it is hidden within Cloud.await's limit of 500 rounds of 20 ms.
        Dialog progress = ShadowDialog.getLatestDialog();
        Cloud.await(() -> !progress.isShowing());
    }
}
