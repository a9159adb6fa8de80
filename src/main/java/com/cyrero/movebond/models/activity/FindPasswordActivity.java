/*
 * Runs the password recovery screen for the email address passed in the "eMail" extra. Opening the
 * screen sends a verification code request right away. The session id from the reply is kept in
 * CurrentVcs. Text watchers check the code and both password fields as the user types. Submitting
 * checks them again, then sends the email, new password, code and session id to
 * AccountModel.FindPassword and maps the reply's error id to a toast; success opens LoginActivity.
 * mTimer is shared by the resend countdown, the send error callback and onDestroy, and each of
 * them clears it.
 */
package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.VcsModel;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.Vcs;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	private final static String TAG = "FindPasswordActivity";
	private RelativeLayout tittle_layout;
	private TextView textView_tittle;
	private String password;
	private String new_password;
	private EditText editText_email;
	private String str_email;
	private Button button_done;
	private ImageView backView;
	private Button val_code_button;
	private EditText val_code_edit;
	/**
	 * Filled from the code field when submit is pressed and read by FindPassword, so FindPassword
	 * depends on onClick having set it, along with password.
	 */
	private String str_val_code;
	private TextView textview_prompt_info;
	SyncSettingsDataPreference mSyncSettingsDataPreference;
	private TextView mUserPrompt;

	private LinearLayout mValCodeLinearLayout;
	private RelativeLayout mPasswordLinearLayout;
	private RelativeLayout mRePasswordLinearLayout;
	private EditText password_edit;
	private EditText new_password_edit;
	private TextView mPasswordPrompt;
	private TextView mRePasswordPrompt;
	private ImageView mShowPassword;
	private ImageView mShowRePassword;
	VcsModel vm = VcsModel.getInstance();
	AccountModel accountModel = AccountModel.getInstance();
	/**
	 * Holds the session id from the latest successful sendVcode reply; FindPassword copies it into
	 * the reset request.
	 */
	Vcs CurrentVcs = new Vcs();

	/**
	 * Non-null while a resend countdown is running; it is set back to null when the countdown
	 * finishes, when the send fails and when the activity is destroyed.
	 */
	private CountDownTimer mTimer = null;
	public Account tmpAccount = new Account("tmpUid");
	/**
	 * False means the first password field is masked; the second field's flag works the same way.
	 * Both start false to match the masked input type set in initListener.
	 */
	private boolean mShowPwdFlag = false;
	private boolean mShowRePwdFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		mValCodeLinearLayout = (LinearLayout) findViewById(R.id.val_check_layout);
		mPasswordLinearLayout = (RelativeLayout) findViewById(R.id.ll_pawwword);
		mRePasswordLinearLayout = (RelativeLayout) findViewById(R.id.ll_repassword);

		mValCodeLinearLayout.setOnClickListener(this);
		mPasswordLinearLayout.setOnClickListener(this);
		mRePasswordLinearLayout.setOnClickListener(this);

		mShowPassword = (ImageView) findViewById(R.id.iv_show_password);
		mShowRePassword = (ImageView) findViewById(R.id.iv_show_password2);

		mShowPassword.setOnClickListener(this);
		mShowRePassword.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		// str_email must be set before initListener runs, because sendVCode uses it as the
		// recipient of the code.
		str_email = bundle.getString("eMail");
		mUserPrompt = (TextView) findViewById(R.id.tv_username_prompt);
		mPasswordPrompt = (TextView) findViewById(R.id.tv_password_prompt);
		mRePasswordPrompt = (TextView) findViewById(R.id.tv_repassword_prompt);
		tittle_layout = (RelativeLayout) findViewById(R.id.title);
		textView_tittle = (TextView) tittle_layout.findViewById(R.id.title_text);
		textView_tittle.setText(R.string.password_recovery);
		editText_email = (EditText) findViewById(R.id.email_edit);
		button_done = (Button) findViewById(R.id.sign_up_btn);
		backView = (ImageView) findViewById(R.id.back_img);
		backView.setOnClickListener(this);
		button_done.setOnClickListener(this);
		val_code_button = (Button) findViewById(R.id.send_val_code_button);
		val_code_button.setOnClickListener(this);
		val_code_edit = (EditText) findViewById(R.id.val_code_edit);
		textview_prompt_info = (TextView) findViewById(R.id.prompt_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		new_password_edit = (EditText) findViewById(R.id.confirm_password_edit);
		textview_prompt_info.setText(getResources().getString(R.string.verfication_code_was_send_to) + " " + str_email);
		mSyncSettingsDataPreference = SyncSettingsDataPreference.getInstance(this);
		// Runs after every view lookup, because sendVCode, called from here, disables
		// val_code_button and starts its countdown.
		initListener();
	}

	private void initListener() {
		sendVCode();
		val_code_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String code = val_code_edit.getText().toString().trim();
				// The code counts as well formed only at exactly six characters after trimming, so
				// "12345" or "1234567" shows the vcode_wrong prompt.
				if (!TextUtil.isEmpty(code) && code.length() == 6) {
					mUserPrompt.setVisibility(View.GONE);
				} else {
					mUserPrompt.setVisibility(View.VISIBLE);
					mUserPrompt.setText(R.string.vcode_wrong);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		password_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Typing a password also refreshes the code prompt, so the code error stays
				// current while the user moves between fields.
				String code = val_code_edit.getText().toString().trim();
				final String pwd = password_edit.getText().toString().trim();
				if (!TextUtil.isEmpty(pwd)) {
					if (!TextUtil.isEmpty(code) && code.length() == 6) {
						mUserPrompt.setVisibility(View.GONE);
					} else {
						mUserPrompt.setVisibility(View.VISIBLE);
						mUserPrompt.setText(R.string.vcode_wrong);
					}
					// Accepts 8 to 16 ASCII letters or digits: "abc12345" passes, "abc1234" is too
					// short and "abc_12345" fails on the underscore.
					if (!pwd.matches("[a-zA-Z0-9]{8,16}")) {
						mPasswordPrompt.setVisibility(View.VISIBLE);
						mPasswordPrompt.setText(R.string.str_register_password_error);
					} else {
						mPasswordPrompt.setVisibility(View.GONE);
					}
				} else {
					mPasswordPrompt.setVisibility(View.VISIBLE);
					mPasswordPrompt.setText(R.string.please_input);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		new_password_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String code = val_code_edit.getText().toString().trim();
				String pwd = password_edit.getText().toString().trim();
				String rePwd = new_password_edit.getText().toString().trim();
				if (!TextUtil.isEmpty(rePwd)) {
					if (!TextUtil.isEmpty(code) && code.length() == 6) {
						mUserPrompt.setVisibility(View.GONE);
					} else {
						mUserPrompt.setVisibility(View.VISIBLE);
						mUserPrompt.setText(R.string.vcode_wrong);
					}
					if (!pwd.matches("[a-zA-Z0-9]{8,16}")) {
						mPasswordPrompt.setVisibility(View.VISIBLE);
						mPasswordPrompt.setText(R.string.str_register_password_error);
					} else {
						mPasswordPrompt.setVisibility(View.GONE);
					}
					// The format check on the confirmation sets mRePasswordPrompt first. The
					// mismatch check below runs last, so its result replaces whatever this check
					// set.
					if (!rePwd.matches("[a-zA-Z0-9]{8,16}")) {
						mRePasswordPrompt.setVisibility(View.VISIBLE);
						mRePasswordPrompt.setText(R.string.str_register_password_error);
					} else {
						mRePasswordPrompt.setVisibility(View.GONE);
					}
					// The mismatch message shows only when the first password is non-empty. For
					// example, "abcd1234" against "abcd1235" shows str_repeat_password_error.
					if (!TextUtil.isEmpty(pwd) && !rePwd.equals(pwd)) {
						mRePasswordPrompt.setVisibility(View.VISIBLE);
						mRePasswordPrompt.setText(R.string.str_repeat_password_error);
					} else {
						mRePasswordPrompt.setVisibility(View.GONE);
					}
				} else {
					mRePasswordPrompt.setVisibility(View.VISIBLE);
					mRePasswordPrompt.setText(R.string.please_input);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 129: text password (hidden), 144: visible password
		password_edit.setInputType(129);
		// Both fields start masked with the unpressed preview icon, which matches the two show
		// flags starting false.
		mShowPassword.setImageResource(R.drawable.preview_password);
		password_edit.setTypeface(Typeface.DEFAULT);
		new_password_edit.setInputType(129);
		mShowRePassword.setImageResource(R.drawable.preview_password);
		new_password_edit.setTypeface(Typeface.DEFAULT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in order (code length, password format, then a match with the confirmation),
		// and the first failure shows a toast and returns before any request. The confirmation
		// needs no format check of its own, since it must equal the password.
		case R.id.sign_up_btn:
			str_val_code = val_code_edit.getText().toString().trim();
			if (str_val_code.length() != 6) {
				Toast.makeText(this, R.string.vcode_wrong, Toast.LENGTH_SHORT).show();
				return;
			}
			password = password_edit.getText().toString().trim();
			new_password = new_password_edit.getText().toString().trim();
			if (!password.matches("[a-zA-Z0-9]{8,16}")) {
				Toast.makeText(this, R.string.str_register_password_error, Toast.LENGTH_LONG).show();
				return;
			}
			if (!password.equals(new_password)) {
				Toast.makeText(this, R.string.str_repeat_password_error, Toast.LENGTH_LONG).show();
				return;
			}
			FindPassword();
			break;
		case R.id.back_img:
			finish();
			break;
		// Tapping a row's container moves focus to the field inside it, and the same holds for the
		// two password rows below.
		case R.id.val_check_layout:
			val_code_edit.requestFocus();
			break;
		// The button is disabled while its countdown runs, so a resend can only start after the
		// countdown ends or a send fails.
		case R.id.send_val_code_button:
			sendVCode();
			break;
		// Each tap flips the flag and swaps both the input type and the icon, so the icon shows
		// whether the text is visible.
		case R.id.iv_show_password: {
			if (mShowPwdFlag) {
				mShowPwdFlag = false;
				password_edit.setInputType(129);
				mShowPassword.setImageResource(R.drawable.preview_password);
			} else {
				mShowPwdFlag = true;
				password_edit.setInputType(144);
				mShowPassword.setImageResource(R.drawable.preview_password_press);
			}
			break;
		}
		case R.id.ll_pawwword: {
			password_edit.requestFocus();
			break;
		}
		case R.id.iv_show_password2: {
			if (mShowRePwdFlag) {
				mShowRePwdFlag = false;
				new_password_edit.setInputType(129);
				mShowRePassword.setImageResource(R.drawable.preview_password);
			} else {
				mShowRePwdFlag = true;
				new_password_edit.setInputType(144);
				mShowRePassword.setImageResource(R.drawable.preview_password_press);
			}
			break;
		}
		case R.id.ll_repassword: {
			new_password_edit.requestFocus();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Builds the reset request from the fields onClick filled, using the email as both username
	 * and email, and adds the session id from the last code reply.
	 */
	public void FindPassword() {
		Account account = new Account();
		account.setPassword(password);
		account.setUsername(str_email);
		account.setVcode(str_val_code);
		account.setEmail(str_email);
		account.setSid(CurrentVcs.getSid());
		// Disabled so a second submit cannot start while the request is pending. Both onError and
		// every branch of onNext enable it again.
		button_done.setEnabled(false);
		Log.e("findpassword", "str_email:" + str_email + ";"
				+ "str_val_code:" + str_val_code + ";sid:" + CurrentVcs.getSid() + ";");
		LogUtil.d("sendpasswordByEmail", "-----------");
		accountModel.FindPassword(account, new DefaultSubscriber<Account>() {

			@Override
			public void onError(Throwable e) {
				Toast.makeText(AndroidApplication.getInstance(), R.string.change_password_failed, Toast.LENGTH_SHORT).show();
				button_done.setEnabled(true);
			}

			@Override
			public void onNext(Account uiData) {
				LogUtil.d(TAG, String.valueOf(uiData.getError_id()));
				// SUCCESS shows a toast and opens LoginActivity without finishing this screen.
				// NOT_FOUND reports an unknown user, INVALID reports a bad code, and any other id
				// gets the generic failure toast.
				if (ErrorCode.SUCCESS.getValue() == uiData.getError_id()) {
					Toast.makeText(AndroidApplication.getInstance(), R.string.change_password_finished, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(FindPasswordActivity.this, LoginActivity.class);
					FindPasswordActivity.this.startActivity(intent);
				} else if (ErrorCode.NOT_FOUND.getValue() == uiData.getError_id()) {// username does not exist
					Toast.makeText(AndroidApplication.getInstance(), R.string.username_not_find, Toast.LENGTH_SHORT).show();
				} else if (uiData.getError_id() == ErrorCode.INVALID.getValue()) {
					Toast.makeText(AndroidApplication.getInstance(), R.string.vcode_wrong, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(AndroidApplication.getInstance(), R.string.change_password_failed, Toast.LENGTH_SHORT).show();
				}
				LogUtil.d(TAG, "Error_id=" + uiData.getError_id());
				button_done.setEnabled(true);
			}

		});
	}

	private void sendVCode() {
		val_code_button.setEnabled(false);
		// Counts down 90 seconds in 1-second ticks. The label shows the whole seconds left, so a
		// tick with 45000 ms remaining shows "(45)".
		mTimer = new CountDownTimer(90 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				val_code_button.setText(getString(R.string.send_verification_code) + "(" + (millisUntilFinished / 1000) + ")");
			}

			@Override
			public void onFinish() {
				val_code_button.setText(R.string.send_valid_code);
				val_code_button.setEnabled(true);
				// Clearing the reference stops onDestroy and the send error callback from
				// cancelling a timer that has already finished.
				mTimer = null;
			}
		};
		mTimer.start();
		// The request carries the recipient email, the find-password code type from
		// ProtectAccountActivity, and the phone language abbreviation from settings.
		String language = SyncSettingsDataPreference.getInstance(this).getPhoneAbbreviationLanguage();
		Vcs uiData = new Vcs();
		uiData.setTo(str_email);
		uiData.setType(ProtectAccountActivity.Vac_Code_FindPassword);
		uiData.setLanguage(language);
		vm.sendVcode(uiData, new DefaultSubscriber<Vcs>() {

			@Override
			public void onCompleted() {
				super.onCompleted();
			}

			@Override
			public void onNext(Vcs uiData) {
				// A reply with an empty sid leaves CurrentVcs unchanged and shows no toast; the
				// button stays disabled until the countdown ends.
				if (!"".equals(uiData.getSid())) {
					CurrentVcs.setSid(uiData.getSid());
					Toast.makeText(FindPasswordActivity.this, R.string.send_success, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Throwable e) {
				// On failure the countdown stops and the button is enabled at once so the user can
				// retry.
				Toast.makeText(FindPasswordActivity.this, R.string.email_used, Toast.LENGTH_SHORT).show();
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				val_code_button.setEnabled(true);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelled here so that no tick or finish callback updates the button after the activity
		// is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}
}
