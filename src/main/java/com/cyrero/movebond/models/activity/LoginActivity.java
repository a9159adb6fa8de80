/*
 * Runs the sign-in screen. It checks an email-or-phone plus password, or runs a Facebook, Twitter
 * or Google sign-in, and sends the result to the account backend through AccountModel. Every login
 * path fills the shared tmpAccount with the device model and the current time, and a successful
 * login saves those two values in ProfilePreference so a later forced-logout check can compare
 * them with what the server reports. The social paths first try to download the profile picture to
 * head.png and upload it, then call LoginByThreadAccount whether or not that worked. After a
 * successful login, initUserData either offers account reactivation or starts the sync services
 * and the post-login sync task.
 */
package com.cyrero.movebond.models.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.NetworkConnectionException;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.mapper.AccountDataMapper;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.FileModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.FileM;
import com.cyrero.movebond.models.me.ProfileVisitorActivity;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.processSync.CloudDataSyncService;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.sync.BaseSyncTask;
import com.cyrero.movebond.sync.LoginSuccessSyncDataTask;
import com.cyrero.movebond.util.CommonUtil;
import com.cyrero.movebond.util.ImageShowUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;
import com.example.commondataprivacy.dataPrivacy.DataPrivacyActivity;
import com.example.commondataprivacy.deleteAccount.ReactivateAccountDialog;
import com.example.commondataprivacy.http.DeleteUserRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener so the GoogleApiClient built in initGoogleLogin reports
 * connection problems to onConnectionFailed. One onClick serves every clickable view and tells
 * them apart by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "LoginActivity";

    private TextView mUserPrompt;
    private TextView mPasswordPrompt;
    private ImageView mBackImg;
    private TextView mTitleText;
    private Button mLoginBtn;
    private Button mSignUpBtn;
    private LinearLayout mLinearLayoutBottom;
    /**
     * Last credentials taken from the form or from preferences; login reads these fields, not the
     * EditTexts, so they must be set before it is called.
     */
    private String account, password;
    /**
     * Request object shared by every login path. Each flow sets only the fields it needs, so
     * values from an earlier attempt in the same activity instance, such as a nickname or uploaded
     * profile fid, stay on it and go out with later requests.
     */
    public Account tmpAccount = new Account("tmpUid");
    private EditText accout_edit, password_edit;
    private TextView mForgotPasswordText;
    private ImageView login_by_facebook_imageview;
    private SignInButton login_by_google_imageview;
    private TwitterLoginButton login_by_twitter_imageview;
    private TextView mTitleRight;
    /**
     * Holds the saved username and password and the device name and time of the last successful
     * login, which check_loginInfo compares against the server.
     */
    private ProfilePreference profilePreference;
    /**
     * Kept in a field so onDestroy can dismiss the force-logout dialog if it is still showing.
     */
    private CustomDialog updateDialog;

    private CallbackManager fbCallbackManager;
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInOptions gso;
    private Dialog googleDialog;
    /**
     * Same singleton that other methods reach through AccountModel.getInstance(); both spellings
     * hit the same state.
     */
    AccountModel accountModel = AccountModel.getInstance();

    private ImageView mShowPassword;
    /**
     * Both message ids make mHandler show the same network-unavailable toast; in this class only
     * logout's error path sends one, with MSG_NETWORK_ERROR_WHAT.
     */
    private static final int MSG_NETWORK_ERROR_WHAT = 0xf080;
    private static final int MSG_LOGOUT_TIMEOUT_WHAT = 0xf802;

    /**
     * Must be set before a social flow starts, because onActivityResult picks the SDK that
     * receives the result by this value; while it is empty, no SDK branch runs.
     */
    String accountType = "";  //facebook, twitter or google
    /**
     * Request code for the Google sign-in intent; onActivityResult reads a Google result only when
     * the code matches and accountType is google.
     */
    private final int RC_GOOGLE_SIGN_IN = 6;
    /**
     * Both this code and GOOGLE_PROBLEM_REQUEST clear mResolvingError when their activity result
     * comes back, which lets a later failure open a new resolution dialog.
     */
    private static final int CONNETCION_REQUEST_CODE = 1001;
    private static final int GOOGLE_PROBLEM_REQUEST = 1002;
    // bool to track  whether the app is already resolving an error
    private boolean mResolvingError = false;

    /**
     * Comes from the "error_force_logout" intent extra; when true, onCreate asks the server which
     * device logged in last.
     */
    private boolean isForceLogout = false;

    static final public String TYPE_GOOGLEPULS = "google";
    static final public String TYPE_FACEBOOK = "facebook";
    static final public String TYPE_TWITTER = "twitter";

    /**
     * True while the password is shown as plain text; toggled by the eye icon in onClick.
     */
    private boolean mShowPwdFlag = false;
    /**
     * Built while the activity is constructed, so handleMessage runs on that thread's looper;
     * logout's error callback sends it a message and the toast is shown from here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NETWORK_ERROR_WHAT:
                case MSG_LOGOUT_TIMEOUT_WHAT:
                    // Uses the application context, so the toast does not depend on this activity
                    // still being alive.
                    CommonUtil.showMessage(AndroidApplication.getInstance(), R.string.download_network_not_available);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Reads the extra before initViews and the SDK setup, but it is only acted on after the
        // buttons exist, because check_loginInfo disables them.
        isForceLogout = getIntent().getBooleanExtra("error_force_logout", false);
        profilePreference = ProfilePreference.getInstance(this);
        // initViews must run first: setTwitterLoginButton attaches its callback to the button that
        // initViews looks up.
        initViews();
        setTwitterLoginButton();
        // Registers the Facebook callback once, before any click can reach loginFacebook; the
        // result reaches that callback through onActivityResult.
        initFaceBookLoginManager();
        if (isForceLogout) {
            check_loginInfo();
        }
    }

    private ProgressDialog dialog;
    /**
     * The one progress dialog for the login flows; show_progress creates it lazily and
     * hide_progress dismisses it.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Asks the server which device and time the current account last logged in with. Without a
     * network it only shows a toast. Otherwise it sends loginCheck using the current account's
     * email as username and warns the user if the answer differs from what this device saved at
     * its own last successful login.
     */
    private void check_loginInfo() {
        if (!NetworkUtil.checkNetworkConnection(this)) {
            Toast.makeText(this, getResources().getString(R.string.str_network_no_connection),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        show_progress();
        // The email comes from the account AccountModel currently holds, not from the form,
        // because the check concerns the account that was forced out.
        String email = AccountModel.getInstance().getCurrentAccount().getEmail();
        tmpAccount.setUsername(email);
        // Both buttons stay disabled until loginCheck answers, so a login cannot start during the
        // check; onNext and onError both turn them back on.
        mLoginBtn.setEnabled(false);
        mSignUpBtn.setEnabled(false);
        accountModel.loginCheck(tmpAccount, new DefaultSubscriber<Account>() {
            @Override
            public void onNext(Account o) {
                String devicename = o.getDevicename();
                long devicetime = o.getDevicetime();
                String loginDeviceName = profilePreference.getLoginDeviceName();
                long loginTime = profilePreference.getLoginTime();
                // Example: if the saved values are name "A" and time 1000, a reply of "B"/1000 or
                // "A"/2000 opens the dialog, and only "A"/1000 skips it.
                if (!devicename.equals(loginDeviceName) || devicetime != loginTime) {
                    showAlertDialog(devicename, devicetime);
                }
                // The dialog path already hid the progress, so this second call does nothing there
                // and only matters when no dialog was shown.
                hide_progress();
                mLoginBtn.setEnabled(true);
                mSignUpBtn.setEnabled(true);
                Log.d(ApiConnection.class.getSimpleName(), "onClickLogin AUTHORIZATION_VALUE :");
            }

            @Override
            public void onError(Throwable e) {
               hide_progress();
                Toast.makeText(AndroidApplication.getInstance(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                mLoginBtn.setEnabled(true);
                mSignUpBtn.setEnabled(true);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }

    /**
     * Shows the force-logout message. The server's millisecond timestamp is formatted with the
     * device's default locale and time zone, and the device name and the date string fill the two
     * placeholders of R.string.force_logout. The OK button only dismisses the dialog.
     */
    private void showAlertDialog(String devicename, long devicetime) {
       hide_progress();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // DateFormat.format(Object) accepts a Number and treats it as epoch milliseconds, so the
        // long is boxed and formatted directly.
        String dateString = formatter.format(devicetime);
        String content = getString(R.string.force_logout);
        content = String.format(content, devicename, dateString);
        updateDialog = new CustomDialog.Builder(this)
                .setMessage(content)
                .setPositiveButton(R.string.smartband_setting_wallpaper_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .createIsBind();
        updateDialog.show();
    }

    /**
     * Turns the buttons back on whenever the screen returns, so a flow that disabled them and then
     * left for another activity does not leave them dead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mLoginBtn.setEnabled(true);
        mSignUpBtn.setEnabled(true);
    }

    /**
     * Looks up the views, wires every click to onClick, hides the back arrow, title and skip link,
     * pre-fills the account field and then attaches the validators.
     */
    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleRight = (TextView) findViewById(R.id.title_right);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mSignUpBtn = (Button) findViewById(R.id.signup_btn);
        mForgotPasswordText = (TextView) findViewById(R.id.forgot_password_text);
        mUserPrompt = (TextView) findViewById(R.id.tv_username_prompt);
        mPasswordPrompt = (TextView) findViewById(R.id.tv_password_prompt);

        mBackImg.setOnClickListener(this);

        login_by_facebook_imageview = (ImageView) findViewById(R.id.login_facebook);
        login_by_facebook_imageview.setOnClickListener(this);

        login_by_twitter_imageview = (TwitterLoginButton) findViewById(R.id.twitter_login_button);
        login_by_twitter_imageview.setOnClickListener(this);

        login_by_google_imageview = (SignInButton) findViewById(R.id.login_google);
        login_by_google_imageview.setOnClickListener(this);

        accout_edit = (EditText) findViewById(R.id.account_edit);
        password_edit = (EditText) findViewById(R.id.password_edit);
        mShowPassword = (ImageView) findViewById(R.id.iv_show_password);
        // The back arrow and title are hidden, so their click listener and title text only matter
        // if they are made visible elsewhere.
        mBackImg.setVisibility(View.GONE);
        mTitleText.setVisibility(View.GONE);
        mTitleRight.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mForgotPasswordText.setOnClickListener(this);
        mSignUpBtn.setOnClickListener(this);
        mShowPassword.setOnClickListener(this);

        mTitleText.setText(getResources().getString(R.string.login));
        mTitleRight.setText(getResources().getString(R.string.skip));
        mTitleRight.setVisibility(View.GONE);
        mLinearLayoutBottom = (LinearLayout) findViewById(R.id.ll_bottom);

        // For Arabic and Persian the bottom row is forced left-to-right, so its children keep the
        // order used in other languages instead of being mirrored.
        String language = Locale.getDefault().getLanguage();
        if (language.equals("ar") || language.equals("fa")) {
            mLinearLayoutBottom.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        String email = AccountModel.getInstance().getCurrentAccount().getEmail();
        if (!TextUtil.isBlank(email)) {
            accout_edit.setText(email);
            accout_edit.setSelection(email.length());
        }
        initListener();
    }

    /**
     * Attaches live validation. Focus changes on the password field and typing in it check both
     * fields, while typing in the account field checks only the account. Each check shows or hides
     * the prompt text under its field and never blocks input.
     */
    private void initListener() {
        password_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String username = accout_edit.getText().toString().trim();
                String password = password_edit.getText().toString().trim();
                if (!TextUtil.isEmpty(password)) {
                    if (!username.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")
                            && !username.matches("^\\+?[0-9]{1,19}")) {
                        mUserPrompt.setVisibility(View.VISIBLE);
                        mUserPrompt.setText(R.string.str_username_error);
                    } else {
                        mUserPrompt.setVisibility(View.GONE);
                    }
                    // The password must be 8 to 16 ASCII letters or digits: "abc12345" passes,
                    // "abc_1234" fails on the underscore, and 17 characters fail on length.
                    if (!password.matches("[a-zA-Z0-9]{8,16}")) {
                        mPasswordPrompt.setVisibility(View.VISIBLE);
                        mPasswordPrompt.setText(R.string.str_register_password_error);
                    } else {
                        mPasswordPrompt.setVisibility(View.GONE);
                    }
                } else {
                    // An empty password shows please_input under the password field and leaves the
                    // username prompt as it was.
                    mPasswordPrompt.setVisibility(View.VISIBLE);
                    mPasswordPrompt.setText(R.string.please_input);
                }
            }
        });
        // Runs on every keystroke and reads the field itself rather than the CharSequence passed
        // in; both hold the same text by the time onTextChanged runs.
        accout_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String username = accout_edit.getText().toString().trim();
                if (!TextUtil.isEmpty(username)) {

                    if (!username.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")
                            && !username.matches("^\\+?[0-9]{1,19}")) {
                        mUserPrompt.setVisibility(View.VISIBLE);
                        mUserPrompt.setText(R.string.str_username_error);
                    } else {
                        mUserPrompt.setVisibility(View.GONE);
                    }
                } else {
                    // A blank account, after trimming, shows please_input instead of the format
                    // error.
                    mUserPrompt.setVisibility(View.VISIBLE);
                    mUserPrompt.setText(R.string.please_input);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirrors the focus listener, so typing in the password field also refreshes the username
        // prompt.
        password_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String username = accout_edit.getText().toString().trim();
                String password = password_edit.getText().toString().trim();
                if (!TextUtil.isEmpty(password)) {
                    if (!username.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")
                            && !username.matches("^\\+?[0-9]{1,19}")) {
                        mUserPrompt.setVisibility(View.VISIBLE);
                        mUserPrompt.setText(R.string.str_username_error);
                    } else {
                        mUserPrompt.setVisibility(View.GONE);
                    }
                    if (!password.matches("[a-zA-Z0-9]{8,16}")) {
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
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Logs in again with the credentials that login() saved to preferences, skipping the format
     * checks onClick applies. It does nothing if either value is blank.
     */
    void network_error_login_again() {
        account = profilePreference.getUserName();
        password = profilePreference.getPassWord();
        if (!TextUtil.isBlank(account) && !TextUtil.isBlank(password)) {
            login();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signup_btn: {
                // Sign-up first opens the data privacy screen with request code 4097 and three
                // further codes; onActivityResult handles code 4097 and opens the sign-up screen
                // only when the result is 4098.
                DataPrivacyActivity.startActivityForResult(this,4097,4098,4099,4100);
                break;
            }
            case R.id.back_img:
                finish();
                break;
            case R.id.title_right:
                // Opens the visitor profile; the title_right link that leads here is hidden in
                // initViews.
                Intent intent_right = new Intent(LoginActivity.this, ProfileVisitorActivity.class);
                startActivity(intent_right);
                break;
            case R.id.login_btn: {
                // Checks the form in the same order as the prompts: blank fields first, then
                // account format, then password format. Each failure shows a toast and returns
                // before login() runs.
                account = accout_edit.getText().toString().trim();
                password = password_edit.getText().toString().trim();
                if (TextUtil.isBlank(account) || TextUtil.isBlank(password)) {
                    Toast.makeText(this, R.string.please_input, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    if (!account.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")
                            && !account.matches("^\\+?[0-9]{1,19}")) {
                        Toast.makeText(this, R.string.str_username_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!password.matches("[a-zA-Z0-9]{8,16}")) {
                        Toast.makeText(this, R.string.str_register_password_error, Toast.LENGTH_LONG).show();
                        return;
                    }

                }
                login();
                break;
            }
            case R.id.forgot_password_text:
                // Forgot password accepts only the email pattern, so a phone number that login
                // accepts gets the Username_wrong toast here. A valid email is passed to
                // FindPasswordActivity under the key "eMail", and a blank field opens
                // PasswordRecoveryActivity.
                String username = accout_edit.getText().toString().trim();
                if (!username.equals(R.string.your_email) && !TextUtil.isBlank(username)) {
                    if (!username.matches("^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$")) {
                        Toast.makeText(this, R.string.Username_wrong, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, FindPasswordActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("eMail", username);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, PasswordRecoveryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.login_facebook:
                loginFacebook();
                break;
            case R.id.iv_show_password: {
                // Hiding restores the text-plus-password input type and the normal icon; showing
                // switches to the visible-password variation and the pressed icon.
                if (mShowPwdFlag) {
                    mShowPwdFlag = false;
                    password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPassword.setImageResource(R.drawable.preview_password);
                } else {
                    mShowPwdFlag = true;
                    password_edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowPassword.setImageResource(R.drawable.preview_password_press);
                }
                break;
            }
            case R.id.twitter_login_button:
                loginTwiiter();
                break;
            case R.id.login_google:
                loginGooglePlus();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so every callback can
     * call it without checking.
     */
    private void hide_progress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The first call creates the dialog through ProgressDialog.show, which already displays it;
     * later calls reuse the same dialog, so its message always stays logging_please_wait.
     */
    private void show_progress() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(LoginActivity.this, null,
                    getResources().getString(R.string.logging_please_wait));
        }
        mProgressDialog.show();
    }

    /**
     * Password login. It needs a network, records the device model and time on tmpAccount, stores
     * the credentials, disables both buttons and calls AccountModel.login. On success it fetches
     * the full account and continues in initUserData; every failure path hides the progress, shows
     * a toast and turns the buttons back on.
     */
    private void login() {
        if (!NetworkUtil.checkNetworkConnection(this)) {
            Toast.makeText(this, getResources().getString(R.string.str_network_no_connection),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        show_progress();
        // Captured once, so the values sent to the server and the values saved after success are
        // identical; check_loginInfo depends on the two matching.
        final String loginDeviceName = Build.MODEL;
        final long loginTime = System.currentTimeMillis();
        tmpAccount.setDevicename(loginDeviceName);
        tmpAccount.setDevicetime(loginTime);
        LogUtil.d(TAG, "loginTime=" + loginTime);
        tmpAccount.setUsername(account);
        tmpAccount.setPassword(password);

        // The credentials are saved before the server answers, so they stay in preferences even if
        // this login fails; network_error_login_again reads them back.
        profilePreference.setUserName(account);
        profilePreference.setPassWord(password);

        // Disabled so the button cannot send a second login while one is in flight.
        mLoginBtn.setEnabled(false);
        mSignUpBtn.setEnabled(false);
        accountModel.login(tmpAccount, new DefaultSubscriber<Account>() {

            @Override
            public void onNext(Account o) {
                String access_token = o.getAccess_token();

                Log.d(ApiConnection.class.getSimpleName(), "onClickLogin AUTHORIZATION_VALUE :");
                final int account_expired_time = o.getAccount_expired_time();
                int error_id = o.getError_id();
                // Success needs both the SUCCESS error id and a non-blank access token; any other
                // reply takes the error branch.
                if (error_id == ErrorCode.SUCCESS.getValue() && !TextUtil.isBlank(access_token)) {
                    accountModel.setIsLoginCloud(true);
                    profilePreference.saveLoginDeviceName(loginDeviceName);
                    profilePreference.saveLoginTime(loginTime);
                    // Fetches the full account with the login reply. The expired time is taken
                    // from the login reply, captured above, not from the fetched account.
                    AccountModel.getInstance().getAccount(o, new DefaultSubscriber<Account>() {
                        @Override
                        public void onNext(Account o) {
                            super.onNext(o);
                            initUserData(account_expired_time);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            mLoginBtn.setEnabled(true);
                            LoginActivity.this.hide_progress();
                            mSignUpBtn.setEnabled(true);
                            Toast.makeText(AndroidApplication.getInstance(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }
                    });
                } else {
                    // INVALID maps to the username-password mismatch message; NOT_FOUND and every
                    // other error id show username_does_not_exist, and the server message is only
                    // logged.
                    if (o.getError_id() == ErrorCode.INVALID.getValue()) {
                        Toast.makeText(AndroidApplication.getInstance(), R.string.username_password_not_match, Toast.LENGTH_SHORT).show();
                    } else if (o.getError_id() == ErrorCode.NOT_FOUND.getValue()) {
                        Toast.makeText(AndroidApplication.getInstance(), R.string.username_does_not_exist, Toast.LENGTH_SHORT).show();
                    } else {
                        LogUtil.d(TAG, o.getError_msg());
                        Toast.makeText(AndroidApplication.getInstance(), R.string.username_does_not_exist, Toast.LENGTH_SHORT).show();
                    }
                    LoginActivity.this.hide_progress();
                    mLoginBtn.setEnabled(true);
                    mSignUpBtn.setEnabled(true);
                }
            }

            @Override
            public void onError(Throwable e) {
                LoginActivity.this.hide_progress();
                Toast.makeText(AndroidApplication.getInstance(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                mLoginBtn.setEnabled(true);
                mSignUpBtn.setEnabled(true);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

        });
    }

    /**
     * Continues after the backend accepts a login, reading uid and token from the account
     * AccountModel now holds. A positive expired time opens the reactivation dialog and needs both
     * uid and token, returning early if either is empty. Otherwise it waits 500 ms and runs the
     * post-login steps.
     */
    private void initUserData(final int account_expired_time) {
        LogUtil.d(TAG, "initUserData----->");
        Account account = AccountModel.getInstance().getCurrentAccount();
        if (account_expired_time > 0) {
            String uid = account.getUid();
            String access_token = account.getAccess_token();
            if (TextUtil.isEmpty(uid) || TextUtil.isEmpty(access_token)) {
                return;
            }
            LogUtil.d(TAG, "expired_time = " + account_expired_time + "uid = " + uid);
            DeleteUserRequest request = new DeleteUserRequest();
            request.setAccess_token(access_token);
            // The dialog receives the delete API base URL, the token, the uid and a
            // DeleteUserRequest carrying the token. reactivate() runs the same post-login steps as
            // an account that is not expired, and cancel() logs out.
            new ReactivateAccountDialog(LoginActivity.this, ApiConnection.DELETE_API_BASE_URL,
                    4, access_token, uid, request, new ReactivateAccountDialog.DialogListener() {
                @Override
                public void reactivate() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Loads the user id, starts both sync services for a login, hides the
                            // progress and then runs LoginSuccessSyncDataTask, in the same order
                            // as the branch for an account that is not expired.
                            CloudURL.loadUserID(LoginActivity.this, true);
                            ServiceDataSyncService.startActionLogin(getApplicationContext());
                            CloudDataSyncService.startActionLogin(getApplicationContext());
                            LoginActivity.this.hide_progress();
                            LoginSuccessSyncDataTask task = new LoginSuccessSyncDataTask(LoginActivity.this);
                            executeAsyncTask(task);
                        }
                    }, 500);
                }

                @Override
                public void cancel() {
                    logout();
                }
            });
        } else {
            // The 500 ms delay runs on a Handler created here on the calling thread's looper; the
            // steps inside match the reactivate path step for step.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CloudURL.loadUserID(LoginActivity.this, true);
                    ServiceDataSyncService.startActionLogin(getApplicationContext());
                    CloudDataSyncService.startActionLogin(getApplicationContext());
                    LoginActivity.this.hide_progress();
                    LoginSuccessSyncDataTask task = new LoginSuccessSyncDataTask(LoginActivity.this);
                    executeAsyncTask(task);
                }
            }, 500);
        }
    }

    /**
     * A separate dialog from mProgressDialog, so closing the logout wait never touches the login
     * progress.
     */
    private ProgressDialog logoutProgressDialog;

    private void closeLogoutProgress() {
        if (logoutProgressDialog != null && logoutProgressDialog.isShowing()) {
            logoutProgressDialog.dismiss();
        }
    }
    /**
     * Reached only when the user declines reactivation. It shows a wait dialog and returns early
     * if there is no access token. Otherwise it asks the backend to log out: success closes every
     * activity AppManager tracks, a failed status shows the server message, and an error triggers
     * the network toast through mHandler.
     */
    private void logout() {
        logoutProgressDialog = ProgressDialog.show(LoginActivity.this, null,
                getResources().getString(R.string.str_snapshot_waitting));
        String access_token = AccountModel.getInstance().getCurrentAccount().getAccess_token();
        if (TextUtil.isEmpty(access_token)) {
            LogUtil.d(TAG, "user logout");
            return;
        }

        AccountModel.getInstance().logout(
                AccountModel.getInstance().getCurrentAccount(), new DefaultSubscriber<NetStatus>() {

                    @Override
                    public void onNext(NetStatus netStatus) {
                        super.onNext(netStatus);
                        closeLogoutProgress();
                        if (ErrorCode.SUCCESS.getValue() == netStatus.getError_id()) {
                            AppManager.getAppManager().finishAllActivity();
                            LogUtil.d(TAG, "user logout finished");
                        } else {
                            // Shows the server's own message rather than a fixed string, so its
                            // text depends on the backend.
                            CommonUtil.showMessage(AndroidApplication.getInstance(), netStatus.getError_msg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        closeLogoutProgress();
                        // Goes through mHandler rather than calling the toast directly, so the
                        // message is shown on the handler's looper.
                        mHandler.sendEmptyMessage(MSG_NETWORK_ERROR_WHAT);
                    }
                });
    }

    /**
     * An AsyncTask can run only once; tasks that are already running or finished are skipped,
     * which avoids the IllegalStateException a second execute would throw.
     */
    private void executeAsyncTask(BaseSyncTask task) {
        if (task == null || task.getStatus() != AsyncTask.Status.PENDING) return;
        // 此方法可以在并发情况下执行多个异步线程
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Logs out of any cached Facebook session first, so the SDK asks again instead of reusing an
     * old token. It then requests email, public_profile and user_friends; the result comes back
     * through onActivityResult to fbCallbackManager, because accountType is set first.
     */
    private void loginFacebook() {
        LogUtil.d(TAG, "loginFacebook");

        accountType = TYPE_FACEBOOK;

        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile", "user_friends"));
    }

    /**
     * Only records the platform, so onActivityResult hands the activity result to the Twitter
     * button; the session itself reaches the callback set in setTwitterLoginButton.
     */
    private void loginTwiiter() {
        LogUtil.d(TAG, "loginTwiiter");
        accountType = TYPE_TWITTER;
    }

    /**
     * Builds the Google client on first use, then starts the sign-in intent only if Play Services
     * is usable. When it is not, checkGooglePlayServicesAvailable shows a dialog or toast and
     * accountType is not changed.
     */
    private void loginGooglePlus() {
        initGoogleLogin();
        LogUtil.d(TAG, "loginGooglePlus");
        if (checkGooglePlayServicesAvailable()) {
            accountType = TYPE_GOOGLEPULS;
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
        }
    }

    /**
     * Runs its body only while both gso and the client are null, so repeated taps reuse one
     * connected client. requestIdToken with the server client id makes the sign-in result carry
     * the ID token that is later sent as the secret.
     */
    private void initGoogleLogin() {
        if (gso == null && mGoogleApiClient == null) {
            String server_client_id = getResources().getString(R.string.server_client_id);
            gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().requestProfile().requestIdToken(server_client_id)
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

            mGoogleApiClient.connect();
            // Set right after connect, so a connection failure during this first connect starts a
            // resolution only if googleDialog is null or not showing.
            mResolvingError = true;
        }
    }

    /**
     * Fetches the signed-in user from the Graph /me endpoint. The name becomes the username and
     * nickname, the Graph id becomes the openid, and the access token string, read once before the
     * request, becomes the secret. A null JSON body asks the user to try again.
     */
    private void getFacebookUserInfo() {
        String accessToken = AccessToken.getCurrentAccessToken().getToken();
        final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me",
                null, HttpMethod.GET, response -> {
            JSONObject jsonObject = response.getJSONObject();
            try {
                if (jsonObject != null) {
                    String name = jsonObject.optString("name");
                    // optString returns an empty string when "picture" is absent, and the value is
                    // only logged; the picture itself is handled earlier from the Profile.
                    String headImage = jsonObject.optString("picture");
                    Profile profile = Profile.getCurrentProfile();
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    LogUtil.i("LoginActivity", "name:" + name + ",picture:" + headImage);
                    tmpAccount.setUsername(name);
                    tmpAccount.setNickname(name);
                    accountType = TYPE_FACEBOOK;
                    LoginByThreadAccount(accountType, jsonObject.getString("id"), accessToken);
                } else {
                    CommonUtil.showMessage(LoginActivity.this, "Please try login in again");
                }
            } catch (JSONException e) {
            }
        });
        request.executeAsync();
    }

    /**
     * sdkInitialize has to run before the CallbackManager is created and the callback registered.
     * onSuccess does its network work on a background AsyncTask, and every path through it ends in
     * getFacebookUserInfo, so a missing or failed picture never stops the login.
     */
    private void initFaceBookLoginManager() {
        FacebookSdk.sdkInitialize(this);
        fbCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().
                registerCallback(fbCallbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // Profile.getCurrentProfile can be null right after login; then
                                // the picture step is skipped and the user info request runs at
                                // once.
                                final Profile profile = Profile.getCurrentProfile();
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // All three social flows download into this same head.png
                                        // path, so each download overwrites the previous picture.
                                        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                                                + File.separator + "head.png";
                                        // Asks the SDK for a 100 by 100 pixel picture URI; when
                                        // there is none, the login goes on without a picture.
                                        if (profile != null && profile.getProfilePictureUri(100, 100) != null) {
                                            String headUrl = profile.getProfilePictureUri(100, 100).toString();
                                            boolean fileResult = downloadHead(headUrl, path);
                                            if (fileResult) {
                                                final FileM fileM = new FileM();
                                                fileM.setFile(new File(path));
                                                fileM.setType("image");
                                                // After a successful upload the file id is stored as
                                                // tmpAccount's profile and the icon is cached
                                                // locally under that id. A non-success status is
                                                // sent to onError, which also continues with
                                                // getFacebookUserInfo.
                                                FileModel.getInstance().uploadFile(fileM, new DefaultSubscriber<FileM>() {
                                                    @Override
                                                    public void onNext(FileM resultFileM) {
                                                        super.onNext(resultFileM);
                                                        if (ErrorCode.SUCCESS.getValue() == resultFileM.getError_id()) {
                                                            LogUtil.i("LoginActivity", "upload head profile:" + resultFileM.getFid());
                                                            tmpAccount.setProfile(resultFileM.getFid());
                                                            ImageShowUtil.storeIconInLocal(new File(path), LoginActivity.this, resultFileM.getFid());
                                                            getFacebookUserInfo();
                                                        } else {
                                                            onError(new NetworkConnectionException());
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        super.onError(e);
                                                        getFacebookUserInfo();
                                                    }

                                                    @Override
                                                    public void onCompleted() {
                                                        super.onCompleted();
                                                    }
                                                });
                                            } else {
                                                LogUtil.i("LoginActivity", "download image Failed");
                                                getFacebookUserInfo();
                                            }
                                        } else {
                                            getFacebookUserInfo();
                                        }
                                        return null;
                                    }
                                }.execute();
                            }

                            @Override
                            public void onCancel() {
                                CommonUtil.showMessage(LoginActivity.this, R.string.cancel);
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                // Network failures are recognized only by these substrings in the
                                // SDK message; every other error shows the generic exception text.
                                if (exception.getMessage().contains("ERR_INTERNET_DISCONNECTED") ||
                                        exception.getMessage().contains("CONNECTION_FAILURE")) {
                                    CommonUtil.showMessage(LoginActivity.this, "Network is Error");
                                } else {
                                    CommonUtil.showMessage(LoginActivity.this, R.string.exception);
                                }
                                Log.d(TAG, "facebookerror:" + exception.getMessage());

                            }
                        });
    }


    /**
     * Attaches the Twitter session callback. On success it reads the active session's token and
     * secret, fetches the user profile with verifyCredentials, then downloads and uploads the
     * profile image on a background task. Every outcome of that image step ends in
     * LoginByThreadAccount with the token as openid and the secret as secret.
     */
    private void setTwitterLoginButton() {
        login_by_twitter_imageview.setCallback(new Callback<TwitterSession>() {

            @Override
            public void success(Result<TwitterSession> result) {
                LogUtil.i(TAG, "twitter_login:1" + result.toString());
                // The session is read from the session manager, not from the result object, so the
                // token and secret come from the session the SDK holds as active.
                TwitterSession twitterSession = Twitter.getSessionManager().getActiveSession();
                TwitterAuthToken authToken = twitterSession.getAuthToken();
                final String token = authToken.token;
                final String secret = authToken.secret;
                String userName = twitterSession.getUserName();
                tmpAccount.setUsername(userName);
                tmpAccount.setNickname(userName);

                TwitterApiClient client = TwitterCore.getInstance().getApiClient();
                LogUtil.i(TAG, "result:" + result.toString());
                AccountService ser = client.getAccountService();
                ser.verifyCredentials(false, false, new Callback<User>() {
                    @Override
                    public void success(Result<User> result) {

                        String name = result.data.name;
                        String screenName = result.data.screenName;
                        String profileImageUrl = result.data.profileImageUrl;
                        String profileBannerUrl = result.data.profileBannerUrl;
                        String createdAt = result.data.createdAt;
                        String description = result.data.description;
                        String email = result.data.email;
                        int friendsCount = result.data.friendsCount;
                        System.out.println(result.data.profileImageUrl);

                        // The email is copied exactly as the API returns it, and it may be null.
                        tmpAccount.setEmail(result.data.email);

                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + File.separator + "head.png";
                                // With no image URL the download is skipped; runOnUiThread is
                                // needed because LoginByThreadAccount shows the progress dialog
                                // and this code runs on the AsyncTask's worker thread.
                                if (TextUtil.isEmpty(result.data.profileImageUrl)) {
                                    tmpAccount.setNickname(result.data.name);
                                    accountType = TYPE_TWITTER;
                                    runOnUiThread(() -> LoginByThreadAccount(accountType, token, secret));

                                } else {
                                    boolean fileResult = downloadHead(result.data.profileImageUrl, path);
                                    if (fileResult) {
                                        final FileM fileM = new FileM();
                                        fileM.setFile(new File(path));
                                        fileM.setType("image");

                                        // A successful upload stores the file id and caches the
                                        // icon before logging in; a failed status is sent to
                                        // onError, which logs in without the picture.
                                        FileModel.getInstance().uploadFile(fileM, new DefaultSubscriber<FileM>() {
                                            @Override
                                            public void onNext(FileM resultFileM) {
                                                super.onNext(resultFileM);
                                                if (ErrorCode.SUCCESS.getValue() == resultFileM.getError_id()) {
                                                    LogUtil.i("LoginActivity", "upload head profile:" + resultFileM.getFid());
                                                    tmpAccount.setProfile(resultFileM.getFid());
                                                    tmpAccount.setNickname(result.data.name);
                                                    accountType = TYPE_TWITTER;
                                                    ImageShowUtil.storeIconInLocal(new File(path), LoginActivity.this, resultFileM.getFid());
                                                    LoginByThreadAccount(accountType, token, secret);
                                                    android.util.Log.v("LoginActivity", "Twitter login token received");
                                                } else {
                                                    onError(new NetworkConnectionException());
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                super.onError(e);
                                                tmpAccount.setNickname(result.data.name);
                                                accountType = TYPE_TWITTER;
                                                runOnUiThread(() -> LoginByThreadAccount(accountType, token, secret));
                                            }

                                            @Override
                                            public void onCompleted() {
                                                super.onCompleted();
                                            }
                                        });
                                    } else {
                                        LogUtil.i("LoginActivity", "download image Failed");
                                        tmpAccount.setNickname(result.data.name);
                                        accountType = TYPE_TWITTER;
                                        runOnUiThread(() -> LoginByThreadAccount(accountType, token, secret));
                                    }
                                }
                                return null;
                            }
                        }.execute();
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        exception.printStackTrace();
                        CommonUtil.showMessage(LoginActivity.this, "Twitter login failed");
                    }
                });
            }

            @Override
            public void failure(TwitterException e) {
                LogUtil.i(TAG, "twitter_login:2" + e.getLocalizedMessage());
                // The failure text is matched by substring to tell a re-authorization case apart
                // from a general failure.
                if (e.getLocalizedMessage().contains("unable to complete the action"))
                    CommonUtil.showMessage(LoginActivity.this, getString(R.string.login_twitter_again));
                else
                    CommonUtil.showMessage(LoginActivity.this,getString(R.string.login_failed));
            }
        });
    }


    /**
     * Downloads a URL into the given file path with a GET and a 5000 ms connect timeout. It
     * returns true only after a 200 response has been copied completely. Any other status returns
     * false without touching the file, and any exception is printed and returns false. The finally
     * block closes the streams and disconnects again on every path.
     */
    private boolean downloadHead(String urlStr, String path){
        boolean result = false;
        File file = new File(path);
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            if (conn.getResponseCode() == 200) {
                inputStream = conn.getInputStream();
                outputStream = new FileOutputStream(file);
                // Copies in 1024-byte chunks: a 2500-byte image is read as 1024, 1024 and 452
                // bytes, then read returns -1 and the loop ends.
                byte[] buffer = new byte[1024];
                int len = 0;
                while((len = inputStream.read(buffer)) != -1){
                    outputStream.write(buffer, 0, len);
                }
                outputStream.close();
                if (inputStream != null) {
                    inputStream.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
                result = true;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeQuietly(outputStream);
            CommonUtil.closeQuietly(inputStream);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }


    /**
     * Routes the result by accountType only when data is present. Afterwards it clears
     * mResolvingError for the two Google resolution codes and handles the sign-up flow under
     * request code 4097.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Log.d(TAG, "twitter_login:3" + "onActivityResult " + data.toString());
            if (accountType.equals(LoginActivity.TYPE_FACEBOOK)) {
                fbCallbackManager.onActivityResult(requestCode, resultCode, data);
            } else if (accountType.equals(LoginActivity.TYPE_TWITTER)) {
                login_by_twitter_imageview.onActivityResult(requestCode, resultCode, data);
            } else if (accountType.equals(LoginActivity.TYPE_GOOGLEPULS) && requestCode == RC_GOOGLE_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleGoogleSignInResult(result);
            }
        }

        // Clearing the flag lets onConnectionFailed or checkGooglePlayServicesAvailable show a new
        // dialog the next time a problem occurs.
        if (requestCode == GOOGLE_PROBLEM_REQUEST) {
            mResolvingError = false;
        } else if (requestCode == CONNETCION_REQUEST_CODE) {
            mResolvingError = false;
        }


        if (requestCode == 4097) {
            if (resultCode == 4098) {
                // Resources.getSystem reads the device configuration rather than the app's, so a
                // system country of "CN" opens SignUpActivityForChina and any other country opens
                // SignUpActivity.
                startActivity(new Intent(this, "CN".equals(Resources.getSystem().getConfiguration().locale.getCountry()) ? SignUpActivityForChina.class : SignUpActivity.class));
            } else {
                // Any other result under 4097, including a cancel, closes every activity
                // AppManager tracks.
                AppManager.getAppManager().finishAllActivity();
            }
        }
    }

    /**
     * On success the display name becomes the username and nickname and the Google email is
     * copied. A background task then tries the picture, and every outcome ends in
     * LoginByThreadAccount with the Google account id as openid and the ID token as secret. On
     * failure only a toast is shown.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        LogUtil.i(TAG, "handleGoogleSignInResult:" + result.getStatus().getStatusCode());
        if (result.isSuccess()) {
            final GoogleSignInAccount signInAccount = result.getSignInAccount();
            tmpAccount.setUsername(signInAccount.getDisplayName());
            tmpAccount.setNickname(signInAccount.getDisplayName());
            tmpAccount.setEmail(signInAccount.getEmail());
            accountType = TYPE_GOOGLEPULS;
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator + "head.png";
                    // A null or empty photo URL skips the download and the upload and logs in
                    // straight away.
                    if (signInAccount.getPhotoUrl() == null ||
                            TextUtil.isEmpty(signInAccount.getPhotoUrl().toString())) {
                        runOnUiThread(() -> LoginByThreadAccount(accountType, signInAccount.getId(), signInAccount.getIdToken()));
                    } else {
                        boolean fileResult = downloadHead(signInAccount.getPhotoUrl().toString(), path);
                        if (fileResult) {
                            final FileM fileM = new FileM();
                            fileM.setFile(new File(path));
                            fileM.setType("image");
                            FileModel.getInstance().uploadFile(fileM, new DefaultSubscriber<FileM>() {
                                @Override
                                public void onNext(FileM resultFileM) {
                                    super.onNext(resultFileM);
                                    if (ErrorCode.SUCCESS.getValue() == resultFileM.getError_id()) {
                                        LogUtil.i("LoginActivity", "upload head profile:" + resultFileM.getFid());
                                        tmpAccount.setProfile(resultFileM.getFid());
                                        ImageShowUtil.storeIconInLocal(new File(path), LoginActivity.this, resultFileM.getFid());
                                        LoginByThreadAccount(accountType, signInAccount.getId(), signInAccount.getIdToken());
                                    } else {
                                        onError(new NetworkConnectionException());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    runOnUiThread(() -> LoginByThreadAccount(accountType, signInAccount.getId(), signInAccount.getIdToken()));
                                }

                                @Override
                                public void onCompleted() {
                                    super.onCompleted();
                                }
                            });
                        } else {
                            LogUtil.i("LoginActivity", "download image Failed");
                            runOnUiThread(() -> LoginByThreadAccount(accountType, signInAccount.getId(), signInAccount.getIdToken()));
                        }
                    }
                    return null;
                }
            }.execute();

        } else {
            Toast.makeText(this, R.string.str_login_request_failed_error, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sends a social login to the backend. The type, the provider user id and the provider token
     * become platform, openid and secret on tmpAccount, next to a fresh device model and time. On
     * success it saves the device values, merges the reply into tmpAccount and continues in
     * initUserData. Unlike login(), it does not disable the buttons.
     */
    public void LoginByThreadAccount(String type, String uid, String token) {
        tmpAccount.setPlatform(type);
        tmpAccount.setOpenid(uid);
        tmpAccount.setSecret(token);
        final String loginDeviceName = Build.MODEL;
        final long loginTime = System.currentTimeMillis();
        tmpAccount.setDevicename(loginDeviceName);
        tmpAccount.setDevicetime(loginTime);
       show_progress();
        accountModel.loginByOtherPlatform(tmpAccount, new DefaultSubscriber<Account>() {
            @Override
            public void onNext(Account o) {
                Log.i(TAG, "loginRequestResponse:" + o.getError_id() + "," + o.getError_msg());
                if (ErrorCode.SUCCESS.getValue() == o.getError_id()) {
                    profilePreference.saveLoginDeviceName(loginDeviceName);
                    profilePreference.saveLoginTime(loginTime);
                    LogUtil.i(TAG, "account:" + o.toString());
                    // The reply is merged into tmpAccount before the token check, so the token
                    // read next is the one the backend returned.
                    AccountDataMapper.transformAccountWithoutRef(o, tmpAccount);
                    // The empty subscriber means the result of setUserInfo is not awaited;
                    // initUserData runs right away.
                    AccountModel.getInstance().setUserInfo(o, new DefaultSubscriber<>());
                    String access_token = tmpAccount.getAccess_token();
                    final int account_expired_time = o.getAccount_expired_time();
                    if (access_token != null) {
                        accountModel.setIsLoginCloud(true);
                        initUserData(account_expired_time);
                    } else {
                        Toast.makeText(AndroidApplication.getInstance(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                       hide_progress();
                    }
                } else {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                   hide_progress();
                    Toast.makeText(AndroidApplication.getInstance(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                        }
            }

            @Override
            public void onError(Throwable e) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                hide_progress();
                // This exact message makes the user sign in with the provider again; any other
                // error shows the generic failure toast.
                if(e.getMessage().contains("loginByOtherPlatform: Response is empty")){
                    Toast.makeText(AndroidApplication.getInstance(), "Please Login in "+ accountType+"account again!", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(AndroidApplication.getInstance(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                }
                Log.d(TAG, "loginError:" + e.getMessage());
            }

            @Override
            public void onCompleted() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                super.onCompleted();
            }

        });
    }

    /**
     * Acts unless a resolution is already running and googleDialog is showing. A resolvable result
     * starts the system resolution under CONNETCION_REQUEST_CODE; otherwise the standard error
     * dialog for the code is shown with the same request code. Either way mResolvingError is set
     * until onActivityResult clears it.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        if (connectionResult.hasResolution()) {
            try {
                if (!mResolvingError || googleDialog == null || !googleDialog.isShowing()) {
                    connectionResult.startResolutionForResult(this, CONNETCION_REQUEST_CODE);
                    mResolvingError = true;
                }
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            if (!mResolvingError || googleDialog == null || !googleDialog.isShowing()) {
                GoogleApiAvailability.getInstance()
                        .getErrorDialog(this, connectionResult.getErrorCode(), CONNETCION_REQUEST_CODE).show();
                mResolvingError = true;
            }
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A user-fixable problem shows the Play
     * Services error dialog under GOOGLE_PROBLEM_REQUEST, or, if that dialog is already showing
     * during a resolution, only clears the flag so a second dialog is not stacked on it. Other
     * problems show a toast.
     */
    private boolean checkGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int result = googleApi.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleApi.isUserResolvableError(result)) {
                if (mResolvingError && googleDialog != null && googleDialog.isShowing()) {
                    mResolvingError = false;
                } else {
                    googleDialog = googleApi.getErrorDialog(this, result, GOOGLE_PROBLEM_REQUEST);
                    googleDialog.show();
                    mResolvingError = true;
                }
            } else {
                Toast.makeText(this, "the device not support Google Service", Toast.LENGTH_SHORT).show();
            }
            return false;
        }
        return true;
    }


    /**
     * Dismisses dialogs still on screen before the window goes away, then disconnects the Google
     * client if one was built.
     */
    @Override
    protected void onDestroy() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        hide_progress();
        super.onDestroy();

        if (mGoogleApiClient != null) {
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.isConnecting();
            }
            mGoogleApiClient.disconnect();
        }
    }
}
