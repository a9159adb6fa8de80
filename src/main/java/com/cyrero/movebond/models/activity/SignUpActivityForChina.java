/*
 * Registers a new account whose user name is an e-mail address or phone number, using a six-digit
 * verification code sent to that address. initViews wires the views, and three text watchers keep
 * inline prompts and the sign-up button's look in step with the three input fields. sendVCode
 * requests a code and locks the address for a 90-second countdown, storing the returned sid in
 * CurrentVcs. Pressing sign-up validates locally, asks the server whether the address is taken
 * through checkAccountExist, then calls Register, which sends address, password, code and that sid
 * together. str_email, str_password, val_code and CurrentVcs are the state these steps hand on to
 * each other, so sendVCode must succeed before Register can carry a sid.
 */
package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.VcsModel;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.Vcs;
import com.cyrero.movebond.models.me.ProfileActivity;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.preference.ProfileVisitorPreference;
import com.cyrero.movebond.processSync.CloudDataSyncService;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.viewEntity.Profile;

public class SignUpActivityForChina
        extends BaseActivity
        implements View.OnClickListener {
    private EditText email_text_edit;
    private EditText password_text_edit;
    private EditText val_code_edit;
    private EditText confirm_text_edit;
    private ImageView mBackImg;
    private TextView mTitleText;
    private TextView mTitleRight;
    /**
     * Shared model singletons; vm sends codes, accountModel registers.
     */
    VcsModel vm = VcsModel.getInstance();
    AccountModel accountModel = AccountModel.getInstance();
    /**
     * Holds the address and the server sid of the last code request; Register, deleteVcode and
     * CheckVcode all read it, so it must outlive a single request.
     */
    Vcs CurrentVcs = new Vcs();

    /**
     * Non-null only while a countdown runs or after a failed send cancelled it; onFinish resets it
     * to null.
     */
    private CountDownTimer mTimer = null;
    private Button button_send_val_code;
    private String str_password;
    private String str_confirm_password;
    /**
     * Raw text of the code field as read at sign-up time, with no trimming.
     */
    private String val_code;
    /**
     * A code is accepted only if val_code has exactly this many characters.
     */
    public static final int val_code_length = 6;
    /**
     * Request type values put into Vcs.setType; sendVCode uses only the register value.
     */
    public static int Vac_Code_Register = 0;
    public static int Vac_Code_FindPassword = 1;
    private String str_email;

    /**
     * Filled from each register response; its access token decides whether registration succeeded.
     */
    public Account tmpAccount = new Account("tmpUid");
	/**
	 * Track whether each password field currently shows plain text, so the eye icons toggle
	 * between the two states.
	 */
	private boolean mShowPwdFlag = false;
	private boolean mShowRePwdFlag = false;
    private TextView mRePasswordPrompt;
    private TextView mPasswordPrompt;
	private TextView mUserPrompt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_for_china);
        // All views, listeners and watchers are set up once here; the handlers below assume
        // initViews has run.
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The success path of Register leaves the button disabled before opening the profile
        // screen, so returning here makes sign-up usable again.
        mSignUpBtn.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching views after destruction, and keeps
        // onFinish from calling deleteVcode.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Two separate switches act on this button: the watchers set clickability and background from
     * whether the fields are empty, while setEnabled is cleared during each request so a second
     * tap cannot start another one.
     */
    private Button mSignUpBtn;
    private CheckBox mAgreeCheck;
    private TextView mAgreeText;

    SyncSettingsDataPreference mSyncSettingsDataPreference;
    private ProfilePreference profilePreference;

    private ImageView mShowPassword;
    private ImageView mShowRePassword;

    /**
     * Looks up the views, attaches listeners, sets the title bar, installs the input watchers and
     * builds the coloured terms text.
     */
    private void initViews() {
        mSyncSettingsDataPreference = SyncSettingsDataPreference.getInstance(this);
        profilePreference = ProfilePreference.getInstance(this);

        button_send_val_code = (Button) findViewById(R.id.val_code_button);
        button_send_val_code.setOnClickListener(this);

        val_code_edit = (EditText) findViewById(R.id.val_code_edit);
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleRight = (TextView) findViewById(R.id.title_right);

        mSignUpBtn = (Button) findViewById(R.id.sign_up_btn);

        email_text_edit = (EditText) findViewById(R.id.email_edit);
        password_text_edit = (EditText) findViewById(R.id.password_edit);
        confirm_text_edit = (EditText) findViewById(R.id.confirm_password_edit);

		mUserPrompt = (TextView) findViewById(R.id.tv_username_prompt);
		mPasswordPrompt = (TextView) findViewById(R.id.tv_password_prompt);
		mRePasswordPrompt = (TextView) findViewById(R.id.tv_repassword_prompt);

        mBackImg.setOnClickListener(this);
        mTitleRight.setOnClickListener(this);
        mSignUpBtn.setOnClickListener(this);
        mSignUpBtn.setEnabled(true);


		mShowPassword = (ImageView) findViewById(R.id.iv_show_password);
		mShowRePassword = (ImageView) findViewById(R.id.iv_show_password2);
		mShowPassword.setOnClickListener(this);
		mShowRePassword.setOnClickListener(this);
        mTitleText.setText(getResources().getString(R.string.sign_up));
        // The skip action is given text but kept invisible, so its click branch cannot be reached
        // by tapping it.
        mTitleRight.setVisibility(View.INVISIBLE);
        mTitleRight.setText(getResources().getString(R.string.skip));

        // Live check of the user-name field.
        email_text_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
				String username = email_text_edit.getText().toString().trim();
				// The user name may be either an e-mail address or a phone number
				if (TextUtil.isEmpty(username)) {
				    		mUserPrompt.setVisibility(View.VISIBLE);
					mUserPrompt.setText(R.string.please_input);
				} else if (!username.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")
					&& !username.matches("^\\+?[0-9]{1,19}")){
					mUserPrompt.setVisibility(View.VISIBLE);
					mUserPrompt.setText(R.string.str_username_error);
				}else{
				    mUserPrompt.setVisibility(View.GONE);
				    }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Identical in all three watchers: the button turns clickable, with the active
                // background, only when all three fields are non-empty; the texts are not trimmed
                // here, so a field holding only spaces counts as filled.
                if (!email_text_edit.getText().toString().equals("") && !password_text_edit.getText().toString().equals("") && !confirm_text_edit.getText().toString().equals("")) {
                    mSignUpBtn.setClickable(true);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.selector_login_btn));
                } else {
                    mSignUpBtn.setClickable(false);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.shape_sign_btn_unable));
                }
            }
        });
		// Live check of the password field, which also re-checks the user name so its prompt
		// refreshes as the user moves on.
		password_text_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

				// The user-name prompt is updated here only when the password is non-empty; an
				// empty password just shows the please-input prompt.
				String username = email_text_edit.getText().toString().trim();
				String password = password_text_edit.getText().toString().trim();
				if (TextUtil.isEmpty(password)) {
					mPasswordPrompt.setVisibility(View.VISIBLE);
					mPasswordPrompt.setText(R.string.please_input);
				} else {
					if(!username.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")
							&& !username.matches("^\\+?[0-9]{1,19}")) {
						mUserPrompt.setVisibility(View.VISIBLE);
						mUserPrompt.setText(R.string.str_username_error);
					}else{
						mUserPrompt.setVisibility(View.GONE);
					   }
					// Valid passwords are 8 to 16 ASCII letters or digits, so "abc12345" passes
					// while "abc1234" (too short) and "abc12345!" (symbol) fail.
					if (!password.matches("[a-zA-Z0-9]{8,16}")) {
						mPasswordPrompt.setVisibility(View.VISIBLE);
						mPasswordPrompt.setText(R.string.str_register_password_error);
					} else {
						mPasswordPrompt.setVisibility(View.GONE);
					   }
				   }
				// A changed password can make an existing confirmation stop or start matching, so
				// the confirm prompt is recomputed, but only once the confirm field holds text.
				String confirmpassword = confirm_text_edit.getText().toString().trim();
				if (!TextUtil.isEmpty(confirmpassword)) {
					checkConfirmPassword(password, confirmpassword);
				}
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!email_text_edit.getText().toString().equals("") && !password_text_edit.getText().toString().equals("") && !confirm_text_edit.getText().toString().equals("")) {
                    mSignUpBtn.setClickable(true);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.selector_login_btn));
                } else {
                    mSignUpBtn.setClickable(false);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.shape_sign_btn_unable));
                }
            }
        });
		// Live check of the confirmation field; it repeats the user-name and password checks so
		// all three prompts agree after any edit.
		confirm_text_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
				String username = email_text_edit.getText().toString().trim();
				String password = password_text_edit.getText().toString().trim();
				String confirmpassword = confirm_text_edit.getText().toString().trim();
				// An empty confirmation only shows please-input and skips the other checks.
				if (TextUtil.isEmpty(confirmpassword)) {
					mRePasswordPrompt.setVisibility(View.VISIBLE);
					mRePasswordPrompt.setText(R.string.please_input);
				} else {
					if(!username.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")
							&& !username.matches("^\\+?[0-9]{1,19}")) {
						mUserPrompt.setVisibility(View.VISIBLE);
						mUserPrompt.setText(R.string.str_username_error);
					}else{
						mUserPrompt.setVisibility(View.GONE);
					   }
					if (!password.matches("[a-zA-Z0-9]{8,16}")) {
						mPasswordPrompt.setVisibility(View.VISIBLE);
						mPasswordPrompt.setText(R.string.str_register_password_error);
					} else {
						mPasswordPrompt.setVisibility(View.GONE);
					}
					checkConfirmPassword(password, confirmpassword);
				   }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!email_text_edit.getText().toString().equals("") && !password_text_edit.getText().toString().equals("") && !confirm_text_edit.getText().toString().equals("")) {
                    mSignUpBtn.setClickable(true);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.selector_login_btn));
                } else {
                    mSignUpBtn.setClickable(false);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.shape_sign_btn_unable));
                }
            }
        });

        mAgreeCheck = (CheckBox) findViewById(R.id.register_account_agree_check);
        mAgreeText = (TextView) findViewById(R.id.register_account_agree_text);

        // The terms line is the lead-in text, a line break, then the terms text, each coloured
        // separately.
        String byContinuing = getString(R.string.by_continuing);
        String termsWithPrivacy =  getString(R.string.user_terms_privacy_policy);
        // start is the index of the line break; end reaches the end of the combined text. With a
        // 10-character lead-in and 20-character terms, the text is 31 long, grey covers 0 to 10,
        // index 10 is the break and primary covers 11 to 31.
        int start = byContinuing.length();
        // the terms text follows the line break after byContinuing
        int end = start + 1 + termsWithPrivacy.length();


        SpannableStringBuilder textSpanner = new SpannableStringBuilder(byContinuing+"\n"+termsWithPrivacy);
        ForegroundColorSpan greyForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this , R.color.grey));
        ForegroundColorSpan primaryForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this , R.color.primary));
        textSpanner.setSpan(greyForegroundColorSpan, 0, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textSpanner.setSpan(primaryForegroundColorSpan, start + 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        mAgreeText.setText(textSpanner);
        // The text carries colour spans only; the click listener below is what opens the privacy
        // policy screen.
        mAgreeText.setMovementMethod(LinkMovementMethod.getInstance());

        mAgreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SignUpActivityForChina.this,PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Single handler for every view registered with this activity as listener, dispatched by
        // view id.
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.title_right:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.val_code_button:
                sendVCode();
                break;
            case R.id.sign_up_btn:
				// Disabled first so repeated taps cannot start a second check; each local failure
				// below re-enables it.
				mSignUpBtn.setEnabled(false);
				str_email = email_text_edit.getText().toString().trim();
				str_password = password_text_edit.getText().toString().trim();
				str_confirm_password = confirm_text_edit.getText().toString().trim();


                // Checks run in order and stop at the first failure: terms box ticked, user-name
                // format, length under 8 (its own too-short message), then the full password
                // pattern, which also catches length over 16 and symbols, then equality with the
                // confirmation. Only when all pass does the server check start.
                if (!mAgreeCheck.isChecked()) {
                    Toast.makeText(this, R.string.str_checkbox_unchecked, Toast.LENGTH_LONG).show();
                    mSignUpBtn.setEnabled(true);
                } else if (!str_email.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")
					&& !str_email.matches("^\\+?[0-9]{1,19}")) {
                    Toast.makeText(this, R.string.str_username_error, Toast.LENGTH_LONG).show();
                    mSignUpBtn.setEnabled(true);
                } else if (str_password.length() < 8) {
                    Toast.makeText(this, R.string.password_is_too_short, Toast.LENGTH_LONG).show();
                    mSignUpBtn.setEnabled(true);
                } else if (!str_password.matches("[a-zA-Z0-9]{8,16}")) {
					Toast.makeText(this, R.string.str_register_password_error, Toast.LENGTH_LONG).show();
					mSignUpBtn.setEnabled(true);
				} else if (!str_password.equals(str_confirm_password)) {
                    Toast.makeText(this, R.string.str_repeat_password_error, Toast.LENGTH_LONG).show();
                    mSignUpBtn.setEnabled(true);
                } else {
					checkAccountExist();
                }

                break;

			case R.id.iv_show_password:
				// Switching the input type between the password variation and the visible-password
				// variation hides or reveals the text; the flag and icon follow the new state.
				if (mShowPwdFlag) {
					mShowPwdFlag = false;
					password_text_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mShowPassword.setImageResource(R.drawable.preview_password);
				} else {
					mShowPwdFlag = true;
					password_text_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mShowPassword.setImageResource(R.drawable.preview_password_press);
				}
				break;

			case R.id.iv_show_password2:
				if (mShowRePwdFlag) {
					mShowRePwdFlag = false;
					confirm_text_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mShowRePassword.setImageResource(R.drawable.preview_password);
				} else {
					mShowRePwdFlag = true;
					confirm_text_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					mShowRePassword.setImageResource(R.drawable.preview_password_press);
				}
				break;
        }
    }

	/**
	 * Asks the server whether str_email is already registered before any registration attempt.
	 */
	private void checkAccountExist(){
		AccountModel.getInstance().checkEmailOrPhoneRegister(str_email, new DefaultSubscriber<HaveRegisterEntity>() {
			@Override
			public void onNext(HaveRegisterEntity registerEntity) {
				// A taken address re-enables the button and shows a toast; the code is not checked
				// in that case.
				if(registerEntity.isRegistered()){
					mSignUpBtn.setEnabled(true);
					Toast.makeText(SignUpActivityForChina.this,R.string.account_used , Toast.LENGTH_SHORT).show();
				}else{
					mSignUpBtn.setEnabled(false);
					// The code length is checked only after the address is known to be free; a
					// code of any length other than 6, including empty, stops here.
					val_code = val_code_edit.getText().toString();
					if (val_code.length() != val_code_length) {
						Toast.makeText(SignUpActivityForChina.this, R.string.vcode_wrong, Toast.LENGTH_SHORT).show();
						mSignUpBtn.setEnabled(true);
						return;
					}
					Register();
				}
			}

			@Override
			public void onError(Throwable e) {
				// Any failure of the existence check is reported as a network problem and leaves
				// the user free to retry.
				mSignUpBtn.setEnabled(true);
				Toast.makeText(SignUpActivityForChina.this, R.string.str_internet_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

    /**
     * Puts the entered code into CurrentVcs and asks the server to verify it; on success it goes
     * on to Register.
     */
    private void CheckVcode() {
        CurrentVcs.setVcode(val_code);
        VcsModel.getInstance().checkVcode(CurrentVcs, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onNext(NetStatus NetStatus) {
                super.onNext(NetStatus);
                // Success is judged by the response's error id equalling the SUCCESS code; any
                // other id re-enables the button and reports an invalid code.
                if (ErrorCode.SUCCESS.getValue() == NetStatus.getError_id()) {
                    Register();
                } else {
					mSignUpBtn.setEnabled(true);
                    Toast.makeText(AndroidApplication.getInstance(), R.string.invalid_code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
				mSignUpBtn.setEnabled(true);
                super.onError(e);
                Toast.makeText(AndroidApplication.getInstance(), "Check Valid failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }

    /**
     * The confirm field's prompt, for a non-empty confirm field: its format, then its match with
     * the password. Run when either field changes.
     */
    private void checkConfirmPassword(String password, String confirmpassword) {
		// The format check sets the prompt first and the match check may then overwrite it. With
		// password "abcd1234": confirm "abcd123" ends showing the mismatch text; "abcd1235" passes
		// format but shows the mismatch text; "abcd1234" hides the prompt. When the password is
		// empty only the format result stays.
		if (!confirmpassword.matches("[a-zA-Z0-9]{8,16}")) {
			mRePasswordPrompt.setVisibility(View.VISIBLE);
			mRePasswordPrompt.setText(R.string.str_register_password_error);
		} else {
			mRePasswordPrompt.setVisibility(View.GONE);
		}
		// The else branch hides the prompt only if the format is also valid, so a format error set
		// above is not cleared by an empty password.
		if (!TextUtil.isEmpty(password) && !confirmpassword.equals(password)) {
			mRePasswordPrompt.setVisibility(View.VISIBLE);
			mRePasswordPrompt.setText(R.string.str_repeat_password_error);
		} else if (confirmpassword.matches("[a-zA-Z0-9]{8,16}")) {
			mRePasswordPrompt.setVisibility(View.GONE);
		}
    }

    /**
     * Sends the registration; the server receives the code and sid together with the credentials,
     * so the code is verified as part of this call.
     */
    private void Register() {
		mSignUpBtn.setEnabled(false);
        Account account = new Account();
        account.setPassword(str_password);
        account.setEmail(str_email);
        // The address serves as both e-mail and user name, whether it is an e-mail or a phone
        // number.
        account.setUsername(str_email);
		account.setVcode(val_code);
		// The sid comes from the last successful sendVCode; without one, CurrentVcs has no sid to
		// send.
		account.setSid(CurrentVcs.getSid());
        accountModel.register(account, new DefaultSubscriber<Account>() {
            @Override
            public void onNext(Account account) {
                NetUtil.copyPriperties(account, tmpAccount);
                // A non-null access token marks success; otherwise the response's error id picks
                // the message.
                if (tmpAccount.getAccess_token() != null) {
                    // Stores the credentials and account locally, starts the two sync services
                    // with their login action and marks the cloud login, all before leaving for
                    // the profile screen.
                    profilePreference.setUserName(str_email);
                    profilePreference.setPassWord(str_password);
                    AccountModel.getInstance().updateLocalAccount(account, new DefaultSubscriber<>());

                    //保存loadUserID
                    CloudURL.loadUserID(SignUpActivityForChina.this ,true);
                    ProfileVisitorPreference.getInstance(SignUpActivityForChina.this).saveAllProfileInfo(new Profile(account));
                    ServiceDataSyncService.startActionLogin(SignUpActivityForChina.this);
                    CloudDataSyncService.startActionLogin(SignUpActivityForChina.this);
                    AccountModel.getInstance().setIsLoginCloud(true);
                    Intent intent = new Intent(SignUpActivityForChina.this, ProfileActivity.class);
                    // The extra tells ProfileActivity it was opened after sign-up; the button
                    // stays disabled until onResume.
                    intent.putExtra(ProfileActivity.signInterface, true);
                    startActivity(intent);
                } else {
					mSignUpBtn.setEnabled(true);
                    // An EXIST error id gets the name-taken message; every other failure gets the
                    // generic one.
                    if (account.getError_id() == ErrorCode.EXIST.getValue()) {
                        Toast.makeText(AndroidApplication.getInstance(), R.string.user_name_is_exit, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AndroidApplication.getInstance(), R.string.register_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
				// Failure of the request itself re-enables the button so the user can retry.
				mSignUpBtn.setEnabled(true);
                Toast.makeText(AndroidApplication.getInstance(), R.string.register_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Validates the address, locks the address field and send button, starts the countdown, then
     * requests a registration code in Chinese.
     */
    private void sendVCode() {
        str_email = email_text_edit.getText().toString().trim();
        if (!str_email.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")
				&& !str_email.matches("^\\+?[0-9]{1,19}")) {
            Toast.makeText(this, R.string.str_username_error, Toast.LENGTH_LONG).show();
            return;
        }


        // Freezing the address keeps the code request and the later sign-up aimed at the same text
        // until the countdown ends or the send fails.
        email_text_edit.setTextColor(getResources().getColor(R.color.gray_9));
        email_text_edit.setEnabled(false);
        button_send_val_code.setEnabled(false);
        CurrentVcs.setTo(str_email);
        // A timer left over after a failed send is cancelled before being replaced.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // 90 seconds with one-second ticks; the button label shows the remaining whole seconds, so
        // 45600 ms left displays 45 since integer division truncates.
        mTimer = new CountDownTimer(90000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                button_send_val_code.setText(getString(R.string.resend) + "(" + ((millisUntilFinished / 1000) + ")"));
            }

            @Override
            public void onFinish() {
                // At expiry the send button and address field come back and the server is asked to
                // delete the code held in CurrentVcs.
                button_send_val_code.setText(R.string.resend);
                button_send_val_code.setEnabled(true);
                email_text_edit.setTextColor(getResources().getColor(R.color.gray_3));
                email_text_edit.setEnabled(true);
                deleteVcode();
                mTimer = null;
            }
        };
        mTimer.start();
        // A separate Vcs is built for the request; only the sid from the reply is copied into
        // CurrentVcs.
        Vcs vcs = new Vcs();
        vcs.setTo(str_email);
        vcs.setType(Vac_Code_Register);
        vcs.setLanguage("zh");
        vm.sendVcode(vcs, new DefaultSubscriber<Vcs>() {
            @Override
            public void onNext(Vcs vcs) {
                // Any sid other than an empty string is stored for Register and the send is
                // reported as successful.
                if (!"".equals(vcs.getSid())) {
                    CurrentVcs.setSid(vcs.getSid());
                    Toast.makeText(SignUpActivityForChina.this, R.string.send_success, Toast.LENGTH_SHORT).show();
                    Log.e("send Code", "msg_code:" + vcs.getError_id() + "," + "msg:" + vcs.getError_msg());
                }

            }

            @Override
            public void onError(Throwable e) {
                // Cancelling the timer means onFinish will not run for this attempt, so the send
                // button and e-mail field are re-enabled here directly.
                Toast.makeText(SignUpActivityForChina.this, R.string.email_used, Toast.LENGTH_SHORT).show();
                if (mTimer != null) {
                    mTimer.cancel();
                }
                button_send_val_code.setEnabled(true);
                email_text_edit.setTextColor(getResources().getColor(R.color.gray_3));
                email_text_edit.setEnabled(true);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });

    }

    /**
     * Asks the server to delete the code identified by CurrentVcs after the countdown expires;
     * only a failure is shown to the user.
     */
    private void deleteVcode() {
        VcsModel.getInstance().deleteVcode(CurrentVcs, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onNext(NetStatus NetStatus) {
                super.onNext(NetStatus);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Toast.makeText(AndroidApplication.getInstance(), R.string.Delete_Valid_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }
}
