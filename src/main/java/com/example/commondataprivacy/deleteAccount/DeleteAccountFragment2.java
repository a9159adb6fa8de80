/*
 * Collects the email and, for users who are not third-party, the password that
 * DeleteAccountActivity reads through getEmail and getPassword before its verify request. The
 * third-login flag from the arguments hides the password row and changes the email hint, and a
 * toggle switches the password between hidden and visible text.
 */
package com.example.commondataprivacy.deleteAccount;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.example.commondataprivacy.R;

/**
 * 删除账号页面2
 */
public class DeleteAccountFragment2 extends Fragment {
    /**
     * Filled in initView; the getters read these views, so they work only after onCreateView has
     * run.
     */
    EditText mPasswordEdit;
    EditText mEmailEdit;
    ToggleButton mLoginTg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delete_account_fragment2, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mPasswordEdit = (EditText) view.findViewById(R.id.delete_account_secret_edit);
        mEmailEdit = (EditText) view.findViewById(R.id.delete_account_account_edit);
        mLoginTg = (ToggleButton) view.findViewById(R.id.delete_account_password_tg);
        //设置密码可见样式
        mLoginTg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPasswordVisibility(isChecked);
            }
        });
        // getArguments is not null-checked; the activity always sets a bundle with THIRD_LOGIN
        // before showing this page.
        Bundle arguments = getArguments();
        boolean isThirdLogin = arguments.getBoolean(DeleteAccountActivity.THIRD_LOGIN);
        // The hidden password field stays in the layout, so getPassword still works and returns
        // its text.
        if (isThirdLogin) {
            view.findViewById(R.id.login_password_edit_line).setVisibility(View.GONE);
            RelativeLayout passwordEditGroup = (RelativeLayout) view.findViewById(R.id.delete_account_password_edit_group);
            passwordEditGroup.setVisibility(View.GONE);
            //修改hint
            mEmailEdit.setHint(R.string.str_email_label);
        }
    }

    /**
     * 设置密码是否可见
     *
     * @param checked 是否可见
     */
    private void setPasswordVisibility(boolean checked) {
        // Changing the input type moves the cursor, so it is put back at the end; the typeface is
        // reset because a password input type can switch the font, keeping both states alike.
        if (checked) {
            mPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
            mPasswordEdit.setSelection(mPasswordEdit.getText().length());
            mPasswordEdit.setTypeface(Typeface.DEFAULT);
        } else {
            mPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_CLASS_TEXT);
            mPasswordEdit.setSelection(mPasswordEdit.getText().length());
            mPasswordEdit.setTypeface(Typeface.DEFAULT);
        }
    }

    public String getPassword() {
        return mPasswordEdit.getText().toString();
    }

    public String getEmail() {
        return mEmailEdit.getText().toString();
    }
}
