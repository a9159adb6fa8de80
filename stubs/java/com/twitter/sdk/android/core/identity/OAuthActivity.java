// Stands in for Twitter Kit's OAuth screen: signs in the local identity set by the system property movebond.signin.id (its token stays the same from one sign-in to the next), or reports the sign-in cancelled when none is set.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

public class OAuthActivity extends Activity {

    static final String EXTRA_TOKEN = "tk";
    static final String EXTRA_SECRET = "ts";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_SCREEN_NAME = "screen_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = System.getProperty("movebond.signin.id");
        if (TextUtils.isEmpty(id)) {
            setResult(RESULT_CANCELED, new Intent());
        } else {
            // a user's access token starts with the user id
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_TOKEN, id + "-" + UUID.nameUUIDFromBytes(("token:" + id).getBytes()).toString().replace("-", ""))
                    .putExtra(EXTRA_SECRET, UUID.nameUUIDFromBytes(("secret:" + id).getBytes()).toString().replace("-", ""))
                    .putExtra(EXTRA_USER_ID, id)
                    .putExtra(EXTRA_SCREEN_NAME, id));
        }
        finish();
    }
}
