/*
 * Stores a visitor's body profile (gender, name, height, weight, birth date and unit) in a
 * preferences file named after Tracker.getName(), and reads it back with defaults that depend on
 * gender. The full save methods write through one shared editor, stamp "_mtime" in epoch seconds
 * and commit. They then mark the profile dirty and call sendProfileToBlueTooth, which hands the
 * data to SettingsSyncManager.syncPersonalInfo. The "Local" variants put the same keys but never
 * set the dirty flag or sync. saveAllProfileInfo writes only when the incoming Profile differs
 * from the stored values, and either way it sets four flags in CloudLoginStatePreference.
 */
package com.cyrero.movebond.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;
import com.cyrero.movebond.sync.SettingsSyncManager;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.viewEntity.Gender;
import com.cyrero.movebond.viewEntity.Profile;
import com.cyrero.movebond.viewEntity.Unit;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public final class ProfileVisitorPreference {
    /**
     * Set to true by the single-field save methods after a successful write, and read back through
     * isDirty.
     */
    private static final String KEY_PROFILE_DIRTY = "profile_dirty";
    /**
     * deletePreference writes this back as true right after wiping the store.
     */
    private static final String PROFILE_SET = "profile_set";
    private SharedPreferences mPreferences;
    /**
     * This one editor is shared by every writer, so a put stays pending until some later commit on
     * it.
     */
    private SharedPreferences.Editor mEditor;
    private static WeakReference<ProfileVisitorPreference> mInstance;
    private static final String TAG = "ProfileVisitorPreference";
    /**
     * Taken from the application object, so the profile flags and the sync never use a context
     * passed in by a caller.
     */
    private Context mContext = AndroidApplication.getInstance().getApplicationContext();

    /**
     * Builds a new instance on every call from the application context; neither the argument nor
     * mInstance is read here.
     */
    public static synchronized ProfileVisitorPreference getInstance(Context context) {
        ProfileVisitorPreference moffice = null;
        moffice = new ProfileVisitorPreference(AndroidApplication.getInstance().
                getApplicationContext());
        return moffice;
    }

    /**
     * Clears and drops the weak reference in mInstance; instances already handed out by
     * getInstance keep their own preferences and editor.
     */
    public static void close() {
        LogUtil.d(TAG, "close");
        if (mInstance != null) {
            mInstance.clear();
            mInstance = null;
        }
    }

    @SuppressLint("CommitPrefEdits")
	public void deletePreference() {
        if (mEditor != null) {
            mEditor.clear().commit();
            mEditor.putBoolean(PROFILE_SET, true).commit();
        }
    }

    /**
     * Removes all keys, including the dirty and profile-set flags, and returns whether the commit
     * succeeded.
     */
    public boolean clear() {
        LogUtil.d(TAG, "clear");
        return mEditor.clear().commit();
    }

    private ProfileVisitorPreference(Context context) {
        // Each tracker name gets its own store, because the file name ends with Tracker.getName().
        mPreferences = new SettingSharedPreferences(context, "basic_visitor__info_"
                + Tracker.getName());
        mEditor = mPreferences.edit();
    }

    /**
     * save profile info
     */
    @SuppressWarnings("deprecation")
    public boolean saveAllProfileInfo(Profile profile) {
        // Unset keys compare as the getters' defaults: gender female, height 160 or 175, birth
        // date 1985-2-12 and unit 2. Weight is read directly with a default of 0, not the gender
        // default.
        Gender gender = getGender();
        int height = getHeight();
        float weight = mPreferences.getFloat("float_weight_kg", 0);
        int birth_year = getYear();
        int birth_month = getMonth();
        int birth_day = getDay();
        int unit = getUnit();
        // When every field matches, nothing is written and no sync runs, but the four flags are
        // still set and true is returned. For example, a fresh store and a female, 160 cm, 0 kg,
        // 1985-2-12, unit 2 profile take this path.
        if (profile.gender == gender && profile.height == height && profile.weight == weight
                && profile.year == birth_year && profile.month == birth_month
                && profile.day == birth_day && profile.unit_value == unit) {
            CloudLoginStatePreference.getInstance(mContext).setProfileGenderFlag(true);
            CloudLoginStatePreference.getInstance(mContext).setProfileAgeFlag(true);
            CloudLoginStatePreference.getInstance(mContext).setProfileHeightFlag(true);
            CloudLoginStatePreference.getInstance(mContext).setProfileWeightFlag(true);
            return true;
        }
        // Any gender other than male, null included, is stored as 0, which getGender reads back as
        // female.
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
        mEditor.putInt("unit_weight", profile.unit_value);
        // The modification time comes from the profile rather than the clock, and the dirty flag
        // is left unchanged here.
        mEditor.putLong("_mtime", profile._mtime);
        mEditor.commit();
        // The sync runs after the commit, so it sees the newly stored values.
        sendProfileToBlueTooth();
        CloudLoginStatePreference.getInstance(mContext).setProfileGenderFlag(true);
        CloudLoginStatePreference.getInstance(mContext).setProfileAgeFlag(true);
        CloudLoginStatePreference.getInstance(mContext).setProfileHeightFlag(true);
        CloudLoginStatePreference.getInstance(mContext).setProfileWeightFlag(true);
        return true;
    }

    /**
     * user gender, stored as 1 for male and 0 otherwise
     */
    @SuppressLint("CommitPrefEdits")
	public void saveGender(Gender gender) {
        // The gender is committed at once, and the _mtime below goes out in a second commit.
        if (gender == Gender.male) {
            mEditor.putInt("gender", 1).commit();
        } else {
            mEditor.putInt("gender", 0).commit();
        }
        mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
        mEditor.commit();
        setDirty(true);
        sendProfileToBlueTooth();
    }
    
    @SuppressLint("CommitPrefEdits")
	public void saveLocalGender(Gender gender) {
        if (gender == Gender.male) {
            mEditor.putInt("gender", 1).commit();
        } else {
            mEditor.putInt("gender", 0).commit();
        }
        mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
    }

    public Gender getGender() {
        // An unset gender reads as 0, and so does any value other than 1; both map to female.
        int gender = mPreferences.getInt("gender", 0);
        LogUtil.d("ProfileVisitorPreference", "get visitor gender value:" + gender);
        if (gender == 1) {
            return Gender.male;
        } else {
            return Gender.female;
        }
    }
    
    @SuppressLint("CommitPrefEdits")
	public void saveName(String name) {
        mEditor.putString("name", name).commit();
        mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
        mEditor.commit();
        setDirty(true);
        sendProfileToBlueTooth();
    }
    
    /**
     * Returns defaultName when no name has been stored.
     */
    public String getName(String defaultName) {
        return mPreferences.getString("name", defaultName);
    }

    /**
     * @param height (cm)
     */
    @SuppressLint("CommitPrefEdits")
	public void saveHeight(int height) {
        mEditor.putInt("height_cm", height).commit();
        mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
        // The height was already committed on the line above, so only the dirty flag and the sync
        // depend on this second commit succeeding.
        if (mEditor.commit()) {
            LogUtil.d(TAG, "save visitor height to preference success");
            setDirty(true);
            sendProfileToBlueTooth();
        } else {
            LogUtil.d(TAG, "save visitor height to preference failure");
        }
    }

    /**
     * @param height (cm)
     */
    @SuppressLint("CommitPrefEdits")
	public void saveLocalHeight(int height) {
        // Like saveLocalGender, this leaves the _mtime put pending in the editor.
        mEditor.putInt("height_cm", height).commit();
        mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
    }

    public int getHeight() {
        int value = 0;
        int gender = mPreferences.getInt("gender", 0);
        // The default depends on the stored gender code: 0 or unset gives 160, 1 gives 175.
        if (gender == 0) {
            value = mPreferences.getInt("height_cm", 160);
        } else {
            value = mPreferences.getInt("height_cm", 175);
        }
        LogUtil.d(TAG, "get height:" + value);
        return value;
    }

    /**
     * @param weight (kg)
     */
    @SuppressLint("CommitPrefEdits")
	public void saveWeight(float weight) {
        mEditor.putFloat("float_weight_kg", weight).commit();
        mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
        // Success is judged only by the commit that carries _mtime; the weight itself was already
        // committed on the line above.
        if (mEditor.commit()) {
            LogUtil.d(TAG, "save visitor weight to preference success");
            setDirty(true);
            sendProfileToBlueTooth();
        } else {
            LogUtil.d(TAG, "save visitor weight to preference failure");
        }
    }

    /**
     * Rounds the stored kilograms to the nearest whole number, so 72.5 gives 73 and 72.4 gives 72.
     * With nothing stored, gender 0 gives 50 and gender 1 gives 75.
     */
    public int getWeight() {
        float value = 0f;
        int gender = mPreferences.getInt("gender", 0);
        if (gender == 0) {
            value = mPreferences.getFloat("float_weight_kg", 50);
        } else {
            value = mPreferences.getFloat("float_weight_kg", 75);
        }
        int result = Math.round(value);
        LogUtil.d(TAG, "get weight:" + result);
        return result;
    }

    /**
     * Uses the same defaults as getWeight but returns the stored float without rounding.
     */
    public float getWeightfloat() {
        float value = 0f;
        int gender = mPreferences.getInt("gender", 0);
        if (gender == 0) {
            value = mPreferences.getFloat("float_weight_kg", 50);
        } else {
            value = mPreferences.getFloat("float_weight_kg", 75);
        }

        return value;
    }
    
    @SuppressLint("CommitPrefEdits")
	public void saveBirth(int year, int month, int day) {
        // The three birth fields and _mtime all go out in a single commit.
        mEditor.putInt("birth_year", year);
        mEditor.putInt("birth_month", month);
        mEditor.putInt("birth_day", day);
        mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
        if (mEditor.commit()) {
            LogUtil.d(TAG, "save visitor birth to preference success");
            setDirty(true);
            sendProfileToBlueTooth();
        } else {
            LogUtil.d(TAG, "save visitor birth to preference failure");
        }
    }
    
    @SuppressLint("CommitPrefEdits")
	public void saveLocalBirth(int year, int month, int day) {
        mEditor.putInt("birth_year", year);
        mEditor.putInt("birth_month", month);
        mEditor.putInt("birth_day", day);
        mEditor.putLong("_mtime", System.currentTimeMillis() / 1000);
    }
    
    public int getYear() {
        // An unset birth date reads as year 1985, month 2, day 12.
        int year = mPreferences.getInt("birth_year", 1985);
        return year;
    }

    public int getMonth() {
        return mPreferences.getInt("birth_month", 2);
    }

    public int getDay() {
        return mPreferences.getInt("birth_day", 12);
    }

    /**
     * Subtracts the birth year from the current calendar year and ignores month and day. A birth
     * year equal to or after the current year gives 1 instead of zero or a negative number.
     */
    public int getAge(int year) {
        Calendar calendar = Calendar.getInstance();
        int current_year = calendar.get(Calendar.YEAR);
        int age = current_year - year;
        if (age > 0) {
            return age;
        } else {
            return 1;
        }
    }

    @SuppressLint("CommitPrefEdits")
	public void setDirty(boolean value) {
        LogUtil.d(TAG, "setDirty:" + value);
        // Commits right away, so the next isDirty call sees the new value.
        mEditor.putBoolean(KEY_PROFILE_DIRTY, value).commit();
    }

    public boolean isDirty() {
        boolean isdirty = mPreferences.getBoolean(KEY_PROFILE_DIRTY, false);
        return isdirty;
    }

    @SuppressLint("CommitPrefEdits")
	public void setProfile(boolean value) {
        LogUtil.d(TAG, "profile visitor has set :" + value);
        mEditor.putBoolean(PROFILE_SET, value).commit();
    }

    public boolean isSetProfile() {
        return mPreferences.getBoolean(PROFILE_SET, false);
    }

    /**
     * set unit value; 0, metric; 1, otherwise
     */
    @SuppressLint("CommitPrefEdits")
	public void setUnitValue(Unit unit) {
        // Anything other than metric, null included, is stored as 1.
        if (unit == Unit.metric) {
            mEditor.putInt("unit_weight", 0).commit();
        } else {
            mEditor.putInt("unit_weight", 1).commit();
        }
    }

    public int getUnit() {
        // Returns 2 when no unit has been stored, and setUnitValue never writes that value.
        int unit = mPreferences.getInt("unit_weight", 2);
        LogUtil.d(TAG, "get unit :" + unit);
        return unit;
    }

    /**
     * Reads the same key and default as getUnit, but without logging.
     */
    public int getUnitValue() {
        int unit = mPreferences.getInt("unit_weight", 2);
        return unit;
    }
    
    /**
     * The save methods call this after their commit, so the sync started here reads the values
     * just stored.
     */
    public void sendProfileToBlueTooth(){
    	Gender mGender = getGender();
    	Gender mGender2 = Gender.female;
    	SettingsSyncManager.syncPersonalInfo(mContext);
    }
}
