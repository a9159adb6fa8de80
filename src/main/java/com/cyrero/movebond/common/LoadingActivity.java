package com.cyrero.movebond.common;

import android.content.Intent;
import android.os.Bundle;

import com.cyrero.movebond.R;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.models.activity.GuideActivity;
import com.cyrero.movebond.models.activity.LoginActivity;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.processSync.CloudURL;

/**
 * Launcher. BaseActivity asks for the permissions listed for it; once all are granted it opens
 * the guide on the first run, the home screen when a user is logged in, else the login screen.
 */
public class LoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
    }

    @Override
    protected void onResume() {
        super.onResume();
        goNext();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        goNext();
    }

    private void goNext() {
        if (!isGranted || isFinishing()) {
            return;
        }
        Class<?> next;
        // GuideActivity stores the string "false" once the guide has been seen.
        if (!"false".equals(getSharedPreferences("my_pref", MODE_PRIVATE).getString("guide_activity", ""))) {
            next = GuideActivity.class;
        } else if (AccountModel.getInstance().isLogin()) {
            CloudURL.loadUserID(this, false);
            next = MainActivity.class;
        } else {
            next = LoginActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
