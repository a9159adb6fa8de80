/*
 * Shows and edits the body profile of a local account that uses a fixed uid literal, then saves it
 * and returns to MainActivity. onCreate builds the views and asks AccountModel for that account;
 * the async callback fills local_account and calls init_interface, which clamps out-of-range
 * values to defaults and writes them to the screen. Each row opens a dialog whose callback updates
 * both the matching field and local_account. The save button copies local_account into the current
 * account and persists it. The avatar goes through PersonalAvatarChangeActivity, a file copy and a
 * background thread, and a Handler reloads the icon on the main thread when that work is done.
 */
package com.cyrero.movebond.models.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.cloud.CloudLoginState;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.CurrentUidModel;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.CurrentUid;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.me.crop_view.PersonalAvatarChangeActivity;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.processSync.CloudDataSyncService;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.util.ActivityNavigatorUtil;
import com.cyrero.movebond.util.ImageShowUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.StatusBarUtils;
import com.cyrero.movebond.util.TextUtil;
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

public class ProfileVisitorActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ProfileVisitorActivity.class.getSimpleName();
    private Button saveButton;
    /**
     * Default birthday parts fed to the deprecated Date setters in onCreate; months is zero-based
     * there, so 9 means October and the first label reads 10-01-1990 until init_interface replaces
     * it.
     */
    private Date currentTime = new Date();
    private int year = 1990;
    private int months = 9;
    private int days = 1;
    private TextView gender_edit;
    private RelativeLayout gender_edit_layout;
    private RelativeLayout orientation_edit_layout;
    private TextView orientation_edit;
    private TextView birthday_edit;
    private RoundedImageView visitor_icon;

    /**
     * Mode codes passed to WristDialog to choose between the wrist list and the gender list; they
     * differ from each other so the dialog can tell the two apart.
     */
    public static int orientation_layout = 1;
    public static int gender_layout = 2;
    /**
     * Only reassigned just before a WristDialog is built, so it always matches the dialog that is
     * about to open.
     */
    private int layout_orientation_or_gender = orientation_layout;
    /**
     * Holds Gender.getValue() rather than a string, because WristDialog takes it as the
     * preselected entry.
     */
    private int gender = Gender.male.getValue();

    // metirc british  
    private TextView height_edit;
    private RelativeLayout height_edit_layout;
    /**
     * Height unit and value mirrored from local_account so HeightDialog opens on what is on
     * screen; init_interface and the dialog callback keep them in step.
     */
    private Unit unitValue = Unit.metric;
    private int height = 175;

    private RelativeLayout weight_edit;
    private TextView weight_textview;
    /**
     * Weight value and unit that WeightDialog opens with; the unit uses lbs/kg while the account
     * stores british/metric codes, so both callbacks convert between the two.
     */
    private int init_weight = 70;
    /**
     * Birthday given to Age_Dialog as its starting date; replaced by init_interface and by each
     * Age_Dialog result.
     */
    private Date Init_birthday = new Date();

    private Unit init_weight_uint = Unit.lbs;

    /**
     * Wrist codes stored in the account; init_interface treats any stored value other than
     * right_orientation, 0 included, as left.
     */
    public static int left_orientation = 1;
    public static int right_orientation = 2;
    private int orientation = right_orientation;
    private RelativeLayout birth_day_edit;

    private ProgressDialog mProgressDialog;
    /**
     * Request code 0xf0f0 (61680) for the avatar picker; onActivityResult only saves the picture
     * when the returned code equals it.
     */
    private static final int RESULT_CODE_VISITOR_CHANGE_AVATAR = 0xf0f0;
    private Bitmap thePic;
    private final int MSG_SAVE_PIC_SUCCESS = 1;

    AccountModel accountModel = AccountModel.getInstance();
    /**
     * Working copy that every dialog edits; get_visitor_account swaps in the stored account only
     * when it has a non-blank uid, otherwise this instance stays.
     */
    private Account local_account = new Account("00000000000000000000000000000000");

    /**
     * Built with the no-argument constructor during activity construction, so it runs on the main
     * thread; the avatar thread in saveFile posts here so dismissing the dialog and loading the
     * icon happen on the UI thread.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SAVE_PIC_SUCCESS) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Reloads by profile key, the same key init_interface sets, so the new picture
                // written by storeIconInLocal is found after the Glide caches were cleared.
                if (visitor_icon != null) {
                    ImageShowUtil.loadImageByProfile(ProfileVisitorActivity.this, visitor_icon, local_account.getProfile(), R.drawable.ic_me_profile, R.drawable.ic_me_profile);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_activity);
        // Status bar is set to opaque RGB (35, 210, 255) before any view lookup.
        StatusBarUtils.setWindowStatusBarColor(this, Color.argb(0xff, 35, 210, 255));

        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);

        gender_edit_layout = (RelativeLayout) findViewById(R.id.gender_edit_layout);
        gender_edit_layout.setOnClickListener(this);

        height_edit_layout = (RelativeLayout) findViewById(R.id.height_edit);
        height_edit_layout.setOnClickListener(this);

        weight_edit = (RelativeLayout) findViewById(R.id.weight_edit);
        weight_edit.setOnClickListener(this);

        birth_day_edit = (RelativeLayout) findViewById(R.id.birth_edit);
        birth_day_edit.setOnClickListener(this);
        height_edit = (TextView) findViewById(R.id.height_textview);

        orientation_edit_layout = (RelativeLayout) findViewById(R.id.orientation_edit_layout);
        orientation_edit = (TextView) findViewById(R.id.orientation_edit);

        orientation_edit_layout.setOnClickListener(this);
        gender_edit = (TextView) findViewById(R.id.gender_edit);
        birthday_edit = (TextView) findViewById(R.id.birthday_edit);
        weight_textview = (TextView) findViewById(R.id.weight_textview);

        // Builds the placeholder birthday from the fields above; setYear takes years since 1900,
        // so 1990 becomes 90.
        currentTime.setYear(year - 1900);
        currentTime.setMonth(months);
        currentTime.setDate(days);
        SimpleDateFormat sf = new SimpleDateFormat("MM-dd-yyyy");
        String dateString = sf.format(currentTime);
        birthday_edit.setText(dateString);
        visitor_icon = (RoundedImageView) findViewById(R.id.me_user_icon_image);
        visitor_icon.setOnClickListener(this);

        // The account is fetched last, after every view is bound, because its callback runs
        // init_interface, which writes to those views.
        get_visitor_account();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "---onResume()----");
        super.onResume();
    }

    /**
     * Reads local_account, replaces invalid values with defaults and writes them back into the
     * account, so a later save stores the values the user sees; it then sets the mirror fields the
     * dialogs open with.
     */
    private void init_interface() {
        local_account.setProfile("_moveband2_visitor_icon");
        if (visitor_icon != null) {
            ImageShowUtil.loadImageByProfile(getApplicationContext(), visitor_icon, local_account.getProfile(), R.drawable.ic_me_profile, R.drawable.ic_me_profile);
        }
        // A blank nickname becomes the localized visitor string.
        if (TextUtil.isBlank(local_account.getNickname()))
            local_account.setNickname(getString(R.string.visitor));

        String gender = local_account.getGender();
        // Null, empty and "male" all map to male and the string is normalized to "male"; any other
        // text shows as female but is stored unchanged.
        if (gender == null || gender.equals("") || gender.equals("male")) {
            this.gender = Gender.male.getValue();
            gender_edit.setText(R.string.male);
            local_account.setGender("male");
        } else {
            this.gender = Gender.female.getValue();
            gender_edit.setText(R.string.female);
        }

        String hi_edit;
        // Height is read as an int and checked against the range for its unit: inches must lie in
        // 20..107 (default 69), centimetres in 50..272 (default 175). Example: metric 300 fails,
        // so 175 cm is shown and stored.
        int init_height = (int) local_account.getHeight();
        if (local_account.getUnit_value() == Unit.british.getValue()) {
            if (init_height < 20 || init_height > 107) {
                init_height = 69;
                local_account.setUnit_value(Unit.british.getValue());
                local_account.setHeight(69);
            }
            this.unitValue = Unit.british;
            hi_edit = String.valueOf(init_height) + this.getResources().getString(R.string.str_inch);
        } else {
            if (init_height < 50 || init_height > 272) {
                init_height = 175;
                local_account.setUnit_value(Unit.metric.getValue());
                local_account.setHeight(175);
            }
            this.unitValue = Unit.metric;
            hi_edit = String.valueOf(init_height) + this.getResources().getString(R.string.smartband_my_profile_metirc_unit);
        }
        this.height = init_height;
        height_edit.setText(hi_edit);

        String wi_edit;
        // Weight ranges per unit: british (pounds) 44..660, default 165; metric 20..300, default
        // 75. Example: a stored metric 0 becomes 75 and is shown with the metric weight suffix.
        int init_weight = local_account.getWeight();
        if (local_account.getUnit_weight_value() == Unit.british.getValue()) {
            if (init_weight < 44 || init_weight > 660) {
                init_weight = 165;
                local_account.setUnit_weight_value(Unit.british.getValue());
                local_account.setWeight(init_weight);
            }
            // The lbs/kg unit is kept for WeightDialog while the account keeps the british/metric
            // code.
            this.init_weight_uint = Unit.lbs;
            wi_edit = String.valueOf(init_weight) + this.getResources().getString(R.string.lbs);
        } else {
            if (init_weight < 20 || init_weight > 300) {
                init_weight = 75;
                local_account.setUnit_weight_value(Unit.metric.getValue());
            }
            local_account.setWeight(init_weight);
            this.init_weight_uint = Unit.kg;
            wi_edit = String.valueOf(init_weight) + this.getResources().getString(R.string.smartband_my_profile_weight);
        }

        this.init_weight = init_weight;
        weight_textview.setText(wi_edit);
        // The stored birthday is multiplied by 1000 and compared with the computed lower bound
        // min_date; anything earlier falls back to October 1, 1990 (setYear(90), month 9, day 1).
        Long Brith_day = local_account.getBirthday() * 1000L;
        Date min_date = new Date();
        min_date.setYear(Calendar.getInstance().get(Calendar.YEAR) - 120);
        min_date.setMonth(0);
        min_date.setDate(1);
        Long Min_birthday = min_date.getTime();
        SimpleDateFormat simpleDate = new SimpleDateFormat("MM-dd-yyyy");
        String brith_string;
        if (Brith_day < Min_birthday) {
            min_date.setYear(90);
            min_date.setMonth(9);
            min_date.setDate(1);
            this.Init_birthday = min_date;
            brith_string = simpleDate.format(min_date);
        } else {
            Init_birthday = new Date(Brith_day / 1000);
            brith_string = simpleDate.format(Init_birthday);
        }
        birthday_edit.setText(brith_string);

        // Right wrist is kept only for an exact match with right_orientation; every other value is
        // rewritten to left in the account.
        int Orientation = local_account.getOrientation();

        if (Orientation == right_orientation) {
            local_account.setOrientation(right_orientation);
            orientation = right_orientation;
            orientation_edit.setText(R.string.right_wrist);
        } else {
            orientation = left_orientation;
            local_account.setOrientation(left_orientation);
            orientation_edit.setText(R.string.left_wrist);
        }
    }

    /**
     * Asynchronous load: the screen fills in only when the subscriber fires, and both onNext and
     * onError call init_interface so the fields always get defaults.
     */
    private void get_visitor_account() {
        accountModel.getLocalAccount("00000000000000000000000000000000", new DefaultSubscriber<Account>() {
            @Override
            public void onNext(Account account) {
                super.onNext(account);
                // A null account or one with a blank uid is ignored and the current local_account
                // is kept.
                if (null != account && !TextUtil.isBlank(account.getUid())) {
                    local_account = account;
                }
                init_interface();
            }

            @Override
            public void onError(Throwable e) {
                init_interface();
                // The application context is used so the toast does not depend on this activity
                // still being alive.
                Toast.makeText(AndroidApplication.getInstance(), "Get Current Account failed", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Persists the account through AccountModel; on a SUCCESS error id it reloads the user id,
     * starts the two sync services, caches the profile in ProfilePreference and shows a toast,
     * otherwise it shows a failure toast.
     */
    private void set_userinfo(final Account account) {
        accountModel.updateLocalAccount(account, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onNext(NetStatus NetStatus) {
                super.onNext(NetStatus);
                if (ErrorCode.SUCCESS.getValue() == NetStatus.getError_id()) {
                    CloudURL.loadUserID(ProfileVisitorActivity.this, true);
                    ServiceDataSyncService.startActionLogin(ProfileVisitorActivity.this);
                    CloudDataSyncService.startActionLogin(ProfileVisitorActivity.this);
                    ProfilePreference.getInstance(ProfileVisitorActivity.this).saveAllProfileInfo(account);
                    Toast.makeText(AndroidApplication.getInstance(), R.string.Modify_chnage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AndroidApplication.getInstance(), R.string.Modify_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Toast.makeText(AndroidApplication.getInstance(), R.string.Modify_failed, Toast.LENGTH_SHORT).show();
            }

            // Navigation is done only in onCompleted, so leaving for MainActivity waits until the
            // update stream finishes. CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity
            // and removes the activities above it.
            @Override
            public void onCompleted() {
                super.onCompleted();
                LogUtil.d(TAG, "account:" + AccountModel.getInstance().getCurrentAccount());
                Intent intent = new Intent(ProfileVisitorActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ActivityNavigatorUtil.navigateToNextTask(ProfileVisitorActivity.this, MainActivity.class, intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_button:
                saveAccountInfo();
                break;
            case R.id.gender_edit_layout:
                // The uid is reset to the fixed literal before the gender dialog opens; saveFile
                // checks this same literal before writing the avatar.
                local_account.setUid("00000000000000000000000000000000");
                layout_orientation_or_gender = gender_layout;
                WristDialog dialog = new WristDialog(ProfileVisitorActivity.this, layout_orientation_or_gender, gender, new WristDialog.OnEditInputFinishedListener() {

                    @Override
                    public void editInputFinished(String result) {
                        // The dialog returns the displayed label, so the result is matched against
                        // the localized male string and anything else counts as female.
                        if (result.equals(getResources().getString(R.string.male))) {
                            gender = Gender.male.getValue();
                            local_account.setGender("male");
                        } else {
                            gender = Gender.female.getValue();
                            local_account.setGender("female");
                        }
                        gender_edit.setText(result);
                    }
                });
                dialog.setView(new EditText(ProfileVisitorActivity.this));
                dialog.show();
                break;
            case R.id.height_edit:
                // Opens on the current height and unit; the callback writes both to the mirror
                // fields and the account so the next dialog and the save stay consistent.
                HeightDialog heightDialog = new HeightDialog(ProfileVisitorActivity.this, height, unitValue, new HeightDialog.OnEditInputFinishedListener() {
                    @Override
                    public void editInputFinished(int height, Unit unit) {
                        String height_result;
                        if (unit == Unit.british) {
                            ProfileVisitorActivity.this.height = height;
                            unitValue = Unit.british;
                            height_result = String.valueOf(height) + getResources().getString(R.string.str_inch);
                            local_account.setUnit_value(Unit.british.getValue());
                            local_account.setHeight(height);
                        } else {
                            ProfileVisitorActivity.this.height = height;
                            unitValue = Unit.metric;
                            local_account.setUnit_value(Unit.metric.getValue());
                            local_account.setHeight(height);
                            height_result = String.valueOf(ProfileVisitorActivity.this.height) + getResources().getString(R.string.smartband_my_profile_metirc_unit);
                        }
                        height_edit.setText(height_result);
                    }
                });

                heightDialog.setView(new EditText(ProfileVisitorActivity.this));
                heightDialog.show();
                break;
            case R.id.birth_edit:
                // Age_Dialog starts from Init_birthday, and each accepted date replaces it so
                // reopening shows the last choice.
                Age_Dialog ageDialog = new Age_Dialog(ProfileVisitorActivity.this, Init_birthday, new Age_Dialog.OnEditInputFinishedListener() {
                    @Override
                    public void editInputFinished(Date CurrentTime) {
                        SimpleDateFormat sf = new SimpleDateFormat("MM-dd-yyyy");
                        String dateString = sf.format(CurrentTime);
                        // Stores getTime(), the epoch time in milliseconds, of the chosen date.
                        local_account.setBirthday(CurrentTime.getTime());
                        Init_birthday = CurrentTime;
                        birthday_edit.setText(dateString);
                    }
                });
                ageDialog.setView(new EditText(ProfileVisitorActivity.this));
                ageDialog.show();
                break;
            case R.id.weight_edit:
                WeightDialog weightDialog = new WeightDialog(ProfileVisitorActivity.this, init_weight, init_weight_uint, new WeightDialog.OnEditInputFinishedListener() {
                    @Override
                    public void editInputFinished(int weight, Unit unit) {
                        String weight_result;
                        // WeightDialog reports lbs or kg; each is turned into the british or
                        // metric code in the account, with the weight value stored unchanged.
                        if (unit == Unit.lbs) {
                            init_weight_uint = Unit.lbs;
                            local_account.setUnit_weight_value(Unit.british.getValue());
                            local_account.setWeight(weight);
                            weight_result = String.valueOf(weight) + getResources().getString(R.string.lbs);
                        } else {
                            init_weight_uint = Unit.kg;
                            local_account.setUnit_weight_value(Unit.metric.getValue());
                            local_account.setWeight(weight);
                            weight_result = String.valueOf(weight) + getResources().getString(R.string.kg);
                        }
                        init_weight = weight;
                        weight_textview.setText(weight_result);
                    }
                });
                weightDialog.setView(new EditText(ProfileVisitorActivity.this));
                weightDialog.show();
                break;
            case R.id.orientation_edit_layout:
                layout_orientation_or_gender = orientation_layout;
                // Same dialog class as the gender row; the orientation_layout mode and the current
                // wrist code make it show the wrist choices.
                WristDialog dialog2 = new WristDialog(ProfileVisitorActivity.this, layout_orientation_or_gender, orientation, new WristDialog.OnEditInputFinishedListener() {
                    @Override
                    public void editInputFinished(String result) {
                        // Matched against the localized right-wrist label; any other result means
                        // left.
                        if (result.equals(getResources().getString(R.string.right_wrist))) {
                            orientation = right_orientation;
                            local_account.setOrientation(right_orientation);
                        } else {
                            orientation = left_orientation;
                            local_account.setOrientation(left_orientation);
                        }
                        orientation_edit.setText(result);
                    }
                });
                dialog2.setView(new EditText(ProfileVisitorActivity.this));
                dialog2.show();
                break;
            case R.id.me_user_icon_image:
                SelectPhoto();
                break;
            default:
                break;
        }
    }

    /**
     * Copies every edit from local_account onto the shared current account, then saves that
     * object, so the current account reflects the edits before set_userinfo starts.
     */
    private void saveAccountInfo() {
        NetUtil.copyPriperties(local_account, AccountModel.getInstance().getCurrentAccount());
        set_userinfo(AccountModel.getInstance().getCurrentAccount());
        CurrentUid currentUid = new CurrentUid();
        currentUid.setUid(local_account.getUid());
        // The current-uid update gets a plain DefaultSubscriber, so its result is not acted on
        // here.
        CurrentUidModel.getInstance().updateCurrentUid(currentUid, new DefaultSubscriber<>());
    }

    /**
     * The picker's result arrives in onActivityResult under RESULT_CODE_VISITOR_CHANGE_AVATAR.
     */
    private void SelectPhoto() {
        Intent intent = new Intent(this, PersonalAvatarChangeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, RESULT_CODE_VISITOR_CHANGE_AVATAR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "---onActivityResult()---- requestCode = " + requestCode
                + " resultCode = " + resultCode + " data = " + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results for other request codes are ignored.
        if (RESULT_OK == resultCode && RESULT_CODE_VISITOR_CHANGE_AVATAR == requestCode) {
            saveFile();
        }
    }

    /**
     * Shows a progress dialog (created once, then reused) while the cropped picture is saved; the
     * dialog is dismissed through mHandler after the background save.
     */
    public void saveFile() {
        Log.i(TAG, "---saveFile()----");
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.save_pic_wait_content));
        } else {
            mProgressDialog.show();
        }
        // Runs on the UI thread and finishes before the background thread starts, so that thread
        // finds the copied picture in place.
        restoreUserPicToFile();
        // The cache clearing and local icon storage happen only when the account uid equals the
        // fixed literal.
        if ("00000000000000000000000000000000".equals(local_account.getUid())) {
            // Glide's memory cache is cleared here on the main thread; its disk cache is cleared
            // inside the thread, as Glide requires that call off the main thread.
            Glide.get(this).clearMemory();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(ProfileVisitorActivity.this).clearDiskCache();
                    ImageShowUtil.storeIconInLocal(CloudLoginState.getUserPicRestoreFile(ProfileVisitorActivity.this), ProfileVisitorActivity.this, "_moveband2_visitor_icon");
                    // Signals the main-thread handler once the icon has been stored.
                    mHandler.sendEmptyMessage(MSG_SAVE_PIC_SUCCESS);
                }
            }).start();
        }
    }

    /**
     * Decodes the cropped temp image, writes it as PNG into the file from
     * ProfileActivity.getUserPicRestoreEmptyFile, then deletes both temp files.
     */
    private void restoreUserPicToFile() {
        try {
            File fileTemp = PersonalAvatarChangeActivity.getAvatorPicFile("crop_temp.png");
            File outputPic;
            thePic = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(fileTemp));
            if (thePic != null) {
                outputPic = ProfileActivity.getUserPicRestoreEmptyFile(this);
                FileOutputStream out = new FileOutputStream(outputPic);
                // PNG is lossless, so the quality value 50 has no effect on the output.
                thePic.compress(Bitmap.CompressFormat.PNG, 50, out);
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Deletion runs whether the copy succeeded or not, so the temp files never outlive this
        // call.
        ProfileActivity.deleteAvatorPicFile("_avator_temp.png");
        ProfileActivity.deleteAvatorPicFile("crop_temp.png");
    }

    /**
     * Dismisses a progress dialog that is still showing so it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
