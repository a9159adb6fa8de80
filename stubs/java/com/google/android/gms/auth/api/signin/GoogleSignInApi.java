// Stands in for Play services' GoogleSignInApi: the intent of the sign-in screen, and the result read back from what it returns.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    // status code of a sign-in the user cancelled
    private static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        return new Intent(client.getContext(), SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_REQUEST_EMAIL, options.email)
                .putExtra(SignInHubActivity.EXTRA_REQUEST_PROFILE, options.profile)
                .putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data.getStringExtra(SignInHubActivity.EXTRA_ID);
        // Any result without an account id is reported as cancelled here; Play services can also
        // report other failures, such as a network error, under other codes.
        if (id == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        String photoUrl = data.getStringExtra(SignInHubActivity.EXTRA_PHOTO_URL);
        GoogleSignInAccount account = new GoogleSignInAccount(id,
                data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME),
                data.getStringExtra(SignInHubActivity.EXTRA_EMAIL),
                photoUrl == null ? null : Uri.parse(photoUrl),
                data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN));
        return new GoogleSignInResult(account, new Status(0));
    }
}
