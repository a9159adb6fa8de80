/*
 * Shows and edits the current user's profile: avatar, nickname, password, gender, height, weight,
 * birthday and wrist. onCreate copies the shared current account into cur_account. init_interface
 * then replaces out-of-range values with defaults, fills the views and records the values each
 * picker dialog opens with. Each edit changes cur_account and calls set_userinfo, which saves
 * locally for visitors or sends to the server for logged-in users; outcomes reach the views as
 * messages to mHandler, whose failure branches copy the stored account back and redraw. Avatar
 * changes go through a crop screen, then saveFile stores or uploads the cropped picture. The save
 * button either continues sign-up to pairing or confirms a logout that returns to the login
 * screen.
 */
package com.cyrero.movebond.models.me;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.cloud.CloudLoginState;
import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.mapper.AccountDataMapper;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.FileModel;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.FileM;
import com.cyrero.movebond.models.activity.DebugActivity;
import com.cyrero.movebond.models.activity.LoginActivity;
import com.cyrero.movebond.models.activity.NameActivity;
import com.cyrero.movebond.models.activity.NewPassWordActivity;
import com.cyrero.movebond.models.activity.PairActivity;
import com.cyrero.movebond.models.me.crop_view.PersonalAvatarChangeActivity;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.util.ActivityNavigatorUtil;
import com.cyrero.movebond.util.CommonUtil;
import com.cyrero.movebond.util.ImageShowUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;
import com.cyrero.movebond.view.widget.RoundedImageView;
import com.cyrero.movebond.viewEntity.Gender;
import com.cyrero.movebond.viewEntity.Unit;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Handler message ids. This id and the logout-timeout id below both end in the same
     * network-unavailable toast branch of mHandler.
     */
    private final static int MSG_NETWORK_ERROR_WHAT = 0x0f080;
    private static final int MSG_LOGOUT_TIMEOUT_WHAT = 0x0f802;
    /**
     * Request code for NameActivity; its result is handled in onActivityResult.
     */
    private static final int RENAME_REQUEST_CODE = 27;
    /**
     * Result code for a confirmed edit; onActivityResult checks it for both the rename screen and
     * the new-password screen.
     */
    private static final int RENAME_RESULT_CODE_DONE = 17;
    private static final int RENAME_RESULT_CODE_EXIT = 7;
    public static final int MSG_UPLOAD_PIC_SUCCESS = 2;
    public static final int MSG_UPLOAD_PIC_FAILED = 3;
    public static final int MSG_MODEFY_ACCOUNT_FAILED = 4;
    private final int MSG_UPDATE_PIC = 1;
    /**
     * Request code for NewPassWordActivity, whose confirmed result carries the newPassword extra.
     */
    private static final int NEWPASSWORD_REQUEST_CODE = 37;
    public static final int IDENTITY_TAKE_PHOTO_REQUEST = 0;
    public static final int IDENTITY_PICK_IMAGE_FROM_GALLERY_REQUEST = 1;
    /**
     * Used as the request code when launching the avatar crop screen; onActivityResult runs
     * saveFile for it only when the result is RESULT_OK.
     */
    private static final int RESULT_CODE_CHANGE_AVATAR = 0xf0f0;
    private static final int REQUEST_PICK_IMAGE = 10011;
    private static final int REQUEST_SAF_PICK_IMAGE = 10012;


    private static final String TAG = ProfileActivity.class.getSimpleName();

    private Account cur_account;
    private TextView nickname_edittext;
    private TextView password_textview;
    private TextView height_textview;
    private TextView genger_textview;
    private TextView weight_textview;
    private TextView birthday_edit;
    private ImageButton backUpButton;
    private TextView orientation_textview;

    private TextView email_textview;
    private Button loginOutButton;
    private Button loginButton;
    private RelativeLayout gender_edit;
    private RelativeLayout weight_edit;
    private RelativeLayout birth_day_edit;
    private RelativeLayout orientation_edit;
    private RelativeLayout height_edit;
    private RelativeLayout name_edit;
    private RelativeLayout password_edit;
    private RoundedImageView user_icon_image;
    private RelativeLayout editText_email_layout;
    private RelativeLayout password_edit_layout;
    /**
     * Static, so one reference is shared by every instance; deleteAvatorPicFile deletes the file
     * and clears the reference when given the camera temp name.
     */
    private static File mTmpAvatorFromCamera = null;
    /**
     * Bitmap decoded from the cropped image by restoreUserPicToFile; the MSG_UPDATE_PIC branch
     * shows it only when it is non-null.
     */
    private Bitmap thePic;

    private int mWindowWidth;
    private int mWindowHeight;
    /**
     * Intent extra key for the boolean sign-up flag, read in onCreate and passed on to
     * PairActivity.
     */
    public static String signInterface = "signInterface";

    public static int password_interface = 1;
    public static int nickname_interface = 2;
    /**
     * Tells WristDialog which of its two layouts to use; onClick sets it before opening the gender
     * or the wrist dialog.
     */
    private int layout_orientation_or_gender = ProfileVisitorActivity.orientation_layout;
    /**
     * This and the gender, weight, unit, orientation and birthday fields below hold the value each
     * picker dialog opens with; init_interface sets them from the normalised account and the
     * dialog callbacks replace them after an edit.
     */
    private int height;
    private int gender = Gender.male.getValue();
    private int init_weight = 70;
    private Unit init_weight_uint = Unit.lbs;
    private int orientation = ProfileVisitorActivity.right_orientation;
    private Date Init_birthday = new Date();
    private Unit unitValue = Unit.metric;
    /**
     * Shared singleton used for both the server update and the local visitor update.
     */
    AccountModel accountModel = AccountModel.getInstance();
    /**
     * Set only by the MSG_UPDATE_PIC branch once a decoded bitmap has been shown.
     */
    private boolean hasUpdatePic = false;
    /**
     * True when opened during sign-up; turns the save button into a done button that continues to
     * pairing.
     */
    private boolean isSignUpInterface = false;
    private int password_or_nickname_interface;
    private ProgressDialog mProgressDialog;
    private ProgressDialog logoutProgressDialog;
    private ActivityManager am;
    /**
     * Replaced with a fresh list on every getProcessCount call.
     */
    private List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList;

    /**
     * Built with the no-argument constructor while the activity is created, so it runs on the main
     * thread's looper; subscriber callbacks and the worker thread in saveFile post here to reach
     * the views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PIC:
                    // Needs both the view and a decoded bitmap; hasUpdatePic records that the new
                    // picture was shown.
                    if (user_icon_image != null && thePic != null) {
                        user_icon_image.setImageBitmap(thePic);
                        hasUpdatePic = true;
                    }
                    break;
                // Also sent after a successful account save, not only after an upload: it closes
                // the upload dialog and reloads the avatar from cur_account's profile value.
                case MSG_UPLOAD_PIC_SUCCESS:
                    Log.i(TAG, "----MSG_UPLOAD_PIC_SUCCESS----");
                    closeUploadProgress();
                    initImageShow();
                    break;
                // Both ids only show the toast; neither closes a progress dialog.
                case MSG_NETWORK_ERROR_WHAT:
                case MSG_LOGOUT_TIMEOUT_WHAT:
                    Log.i(TAG, "----MSG_UPLOAD_PIC_FAILED----");
                    // The application context is used, so the toast does not depend on this
                    // activity's window.
                    CommonUtil.showMessage(AndroidApplication.getInstance(), R.string.download_network_not_available);
                    break;
                // Rolls back the unsaved edit: cur_account is overwritten from the stored current
                // account and every row is redrawn from it, so the screen again shows the last
                // saved values.
                case MSG_UPLOAD_PIC_FAILED:
                    Log.i(TAG, "----MSG_UPLOAD_PIC_FAILED----");
                    closeUploadProgress();
                    CommonUtil.showMessage(AndroidApplication.getInstance(), R.string.Modify_failed);
                    AccountDataMapper.transformAccountWithoutRef(AccountModel.getInstance().getCurrentAccount(), cur_account);
                    init_interface();
                    break;
                // Same rollback as a failed upload, used when the account save itself fails,
                // errors or is rejected.
                case MSG_MODEFY_ACCOUNT_FAILED:
                    Log.i(TAG, "----MSG_UPLOAD_PIC_FAILED----");
                    closeUploadProgress();
                    CommonUtil.showMessage(AndroidApplication.getInstance(), R.string.Modify_failed);
                    AccountDataMapper.transformAccountWithoutRef(AccountModel.getInstance().getCurrentAccount(), cur_account);
                    init_interface();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // setStatusBarColor exists only from API 21, the level just above KITKAT_WATCH.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_tittle));
        }
        // Defaults to false, so a plain launch shows the logout button.
        isSignUpInterface = getIntent().getBooleanExtra(signInterface, false);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWindowHeight = dm.heightPixels;
        mWindowWidth = dm.widthPixels;
        // Edits go to this separate Account; the stored current account is what the failure
        // branches of mHandler restore from.
        cur_account = new Account();
        AccountDataMapper.transformAccountWithoutRef(AccountModel.getInstance().getCurrentAccount(), cur_account);
        birthday_edit = (TextView) this.findViewById(R.id.birthday_edit);
        password_edit = (RelativeLayout) this.findViewById(R.id.password_edit);
        password_edit.setOnClickListener(this);
        // The save_button view acts as the logout button, or as the done button in sign-up mode.
        loginOutButton = (Button) this.findViewById(R.id.save_button);
        loginOutButton.setOnClickListener(this);
        name_edit = (RelativeLayout) this.findViewById(R.id.name_edit_r);
        name_edit.setOnClickListener(this);
        gender_edit = (RelativeLayout) this.findViewById(R.id.gender_edit);
        gender_edit.setOnClickListener(this);
        height_edit = (RelativeLayout) this.findViewById(R.id.height_edit);
        height_edit.setOnClickListener(this);
        weight_edit = (RelativeLayout) this.findViewById(R.id.weight_edit);
        weight_edit.setOnClickListener(this);
        birth_day_edit = (RelativeLayout) this.findViewById(R.id.birth_edit);
        birth_day_edit.setOnClickListener(this);
        orientation_edit = (RelativeLayout) this.findViewById(R.id.orientation_edit);
        orientation_edit.setOnClickListener(this);
        height_textview = (TextView) this.findViewById(R.id.height_textview);
        weight_textview = (TextView) this.findViewById(R.id.weight_textview);
        orientation_textview = (TextView) this.findViewById(R.id.orientation_textview);
        genger_textview = (TextView) this.findViewById(R.id.gender_textview);
        nickname_edittext = (TextView) this.findViewById(R.id.nickname);

        password_textview = (TextView) this.findViewById(R.id.textview_password);
        email_textview = (TextView) this.findViewById(R.id.textview_email);
        user_icon_image = (RoundedImageView) this.findViewById(R.id.me_user_icon_image);
        user_icon_image.setOnClickListener(this);
        backUpButton = (ImageButton) this.findViewById(R.id.go_back);
        backUpButton.setOnClickListener(this);
        editText_email_layout = (RelativeLayout) this.findViewById(R.id.email_edit);
        // Same view id as password_edit, so both fields refer to the same row.
        password_edit_layout = (RelativeLayout) this.findViewById(R.id.password_edit);
        loginButton = (Button) this.findViewById(R.id.login_button);
        am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Must run after every view is looked up, because it writes into all of them.
        init_interface();
        // Visitors have no email, password or server session, so those rows and the logout button
        // are hidden and a login button leads to the login page instead.
        if (AccountModel.getInstance().isVisitor()) {
            editText_email_layout.setVisibility(View.GONE);
            password_edit_layout.setVisibility(View.GONE);
            loginOutButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(v -> {
                LogUtil.d(TAG, "The visitor is logout");
                goToLoginPage();
            });
        }
        // Checked after the visitor branch, so in sign-up mode the save button is relabelled even
        // when it is hidden.
        if (isSignUpInterface) {
            loginOutButton.setText(R.string.done);
            loginOutButton.setBackgroundColor(getResources().getColor(R.color.accent));
        }

    }

    // Number of running app processes
    private int getProcessCount() {
        runningAppProcessInfoList = am.getRunningAppProcesses();
        return runningAppProcessInfoList.size();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // cur_account is rebuilt on every start, before any activity result is applied, but the views are not redrawn here.
        cur_account = new Account();
        AccountDataMapper.transformAccountWithoutRef(AccountModel.getInstance().getCurrentAccount(), cur_account);
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "---onResume()----");
        super.onResume();
    }

    /**
     * Loads the avatar for cur_account's profile value through ImageShowUtil, passing the default
     * profile drawable for both drawable arguments.
     */
    private void initImageShow() {
        if (null != user_icon_image) {
            String picName = cur_account.getProfile();
            Log.d(TAG, "picture fid :" + picName + ",platform" + cur_account.getPlatform());
            ImageShowUtil.loadImageByProfile(getApplicationContext(), user_icon_image,
                    picName, R.drawable.ic_me_profile, R.drawable.ic_me_profile);
        }
    }

    /**
     * Redraws every row from cur_account and also normalises it: missing or out-of-range values
     * are replaced by defaults and written back, so the next save sends those defaults. Also
     * called by the failure branches of mHandler after the rollback.
     */
    private void init_interface() {

        initImageShow();
        // nickname
        String name = cur_account.getNickname();
        nickname_edittext.setText(name);
        String password = cur_account.getPassword();
        password_textview.setText(password);
        // The account id row shows the email if set, else the phone, else the username.
        String email;
        if (!TextUtil.isEmpty(cur_account.getEmail())) {
            email = cur_account.getEmail();
        } else if (!TextUtil.isEmpty(cur_account.getPhone())) {
            email = cur_account.getPhone();
        } else {
            email = cur_account.getUsername();
        }
        LogUtil.i("account", "account:" + cur_account.toString());
        email_textview.setText(email);

        // Gender
        String gender_string = cur_account.getGender();
        // Only the exact string female selects female; null, blank or any other value becomes male
        // and is written back as male.
        if (!TextUtil.isBlank(gender_string) && gender_string.equals("female")) {
            gender = Gender.female.getValue();
            genger_textview.setText(R.string.female);
        } else {
            gender = Gender.male.getValue();
            genger_textview.setText(R.string.male);
            cur_account.setGender("male");
        }

        // Height is truncated to an int. Imperial heights are accepted from 20 to 107 inches with
        // a fallback of 69, metric heights from 50 to 272 with a fallback of 175; for example a
        // metric height of 300 fails the check and is shown and stored as 175.
        int height_int = (int) cur_account.getHeight();
        String unit = getResources().getString(R.string.smartband_my_profile_metirc_unit);
        String value;
        // Any unit value other than the imperial one is handled as metric.
        if (cur_account.getUnit_value() == Unit.british.getValue()) {
            if (height_int < 20 || height_int > 107) {
                height_int = 69;
                cur_account.setUnit_value(Unit.british.getValue());
                cur_account.setHeight(69);
            }
            unitValue = Unit.british;
            value = String.valueOf(height_int) + " " + getResources().getString(R.string.str_inch);
        } else {
            if (height_int < 50 || height_int > 272) {
                height_int = 175;
                cur_account.setUnit_value(Unit.metric.getValue());
                cur_account.setHeight(175);
            }
            unitValue = Unit.metric;
            value = String.valueOf(height_int) + " " + unit;
        }
        height = height_int;
        height_textview.setText(value);

        //weight
        int weight_int = cur_account.getWeight();
        if (cur_account.getUnit_weight_value() == Unit.british.getValue()) {
            // Imperial weights are accepted from 44 to 660, with a fallback of 165. Metric weights
            // are accepted from 20 to 300, with a fallback of 75. Both branches write the
            // weight back into cur_account.
            if (weight_int < 44 || weight_int > 660) {
                weight_int = 165;
                cur_account.setUnit_weight_value(Unit.british.getValue());
                cur_account.setWeight(weight_int);
            }
            init_weight_uint = Unit.lbs;
            value = String.valueOf(weight_int) + " " + getResources().getString(R.string.lbs);
        } else {
            if (weight_int < 20 || weight_int > 300) {
                weight_int = 75;
                cur_account.setUnit_weight_value(Unit.metric.getValue());
            }
            cur_account.setWeight(weight_int);
            init_weight_uint = Unit.kg;
            value = String.valueOf(weight_int) + " " + getResources().getString(R.string.smartband_my_profile_weight);
        }
        init_weight = weight_int;
        weight_textview.setText(value);

        // The stored birthday is multiplied by 1000 before the range check, and values below min
        // fall back to a fixed default date.
        Long birthday = cur_account.getBirthday() * 1000L;
        // Lower bound for the birthday, built with the deprecated Date setters, which take a year
        // offset from 1900 and a zero-based month.
        Date minDate = new Date();
        minDate.setYear(Calendar.getInstance().get(Calendar.YEAR) - 120);
        minDate.setMonth(0);
        minDate.setDate(1);
        Long min = minDate.getTime();

        // Russian locales get a dotted day-first format; every other language gets month-day-year.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String time_format = "MM-dd-yyyy";
        if (language.equals("ru")) {
            time_format = "dd.MM.yyyy";
        }

        SimpleDateFormat date = new SimpleDateFormat(time_format);
        String birth = null;
        if (birthday < min) {
            Date date_initial = new Date();
            // Fallback birthday, set with the same deprecated setters; it also becomes the date
            // the birthday picker opens with.
            date_initial.setYear(90);
            date_initial.setMonth(9);
            date_initial.setDate(1);
            Init_birthday = date_initial;
            birth = date.format(date_initial);
        } else {
            Init_birthday = new Date(birthday / 1000);
            birth = date.format(Init_birthday);
        }
        birthday_edit.setText(birth);

        // Any value other than the right-wrist one is normalised to left and written back.
        if (cur_account.getOrientation() == ProfileVisitorActivity.right_orientation) {
            cur_account.setOrientation(ProfileVisitorActivity.right_orientation);
            orientation = ProfileVisitorActivity.right_orientation;
            orientation_textview.setText(R.string.right_wrist);
        } else {
            orientation = ProfileVisitorActivity.left_orientation;
            cur_account.setOrientation(ProfileVisitorActivity.left_orientation);
            orientation_textview.setText(R.string.left_wrist);
        }
        // Accounts from the three social sign-in platforms named here cannot edit avatar,
        // nickname, email or password, so those rows are disabled; other accounts get them
        // re-enabled, which matters when init_interface runs again after a rollback.
        String platform = cur_account.getPlatform();
        if (!TextUtil.isEmpty(cur_account.getPlatform()) && (platform.equals("google")
                || platform.equals("twitter")
                || platform.equals("facebook"))) {
            disableView();
        } else {
            enableView();
        }

    }

    /**
     * Re-enables exactly the four rows that disableView turns off.
     */
    private void enableView() {
        user_icon_image.setEnabled(true);
        name_edit.setEnabled(true);
        editText_email_layout.setEnabled(true);
        password_edit.setEnabled(true);
    }

    private void disableView() {
        user_icon_image.setEnabled(false);
        name_edit.setEnabled(false);
        editText_email_layout.setEnabled(false);
        password_edit.setEnabled(false);
    }

    /**
     * Saves cur_account, so callers must update it first. Visitors: the local update starts and
     * ProfilePreference is written straight away, without waiting for its result. Logged-in users:
     * the account goes to the server, preferences are written only on success, and either outcome
     * is posted to mHandler.
     */
    private void set_userinfo() {
        if (AccountModel.getInstance().isVisitor()) {
            setLocalUserInfo(cur_account);
            ProfilePreference.getInstance(this).saveAllProfileInfo(cur_account);
        } else {
            accountModel.setUserInfo(cur_account, new DefaultSubscriber<NetStatus>() {

                @Override
                public void onNext(NetStatus netStatus) {
                    super.onNext(netStatus);
                    // The success message also dismisses the avatar progress dialog if one is
                    // showing and reloads the avatar image.
                    if (ErrorCode.SUCCESS.getValue() == netStatus.getError_id()) {
                        ProfilePreference.getInstance(ProfileActivity.this).saveAllProfileInfo(cur_account);
                        mHandler.sendEmptyMessage(MSG_UPLOAD_PIC_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(MSG_MODEFY_ACCOUNT_FAILED);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    mHandler.sendEmptyMessage(MSG_MODEFY_ACCOUNT_FAILED);
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();
                    // After the server call completes, the current account is requested again with
                    // a plain DefaultSubscriber.
                    AccountModel.getInstance().getAccount(AccountModel.getInstance().getCurrentAccount(), new DefaultSubscriber<Account>());
                }
            });
        }

    }

    /**
     * Writes the visitor's edits to local storage. Success shows a confirmation toast; a rejected
     * update or an error posts the rollback message.
     */
    private void setLocalUserInfo(Account account) {
        accountModel.updateLocalAccount(account, new DefaultSubscriber<NetStatus>() {

            @Override
            public void onNext(NetStatus netStatus) {
                super.onNext(netStatus);
                if (ErrorCode.SUCCESS.getValue() == netStatus.getError_id()) {
                    CommonUtil.showMessage(AndroidApplication.getInstance(), R.string.Modify_chnage);
                } else {
                    mHandler.sendEmptyMessage(MSG_MODEFY_ACCOUNT_FAILED);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mHandler.sendEmptyMessage(MSG_MODEFY_ACCOUNT_FAILED);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // Copies the edited account into the shared current account only on completion,
                // which does not follow onError, so later rollbacks restore the new values.
                AccountDataMapper.transformAccountWithoutRef(account, AccountModel.getInstance().getCurrentAccount());
            }
        });
    }

    /**
     * Opens the crop screen without a transition; its RESULT_OK result reaches saveFile through
     * onActivityResult.
     */
    private void showSelectPhotoDialog() {
        Intent intent = new Intent(this, PersonalAvatarChangeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, RESULT_CODE_CHANGE_AVATAR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "---onActivityResult()---- requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RENAME_REQUEST_CODE) {
            if (resultCode == RENAME_RESULT_CODE_DONE) {
                // A done result is expected to carry an intent with the rename extra.
                String newName = data.getStringExtra("rename");
                nickname_edittext.setText(newName);
                cur_account.setNickname(newName);
                set_userinfo();
                // The new name is saved first; a name equal to this literal additionally opens
                // DebugActivity.
                if (newName.equals("debug007")) {
                    startActivity(new Intent(ProfileActivity.this, DebugActivity.class));
                }
            }
        } else if (requestCode == NEWPASSWORD_REQUEST_CODE) {
            if (resultCode == RENAME_RESULT_CODE_DONE) {
                String newPassword = data.getStringExtra("newPassword");
                // The new password goes into the new_password field, not the password field, while
                // the text view shows the new value.
                cur_account.setNew_password(newPassword);
                password_textview.setText(newPassword);
                set_userinfo();
            }
        } else {
            if (resultCode != RESULT_OK) return;
            switch (requestCode) {
                case RESULT_CODE_CHANGE_AVATAR:
                    saveFile();
                    break;
            }
        }

    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void executeAsyncTask(AsyncTask task) {
        if (task != null && task.getStatus() == AsyncTask.Status.PENDING) {
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    /**
     * Called after a confirmed crop. The cropped picture is copied into internal storage first,
     * then visitors keep it locally, logged-in users with a connection upload it, and anyone else
     * gets the upload-failure message, which also rolls back and redraws.
     */
    public void saveFile() {
        Log.i(TAG, "---saveFile()----");
        if (mProgressDialog == null) {
            // Created on the first call and reused afterwards; ProgressDialog.show both builds and
            // shows it.
            mProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.save_pic_wait_content));
        } else {
            mProgressDialog.show();
        }

        // Must run before either branch, because both read the restore file it writes.
        restoreUserPicToFile();
        if (AccountModel.getInstance().isVisitor()) {
            // Glide clears its memory cache on the main thread and its disk cache off it, hence
            // the worker thread for the second call.
            Glide.get(this).clearMemory();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(ProfileActivity.this).clearDiskCache();
                    // Visitors keep the picture under a fixed local name; the success message then
                    // closes the dialog and reloads the avatar view.
                    ImageShowUtil.storeIconInLocal(CloudLoginState.getUserPicRestoreFile(ProfileActivity.this), ProfileActivity.this, "_moveband2_visitor_icon");
                    mHandler.sendEmptyMessage(MSG_UPLOAD_PIC_SUCCESS);
                }
            }).start();

        } else if (AccountModel.getInstance().isLogin() && NetworkUtil.checkNetworkConnection(this)) {
            // upload the restored avatar file
            updatCloudAvatarToCloud(ProfileActivity.this, CloudLoginState.getUserPicRestoreFile(this), mHandler);
        } else {
            mHandler.sendEmptyMessage(MSG_UPLOAD_PIC_FAILED);
        }
    }

    /**
     * Uploads the file as an image. On success the returned file id becomes cur_account's profile
     * and set_userinfo saves it, which in turn posts the success message; a local copy keyed by
     * that id is stored on the io scheduler. A rejected upload or an error posts
     * MSG_UPLOAD_PIC_FAILED to the given handler.
     */
    public void updatCloudAvatarToCloud(final Context context, final File avatarFile, final Handler mhandle) {
        FileM file = new FileM();
        file.setFile(avatarFile);
        file.setType("image");
        FileModel.getInstance().uploadFile(file, new DefaultSubscriber<FileM>() {
            @Override
            public void onNext(FileM uploadFile) {
                super.onNext(uploadFile);
                if (ErrorCode.SUCCESS.getValue() == uploadFile.getError_id()) {
                    // The file id is set before set_userinfo so it is part of the saved account.
                    cur_account.setProfile(uploadFile.getFid());
                    set_userinfo();
                    // Storing the icon is file work, so it runs on the io scheduler; its outcome
                    // does not change which message is sent.
                    Observable.just(uploadFile).observeOn(Schedulers.io())
                            .subscribe(new Action1<FileM>() {
                                @Override
                                public void call(FileM file) {
                                    ImageShowUtil.storeIconInLocal(avatarFile, context.getApplicationContext(), file.getFid());
                                }
                            });
                } else {
                    LogUtil.i(TAG, "modify head icon ErrorCode: " + uploadFile.getError_id() + ",msg" + uploadFile.getError_msg());
                    mhandle.sendEmptyMessage(MSG_UPLOAD_PIC_FAILED);
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mhandle.sendEmptyMessage(MSG_UPLOAD_PIC_FAILED);
            }
            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }

    /**
     * The camera temp name deletes the static file and clears the reference; any other name is
     * taken as a file directly under the external storage root and deleted if present.
     */
    public static void deleteAvatorPicFile(String picName) {
        if ("_avator_temp.png".equals(picName)) {
            if (mTmpAvatorFromCamera != null) {
                mTmpAvatorFromCamera.delete();
                mTmpAvatorFromCamera = null;
            }
        } else {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + picName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Returns a File for the avatar name in the app's internal files directory, deleting any
     * existing file first so the caller writes a fresh one; the file itself exists only once
     * something writes to it.
     */
    public static File getUserPicRestoreEmptyFile(Context mContext) {
        String fileName = CloudLoginState.getAvatarPicFileName();
        File file = new File(mContext.getFilesDir(), fileName);
        if (file.exists()) {
            file.delete();
            file = new File(mContext.getFilesDir(), fileName);
        }
        return file;
    }

    /**
     * Decodes the crop screen's output, re-encodes it as PNG into the internal file that saveFile
     * then stores or uploads, and keeps the bitmap in thePic. Read or write failures are only
     * logged.
     */
    private void restoreUserPicToFile() {
        try {
            File mAvator = PersonalAvatarChangeActivity.getAvatorPicFile("crop_temp.png");
            Uri mAvatorPicUri = Uri.fromFile(mAvator);
            // The cropped file is read through the content resolver using a file Uri.
            thePic = MediaStore.Images.Media.getBitmap(getContentResolver(), mAvatorPicUri);
            if (null != thePic) {
                File pictureFile = getUserPicRestoreEmptyFile(this);
                FileOutputStream fos = new FileOutputStream(pictureFile);
                // PNG is lossless, so the encoder ignores the quality value 50.
                thePic.compress(Bitmap.CompressFormat.PNG, 50, fos);
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both temporary files are removed after every attempt, whether or not the copy succeeded.
        deleteAvatorPicFile("_avator_temp.png");
        deleteAvatorPicFile("crop_temp.png");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.birth_edit:

                Age_Dialog dialog = new Age_Dialog(this, Init_birthday, new Age_Dialog.OnEditInputFinishedListener() {

                    @Override
                    public void editInputFinished(Date date) {
                        // Russian locales use the dotted day-first format and other languages
                        // month-day-year, matching init_interface.
                        SimpleDateFormat format_default = new SimpleDateFormat("MM-dd-yyyy");
                        Locale locale = Locale.getDefault();
                        String language = locale.getLanguage();
                        String time_format = "MM-dd-yyyy";
                        if (language.equals("ru")) {
                            time_format = "dd.MM.yyyy";
                            format_default = new SimpleDateFormat(time_format);
                        }
                        String time = format_default.format(date);
                        // The birthday is stored as the Date's milliseconds, and its parts come
                        // from deprecated getters: a getYear of 95 and a getMonth of 0 give a
                        // birth year of 1995 and a birth month of 1.
                        cur_account.setBirthday(date.getTime());
                        cur_account.setBirth_year(date.getYear() + 1900);
                        cur_account.setBirth_month(date.getMonth() + 1);
                        cur_account.setBirth_date(date.getDate());
                        birthday_edit.setText(time);
                        set_userinfo();
                    }
                });
                dialog.setView(new EditText(this));
                dialog.show();
                break;
            case R.id.gender_edit:
                layout_orientation_or_gender = ProfileVisitorActivity.gender_layout;
                WristDialog dialog_gender = new WristDialog(this, layout_orientation_or_gender, gender, new WristDialog.OnEditInputFinishedListener() {
                    @Override
                    public void editInputFinished(String input) {
                        // The choice is compared with the localized male string; anything else
                        // counts as female.
                        if (input.equals(getResources().getString(R.string.male))) {
                            gender = Gender.male.getValue();
                            cur_account.setGender("male");
                        } else {
                            gender = Gender.female.getValue();
                            cur_account.setGender("female");
                        }
                        set_userinfo();
                        genger_textview.setText(input);
                    }
                });
                dialog_gender.setView(new EditText(this));
                dialog_gender.show();
                break;
            case R.id.weight_edit:
                WeightDialog dialog_weight = new WeightDialog(this, init_weight, init_weight_uint, new WeightDialog.OnEditInputFinishedListener() {

                    @Override
                    public void editInputFinished(int input, Unit unitValue) {
                        String weight = null;
                        // Pounds map to the imperial unit value and anything else to metric;
                        // init_weight and its unit are updated so the dialog reopens on the new
                        // value.
                        if (unitValue == Unit.lbs) {
                            init_weight_uint = Unit.lbs;
                            cur_account.setUnit_weight_value(Unit.british.getValue());
                            cur_account.setWeight(input);
                            weight = String.valueOf(input) + " " + getResources().getString(R.string.lbs);
                        } else {
                            init_weight_uint = Unit.kg;
                            cur_account.setUnit_weight_value(Unit.metric.getValue());
                            cur_account.setWeight(input);
                            weight = String.valueOf(input) + " " + getResources().getString(R.string.kg);
                        }
                        init_weight = input;
                        set_userinfo();
                        weight_textview.setText(weight);
                    }
                });
                dialog_weight.setView(new EditText(this));
                dialog_weight.show();
                break;
            case R.id.orientation_edit:
                layout_orientation_or_gender = ProfileVisitorActivity.orientation_layout;
                WristDialog dialog_orientation = new WristDialog(this, layout_orientation_or_gender, orientation, new WristDialog.OnEditInputFinishedListener() {

                    @Override
                    public void editInputFinished(String input) {
                        // Only the localized right-wrist string means right; anything else is
                        // left.
                        if (input.equals(getResources().getString(R.string.right_wrist))) {
                            orientation = ProfileVisitorActivity.right_orientation;
                            cur_account.setOrientation(ProfileVisitorActivity.right_orientation);
                        } else {
                            orientation = ProfileVisitorActivity.left_orientation;
                            cur_account.setOrientation(ProfileVisitorActivity.left_orientation);
                        }
                        set_userinfo();
                        orientation_textview.setText(input);
                    }
                });
                dialog_orientation.setView(new EditText(this));
                dialog_orientation.show();
                break;
            case R.id.height_edit:
                HeightDialog dialog_height = new HeightDialog(this, height, unitValue, new HeightDialog.OnEditInputFinishedListener() {

                    @Override
                    public void editInputFinished(int input, Unit unitValue) {
                        String value = null;
                        // Both branches update the height field the dialog opens with.
                        if (unitValue == Unit.british) {
                            height = input;
                            ProfileActivity.this.unitValue = Unit.british;
                            value = String.valueOf(input) + " " + getResources().getString(R.string.str_inch);
                            cur_account.setUnit_value(Unit.british.getValue());
                            cur_account.setHeight(input);
                        } else {
                            height = input;
                            ProfileActivity.this.unitValue = Unit.metric;
                            cur_account.setUnit_value(Unit.metric.getValue());
                            cur_account.setHeight(input);
                            value = String.valueOf(height) + " " + getResources().getString(R.string.smartband_my_profile_metirc_unit);
                        }
                        set_userinfo();
                        height_textview.setText(value);
                    }
                });
                dialog_height.setView(new EditText(this));
                dialog_height.show();
                break;
            case R.id.name_edit_r:
                // The rename screen gets the trimmed nickname as shown; its result comes back
                // under RENAME_REQUEST_CODE.
                Intent intent = new Intent(ProfileActivity.this, NameActivity.class);
                intent.putExtra("name", nickname_edittext.getText().toString().trim());
                startActivityForResult(intent, RENAME_REQUEST_CODE);
                break;
            case R.id.me_user_icon_image:
                showSelectPhotoDialog();
                break;
            case R.id.go_back:
                onBackPressed();
                break;
            case R.id.password_edit:
                // The new-password screen answers with the same done code as the rename screen.
                Intent intent_password = new Intent(ProfileActivity.this, NewPassWordActivity.class);
                startActivityForResult(intent_password, NEWPASSWORD_REQUEST_CODE);
                break;
            case R.id.save_button:
                // In sign-up mode the button continues to pairing and passes the sign-up flag on;
                // otherwise it starts the logout confirmation.
                if (isSignUpInterface) {
                    Intent intent2 = new Intent(ProfileActivity.this, PairActivity.class);
                    intent2.putExtra(signInterface, true);
                    startActivity(intent2);

                } else {
                    ConfirmLogout();
                }
                break;
        }
    }

    /**
     * Checks the connection before asking: offline, only the network toast appears and no dialog
     * opens.
     */
    public void ConfirmLogout() {
        if (!NetworkUtil.checkNetworkConnection(this)) {
            mHandler.sendEmptyMessage(MSG_NETWORK_ERROR_WHAT);
            return;
        }
        Log.d(TAG, "ConfirmLogout");
        showAlertDialog();
    }

    /**
     * Only the positive button logs out; cancel just closes the dialog.
     */
    private void showAlertDialog() {
        new CustomDialog.Builder(this)
                .setTitle(getResources()
                        .getString(R.string.login_state_logout))
                .setMessage(getResources()
                        .getString(R.string.str_confirm_logout_notice))
                .setPositiveButton(R.string.login_out, (dialog, which) -> {
                    dialog.dismiss();
                    logout();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .createIsBind().show();
    }

    /**
     * Shows a waiting dialog, then with no access token goes straight to the login page without a
     * server call. Otherwise the server logout runs: any response closes the dialog and
     * disconnects the band, then success opens the login page while a rejection shows the server's
     * message and stays here. An error closes the dialog and shows the network toast.
     */
    private void logout() {
        logoutProgressDialog = ProgressDialog.show(this, null,
                getResources().getString(R.string.str_snapshot_waitting));
        String token = AccountModel.getInstance().getCurrentAccount().getAccess_token();
        if (TextUtil.isEmpty(token)) {
            LogUtil.d(TAG, "user logout");
            goToLoginPage();
        } else {
            AccountModel.getInstance().logout(AccountModel.getInstance().getCurrentAccount(), new DefaultSubscriber<NetStatus>() {
                @Override
                public void onNext(NetStatus netStatus) {
                    super.onNext(netStatus);
                    closeLogoutProgress();
                    doBleOnlyDisconnect();
                    if (ErrorCode.SUCCESS.getValue() == netStatus.getError_id()) {
                        LogUtil.d(TAG, "user logout finished");
                        goToLoginPage();
                    } else {
                        CommonUtil.showMessage(AndroidApplication.getInstance(), netStatus.getError_msg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    closeLogoutProgress();
                    mHandler.sendEmptyMessage(MSG_NETWORK_ERROR_WHAT);
                }
            });
        }
    }

    /**
     * Broadcasts a connect command to the Bluetooth side and marks the device as unbound in the
     * sync settings; it runs on every logout response, successful or not.
     */
    private void doBleOnlyDisconnect(){
        Intent intent_command = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        intent_command.putExtra("extra.connect.command", 7);
        sendBroadcast(intent_command);
        SyncSettingsDataPreference mSync = SyncSettingsDataPreference.getInstance(this);
        mSync.setDeviceBind(false);
    }

    /**
     * Closes the activities tracked by AppManager, then opens LoginActivity through
     * ActivityNavigatorUtil.
     */
    private void goToLoginPage() {
        AppManager.getAppManager().finishAllActivity();
        LogUtil.d(TAG, "goToLoginPage");
        ActivityNavigatorUtil.navigateToNextTask(this, LoginActivity.class, new Intent(this, LoginActivity.class));
    }

    /**
     * Dismisses only a dialog that exists and is showing, so callbacks and onDestroy can call it
     * without their own checks.
     */
    private void closeLogoutProgress() {
        if (logoutProgressDialog != null && logoutProgressDialog.isShowing()) {
            logoutProgressDialog.dismiss();
        }
    }

    private void closeUploadProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Both dialogs are dismissed on destroy so neither outlives the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeLogoutProgress();
        closeUploadProgress();
    }
}
