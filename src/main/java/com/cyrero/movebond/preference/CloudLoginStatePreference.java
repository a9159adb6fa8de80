/*
 * Keeps per-device cloud sync and login state in a preferences file named "cloud_login_sync_" plus
 * the tracker name, so each tracker name gets its own set of values. Callers get an instance
 * through getInstance, then use paired save and get methods. Each save writes one key and commits
 * it at once through one editor kept for the instance's life. The four sport and sleep timestamp
 * getters convert stored values to seconds, while the achievement and stamp getters return what
 * was stored.
 */
package com.cyrero.movebond.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;
import com.cyrero.movebond.data.model.AccountModel;

public final class CloudLoginStatePreference {
    /**
     * These key strings are the names kept on disk; renaming one leaves earlier saved values under
     * the old name, and the getter then returns its default.
     */
    private static final String KEY_SYNC_DAT_TCLOUD_IS_3RD_LOGIN = "sync_dat_is_3rd_login";
    private static final String KEY_SYNC_DATA_TCLOUD_IS_LOGIN = "sync_data_is_login";
    private static final String KEY_SYNC_DATA_TCLOUD_USER_ID = "sync_data_user_id";
    private static final String KEY_LAST_SYNC_DATA_TCLOUD_USER_ID = "last_sync_data_user_id";
    private static final String KEY_SYNC_DATA_TCLOUD_SPORT_LASTTIME = "sync_data_sport_lasttime";
    private static final String KEY_SYNC_DATA_TCLOUD_SLEEP_LASTTIME = "sync_data_sleep_lasttime";
    private static final String KEY_SYNC_DATE_TCLOUD_ACHIEVEMENT_LASTTIME = "sync_data_achievement_lasttime";
    private static final String KEY_LOCAL_DATE_TCLOUD_SLEEP_LASTTIME = "local_data_sleep_lasttime";
    private static final String KEY_LOCAL_DATE_TCLOUD_DASHBOARD_LASTTIME = "local_data_dashboard_lasttime";
    private static final String KEY_SYNC_DATE_TCLOUD_DASHBOARD_LASTTIME = "sync_data_dashboard_lasttime";
    private static final String KEY_SYNC_DATA_COMPLETE = "key_sync_data_complete";

    private static final String NEW_USER_ACTIVATION_STATE = "new_user_activation_state";//新用户激活状态
    private static final String NEW_USER_ACTIVATION_TAG = "new_user_activation_tag";//新用户激活中标签
    private static final String NEW_USER_ACTIVATION_USER_NAME = "new_user_activation_username";//激活中用户

    private static final String KEY_SYNC_DATA_TCLOUD_USER_NAME = "sync_data_user_name";

    private SharedPreferences.Editor mEditor;

    private SharedPreferences mPreferences;

    /**
     * The editor is taken once and kept, which is why the lint warning about an uncommitted editor
     * is suppressed; each setter commits its own change.
     */
    @SuppressLint("CommitPrefEdits")
    private CloudLoginStatePreference(Context context) {
        // Because the file name includes Tracker.getName(), a different tracker name reads and
        // writes a different file, and clear empties only the current one.
        mPreferences = new SettingSharedPreferences(
                context, "cloud_login_sync_" + Tracker.getName());
        mEditor = mPreferences.edit();
    }

    /**
     * The context argument is not used; the application context is always taken instead. A new
     * instance is built on every call and nothing is cached, so the synchronized lock covers only
     * construction.
     */
    public synchronized static CloudLoginStatePreference getInstance(Context context) {
        return new CloudLoginStatePreference(AndroidApplication.getInstance().getApplicationContext());
    }

    /**
     * Removes every key in this tracker's file, including user names and profile flags, and
     * returns the commit result, which is false if the write to storage failed.
     */
    public boolean clear() {
        return mEditor.clear().commit();
    }


    public void saveSyncDataTCloudUserId(String sync_data_user_id) {
        mEditor.putString(KEY_SYNC_DATA_TCLOUD_USER_ID, sync_data_user_id).commit();
    }

    public String getSyncDataTCloudUserId() {
        // Java evaluates the fallback uid on every call, even when a user id is already stored, so
        // the current account lookup always runs here.
        return mPreferences.getString(KEY_SYNC_DATA_TCLOUD_USER_ID, AccountModel.getInstance().getCurrentAccount().getUid());
    }

    public void saveLastCloudUserId(String sync_data_user_id){
        mEditor.putString(KEY_LAST_SYNC_DATA_TCLOUD_USER_ID,sync_data_user_id).commit();
    }

    public String getLastCloudUserId(){
        // Same fallback as the current user id: with nothing saved, the last user id equals the
        // current account's uid.
        return mPreferences.getString(KEY_LAST_SYNC_DATA_TCLOUD_USER_ID,AccountModel.getInstance().getCurrentAccount().getUid());
    }
    public void saveSyncDataTCloudSportLastTime(long sync_data_sport_lasttime) {
        mEditor.putLong(KEY_SYNC_DATA_TCLOUD_SPORT_LASTTIME, sync_data_sport_lasttime).commit();
    }

    public long getSyncDataTCloudSportLastTime() {
        // Stored values may be in seconds or in milliseconds. A 13-digit millisecond value such as
        // 1600000000000 becomes 1600000000 seconds, a 10-digit seconds value passes unchanged, and
        // the default 0 stays 0.
        long time = mPreferences.getLong(KEY_SYNC_DATA_TCLOUD_SPORT_LASTTIME, 0);
        // more than 12 digits means milliseconds; return seconds
        if(String.valueOf(time).length() > 12)
            time = time/1000;
        return time;
    }

    public void saveSyncDataTCloudSleepLastTime(long sync_data_sleep_lasttime) {
        mEditor.putLong(KEY_SYNC_DATA_TCLOUD_SLEEP_LASTTIME, sync_data_sleep_lasttime).commit();
    }

    public long getSyncDataTCloudSleepLastTime() {
        // Uses the same 12-digit test as the sport time, so callers may save sleep times in either
        // unit.
        long time = mPreferences.getLong(KEY_SYNC_DATA_TCLOUD_SLEEP_LASTTIME, 0);
        // more than 12 digits means milliseconds; return seconds
        if(String.valueOf(time).length() > 12)
            time = time/1000;
        return time;
    }


    public void saveLocalDataTCloudSleepLastTime(long sync_data_sleep_lasttime) {
        mEditor.putLong(KEY_LOCAL_DATE_TCLOUD_SLEEP_LASTTIME, sync_data_sleep_lasttime).commit();
    }

    public long getLocalDataTCloudSleepLastTime() {
        // The local sleep time is kept apart from the synced sleep time and is converted to
        // seconds in the same way.
        long time = mPreferences.getLong(KEY_LOCAL_DATE_TCLOUD_SLEEP_LASTTIME, 0);
        // more than 12 digits means milliseconds; return seconds
        if(String.valueOf(time).length() > 12)
            time = time/1000;
        return time;
    }


    /**
     * Writes under the dashboard key, which getLocalDataTCloudSportLastTime reads back, so the
     * local sport time and the dashboard time are one stored value.
     */
    public void  saveLocalDataTCloudSportLastTime(long sync_data_sleep_lasttime) {
        mEditor.putLong(KEY_LOCAL_DATE_TCLOUD_DASHBOARD_LASTTIME, sync_data_sleep_lasttime).commit();
    }

    public long getLocalDataTCloudSportLastTime() {
        long time = mPreferences.getLong(KEY_LOCAL_DATE_TCLOUD_DASHBOARD_LASTTIME, 0);
        // more than 12 digits means milliseconds; return seconds
        if(String.valueOf(time).length() > 12)
            time = time/1000;
        return time;
    }

    public void saveBiggetStampTime(long stamp) {
        // Kept under the sync-complete key, and the getter returns it unconverted, so callers must
        // keep to one unit.
        mEditor.putLong(KEY_SYNC_DATA_COMPLETE, stamp).commit();
    }

    public long getBiggetStampTime() {
        return mPreferences.getLong(KEY_SYNC_DATA_COMPLETE,0);

    }

    public void saveSyncDataTCloudAchievementLastTime(long sync_data_achievement_lasttime) {
        mEditor.putLong(KEY_SYNC_DATE_TCLOUD_ACHIEVEMENT_LASTTIME, sync_data_achievement_lasttime).commit();
    }

    public long getSyncDataTCloudAchievementLastTime() {
        // Returned as stored, unlike the sport and sleep times; it is 0 if never saved.
        return mPreferences.getLong(KEY_SYNC_DATE_TCLOUD_ACHIEVEMENT_LASTTIME, 0);
    }

    public static void close() {
    }

    /**
     * 更新用户资料标志
     */
    private static final String KEY_PROFILE_SETTINGS_STATE_IS_SYNC = "profile_settings_state_is_sync";

    public void setProfileSettingsStateIsSync(boolean isSync) {
        // Every profile flag defaults to false when never set, and clear resets them all at once.
        mEditor.putBoolean(KEY_PROFILE_SETTINGS_STATE_IS_SYNC, isSync).commit();
    }

    public boolean getProfileSettingsStateIsSync() {
        return mPreferences.getBoolean(KEY_PROFILE_SETTINGS_STATE_IS_SYNC, false);
    }

    private static final String KEY_PROFILE_NAME_FLAG = "profile_name_flag";

    public void setProfileNameFlag(boolean isSync) {
        mEditor.putBoolean(KEY_PROFILE_NAME_FLAG, isSync).commit();
    }

    public boolean getProfileNameFlag() {
        return mPreferences.getBoolean(KEY_PROFILE_NAME_FLAG, false);
    }

    private static final String KEY_PROFILE_GENDER_FLAG = "profile_gender_flag";

    public void setProfileGenderFlag(boolean isSync) {
        mEditor.putBoolean(KEY_PROFILE_GENDER_FLAG, isSync).commit();
    }

    public boolean getProfileGenderFlag() {
        return mPreferences.getBoolean(KEY_PROFILE_GENDER_FLAG, false);
    }

    private static final String KEY_PROFILE_AGE_FLAG = "profile_age_flag";

    public void setProfileAgeFlag(boolean isSync) {
        mEditor.putBoolean(KEY_PROFILE_AGE_FLAG, isSync).commit();
    }

    public boolean getProfileAgeFlag() {
        return mPreferences.getBoolean(KEY_PROFILE_AGE_FLAG, false);
    }

    private static final String KEY_PROFILE_HEIGHT_FLAG = "profile_height_flag";

    public void setProfileHeightFlag(boolean isSync) {
        mEditor.putBoolean(KEY_PROFILE_HEIGHT_FLAG, isSync).commit();
    }

    public boolean getProfileHeightFlag() {
        return mPreferences.getBoolean(KEY_PROFILE_HEIGHT_FLAG, false);
    }

    private static final String KEY_PROFILE_WEIGHT_FLAG = "profile_weight_flag";

    public void setProfileWeightFlag(boolean isSync) {
        mEditor.putBoolean(KEY_PROFILE_WEIGHT_FLAG, isSync).commit();
    }

    public boolean getProfileWeightFlag() {
        return mPreferences.getBoolean(KEY_PROFILE_WEIGHT_FLAG, false);
    }

    private static final String KEY_LAST_LOGIN_USER_NAME = "last_login_user_name";

    public void setLastLogInUserName(String userName) {
        mEditor.putString(KEY_LAST_LOGIN_USER_NAME, userName).commit();
    }

    public String getLastLogInUserName() {
        // Returns an empty string, not null, when no name was saved.
        return mPreferences.getString(KEY_LAST_LOGIN_USER_NAME, "");
    }


}
