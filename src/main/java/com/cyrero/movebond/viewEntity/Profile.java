/*
 * Holds a user's profile values for display, filled from an Account, and defines string key
 * constants for profile fields. The comparison method matches profiles only on a chosen subset of
 * fields.
 */
package com.cyrero.movebond.viewEntity;

import com.cyrero.movebond.data.uiEntity.Account;

public class Profile {
    public static final String USER_NAME = "user_name";
    public static final String USER_PASSWORD = "user_password";
    public static final String LAST_LOGIN_USER_NAME = "last_login_user_name";
    public static final String PROFILE_NAME_FLAG = "profile_name_flag";
    public static final String PROFILE_GENDER_FLAG = "profile_gender_flag";
    public static final String PROFILE_AGE_FLAG = "profile_age_flag";
    public static final String PROFILE_HEIGHT_FLAG = "profile_height_flag";
    public static final String PROFILE_WEIGHT_FLAG = "profile_weight_flag";
    public static final String PHOTO_LAST_UPDATETIME = "photo_last_updatetime";

    public static final String NAME = "name";
    public static final String ICON_ID = "icon_id";
    public static final String HEIGHT = "height_cm";
    public static final String AGE = "age";
    public static final String WEIGHT = "float_weight_kg";
    public static final String GENDER = "gender";
    public static final String YEAR = "birth_year";
    public static final String MONTH = "birth_month";
    public static final String DAY = "birth_day";
    public static final String MTIME = "_mtime";
    public static final String UNIT_VALUE = "unit_value";
    public static final String UNIT_WEIGHT = "unit_weight";

    public String name;
    public int height;
    public float weight;
    public int age;
    public Gender gender;
    public int year;
    public int month;
    public int day;
    public long _mtime;
    public int unit_value;
    public int unit_weight;
    public String icon_id;
    public int habitualHand;

    /**
     * An overload taking a Profile, not an override of Object.equals; it compares hand, height,
     * weight, age, gender, weight unit and icon id, and ignores name, birth date, _mtime and
     * unit_value.
     */
    public boolean equals(Profile myProfile) {
        if (myProfile == null) {
            return false;
        }
        if (myProfile.habitualHand != this.habitualHand) {
            return false;
        }
        if (myProfile.height != this.height) {
            return false;
        }
        // Weights are compared with exact float equality.
        if (myProfile.weight != this.weight) {
            return false;
        }
        if (myProfile.age != this.age) {
            return false;
        }
        if (myProfile.gender != this.gender) {
            return false;
        }
        if (myProfile.unit_weight != this.unit_weight) {
            return false;
        }
        // Either icon_id may be null; two null values are treated as equal.
        if (myProfile.icon_id == null ? this.icon_id != null : !myProfile.icon_id.equals(this.icon_id)) {
            return false;
        }
        return true;
    }

    /**
     * The account must not be null; every field is copied straight from it, and the int cast drops
     * any fraction from the height.
     */
    public Profile(Account account) {
        this.name = account.getNickname();
        this.height = (int) account.getHeight();
        this.unit_value = account.getUnit_value();
        this.weight = account.getWeight();
        this.gender = transferGender(account.getGender());
        this.year = account.getBirth_year();
        this.month = account.getBirth_month();
        // The day comes from the account's birth date field.
        this.day = account.getBirth_date();
        this.age = account.getAge();
        this._mtime = account.getMtime();
        this.icon_id = account.getProfile();
        this.habitualHand = account.getOrientation();
        this.unit_weight = account.getUnit_weight_value();
    }

    /**
     * The match is exact and case-sensitive, so "female" gives female, while "Female", null or any
     * other value falls back to male.
     */
    private Gender transferGender(String gender) {
        if ("male".equals(gender)) {
            return Gender.male;
        } else if ("female".equals(gender)) {
            return Gender.female;
        }
        return Gender.male;
    }
}
