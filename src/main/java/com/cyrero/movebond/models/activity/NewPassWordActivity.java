/*
 * Screen for changing the account password: the user enters the old password, a new one and a
 * confirmation. The done button hides the keyboard for all three fields and runs savePassword,
 * which checks the input against fixed rules and the stored password. If every check passes, the
 * new password goes back to the caller as the "newPassword" extra with result code 0x11; the back
 * icon returns 0x7 and sends no data.
 */
package com.cyrero.movebond.models.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.model.AccountModel;

public class NewPassWordActivity extends BaseActivity {
    private static final int RESULT_CODE_EXIT = 0x7;
    private static final int RESULT_CODE_DONE = 0x11;
    private TextView mTitleText, mTitleRight;
    private ImageView mBackImg;
    private EditText oldpasswordEt,newpasswordEt,conformpasswordEt;
    private Intent intent;
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_newpassword_edittx);
    initViews();
    initEvents();
    initDatas();
}

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleRight = (TextView) findViewById(R.id.title_right);
        oldpasswordEt = (EditText) findViewById(R.id.activity_oldpassword_edittext);
        newpasswordEt = (EditText) findViewById(R.id.activity_newpassword_edittext);
        conformpasswordEt = (EditText) findViewById(R.id.activity_conformpassword_edittext);

    }

    private void initEvents() {
//        返回图标事件
        mBackImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NewPassWordActivity.this.setResult(RESULT_CODE_EXIT);
                NewPassWordActivity.this.finish();
            }
        });

//        右上角按钮事件
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field has its own window token, so the keyboard is hidden once per field.
                InputMethodManager imm = (InputMethodManager) conformpasswordEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(oldpasswordEt.getWindowToken(), 0); // 强制隐藏键盘
                imm.hideSoftInputFromWindow(newpasswordEt.getWindowToken(), 0); // 强制隐藏键盘
                imm.hideSoftInputFromWindow(conformpasswordEt.getWindowToken(), 0); // 强制隐藏键盘
                savePassword();
            }
        });

    }

    private void initDatas() {
        intent = this.getIntent();
        mTitleText.setText(getResources().getString(R.string.password));
        mTitleRight.setText(getResources().getString(R.string.done));
        // Hints are set in code; the new-password hint states the same 8 to 16 letters-or-digits
        // rule savePassword enforces.
        oldpasswordEt.setHint(R.string.old_password);
        newpasswordEt.setHint(R.string.new_password_8_16_letters_or_numbers);
        conformpasswordEt.setHint(R.string.re_enter_new_password);
    }

    /**
     * Checks run in order and stop at the first failure, showing one toast each: old format, new
     * format, confirmation match, old matches stored, new differs from old. All values are trimmed
     * first, so leading and trailing spaces never count toward the length.
     */
    private void savePassword(){
        String oldpassword = oldpasswordEt.getText().toString().trim();
        String newpassword = newpasswordEt.getText().toString().trim();
        String conformpassword = conformpasswordEt.getText().toString().trim();
        String currentPassword = AccountModel.getInstance().getCurrentAccount().getPassword();

        // The format allows only 8 to 16 ASCII letters or digits. For example "abc12345" passes,
        // while "abc1234" (7 characters) and "abc_12345" fail.
        if (!oldpassword.matches("[a-zA-Z0-9]{8,16}")) {
            Toast.makeText(this, R.string.str_register_password_error, Toast.LENGTH_LONG).show();
            return;
        } else if(!newpassword.matches("[a-zA-Z0-9]{8,16}")){
            Toast.makeText(this, R.string.str_register_password_error, Toast.LENGTH_LONG).show();
            return;
        } else if (!newpassword.equals(conformpassword)) {
            Toast.makeText(this, R.string.str_repeat_password_error, Toast.LENGTH_LONG).show();
            return;
        } else if(!currentPassword.equals(oldpassword)) {
            Toast.makeText(this, R.string.old_password_wrong, Toast.LENGTH_LONG).show();
            return;
        } else if(oldpassword.equals(newpassword)) {
            Toast.makeText(this, R.string.cannot_reuse_old_password, Toast.LENGTH_LONG).show();
            return;
        }
        // The new password goes back on the launching intent; this screen does not save it to the
        // account itself.
        intent.putExtra("newPassword",newpassword);
        setResult(RESULT_CODE_DONE,intent);
        this.finish();

    }

}
