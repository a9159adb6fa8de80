/*
 * Registration screen that collects an email, a password and a confirmation. Three text watchers
 * check the fields as the user types, showing or hiding a prompt label under each field, and each
 * watcher makes the sign-up button clickable only while all three fields are non-empty. On submit,
 * onClick checks the same rules again, stores the trimmed values in fields and calls
 * checkAccountExist. That method asks AccountModel whether the email is already registered and, if
 * it is not, passes the email and password on to ProtectAccountActivity. The button is disabled
 * for the length of each submit and re-enabled on every failure path and in onResume.
 */
package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.models.me.ProfileActivity;
import com.cyrero.movebond.util.TextUtil;

/**
 * 注册
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackImg;
    /**
     * The three prompt labels sit under the email, password and confirm fields; each is made
     * VISIBLE with an error or "please input" text, or set to GONE when its field passes.
     */
    private TextView mAgreeText, mTitleText, mTitleRight, mUserPrompt, mPasswordPrompt, mRePasswordPrompt;
    private Button mSignUpBtn;

    /**
     * Trimmed copies taken at submit time; the asynchronous callback in checkAccountExist reads
     * str_email and str_password after onClick has returned.
     */
    private String str_email;
    private String str_password;
    private String str_confirm_password;

    private ImageView mShowPassword;
    private ImageView mShowRePassword;
    private EditText email_text_edit;
    private EditText password_text_edit;
    private EditText confirm_text_edit;

    /**
     * Whether the password or the confirm field currently shows plain text; onClick flips them,
     * and onResume resets both to masked.
     */
    private boolean mShowPwdFlag = false;
    private boolean mShowRePwdFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The success path in checkAccountExist leaves the button disabled when it opens the next
        // screen, so returning here turns it back on.
        mSignUpBtn.setEnabled(true);
        mShowPwdFlag = false;
        mShowRePwdFlag = false;

        // Both fields go back to masked input with the matching icon, in step with the flags reset
        // above; the typeface is reapplied after setInputType because a password input type
        // switches the field to a monospace face.
        confirm_text_edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        mShowRePassword.setImageResource(R.drawable.preview_password);

        password_text_edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        mShowPassword.setImageResource(R.drawable.preview_password);
        confirm_text_edit.setTypeface(Typeface.DEFAULT);
        password_text_edit.setTypeface(Typeface.DEFAULT);
    }

    private void initViews() {
        mBackImg = findViewById(R.id.back_img);
        mTitleText = findViewById(R.id.title_text);
        mTitleRight = findViewById(R.id.title_right);
        mSignUpBtn = findViewById(R.id.sign_up_btn);

        email_text_edit = findViewById(R.id.email_edit);
        password_text_edit = findViewById(R.id.password_edit);
        confirm_text_edit = findViewById(R.id.confirm_password_edit);
        password_text_edit.setTypeface(Typeface.DEFAULT);
        // The transformation method masks the text from the first keystroke, before any input type
        // is set in onResume.
        password_text_edit.setTransformationMethod(new PasswordTransformationMethod());
        confirm_text_edit.setTypeface(Typeface.DEFAULT);
        confirm_text_edit.setTransformationMethod(new PasswordTransformationMethod());
        mUserPrompt = findViewById(R.id.tv_username_prompt);
        mPasswordPrompt = findViewById(R.id.tv_password_prompt);
        mRePasswordPrompt = findViewById(R.id.tv_repassword_prompt);

        mBackImg.setOnClickListener(this);
        mTitleRight.setOnClickListener(this);
        mSignUpBtn.setOnClickListener(this);
        mSignUpBtn.setEnabled(true);

        mShowPassword = findViewById(R.id.iv_show_password);
        mShowRePassword = findViewById(R.id.iv_show_password2);
        mShowPassword.setOnClickListener(this);
        mShowRePassword.setOnClickListener(this);

        mTitleText.setText(getResources().getString(R.string.sign_up));
        // INVISIBLE keeps the skip label's layout space; its click listener is still set and opens
        // ProfileActivity.
        mTitleRight.setVisibility(View.INVISIBLE);
        mTitleRight.setText(getResources().getString(R.string.skip));

        email_text_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String etUserNameContent = email_text_edit.getText().toString().trim();
                if (!TextUtil.isEmpty(etUserNameContent)) {

                    if (!etUserNameContent.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
                        mUserPrompt.setVisibility(View.VISIBLE);
                        mUserPrompt.setText(R.string.str_username_error);
                    } else {
                        mUserPrompt.setVisibility(View.GONE);
                    }
                } else {
                    mUserPrompt.setVisibility(View.VISIBLE);
                    mUserPrompt.setText(R.string.please_input);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares the untrimmed text with "", so a field holding only spaces counts as
                // filled; all three watchers share this rule, and onClick re-validates, so this
                // only governs clickability and the button background.
                if (!email_text_edit.getText().toString().equals("") && !password_text_edit.getText().toString().equals("") && !confirm_text_edit.getText().toString().equals("")) {
                    //用户名、登录密码和确认密码都不为空的情况下,设置注册按钮可以点击
                    mSignUpBtn.setClickable(true);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.selector_login_btn));
                } else {
                    mSignUpBtn.setClickable(false);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.shape_sign_btn_unable));
                }
            }
        });

        password_text_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A password edit re-checks the email prompt too. The password must be 8 to 16
                // ASCII letters or digits: "abc12345" passes, "abc1234" is too short and
                // "abc_12345" fails on the underscore.
                String etUserNameContent = email_text_edit.getText().toString().trim();
                String etPasswordContent = password_text_edit.getText().toString().trim();
                //校验用户名和密码
                if (!TextUtil.isEmpty(etPasswordContent)) {
                    if (!etUserNameContent.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
                        mUserPrompt.setVisibility(View.VISIBLE);
                        mUserPrompt.setText(R.string.str_username_error);
                    } else {
                        mUserPrompt.setVisibility(View.GONE);
                    }
                    if (!etPasswordContent.matches("[a-zA-Z0-9]{8,16}")) {
                        mPasswordPrompt.setVisibility(View.VISIBLE);
                        mPasswordPrompt.setText(R.string.str_register_password_error);
                    } else {
                        mPasswordPrompt.setVisibility(View.GONE);
                    }
                } else {
                    // An empty password shows please_input and leaves the email prompt as it was.
                    mPasswordPrompt.setVisibility(View.VISIBLE);
                    mPasswordPrompt.setText(R.string.please_input);
                }
                String etConfirmContent = confirm_text_edit.getText().toString().trim();
                // The confirm prompt is recomputed only when the confirm field has text, so an
                // untouched confirm field gets no mismatch prompt while the password is typed.
                if (!TextUtil.isEmpty(etConfirmContent)) {
                    checkConfirmPassword(etPasswordContent, etConfirmContent);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!email_text_edit.getText().toString().equals("") && !password_text_edit.getText().toString().equals("") && !confirm_text_edit.getText().toString().equals("")) {
                    //用户名、登录密码和确认密码都不为空的情况下,设置注册按钮可以点击
                    mSignUpBtn.setClickable(true);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.selector_login_btn));
                } else {
                    mSignUpBtn.setClickable(false);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.shape_sign_btn_unable));
                }
            }
        });

        confirm_text_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty confirm value re-checks the email and password prompts before its
                // own; an empty one only shows please_input on the confirm prompt.
                String etUserNameContent = email_text_edit.getText().toString().trim();
                String etPasswordContent = password_text_edit.getText().toString().trim();
                String etConfirmContent = confirm_text_edit.getText().toString().trim();
                //校验用户名、密码和确认密码
                if (!TextUtil.isEmpty(etConfirmContent)) {
                    if (!etUserNameContent.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
                        mUserPrompt.setVisibility(View.VISIBLE);
                        mUserPrompt.setText(R.string.str_username_error);
                    } else {
                        mUserPrompt.setVisibility(View.GONE);
                    }

                    if (!etPasswordContent.matches("[a-zA-Z0-9]{8,16}")) {
                        mPasswordPrompt.setVisibility(View.VISIBLE);
                        mPasswordPrompt.setText(R.string.str_register_password_error);
                    } else {
                        mPasswordPrompt.setVisibility(View.GONE);
                    }
                    checkConfirmPassword(etPasswordContent, etConfirmContent);
                } else {
                    mRePasswordPrompt.setVisibility(View.VISIBLE);
                    mRePasswordPrompt.setText(R.string.please_input);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!email_text_edit.getText().toString().equals("") && !password_text_edit.getText().toString().equals("") && !confirm_text_edit.getText().toString().equals("")) {
                    //用户名、登录密码和确认密码都不为空的情况下,设置注册按钮可以点击
                    mSignUpBtn.setClickable(true);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.selector_login_btn));
                } else {
                    mSignUpBtn.setClickable(false);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.shape_sign_btn_unable));
                }
            }
        });

        mAgreeText = findViewById(R.id.register_account_agree_text);
        // LinkMovementMethod makes link spans in the agreement text respond to taps; the click
        // listener below also opens PrivacyPolicyActivity for taps on the view.
        mAgreeText.setMovementMethod(LinkMovementMethod.getInstance());

        mAgreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SignUpActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * The confirm field's prompt, for a non-empty confirm field: its format, then its match with
     * the password. Run when either field changes.
     */
    private void checkConfirmPassword(String etPasswordContent, String etConfirmContent) {
        if (!etConfirmContent.matches("[a-zA-Z0-9]{8,16}")) {
            mRePasswordPrompt.setVisibility(View.VISIBLE);
            mRePasswordPrompt.setText(R.string.str_register_password_error);
        } else {
            mRePasswordPrompt.setVisibility(View.GONE);
        }
        // The match check runs last and decides the final visibility. Password "abc12345" with
        // confirm "abc1234" ends on the mismatch text; an empty password ends with the prompt
        // hidden.
        if (!TextUtil.isEmpty(etPasswordContent) && !etConfirmContent.equals(etPasswordContent)) {
            mRePasswordPrompt.setVisibility(View.VISIBLE);
            mRePasswordPrompt.setText(R.string.str_repeat_password_error);
        } else {
            mRePasswordPrompt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.title_right:
                Intent intent = new Intent(this, ProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_show_password:
                // Toggles between masked input (TYPE_CLASS_TEXT plus the password variation) and
                // the visible-password variation, swapping the icon to match.
                if (mShowPwdFlag == true) {
                    mShowPwdFlag = false;
                    password_text_edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    mShowPassword.setImageResource(R.drawable.preview_password);
                } else {
                    mShowPwdFlag = true;
                    password_text_edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowPassword.setImageResource(R.drawable.preview_password_press);
                }
                // Changing the input type can change the font, so DEFAULT is set again after
                // either branch.
                password_text_edit.setTypeface(Typeface.DEFAULT);
                break;
            case R.id.iv_show_password2:
                if (mShowRePwdFlag == true) {
                    mShowRePwdFlag = false;
                    confirm_text_edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    mShowRePassword.setImageResource(R.drawable.preview_password);
                } else {
                    mShowRePwdFlag = true;
                    confirm_text_edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowRePassword.setImageResource(R.drawable.preview_password_press);
                }
                confirm_text_edit.setTypeface(Typeface.DEFAULT);
                break;
            case R.id.sign_up_btn:
                // Disabling first keeps repeated taps from starting a second check; every early
                // return below re-enables the button before returning.
                mSignUpBtn.setEnabled(false);
                str_email = email_text_edit.getText().toString().trim();
                str_password = password_text_edit.getText().toString().trim();
                str_confirm_password = confirm_text_edit.getText().toString().trim();

                if (!str_email.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
                    Toast.makeText(this, R.string.str_username_error, Toast.LENGTH_LONG).show();
                    mSignUpBtn.setEnabled(true);
                    return;
                }

                // Length is checked before the pattern so a short password gets its own message:
                // "abc1234" gives password_is_too_short, while "abc_12345" or a 17-character
                // password gives the format error.
                if (str_password.length() < 8) {
                    Toast.makeText(this, R.string.password_is_too_short, Toast.LENGTH_LONG).show();
                    mSignUpBtn.setEnabled(true);
                    return;
                }

                if (!str_password.matches("[a-zA-Z0-9]{8,16}")) {
                    Toast.makeText(this, R.string.str_register_password_error, Toast.LENGTH_LONG).show();
                    mSignUpBtn.setEnabled(true);
                    return;
                }
                // Both sides were trimmed above, so surrounding spaces never cause a mismatch.
                if (!str_password.equals(str_confirm_password)) {
                    Toast.makeText(this, R.string.str_repeat_password_error, Toast.LENGTH_LONG).show();
                    mSignUpBtn.setEnabled(true);
                    return;
                }
                // Must come after the fields above are assigned, since the request and its
                // callback read str_email and str_password.
                checkAccountExist();
                break;
        }
    }

    /**
     * 验证账号是否已经存在
     */
    private void checkAccountExist() {
        // On a registered email, the button is re-enabled and account_used is shown. Otherwise,
        // ProtectAccountActivity opens with "eMail" and "password" extras, and the button stays
        // disabled until onResume. A failed request re-enables the button and shows the network
        // error.
        AccountModel.getInstance().checkEmailOrPhoneRegister(str_email, new DefaultSubscriber<HaveRegisterEntity>() {
            @Override
            public void onNext(HaveRegisterEntity haveRegisterEntity) {
                if (haveRegisterEntity.isRegistered()) {
                    mSignUpBtn.setEnabled(true);
                    Toast.makeText(SignUpActivity.this, R.string.account_used, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(SignUpActivity.this, ProtectAccountActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("eMail", str_email);
                    bundle.putString("password", str_password);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(Throwable e) {
                mSignUpBtn.setEnabled(true);
                Toast.makeText(SignUpActivity.this, R.string.str_internet_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
