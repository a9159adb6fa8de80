// Stands in for Play services' Google sign-in screen: signs in the local identity set by the system properties movebond.signin.id/name/email/photo, or reports the sign-in cancelled when none is set.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_REQUEST_EMAIL = "com.google.signin.request_email";
    public static final String EXTRA_REQUEST_PROFILE = "com.google.signin.request_profile";
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.signin.server_client_id";
    public static final String EXTRA_ID = "com.google.signin.id";
    public static final String EXTRA_DISPLAY_NAME = "com.google.signin.display_name";
    public static final String EXTRA_EMAIL = "com.google.signin.email";
    public static final String EXTRA_PHOTO_URL = "com.google.signin.photo_url";
    public static final String EXTRA_ID_TOKEN = "com.google.signin.id_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String id = System.getProperty("movebond.signin.id");
        if (TextUtils.isEmpty(id)) {
            setResult(RESULT_CANCELED, new Intent());
        } else {
            // the account gives only what the sign-in asked for
            Intent result = new Intent().putExtra(EXTRA_ID, id);
            if (request.getBooleanExtra(EXTRA_REQUEST_PROFILE, false)) {
                // Without movebond.signin.name the display name falls back to the id; an unset
                // photo property leaves no photo URL.
                result.putExtra(EXTRA_DISPLAY_NAME, System.getProperty("movebond.signin.name", id));
                result.putExtra(EXTRA_PHOTO_URL, System.getProperty("movebond.signin.photo"));
            }
            if (request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
                result.putExtra(EXTRA_EMAIL, System.getProperty("movebond.signin.email"));
            }
            if (request.getStringExtra(EXTRA_SERVER_CLIENT_ID) != null) {
                // A new random UUID on each sign-in, not a Google-signed JWT, so no server can
                // verify it.
                result.putExtra(EXTRA_ID_TOKEN, UUID.randomUUID().toString());
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
