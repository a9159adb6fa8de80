/*
 * Registers an account for the email and password passed in the launching intent, once the user
 * enters a six-character code the server emails to that address. On creation it requests a code
 * and starts a 90-second countdown on the resend button. When the countdown runs out, the
 * server-side code is deleted and resending is allowed again. The done button checks the code
 * length and submits a registration carrying the email, password, code and the sid that the send
 * call returned. On success it stores the credentials, updates the local account and profile,
 * starts both sync services and opens the profile screen if an access token came back.
 */
package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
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
import com.cyrero.movebond.viewEntity.Profile;

public class ProtectAccountActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private static final String TAG = "ST/" + ProtectAccountActivity.class.getSimpleName();
	
	private ImageView mBackImg;
	private TextView mTitleText;
	private TextView mTitleRight;

	private Button button_send_val_code;
	private EditText val_code_edit;
	private Button button_done;
	private TextView textView;

	/**
	 * Holds the code as typed; Register sends it unchanged. The email and password below are read
	 * from the intent extras in initViews.
	 */
	private String val_code;
	private String str_password;
	private String str_email;

	/**
	 * The done button rejects any input whose length differs from this, so "12345" or "1234567"
	 * only shows a toast.
	 */
	public static final int val_code_length = 6;
	/**
	 * Type values sent with a code request; sendVCode always sends Vac_Code_Register.
	 */
	public static int Vac_Code_Register = 0;
	public static int Vac_Code_FindPassword = 1;

	VcsModel vm = VcsModel.getInstance();
	AccountModel accountModel = AccountModel.getInstance();
	/**
	 * Shared across sendVCode, Register and deleteVcode: it carries the recipient email and the
	 * sid of the last successful send.
	 */
	Vcs CurrentVcs = new Vcs();

	/**
	 * Null when no countdown has been started or after one finishes, so onDestroy and sendVCode
	 * only cancel a timer that exists.
	 */
	private CountDownTimer mTimer = null;

	SyncSettingsDataPreference mSyncSettingsDataPreference;
	/**
	 * Receives a property copy of the registered account, and its access token decides whether the
	 * profile screen opens.
	 */
	public Account tmpAccount = new Account("tmpUid");
	private ProfilePreference profilePreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protect_account);
		initViews();
		// Runs after initViews because it needs str_email and the resend button to be set.
		sendVCode();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initViews runs again here, so views are rebound and extras re-read on every resume,
		// including right after onCreate.
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from touching views of a destroyed screen and keeps
		// onFinish from issuing deleteVcode.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	private void initViews() {
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleRight = (TextView) findViewById(R.id.title_right);
		textView = (TextView) findViewById(R.id.help_us_text);

		mBackImg.setOnClickListener(this);
		mTitleText.setText(getResources().getString(R.string.protect_your_account));
		mTitleRight.setVisibility(View.INVISIBLE);

		button_done = (Button) findViewById(R.id.done_button);
		button_done.setEnabled(true);

		button_done.setOnClickListener(this);

		Intent intent = getIntent();
		// The launching intent must carry extras, because getExtras returns null otherwise and the
		// next line would throw.
		Bundle bundle = intent.getExtras();
		str_email = bundle.getString("eMail");
		str_password = bundle.getString("password");
		String display_str = getString(R.string.help_us_protect) + " "
				+ str_email;
		textView.setText(display_str);

		button_send_val_code = (Button) findViewById(R.id.val_code_button);
		button_send_val_code.setOnClickListener(this);

		val_code_edit = (EditText) findViewById(R.id.val_code_edit);

        mSyncSettingsDataPreference = SyncSettingsDataPreference.getInstance(this);
		profilePreference = ProfilePreference.getInstance(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			this.finish();
			break;
		case R.id.done_button:
			// Disabled so a second tap cannot submit twice; every rejection path and every
			// Register callback turns it back on.
			button_done.setEnabled(false);

			val_code = val_code_edit.getText().toString();
			// Only the length is checked here; whether the code is right is decided by the
			// server's reply to Register.
			if (val_code.length() != val_code_length) {
				Toast.makeText(this, R.string.vcode_wrong,
						Toast.LENGTH_SHORT).show();
				button_done.setEnabled(true);
				return;
			}
			Register();
			break;
		case R.id.val_code_button:
			sendVCode();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the typed code to the server for checking with the sid held in CurrentVcs, calls
	 * Register on a success code, and otherwise re-enables the done button and shows an error.
	 */
	private void CheckVcode() {
		CurrentVcs.setVcode(val_code);
		VcsModel.getInstance().checkVcode(CurrentVcs,
				new DefaultSubscriber<NetStatus>() {
					@Override
					public void onNext(NetStatus vcs) {
						super.onNext(vcs);
						if (ErrorCode.SUCCESS.getValue() == vcs.getError_id()) {
							Register();
						} else {
							button_done.setEnabled(true);
							Toast.makeText(AndroidApplication.getInstance(),
									R.string.invalid_code, Toast.LENGTH_SHORT)
									.show();
							Log.e(TAG, "validate failed from server!");
						}
					}

					@Override
					public void onError(Throwable e) {
						button_done.setEnabled(true);
						super.onError(e);
						Toast.makeText(AndroidApplication.getInstance(),
								"Check Valid failed", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onCompleted() {
						super.onCompleted();
					}
				});
	}

	/**
	 * Builds the registration from the email (used as both email and username), the password, the
	 * typed code and the sid stored by the last successful send, then maps the server's error id
	 * to an outcome.
	 */
	private void Register() {
		button_done.setEnabled(false);
		Account account = new Account();
		account.setPassword(str_password);
		account.setEmail(str_email);
		account.setUsername(str_email);
		account.setVcode(val_code);
		account.setSid(CurrentVcs.getSid());
		accountModel.register(account, new DefaultSubscriber<Account>() {
			@Override
			public void onNext(final Account acc) {
				// Re-enabled on every reply, so after any failure shown below the user can retry.
				button_done.setEnabled(true);
				if (acc.getError_id() == ErrorCode.SUCCESS.getValue()) {
					profilePreference.setUserName(str_email);
					profilePreference.setPassWord(str_password);
					// The copy lets the token check below read the server's account through
					// tmpAccount.
					NetUtil.copyPriperties(acc, tmpAccount);
					AccountModel.getInstance().updateLocalAccount(acc, new DefaultSubscriber<>());
					CloudURL.loadUserID(ProtectAccountActivity.this, true);
					ProfileVisitorPreference.getInstance(ProtectAccountActivity.this).saveAllProfileInfo(new Profile(acc));

					ServiceDataSyncService.startActionLogin(ProtectAccountActivity.this);
					CloudDataSyncService.startActionLogin(ProtectAccountActivity.this);

                    AccountModel.getInstance().setIsLoginCloud(true);
					// Without a token the user stays on this screen even though the local account
					// and sync were already set up.
					if (tmpAccount.getAccess_token() != null) {
						Intent intent = new Intent(ProtectAccountActivity.this, ProfileActivity.class);
						intent.putExtra(ProfileActivity.signInterface, true);
						startActivity(intent);
					}
				} else if (acc.getError_id() == ErrorCode.EXIST.getValue()) {
					Toast.makeText(AndroidApplication.getInstance(),
							R.string.user_name_is_exit, Toast.LENGTH_SHORT)
							.show();
				} else if (acc.getError_id() == ErrorCode.INVALID.getValue()) {
					Toast.makeText(AndroidApplication.getInstance(),
							R.string.vcode_wrong, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(AndroidApplication.getInstance(),
							R.string.register_failed, Toast.LENGTH_SHORT)
							.show();
				}
			}
			
			@Override
			public void onError(Throwable ex) {
				button_done.setEnabled(true);
				Toast.makeText(AndroidApplication.getInstance(),
						R.string.register_failed, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Disables resend, restarts the countdown and asks the server to email a code. Any running
	 * timer is cancelled first, so only one countdown updates the button.
	 */
	private void sendVCode() {
		button_send_val_code.setEnabled(false);
		CurrentVcs.setTo(str_email);
		if (mTimer != null) {
			mTimer.cancel();
		}
		// Runs for 90000 ms and ticks each 1000 ms; with 45300 ms left, the label shows the resend
		// text followed by "(45)".
		mTimer = new CountDownTimer(90000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				button_send_val_code.setText(getString(R.string.resend) + "("
						+ millisUntilFinished / 1000 + ")");
			}

			@Override
			public void onFinish() {
				button_send_val_code.setText(R.string.resend);
				button_send_val_code.setEnabled(true);
				// When the window lapses, the server is asked to drop the code tied to CurrentVcs,
				// so a late entry of that code cannot register.
				deleteVcode();
				mTimer = null;
			}
		}.start();
		Vcs vcs = new Vcs();
		vcs.setTo(str_email);
		vcs.setType(Vac_Code_Register);
		vcs.setLanguage(SyncSettingsDataPreference.getInstance(this).getPhoneAbbreviationLanguage());
		vm.sendVcode(vcs, new DefaultSubscriber<Vcs>() {
			public void onCompleted() {
				super.onCompleted();
			}

			// Any send failure is reported with the email_used message, and the countdown is
			// stopped so resend can be tapped right away.
			public void onError(Throwable e) {
				Toast.makeText(ProtectAccountActivity.this,
						R.string.email_used, Toast.LENGTH_SHORT).show();
				if (mTimer != null) {
					mTimer.cancel();
				}
				button_send_val_code.setEnabled(true);
			}

			public void onNext(Vcs vcs) {
				// Stores the returned sid for Register and deleteVcode unless it is empty, and
				// only then confirms the send.
				if (!"".equals(vcs.getSid())) {
					CurrentVcs.setSid(vcs.getSid());
					Toast.makeText(ProtectAccountActivity.this,
							R.string.send_success, Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	/**
	 * Asks the server to delete the code identified by CurrentVcs; only a failure is shown to the
	 * user.
	 */
	private void deleteVcode() {
		VcsModel.getInstance().deleteVcode(CurrentVcs,
				new DefaultSubscriber<NetStatus>() {
					@Override
					public void onNext(NetStatus vcs) {
						super.onNext(vcs);
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						Toast.makeText(AndroidApplication.getInstance(),
								R.string.Delete_Valid_failed,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCompleted() {
						super.onCompleted();
					}
				});
	}
}
