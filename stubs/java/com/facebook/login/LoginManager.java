// Stands in for the Facebook SDK's LoginManager: starts the login screen for a result and turns that result into the token, profile and callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

/**
 * Ignores the requested permissions, which the Facebook SDK asks the user for, and turns every
 * result other than RESULT_OK with data into onCancel, where the SDK reports a failed login
 * through onError.
 */
public class LoginManager {

    // request code of the login screen
    private static final int LOGIN_REQUEST_CODE = 0xface;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
                return true;
            }
            String userId = data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
            String picture = data.getStringExtra(FacebookActivity.EXTRA_PICTURE);
            AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN), userId);
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(userId, data.getStringExtra(FacebookActivity.EXTRA_NAME),
                    picture == null ? null : Uri.parse(picture)));
            callback.onSuccess(new LoginResult(token));
            return true;
        });
    }
}
