package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;

/**
 * Reached from the login screen when no e-mail was typed there: asks for the account's e-mail,
 * then FindPasswordActivity sends the code to it and sets the new password.
 */
public class PasswordRecoveryActivity extends BaseActivity {

    private EditText mEmailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.password_recovery);
        mEmailEdit = (EditText) findViewById(R.id.email_edit);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.password_recovery_next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void next() {
        String email = mEmailEdit.getText().toString().trim();
        // the same check as the login screen's before it opens FindPasswordActivity
        if (!email.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
            Toast.makeText(this, R.string.Username_wrong, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, FindPasswordActivity.class);
        intent.putExtra("eMail", email);
        startActivity(intent);
        finish();
    }
}
