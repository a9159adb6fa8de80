/*
 * Application subclass that starts the app's shared services and gives static access to the live
 * instance and a few device helpers. onCreate stores the instance first, migrates cached entity
 * files in the main process, registers the AppManager lifecycle callbacks, then initializes the
 * network and data models, the BLE models, logging, display metrics, crash handling and the
 * Twitter and Facebook SDKs. It resolves and applies the UI language last. Display metrics, the
 * storage path and the country calling code are kept in fields that the static and instance
 * helpers read later.
 */
package com.cyrero.movebond;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.model.AchievementBleModel;
import com.cyrero.movebond.ble.model.AlarmBleModel;
import com.cyrero.movebond.ble.model.BindBleModel;
import com.cyrero.movebond.ble.model.CallBleModel;
import com.cyrero.movebond.ble.model.CameraBleModel;
import com.cyrero.movebond.ble.model.FactoryTestBleModel;
import com.cyrero.movebond.ble.model.FindMeBleModel;
import com.cyrero.movebond.ble.model.MusicBleModel;
import com.cyrero.movebond.ble.model.NotificationBleModel;
import com.cyrero.movebond.ble.model.OtaBleModel;
import com.cyrero.movebond.ble.model.SettingsBleModel;
import com.cyrero.movebond.ble.model.SportBleModel;
import com.cyrero.movebond.ble.model.SyncGestureBleModel;
import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.common.CrashHandler;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.ActInfoModel;
import com.cyrero.movebond.data.model.AgendaModel;
import com.cyrero.movebond.data.model.BadgeModel;
import com.cyrero.movebond.data.model.CmsModel;
import com.cyrero.movebond.data.model.ContactModel;
import com.cyrero.movebond.data.model.CurrentUidModel;
import com.cyrero.movebond.data.model.DailyGoalModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.model.DeviceSettingsModel;
import com.cyrero.movebond.data.model.FencesModel;
import com.cyrero.movebond.data.model.FileModel;
import com.cyrero.movebond.data.model.HealthInfoModel;
import com.cyrero.movebond.data.model.HealthSummaryInfoModel;
import com.cyrero.movebond.data.model.LbsModel;
import com.cyrero.movebond.data.model.OriginalDataInfoModel;
import com.cyrero.movebond.data.model.SleepInfoModel;
import com.cyrero.movebond.data.model.SportDataTimeStampModel;
import com.cyrero.movebond.data.model.TimeLineModel;
import com.cyrero.movebond.data.model.VcsModel;
import com.cyrero.movebond.data.model.WorkoutModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.util.DataConstants;
import com.cyrero.movebond.util.LanguageUtil;
import com.cyrero.movebond.util.LocalUtils;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.MultProcessPrefrecenSharedUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.facebook.FacebookSdk;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class AndroidApplication extends MultiDexApplication {

    /**
     * Assigned at the start of onCreate, so getContext and getInstance return null before that
     * point.
     */
    private static AndroidApplication instance;
    /**
     * Cache for GetCountryZipCode; once non-empty it is returned without reading the SIM or
     * resources again.
     */
    private String currCountryCode;
    /**
     * External storage path ending in a separator, computed once in onCreate.
     */
    private static String sStoreFilePath;
    private AppManager mAppManager;
    private Activity mCurrentActivity;
    /**
     * Stays null until onCreate assigns it, which changes how getDip behaves.
     */
    private static DisplayMetrics mMetrics;
    private SyncSettingsDataPreference mSyncSettingsDataPreference;

    public static AndroidApplication getContext() {
        return instance;
    }

    public static AndroidApplication getInstance() {
        return instance;
    }

    public static String getStoreFilePath() {
        return sStoreFilePath;
    }

    /**
     * Converts a dp value to pixels with the stored metrics; for example, with density 2.0,
     * getDip(10) returns 20.0.
     */
    public static float getDip(int pixel) {
        if (null != mMetrics) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    pixel, mMetrics);
        }
        // Before metrics exist the input is returned unchanged as a float.
        return pixel;

    }

    /**
     * Sends a broadcast carrying the BLE high-speed action; whatever receiver handles it decides
     * what happens next.
     */
    public static void requestHighSpeed(Context context) {
        Intent highSpeedIntent = new Intent(BluetoothState.ACTION_BLE_HIGH_SPEED);
        context.sendBroadcast(highSpeedIntent);
    }

    /**
     * 判断当前app是否为isAppForeground
     *
     * @param context
     * @return
     */
    public static boolean isAppForeground(Context context) {
        // The context argument is not read; the answer comes from the AppManager that onCreate
        // registers for activity lifecycle callbacks.
        return AppManager
                .getAppManager().isActivityForeground();
    }

    /**
     * Finds this app's Linux uid by scanning every installed package for a matching package name.
     */
    public static  int getUid() {
        int uid = 0;
        List<PackageInfo> packInfos = getInstance().getApplicationContext()
                .getPackageManager()
                .getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo info : packInfos) {
            String[] premissions = info.requestedPermissions;
            if (info.packageName .equals( "com.cyrero.movebond")) {
                uid = info.applicationInfo.uid;
                break;
            }

        }
        // Returns 0 when no installed package has the matching name.
        return uid;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first so that the models initialized below can reach the application through
        // getInstance.
        instance = this;
        // Only builds the path and may create the directory; it does not check write access.
        sStoreFilePath = getExternalStorageDirectory();
        String processName = getCurProcessName(this);
        // The migration runs only in the process named exactly after the package; any other
        // process of the app skips it, and a null name also skips it.
        if (!TextUtil.isBlank(processName) && "com.cyrero.movebond".equals(processName)) {
            copyFiles();
        }

        this.mAppManager = AppManager.getAppManager();
        // AppManager tracks activity state through these callbacks, which isAppForeground relies
        // on.
        this.registerActivityLifecycleCallbacks(mAppManager);
        initDataModel();
        initBleModel();
        LogUtil.readLogLevel(this);
        // Metrics are assigned after both model inits, so any getDip call made during those inits
        // returns raw pixel values.
        mMetrics = this.getResources().getDisplayMetrics();
        CrashHandler.getInstance().init(this);

        /**
         * Twitter init
         */
        TwitterAuthConfig authConfig = new TwitterAuthConfig(BuildConfig.CONSUMER_KEY,
                BuildConfig.CONSUMER_SECRET);
        // Fabric is started with a Twitter kit whose credentials come from BuildConfig.
        Fabric.with(this, new Twitter(authConfig));
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.setApplicationName(getString(R.string.facebook_app_name));

        // Runs last, after resources and the other SDKs are ready.
        initLanguage();
    }

    /**
     * Matches the current pid against the running processes; returns null if the list has no entry
     * for it.
     */
    String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                LogUtil.d("AndroidApplication", "processName=" + processName);
                return processName;
            }
        }
        return processName;
    }

    private void copyFiles() {

        if (this.getFilesDir() != null && this.getFilesDir().isDirectory()) {
            File[] filelist = this.getFilesDir().listFiles();

            // The presence of this uid file in the files directory marks the migration as done.
            File filePath = new File(this.getFilesDir(), "CurrentUidEntity" + "_uid");
            boolean isExist = filePath.exists();


            LogUtil.d("AndroidApplication","copyFiles isExist="+isExist+" path="+filePath.getPath());
            // Cache files are moved only when the marker is missing and the cache directory can be
            // listed.
            if (!isExist && this.getCacheDir() != null && this.getCacheDir().isDirectory()) {
                File[] filelistCache = this.getCacheDir().listFiles();
                if (filelistCache == null) {
                    return;
                }
                for (int i = 0; i < filelistCache.length; i++) {
                    String name = filelistCache[i].getName();
                    // Only files whose names start with one of these entity prefixes are moved;
                    // all other cache files stay in place.
                    if (name.startsWith("CurrentUidEntity") || name.startsWith("AccountEntity") || name.startsWith("DailyGoalInfoEntity") || name.startsWith("DeviceEntity")
                            || name.startsWith("SportDataTimeStampEntity") || name.startsWith("DeviceSettingsEntity")) {
                        File  newFilePath = new File(this.getFilesDir(), filelistCache[i].getName());
                        LogUtil.d("AndroidApplication","copyFiles isNeedUpdate path="+filelistCache[i].getPath());
                        LogUtil.d("AndroidApplication","copyFiles isNeedUpdate name="+filelistCache[i].getName());
                        LogUtil.d("AndroidApplication","copyFiles isNeedUpdate newFilePath="+newFilePath.getPath());
                        // The rename result is not checked; after the marker file has moved in,
                        // later launches skip the migration.
                        filelistCache[i].renameTo(newFilePath);
                    }
                }
            }
        }
    }

    private void initLanguage(){
        Locale mLocale = LocalUtils.getLocal();
        LogUtil.i("LanguageUtil", "language:" + mLocale.getLanguage() + ",contray:" + mLocale.getCountry());
        mSyncSettingsDataPreference = SyncSettingsDataPreference.getInstance(this);
        // The stored abbreviation from the previous run is sent as the Accept-Language header
        // before any remapping below.
        String abbreviationLanguage = mSyncSettingsDataPreference.getPhoneAbbreviationLanguage();
        ApiConnection.setHeaderAcceptLanguage(abbreviationLanguage);
        // When the user picked a language explicitly, that stored choice is applied as-is and the
        // device locale is ignored.
        if(mSyncSettingsDataPreference.getIsSetLanguage()){
            LanguageUtil.changeLanguageBySync(this,abbreviationLanguage);
        }else{
            String localLanguage = LocalUtils.getLocal().getLanguage();
            String country = LocalUtils.getLocal().getCountry();
            if(localLanguage!=abbreviationLanguage){
                abbreviationLanguage = localLanguage;
            }

            // Each branch stores a display name and the abbreviation used for resources; for
            // example, a locale with language "en" and country "US" gives "us", while "GB" gives
            // "en".
            if("zh".equals(abbreviationLanguage)){
                mSyncSettingsDataPreference.setPhoneLanguage(getResources().getString(R.string.language_type_zh_cn));
                abbreviationLanguage = "zh";
            }else if("en".equals(abbreviationLanguage) && null!=country && ("US".equals(country) || "GB".equals(country))){
                if("US".equals(country)){
                    mSyncSettingsDataPreference.setPhoneLanguage(getResources().getString(R.string.language_type_en_us));
                    abbreviationLanguage = "us";
                }else if("GB".equals(country)){
                    mSyncSettingsDataPreference.setPhoneLanguage(getResources().getString(R.string.language_type_en_gb));
                    abbreviationLanguage = "en";
                }
            // language nb or no maps to nn-NO
            }else if("nb".equals(abbreviationLanguage) || "no".equals(abbreviationLanguage)){
                mSyncSettingsDataPreference.setPhoneLanguage(getResources().getString(R.string.language_type_nn_no));
                abbreviationLanguage = "nn-NO";
            }else if("iw".equals(abbreviationLanguage)){
                mSyncSettingsDataPreference.setPhoneLanguage(getResources().getString(R.string.language_type_he));
                abbreviationLanguage = "he";
            }else if("es".equals(abbreviationLanguage)){
                // For example, country "MX" selects "es-419" and country "ES" selects plain "es".
                if (!TextUtils.isEmpty(country) && isLatinSpanish(country)) {
                    mSyncSettingsDataPreference.setPhoneLanguage(getResources().getString(R.string.language_type_es_419));
                    abbreviationLanguage = "es-419";
                } else {
                    mSyncSettingsDataPreference.setPhoneLanguage(getResources().getString(R.string.language_type_es));
                    abbreviationLanguage = "es";
                }
            }else{
                boolean isSet = false;
                // Rows hold the display name in column 0 and the abbreviation in column 3; the
                // first row whose column 3 matches wins.
                for (int i=0; i< LanguageUtil.LANGUAGE_LIST.length;i++){
                    if(LanguageUtil.LANGUAGE_LIST[i][3].equals(abbreviationLanguage)){
                        mSyncSettingsDataPreference.setPhoneLanguage(LanguageUtil.LANGUAGE_LIST[i][0]);
                        abbreviationLanguage = LanguageUtil.LANGUAGE_LIST[i][3];
                        isSet = true;
                        break;
                    }
                }
                // Unmatched languages fall back to British English.
                if(!isSet){
                    mSyncSettingsDataPreference.setPhoneLanguage(getResources().getString(R.string.language_type_en_gb));
                    abbreviationLanguage = "en";
                }
            }
            // The result is saved first, so the next launch sends it as the Accept-Language
            // header.
            mSyncSettingsDataPreference.setPhoneAbbreviationLanguage(abbreviationLanguage);
            LanguageUtil.changeLanguageBySync(this, abbreviationLanguage);
        }
    }

    /**
     * Returns true for any non-empty country outside ES, IC, EA, PH and GQ.
     */
    private static boolean isLatinSpanish(String country) {
        if (!TextUtils.isEmpty(country)) {
            if (!("ES".equals(country) || "IC".equals(country) || "EA".equals(country) || "PH".equals(country)  || "GQ".equals(country))) {
                return true;
            }
        }
        return false;
    }
    private void initDataModel() {
        // The base URL is read from preferences shared across processes, with a fixed default
        // domain, and is set before the HTTP client is built.
        ApiConnection.setApiBaseUrl(MultProcessPrefrecenSharedUtil.read(this, DataConstants.PREFERENCE_CURRENT_DOMAIN,"www.alcatel-move.com"));
        ApiConnection.initHttp();
        AccountModel.initModel(this);
        CurrentUidModel.initModel(this);
        DeviceModel.initModel(this);
        ContactModel.initModel(this);
        DeviceSettingsModel.initModel(this);
        FencesModel.initModel(this);
        ActInfoModel.initModel(this);
        SleepInfoModel.initModel(this);
        LbsModel.initModel(this);
        VcsModel.initModel(this);
        FileModel.initModel(this);
        CmsModel.initModel(this);
        AgendaModel.initModel(this);
        BadgeModel.initModel(this);
        HealthInfoModel.initModel(this);
        TimeLineModel.initModel(this);
        SportDataTimeStampModel.initModel(this);
        HealthSummaryInfoModel.initModel(this);
        WorkoutModel.initModel(this);
        DailyGoalModel.initModel(this);
        OriginalDataInfoModel.initModel(this);
    }

    private void initBleModel() {
        BindBleModel.initModel(this);
        AchievementBleModel.initModel(this);
        AlarmBleModel.initModel(this);
        CallBleModel.initModel(this);
        CameraBleModel.initModel(this);
        FactoryTestBleModel.initModel(this);
        FindMeBleModel.initModel(this);
        MusicBleModel.initModel(this);
        NotificationBleModel.initModel(this);
        SettingsBleModel.initModel(this);
        SportBleModel.initModel(this);
        SyncGestureBleModel.initModel(this);
        OtaBleModel.initModel(this);

        // Creates the BluetoothState singleton with the application context; the returned state is
        // discarded.
        BluetoothState.getInstance(this).getBleState();
        // Creates the command manager singleton during startup.
        JRDCommandManager.getInstance();
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    public String GetCountryZipCode() {
        if (!TextUtil.isEmpty(currCountryCode)) {
            return currCountryCode;
        }
        String CountryZipCode = "";
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM ISO code is upper-cased; when it is empty, the locale country is used instead.
        String countryIso = manager.getSimCountryIso().toUpperCase();
        if ((countryIso == null) || countryIso.isEmpty()) {
            countryIso = LocalUtils.getLocal().getCountry();
        }

        String[] rl = this.getResources().getStringArray(R.array.CountryCodes);
        for (String g : rl) {
            // Each resource entry is "code,ISO"; if countryIso is "XX" and an entry is "c,XX", the
            // result is "+c".
            String[] g1 = g.split(",");
            if (g1[1].trim().equals(countryIso.trim())) {
                CountryZipCode = g1[0];
                break;
            }
        }

        // With no match the result is just "+", and it is cached.
        currCountryCode = "+" + CountryZipCode;
        return currCountryCode;
    }

    private String getExternalStorageDirectory() {
        // Builds <external storage>/Android/data/<package>/ with a trailing separator.
        String dir = Environment.getExternalStorageDirectory().getPath()
                + File.separatorChar
                + "Android"
                + File.separatorChar
                + "data"
                + File.separatorChar
                + this.getPackageName()
                + File.separatorChar;
        File file = new File(dir);
        String state = Environment.getExternalStorageState();
        // The directory is created only when storage is mounted; the path is returned either way.
        if (state.equals("mounted") && !file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

}
