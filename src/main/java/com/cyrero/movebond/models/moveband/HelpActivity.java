/*
 * Shows a help menu whose rows open guide screens, web pages, the phone list, contact, an
 * app-update check and account deletion. Version-check results arrive asynchronously through the
 * mCheckVersion receiver, which is registered in initViews and unregistered in onDestroy. Clicking
 * the update row shows mProgressDialog, and that receiver dismisses it. Account deletion is
 * started for a result, and a confirmed result leads to logout(). logout() calls
 * AccountModel.logout and, on a reply, disconnects BLE, clears the bind flag and restarts at the
 * login screen. Logout errors are routed through mHandler to show a network message, and the web
 * rows take a language suffix from convertLanguage.
 */
package com.cyrero.movebond.models.moveband;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.common.ApkConfig;
import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.models.activity.AboutWebActivity;
import com.cyrero.movebond.models.activity.LoginActivity;
import com.cyrero.movebond.models.moveband.contactUs.OfficialPhoneListActivity;
import com.cyrero.movebond.util.ActivityNavigatorUtil;
import com.cyrero.movebond.util.AppVersionCheck;
import com.cyrero.movebond.util.CommonUtil;
import com.cyrero.movebond.util.LanguageUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.util.VersionUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;
import com.example.commondataprivacy.deleteAccount.DeleteAccountActivity;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = HelpActivity.class.getSimpleName();

    private RelativeLayout mPrivacyLayout;
    private RelativeLayout mTermsOfUseLayout;
    private RelativeLayout mHowToUseLayout;
    private RelativeLayout mHotlinesLayout;
    private RelativeLayout mMoreLayout;
    private RelativeLayout appUpdateView, mDeleteAccountLayout;
    private ImageView mBackImg;
    /**
     * Passed to AppVersionCheck.startCheckVersion; the shown code never changes it, so checks from
     * this screen always pass true.
     */
    private boolean IsManualCheck = true;
    /**
     * Created in initViews, shown by the update row, dismissed by mCheckVersion when a result
     * broadcast arrives.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created by logout() and dismissed by closeLogoutProgress once the logout call replies.
     */
    private ProgressDialog logoutProgressDialog;
    private TextView appVersionView, new_app_version_ic;

    /**
     * Message codes handled by mHandler; both codes lead to the same network-unavailable message.
     */
    private static final int MSG_NETWORK_ERROR_WHAT = 0xf080;
    private static final int MSG_LOGOUT_TIMEOUT_WHAT = 0xf802;

    /**
     * Request and result codes for DeleteAccountActivity; onActivityResult logs out only when both
     * match.
     */
    private static final int REQUEST_CODE = 0x1001;
    private static final int CONFIRM_CODE = 0x1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Window.setStatusBarColor exists from API 21, hence the check for versions above 20.
        if (Build.VERSION.SDK_INT > 20) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initViews.
        unregisterReceiver(mCheckVersion);
    }

    private void initViews() {
        appUpdateView = (RelativeLayout) findViewById(R.id.update_appVersion);
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mHowToUseLayout = (RelativeLayout) findViewById(R.id.how_to_use_layout);
        mTermsOfUseLayout = (RelativeLayout) findViewById(R.id.terms_of_use_layout);
        mPrivacyLayout = (RelativeLayout) findViewById(R.id.privacy_and_security_layout);
        mHotlinesLayout = (RelativeLayout) findViewById(R.id.hotlines_rl);
        mMoreLayout = (RelativeLayout) findViewById(R.id.more_rl);
        mDeleteAccountLayout = (RelativeLayout) findViewById(R.id.delete_account_rl);
        mBackImg.setOnClickListener(this);
        mHowToUseLayout.setOnClickListener(this);
        mTermsOfUseLayout.setOnClickListener(this);
        mPrivacyLayout.setOnClickListener(this);
        mHotlinesLayout.setOnClickListener(this);
        findViewById(R.id.contact_us_rl).setOnClickListener(this);
        mMoreLayout.setOnClickListener(this);
        appUpdateView.setOnClickListener(this);
        mDeleteAccountLayout.setOnClickListener(this);

        appVersionView = (TextView) findViewById(R.id.appVersion_view);
        // For example, a version name of 2.0 gives "<app name> app V2.0".
        appVersionView.setText(getString(R.string.app_name) + " app V" + VersionUtil.getApkVersionName(this));
        new_app_version_ic = (TextView) findViewById(R.id.new_app_version_ic);
        // The badge stays hidden unless VersionUtil already reports a pending download; in that
        // case the update dialog is also shown at once.
        new_app_version_ic.setVisibility(View.INVISIBLE);
        if (VersionUtil.getAppNeedDownload()) {
            showAppUpdateDialog();
            new_app_version_ic.setVisibility(View.VISIBLE);
        }
        //注册版本更新监听器
        IntentFilter filter = new
                IntentFilter("app_new_version_command"); //创建intent-filter对象
        // Registered with ApkConfig.BROADCAST_PERMISSION, so only senders holding that permission
        // reach mCheckVersion.
        registerReceiver(mCheckVersion, filter, ApkConfig.BROADCAST_PERMISSION, null); //注册Broadcast Receiver
        // Built once here but shown only from the update row in onClick.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(null);
        mProgressDialog.setMessage(getResources().getString(R.string.new_APP_checking));
    }

    @Override
    public void onClick(View view) {
        // Computed on every click, though only the terms and more rows use it.
        String language = convertLanguage(getResources().getConfiguration().locale.getLanguage());
        switch (view.getId()) {
            case R.id.back_img:
                finish();   //返回键
                break;
            case R.id.how_to_use_layout:  //使用方法
                Intent intentHowTo = new Intent(this, HowToUseActivity.class);
                startActivity(intentHowTo);
                break;
            case R.id.terms_of_use_layout: {
                //使用条款
                String url2 = "http://www.band-support.example/help/#/mb12_terms_and_conditions/" + language;
                Intent intentUrl2 = new Intent(this, AboutWebActivity.class);
                intentUrl2.putExtra("url", url2);
                startActivity(intentUrl2);
            }
            break;
            case R.id.privacy_and_security_layout: {
                //隐私等问题
                String url3 = com.example.commondataprivacy.utils.CommonUtil.getPrivacyPath(this);
                Intent intentUrl3 = new Intent(this, AboutWebActivity.class);
                intentUrl3.putExtra("url", url3);
                startActivity(intentUrl3);
            }
            break;
            case R.id.hotlines_rl: //热线
                Intent intentPhone = new Intent(this, OfficialPhoneListActivity.class);
                startActivity(intentPhone);
                break;
            case R.id.contact_us_rl:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            case R.id.more_rl: {
                //更多信息
                String url5 = "http://www.band-support.example/help/#/mb12/faqs/" + language;
                Intent intentUrl5 = new Intent(this, AboutWebActivity.class);
                intentUrl5.putExtra("url", url5);
                startActivity(intentUrl5);
            }
            break;
            case R.id.update_appVersion: { //检查更新
                // When a newer version is already known, the network check is skipped and the
                // update dialog is offered directly.
                if (VersionUtil.getAppNeedDownload()) {
                    showAppUpdateDialog();
                    return;
                }

                mProgressDialog.show();
                if (!NetworkUtil.checkNetworkConnection(this)) {
                    Toast.makeText(this, getResources().getString(
                            R.string.str_network_no_connection), Toast.LENGTH_SHORT).show();
                } else {
                    // mCheckVersion reacts to the result broadcast by dismissing the progress
                    // dialog shown above.
                    AppVersionCheck.getInstance(this).startCheckVersion(IsManualCheck);
                }
            }
            break;
            case R.id.delete_account_rl:

                // Deletion starts only when both uid and access token are non-empty; otherwise
                // this click does nothing.
                String uid = AccountModel.getInstance().getCurrentAccount().getUid();
                String access_token = AccountModel.getInstance().getCurrentAccount().getAccess_token();
                String platform = AccountModel.getInstance().getCurrentAccount().getPlatform();

                if (!TextUtil.isEmpty(uid) && !TextUtil.isEmpty(access_token)) {
                    LogUtil.d("HelpActitvity", "uid = " + uid + "platform = " + platform);

                    // Platforms facebook, twitter or google (case-insensitive) pass an empty
                    // email, the uid again and true. Every other platform, including an empty one,
                    // passes the account email, an empty string and false. The value 4 is the same
                    // in both branches.
                    if (!TextUtil.isEmpty(platform) &&
                            (platform.equalsIgnoreCase("facebook") || platform.equalsIgnoreCase("twitter") || platform.equalsIgnoreCase("google"))) {
                        DeleteAccountActivity.startActivityForResult(this,
                                ApiConnection.DELETE_API_BASE_URL, "",
                                access_token, uid,
                                4, uid,
                                true, REQUEST_CODE, CONFIRM_CODE);
                    } else {
                        String email = AccountModel.getInstance().getCurrentAccount().getEmail();
                        DeleteAccountActivity.startActivityForResult(this,
                                ApiConnection.DELETE_API_BASE_URL, email,
                                access_token, uid,
                                4, "",
                                false, REQUEST_CODE, CONFIRM_CODE);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code, such as a cancel, leaves the user signed in on this screen.
        if (requestCode == REQUEST_CODE && resultCode == CONFIRM_CODE) {

            //when delete succeed, do logout.
            logout();
        }
    }

    private BroadcastReceiver mCheckVersion = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result is read from the "app_version_check_result" extra of the incoming
            // broadcast.
            final String resultStatus = intent.getStringExtra("app_version_check_result");
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // Only "app_version_check_ok" opens the update dialog; "app_version_check_failed", a
            // blank or missing extra, or any other value shows the latest-version toast.
            if (!TextUtil.isBlank(resultStatus) && resultStatus.equals("app_version_check_failed")) {

                Toast.makeText(HelpActivity.this, R.string.app_lastest_version, Toast.LENGTH_SHORT).show();
            } else if (!TextUtil.isBlank(resultStatus) && resultStatus.equals("app_version_check_ok")) {
                showAppUpdateDialog();
            } else {

                Toast.makeText(HelpActivity.this, R.string.app_lastest_version, Toast.LENGTH_SHORT).show();
            }
            LogUtil.d(TAG, "badgeName=" + resultStatus);

        }
    };

    /**
     * Does nothing when logout() has not created the dialog or the dialog is already hidden.
     */
    private void closeLogoutProgress() {

        if (logoutProgressDialog != null && logoutProgressDialog.isShowing()) {
            logoutProgressDialog.dismiss();

        }
    }

    /**
     * Broadcasts the BLE connect command with command value 7, then marks the device as unbound in
     * the sync settings preference.
     */
    private void doBleOnlyDisconnect() {
        Intent intent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);
        intent.putExtra("extra.connect.command", 7);
        sendBroadcast(intent);
        SyncSettingsDataPreference.getInstance(this).setDeviceBind(false);
    }

    private void goToLoginPage() {
        // Finishes every activity tracked by AppManager, then opens LoginActivity through
        // ActivityNavigatorUtil.
        AppManager.getAppManager().finishAllActivity();
        LogUtil.d(TAG, "goToLoginPage");
        ActivityNavigatorUtil.navigateToNextTask(this, LoginActivity.class,
                new Intent(this, LoginActivity.class));
    }

    private void logout() {
        // The wait dialog is shown before either branch below runs.
        logoutProgressDialog = ProgressDialog.show(this, null,
                getResources().getString(R.string.str_snapshot_waitting));

        // With an empty access token no server call is made, and the screen goes straight to
        // login.
        if (TextUtil.isEmpty(
                AccountModel.getInstance().getCurrentAccount().getAccess_token())) {

            LogUtil.d(TAG, "user logout");
            goToLoginPage();
        } else {

            AccountModel.getInstance().logout(
                    AccountModel.getInstance().getCurrentAccount(),
                    new DefaultSubscriber<NetStatus>() {
                        @Override
                        public void onNext(NetStatus netStatus) {
                            super.onNext(netStatus);
                            // On any reply, the dialog is closed and the band is disconnected and
                            // unbound before the result is checked. A server-side failure
                            // therefore still leaves the device unbound.
                            closeLogoutProgress();
                            doBleOnlyDisconnect();
                            // Only an error_id equal to ErrorCode.SUCCESS goes to login; any other
                            // value shows the server's error_msg and the user stays here.
                            if (netStatus.getError_id() == ErrorCode.SUCCESS.getValue()) {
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
                            // Posted to mHandler rather than shown directly, so the message is
                            // displayed from the handler's thread.
                            mHandler.sendEmptyMessage(MSG_NETWORK_ERROR_WHAT);
                        }
                    });
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NETWORK_ERROR_WHAT:
                case MSG_LOGOUT_TIMEOUT_WHAT:
                    CommonUtil.showMessage(AndroidApplication.getInstance(),
                            R.string.download_network_not_available);
                    break;
            }
        }
    };

    /**
     * Positive button dismisses and starts AppVersionCheck.upgradeApp; negative button only
     * dismisses.
     */
    private void showAppUpdateDialog() {
        new CustomDialog.Builder(this)
                .setMessage(R.string.new_app_is_update)
                .setPositiveButton(R.string.update,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                AppVersionCheck.getInstance(HelpActivity.this).upgradeApp();
                            }
                        })
                .setNegativeButton(R.string.not_now,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .createIsBind().show();
    }


    /**
     * Walks the web_language array, whose entries are "source,target" pairs, and returns the
     * target for the device language. For example, an entry "fr,fr-FR" maps "fr" to "fr-FR". Any
     * unmatched language returns "en". Spanish is decided on the first iteration, before any entry
     * is compared: it gives "es-419" when LanguageUtil treats the locale's country as Latin
     * American, otherwise "es". With an empty array the loop never runs and even Spanish returns
     * "en".
     */
    public String convertLanguage(String srclanguage) {

        int i = 0;
        String retLanguage = "en";
        String[] languageList = getResources().getStringArray(R.array.web_language);
        for (i = 0; i < languageList.length; i++) {
            // A matching entry must contain a comma, because plist[1] is read when the source
            // matches.
            String[] plist = languageList[i].split(",");
            if (srclanguage.equals("es")) {
                if (LanguageUtil.isLatinSpanish(getResources().getConfiguration().locale.getCountry())) {
                    retLanguage = "es-419";
                } else {
                    retLanguage = "es";
                }
                break;
            } else if (srclanguage.equals(plist[0])) {
                retLanguage = plist[1];
                break;
            }
        }
        LogUtil.i("language", "convertLanguage srclanguage:" + srclanguage + ",retLanguage:" + retLanguage);
        return retLanguage;
    }
}
