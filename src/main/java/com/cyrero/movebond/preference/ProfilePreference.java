/*
 * Keeps the signed-in user's profile (gender, name, height, weight, birth date, units, icon and a
 * modification time) in a SharedPreferences file per tracker, and hands most profile calls to
 * ProfileVisitorPreference when no account is logged in. Setters come in two kinds. The plain
 * saves write, stamp "_mtime" in epoch seconds, mark the profile dirty for cloud sync, broadcast a
 * change intent and push personal info to the watch. The "Local" variants are used for server data
 * and skip both the dirty flag and the broadcast. Getters fill gaps with fixed or gender-based
 * defaults, and the file also holds login bookkeeping such as device name, login time and photo
 * update time.
 */
package com.cyrero.movebond.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.sync.SettingsSyncManager;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.viewEntity.Gender;
import com.cyrero.movebond.viewEntity.Profile;
import com.cyrero.movebond.viewEntity.Unit;

import java.util.Calendar;

public final class ProfilePreference {
    private static final String TAG = "ProfilePreference";
    /**
     * Key of the "profile has been set" flag; deletePreference writes it back as true right after
     * wiping the file.
     */
    private static final String PROFILE_SET = "profile_set";
    /**
     * Key of the sync flag that user-facing saves set to true and isDirty reads, defaulting to
     * false.
     */
    private static final String KEY_PROFILE_DIRTY = "profile_dirty";

    /**
     * Fallback height returned whenever the stored or visitor height is 0.
     */
    private static int defaultHeight = 170;
    /**
     * Fallback weight returned whenever the rounded stored weight, or the visitor weight, is 0.
     */
    private static int defaultweight = 55;

    private SharedPreferences mPreferences;
    /**
     * One editor is made in the constructor and shared by every method, so a put not followed by a
     * commit stays pending and is written by whichever commit comes next.
     */
    private SharedPreferences.Editor mEditor;
    private Context mContext;
    private ProfileVisitorPreference mVisitorPreferences;

    /**
     * The profile file name is "basic_info_" plus the tracker name, so each tracker keeps its own
     * profile; mContext is always the application context, used for broadcasts and sync.
     */
    private ProfilePreference(Context context) {
        mContext = AndroidApplication.getInstance().getApplicationContext();
        mPreferences = new SettingSharedPreferences(context, "basic_info_" +
                Tracker.getName());
        mVisitorPreferences = ProfileVisitorPreference.getInstance(mContext);
        mEditor = mPreferences.edit();
    }

    /**
     * Builds a new instance on every call, and the caller's context is replaced by the application
     * context.
     */
    public static synchronized ProfilePreference getInstance(Context context) {
        return new ProfilePreference(AndroidApplication.getInstance().getApplicationContext());
    }

    /**
     * 删除所有保存的用户基本数据
     * */
    public void deletePreference() {
        // Writing PROFILE_SET back to true after the clear means isSetProfile still reports true
        // once the profile data is gone.
        if (mEditor != null) {
            mEditor.clear().commit();
            mEditor.putBoolean(PROFILE_SET, true).commit();
        }
    }

    /**
     * 清除SP中的所有条目
     */
    public boolean clear() {
        LogUtil.d(TAG, "clear");
        // Unlike deletePreference this leaves PROFILE_SET absent, so isSetProfile returns false
        // afterwards.
        return mEditor.clear().commit();
    }

    /**
     * 保存所有人的信息
     */
    public boolean saveAllProfileInfo(Account account) {
        // When logged in, rewrites the stored profile only if a field differs from the account and
        // returns true whether or not anything was written; for visitors the visitor store's
        // result is returned.
        Profile profile = new Profile(account);
        if (AccountModel.getInstance().isLogin()) {
            Gender gender = getGender();
            int height = getHeight();
            // Reads the raw float instead of getWeight, which rounds and substitutes defaults, so
            // the comparison with profile.weight is exact.
            float weight = mPreferences.getFloat("float_weight_kg", 0);
            int year = getYear();
            int month = getMonth();
            int day = getDay();
            if (profile.gender != gender || profile.height != height
                    || profile.weight != weight || profile.year != year || profile.month != month || profile.day != day
                    || profile.unit_value != getUnitValue() || profile.unit_weight != getUnit_weight()) {
                //修改本地数据库
                if (profile.gender == Gender.male) {
                    mEditor.putInt("gender", 1);
                } else {
                    mEditor.putInt("gender", 0);
                }
                // Any unit value other than british is stored as metric, and below any weight unit
                // other than lbs is stored as kg.
                if (profile.unit_value == Unit.british.getValue()) {
                    mEditor.putInt("unit_value", Unit.british.getValue());
                } else {
                    mEditor.putInt("unit_value", Unit.metric.getValue());
                }
                if (profile.unit_weight == Unit.lbs.getValue()) {
                    mEditor.putInt("unit_weight", Unit.lbs.getValue());
                } else {
                    mEditor.putInt("unit_weight", Unit.kg.getValue());
                }

                mEditor.putInt("height_cm", profile.height);
                mEditor.putFloat("float_weight_kg", profile.weight);
                mEditor.putInt("birth_year", profile.year);
                mEditor.putInt("birth_month", profile.month);
                mEditor.putInt("birth_day", profile.day);
                // The modification time is taken from the account rather than the clock, so the
                // local copy carries the server's timestamp.
                mEditor.putLong("_mtime", profile._mtime);
                mEditor.putString("icon_id", profile.icon_id);
                mEditor.commit();
                // The broadcast and the watch sync run only when at least one compared field
                // changed.
                sendProfileBroadcast();
                sendProfileToBlueTooth();
            }
        } else {
            return mVisitorPreferences.saveAllProfileInfo(profile);
        }

        return true;
    }

    /**
     * 同步服务器时保存云端返回的所有人的信息
     */
    public boolean saveAllProfileInfoOnly2Local(Account account) {
        // Server-sync variant: it does not compare or write unit_value, sets no dirty flag and
        // sends no broadcast, but still pushes to the watch when a field changed.
        Profile profile = new Profile(account);
        if (AccountModel.getInstance().isLogin()) {
            Gender gender = getGender();
            int height = getHeight();
            float weight = mPreferences.getFloat("float_weight_kg", 0);
            int year = getYear();
            int month = getMonth();
            int day = getDay();
            int unit_weight = getUnit_weight();
            if (profile.gender != gender || profile.height != height
                    || profile.weight != weight || profile.year != year || profile.month != month || profile.day != day
                    || profile.unit_weight != unit_weight) {
                //修改本地数据库
                if (profile.gender == Gender.male) {
                    mEditor.putInt("gender", 1);
                } else {
                    mEditor.putInt("gender", 0);
                }

                mEditor.putInt("height_cm", profile.height);
                mEditor.putFloat("float_weight_kg", profile.weight);
                mEditor.putInt("birth_year", profile.year);
                mEditor.putInt("birth_month", profile.month);
                mEditor.putInt("birth_day", profile.day);
                mEditor.putInt("unit_weight", profile.unit_weight);
                mEditor.putLong("_mtime", profile._mtime);
                mEditor.putString("icon_id", profile.icon_id);
                mEditor.commit();
                sendProfileToBlueTooth();
            }
            // These four cloud state flags are set on every logged-in call, even when nothing
            // differed.
            CloudLoginStatePreference.getInstance(mContext).setProfileGenderFlag(true);
            CloudLoginStatePreference.getInstance(mContext).setProfileAgeFlag(true);
            CloudLoginStatePreference.getInstance(mContext).setProfileHeightFlag(true);
            CloudLoginStatePreference.getInstance(mContext).setProfileWeightFlag(true);
        } else {
            return mVisitorPreferences.saveAllProfileInfo(profile);
        }

        return true;
    }


    /**
     * 保存性别
     */
    public void saveGender(Gender gender) {
        if (AccountModel.getInstance().isLogin()) {
            // Gender is stored as 1 for male and 0 otherwise, matching getGender, which reads 1 as
            // male and anything else as female.
            if (gender == Gender.male) {
                mEditor.putInt("gender", 1).commit();
            } else {
                mEditor.putInt("gender", 0).commit();
            }
            // The modification time is in seconds since the epoch, not milliseconds.
            mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
            mEditor.commit();
            //保存成功后，将配置文件标记为脏，以备云端同步用
            setDirty(true);
            sendProfileBroadcast();
            sendProfileToBlueTooth();
        } else {
            mVisitorPreferences.saveGender(gender);
        }

    }

    /**
     * The gender is committed at once, while the "_mtime" put stays pending in the shared editor
     * until some later commit.
     */
    public void saveLocalGender(Gender gender) {
        if (AccountModel.getInstance().isLogin()) {
            if (gender == Gender.male) {
                mEditor.putInt("gender", 1).commit();
            } else {
                mEditor.putInt("gender", 0).commit();
            }
            mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
        } else {
            mVisitorPreferences.saveGender(gender);
        }
    }

    /**
     * 获取性别
     */
    public Gender getGender() {
        if (AccountModel.getInstance().isLogin()) {
            // A missing key reads as 0, so a profile that never had gender saved reports female.
            int value = mPreferences.getInt("gender", 0);
            LogUtil.d(TAG, "get gender value:" + value);
            if (value == 1) {
                return Gender.male;
            } else {
                return Gender.female;
            }
        } else {
            return mVisitorPreferences.getGender();
        }
    }

    //名字

    /**
     * 保存用户名字
     */
    public void saveName(String name) {
        if (AccountModel.getInstance().isLogin()) {
            // The name is committed first and the timestamp in a second commit, so the two are not
            // written together.
            mEditor.putString("name", name).commit();
            mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
            mEditor.commit();
            //保存成功后，将配置文件标记为脏，以备云端同步用
            setDirty(true);
            sendProfileBroadcast();
            sendProfileToBlueTooth();
        } else {
            mVisitorPreferences.saveName(name);
        }
    }

    public void savelocalName(String name) {
        if (AccountModel.getInstance().isLogin()) {
            mEditor.putString("name", name).commit();
            mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
            mEditor.commit();
        } else {
            mVisitorPreferences.saveName(name);
        }
        // The cloud name flag is set in both the logged-in and the visitor branch.
        CloudLoginStatePreference.getInstance(mContext).setProfileNameFlag(true);
    }

    /**
     * 得到用户名字
     */
    public String getName(String defaultValue) {
        if (AccountModel.getInstance().isLogin()) {
            return mPreferences.getString("name", defaultValue);
        } else {
            return mVisitorPreferences.getName(defaultValue);
        }
    }

    //身高

    /**
     * 保存身高
     */
    public void saveHeight(int heightCm) {
        if (AccountModel.getInstance().isLogin()) {
            mEditor.putInt("height_cm", heightCm).commit();
            mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
            // Dirty flag, broadcast and watch sync follow only when the timestamp commit reports
            // success.
            if (mEditor.commit()) {
                LogUtil.d("ProfilePreference", "save height to preference success");
                //保存成功后，将配置文件标记为脏，以备云端同步用
                setDirty(true);
                sendProfileBroadcast();
                sendProfileToBlueTooth();
            } else {
                LogUtil.d("ProfilePreference", "save height to preference failure");
            }
        } else {
            mVisitorPreferences.saveHeight(heightCm);
        }
    }

    public void saveLocalHeight(int heightCm) {
        if (AccountModel.getInstance().isLogin()) {
            mEditor.putInt("height_cm", heightCm).commit();
            mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
        } else {
            mVisitorPreferences.saveHeight(heightCm);
        }
    }

    /**
     * 获得身高
     */
    public int getHeight() {
        if (AccountModel.getInstance().isLogin()) {
            int height;
            // The default height depends on the stored gender: 160 when gender is 0 or missing,
            // 175 when male; a stored 0 still becomes 170 below.
            if (mPreferences.getInt("gender", 0) == 0) {
                height = mPreferences.getInt("height_cm", 160);
            } else {
                height = mPreferences.getInt("height_cm", 175);
            }

            LogUtil.d(TAG, "get height:" + height);
            return (height == 0) ? defaultHeight : height;
        } else {
            int height = mVisitorPreferences.getHeight();
            return height == 0 ? defaultHeight : height;
        }
    }

    //体重

    /**
     * 保存用户体重
     */
    public void saveWeight(float weightKg) {
        if (AccountModel.getInstance().isLogin()) {
            mEditor.putFloat("float_weight_kg", weightKg).commit();
            mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
            if (mEditor.commit()) {
                LogUtil.d("ProfilePreference", "save weight to preference success");
                //保存成功后，将配置文件标记为脏，以备云端同步用
                setDirty(true);
                sendProfileBroadcast();
                sendProfileToBlueTooth();
            } else {
                LogUtil.d("ProfilePreference", "save weight to preference failure");
            }
        } else {
            mVisitorPreferences.saveWeight(weightKg);
        }
    }

    /**
     * 保存用户体重
     * 只保存在本地，不再与云端同步，不发广播
     */
    public void saveLocalWeight(float weightKg) {
        if (AccountModel.getInstance().isLogin()) {
            mEditor.putFloat("float_weight_kg", weightKg).commit();
            mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
        } else {
            mVisitorPreferences.saveWeight(weightKg);
        }
    }


    /**
     * 获得用户体重
     */
    public int getWeight() {
        if (AccountModel.getInstance().isLogin()) {
            float weight;
            // The defaults are 50 for female or missing gender and 75 for male; the value is then
            // rounded, so 62.5 gives 63, and 0.4 rounds to 0 and returns 55.
            if (mPreferences.getInt("gender", 0) == 0)
                weight = mPreferences.getFloat("float_weight_kg", 50);
            else
                weight = mPreferences.getFloat("float_weight_kg", 75);
            //四舍五入
            weight = Math.round(weight);
            int iWeight = (int) weight;
            LogUtil.d(TAG, "get weight:" + iWeight);
            return (iWeight == 0) ? defaultweight : iWeight;
        } else {
            float weight = mVisitorPreferences.getWeight();
            // The visitor weight is truncated by the cast rather than rounded, so 62.7 gives 62.
            return (int) (weight == 0.0 ? defaultweight : weight);
        }

    }

    /**
     * Returns the unrounded weight with the same gender-based defaults but no substitution for 0.
     */
    public float getWeightfloat() {
        if (AccountModel.getInstance().isLogin()) {
            float weight;
            if (mPreferences.getInt("gender", 0) == 0)
                weight = mPreferences.getFloat("float_weight_kg", 50);
            else
                weight = mPreferences.getFloat("float_weight_kg", 75);
            return weight;
        } else {
            return mVisitorPreferences.getWeightfloat();
        }

    }

    //生日

    /**
     * 保存生日
     */
    public void saveBirth(int year, int month, int day) {
        if (AccountModel.getInstance().isLogin()) {
            // All three birth fields and the timestamp go out in a single commit, so the later
            // steps see either all of them written or a failure.
            mEditor.putInt("birth_year", year);
            mEditor.putInt("birth_month", month);
            mEditor.putInt("birth_day", day);
            mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
            if (mEditor.commit()) {
                LogUtil.d("ProfilePreference", "save birth to preference success");
                //保存成功后，将配置文件标记为脏，以备云端同步用
                setDirty(true);
                sendProfileBroadcast();
                sendProfileToBlueTooth();
            } else {
                LogUtil.d("ProfilePreference", "save birth to preference failure");
            }
        } else {
            mVisitorPreferences.saveBirth(year, month, day);
        }
    }

    /**
     * 保存生日
     */
    public void saveLocalBirth(int year, int month, int day) {
        if (AccountModel.getInstance().isLogin()) {
            mEditor.putInt("birth_year", year);
            mEditor.putInt("birth_month", month);
            mEditor.putInt("birth_day", day);
            mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
            // The commit result is ignored, and neither the dirty flag nor the broadcast is
            // touched.
            mEditor.commit();
        } else {
            mVisitorPreferences.saveBirth(year, month, day);
        }
    }

    /**
     * 获得出生年
     */
    public int getYear() {
        if (AccountModel.getInstance().isLogin()) {
            // Month and day below default to 2 and 12 alongside this year when no birth date was
            // saved.
            return mPreferences.getInt("birth_year", 1985);
        } else {
            return mVisitorPreferences.getYear();
        }
    }

    /***
     * 获得出生月
     */
    public int getMonth() {
        if (AccountModel.getInstance().isLogin()) {
            return mPreferences.getInt("birth_month", 2);
        } else {
            return mVisitorPreferences.getMonth();
        }
    }

    /***
     * 获得出生日
     */
    public int getDay() {
        if (AccountModel.getInstance().isLogin()) {
            return mPreferences.getInt("birth_day", 12);
        } else {
            return mVisitorPreferences.getDay();
        }
    }

    /**
     * 获取年龄（通过年份转换）
     */
    public int getAge(int year) {
        // Age is the current calendar year minus the birth year, ignoring month and day; a birth
        // year equal to or after the current year gives 0 or less and is clamped to 1.
        int age = Calendar.getInstance().get(Calendar.YEAR) - year;
        if (age <= 0) {
            age = 1;
        }
        return age;
    }

    /**
     * 获取保存的时间戳
     */
    public long getMTime() {
        // While no timestamp is stored this returns the current time in seconds.
        return mPreferences.getLong("_mtime", System.currentTimeMillis() / 1000);
    }

    public void setMTime(long time) {
        mEditor.putLong("_mtime", time).commit();
    }

    /**
     * This accessor and the user name and password ones below skip the login check and always use
     * the tracker's profile file.
     */
    public String getIconId() {
        return mPreferences.getString("icon_id", "");
    }

    public void setIconId(String iconId) {
        mEditor.putString("icon_id", iconId).commit();
    }

    /**
     * 用户名和密码
     */
    public String getUserName() {
        return mPreferences.getString("user_name", "");
    }

    public void setUserName(String name) {
        mEditor.putString("user_name", name).commit();
    }

    public String getPassWord() {
        return mPreferences.getString("user_password", "");
    }

    public void setPassWord(String psw) {
        mEditor.putString("user_password", psw).commit();
    }

    /**
     * 保存图像的ID
     */
    public void saveIconId(String iconId) {
        // Both branches write the icon into this file, because the visitor store keeps no icon and
        // getIconId reads this one.
        if (AccountModel.getInstance().isLogin()) {
            mEditor.putString("icon_id", iconId).commit();
            mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
            mEditor.commit();
            //保存成功后，将配置文件标记为脏，以备云端同步用
            setDirty(true);
            sendProfileBroadcast();
            sendProfileToBlueTooth();
        } else {
            // the visitor's profile keeps no icon, and getIconId reads this one
            mEditor.putString("icon_id", iconId).commit();
        }
    }

    /**
     * 同步个人数据到手表
     */
    public void sendProfileToBlueTooth() {
        // Pushes the current personal info to the watch through SettingsSyncManager with the
        // application context.
        Gender gender = getGender();
        if (gender == Gender.female)
            SettingsSyncManager.syncPersonalInfo(mContext);
        else
            SettingsSyncManager.syncPersonalInfo(mContext);
    }

    /**
     * 发送广播通知用户信息更新
     */
    public void sendProfileBroadcast() {
        // The intent carries no extras, so receivers get only the notice and have to read the new
        // values from the store.
        Intent intent = new Intent(Constants.ACTION_PROFILE_CHANGE_INTENT);
        mContext.sendBroadcast(intent);
    }

    /**
     * 设置或取消profile脏标志
     *
     * @param flag true：脏数据（需要更新给服务器）
     */
    public void setDirty(boolean flag) {
        LogUtil.d(TAG, "setDirty:" + flag);
        // Committed at once, independent of any pending puts' outcome, though those pending puts
        // are written by this commit too.
        mEditor.putBoolean(KEY_PROFILE_DIRTY, flag).commit();
    }

    public static void close() {

    }

    /**
     * 获取在profile中是否有脏数据
     *
     * @return true：脏数据（需要更新给服务器）
     */
    public boolean isDirty() {
        return mPreferences.getBoolean(KEY_PROFILE_DIRTY, false);
    }

    public void setProfile(boolean flag) {
        LogUtil.d(TAG, "profile has set :" + flag);
        // Writes the same flag that deletePreference forces to true and clear removes.
        mEditor.putBoolean(PROFILE_SET, flag).commit();
    }

    public boolean isSetProfile() {
        return mPreferences.getBoolean(PROFILE_SET, false);
    }

    public int getUnit_weight() {
        // Read without a login check, so visitors get this file's value too, with 2 when the key
        // is missing.
        int value = mPreferences.getInt("unit_weight", 2);
        LogUtil.d(TAG, "get unit :" + value);
        return value;
    }

    /**
     * 获得单位
     */
    public int getUnitValue() {
        if (AccountModel.getInstance().isLogin()) {
            // Logged-in users get 2 when no unit was saved; visitors get the visitor store's
            // value.
            int value = mPreferences.getInt("unit_value", 2);
            LogUtil.d(TAG, "get unit value:" + value);
            return value;
        } else {
            return mVisitorPreferences.getUnitValue();
        }

    }

    public void setPhotoLastUpdateTime(long time) {
        mEditor.putLong("photo_last_updatetime", time).commit();
    }

    public long getPhotoLastUpdateTime() {
        // Returns 0 while no photo update time has been recorded.
        return mPreferences.getLong("photo_last_updatetime", 0);
    }

    public String getLoginDeviceName() {
        // Falls back to the literal "other device" when no name was saved.
        return mPreferences.getString("login_device_name", "other device");
    }

    public boolean saveLoginDeviceName(String deviceName) {
        // Blank names are rejected with false and nothing is written.
        if (TextUtil.isBlank(deviceName)) {
            return false;
        }
        return mEditor.putString("login_device_name", deviceName).commit();
    }

    public long getLoginTime() {
        return mPreferences.getLong("login_time", 0);
    }

    public boolean saveLoginTime(long loginTime) {
        // Zero or negative times are rejected with false and nothing is written; otherwise the
        // commit result is returned.
        if (loginTime <= 0) {
            return false;
        }
        return mEditor.putLong("login_time", loginTime).commit();
    }
}
