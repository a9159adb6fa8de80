// Stands in for the Facebook SDK's login screen: signs in the local identity set by the system properties movebond.signin.id/name/photo, or reports the login cancelled when none is set.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

public class FacebookActivity extends Activity {

    public static final String EXTRA_USER_ID = "com.facebook.user_id";
    public static final String EXTRA_NAME = "com.facebook.name";
    public static final String EXTRA_PICTURE = "com.facebook.picture";
    public static final String EXTRA_TOKEN = "com.facebook.token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = System.getProperty("movebond.signin.id");
        if (TextUtils.isEmpty(id)) {
            setResult(RESULT_CANCELED, new Intent());
        } else {
            Intent result = new Intent();
            result.putExtra(EXTRA_USER_ID, id);
            result.putExtra(EXTRA_NAME, System.getProperty("movebond.signin.name", id));
            result.putExtra(EXTRA_PICTURE, System.getProperty("movebond.signin.photo"));
            result.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
