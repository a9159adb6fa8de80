/*
 * Shared constants: default plan targets, profile defaults and input bounds in paired unit sets,
 * SharedPreferences keys and broadcast action strings, plus one mutable global flag. The Pref_
 * keys join two literal strings, so they are compile-time constants and are copied into the code
 * that uses them. ACTION and the actions built on it call getName, so they are computed when this
 * class initializes and depend on its name and package.
 */
package com.cyrero.movebond.util;

public class Constants {

    /**
     * 60 * 60 * 1000 = 3,600,000. These products are int arithmetic, which can hold about 24.8
     * days of milliseconds before overflowing silently.
     */
    public static final int DEFAULT_PLAN_DURATION = 60 * 60 * 1000; // ms
    public static final int DEFAULT_PLAN_CALORIE = 500; // k
    public static final int DEFAULT_PLAN_METRIC_DISTANCE = 5000; // m
    /**
     * 8 * 3600 * 1000 = 28,800,000, well inside the int range.
     */
    public static final int DEFAULT_PLAN_SLEEP = 8 * 3600 * 1000; // ms
    public static final int DEFAULT_PLAN_STEP = 10000;
    /**
     * As a double it promotes int operands, so 5000 * imperialk is about 3106.86 and stays
     * fractional until cast, which truncates.
     */
    public static final double imperialk = 0.6213712096214294;

    public static final String VISITOR_ICON = "_moveband2_visitor_icon";

    /**
     * PROFILE_DEFAULT_BIRTHDAY_YEAR below holds the same 1985 separately, so changing one does not
     * change the other.
     */
    public static final int PROFILE_DEFAULT_YEAR = 1985;
    public static final int PROFILE_DEFAULT_MONTH = 2;
    public static final int PROFILE_DEFAULT_DAY = 12;

    /**
     * Each plain bound and its _INCH partner keep a ratio of about 2.54 (272 / 107, 50 / 20).
     */
    public static final int PROFILE_HEIGHT_MAX = 272;
    public static final int PROFILE_HEIGHT_MAX_INCH = 107;
    public static final int PROFILE_HEIGHT_MIN = 50;
    public static final int PROFILE_HEIGHT_MIN_INCH = 20;
    public static final int PROFILE_WEIGHT_MAX = 300;
    public static final int PROFILE_WEIGHT_MIN = 20;
    /**
     * The _LBS bounds are the plain weight bounds times 2.2: 300 * 2.2 = 660 and 20 * 2.2 = 44.
     */
    public static final int PROFILE_WEIGHT_MAX_LBS = 660;
    public static final int PROFILE_WEIGHT_MIN_LBS = 44;

    public static final int PROFILE_DEFAULT_HEIGHT_MALE = 170;
    /**
     * Together these give 5 * 12 + 7 = 67 inches.
     */
    public static final int PROFILE_DEFAULT_HEIGHT_MALE_FOOT = 5;
    public static final int PROFILE_DEFAULT_HEIGHT_MALE_INCH = 7;
    public static final int PROFILE_DEFAULT_WEIGHT_MALE = 75;
    /**
     * 165 equals 75 * 2.2, the same factor as the _LBS bounds.
     */
    public static final int PROFILE_DEFAULT_WEIGHT_MALE_INCH = 165;

    public static final int PROFILE_DEFAULT_HEIGHT_FEMALE = 160;
    public static final int PROFILE_DEFAULT_WEIGHT_FEMALE = 50;
    public static final int PROFILE_DEFAULT_BIRTHDAY_YEAR = 1985;

    /**
     * This second male default (175) coexists with 170 above; its partner 69 matches 175 / 2.54,
     * about 68.9.
     */
    public static final int PROFILE_DEFAULT_MALE_HEIGHT = 175;
    public static final int PROFILE_DEFAULT_MALE_HEIGHT_INCH = 69;
    public static final int PROFILE_DEFAULT_FEMALE_HEIGHT = 160;
    public static final String Key_Data_Preference = "com.cyrero.movebond";

    /**
     * The prefix makes Pref_First_Run equal "movebond.Pref_First_Run".
     */
    public static final String Key_Data_Preference_key = "movebond.";
    public static final String Pref_First_Run = Key_Data_Preference_key + "Pref_First_Run";
    public static final String Pref_Init_Profile_Succ = Key_Data_Preference_key + "Pref_Init_Profile_Succ";
    /**
     * Evaluates to "action.com.cyrero.movebond.util.Constants.", so renaming or moving this class
     * changes every action string built from it.
     */
    public static final String ACTION = "action." + Constants.class.getName() + ".";
    public static final String download_action = ACTION + "ota_download_action";

    public static final String INTENT_ACTION_WRITE_TOKEN = ACTION + "intent_action_write_token";

    public static final String INTENT_ACTION_DEBUG_TEST = ACTION + "intent_action_debug_test";
    public static final String ACTION_PROFILE_CHANGE_INTENT = ACTION + "ACTION_PROFILE_CHANGE";
    public static final String ACTION_PLAN_INIT_CHANGE_INTENT = ACTION + "ACTION_PLAN_INIT_CHANGE";
    public static final String ACTION_GET_DATA_AT_ONCE = ACTION + "ACTION_GET_DATA_AT_ONCE";
    public static final String ACTION_ALLOW_SYNC_DATA = ACTION + "ACTION_ALLOW_SYNC_DATA";
    public static final String ACTION_SYNC_DATA_COMPLETE = ACTION + "SyncDataComplete";

    public static final String CRASH_INTENT = Constants.ACTION + "apk_crash";

    public static final String NOTIFICATION_UPDATE_DIALOG = Constants.ACTION + "NOTIFICATION_UPDATE_DIALOG";
    public static final String NOTIFICATION_SEND_SELECTED_PIC = Constants.ACTION + "NOTIFICATION_SEND_SELECTED_PIC";

    public static final String VISITOR_ID = "00000000000000000000000000000000";

    public static final String KEY_DEVICE_INFO_MODEL_NUM = "key_device_info_model_num";

    /*setting*/

    public static final String KEY_SETTING_BATTERY_PROGRESS = "key_setting_battery_progress";
    public static final String KEY_SETTING_BATTERY_CHARGING_STATUS = "key_setting_battery_charging_status";
    public static final String KEY_SETTING_MESSAGE = "key_setting_message";
    public static final String KEY_SETTING_BATTERY_TIME = "key_setting_battery_time";
    public static final String KEY_SETTING_BATTERY_LEVEL = "key_setting_battery_level";
    public static final String KEY_SETTING_CURRENT_DOWNLOAD_VERSION = "key_setting_current_download_version";
    public static final String KEY_SETTING_SERIAL_VERSION = "key_setting_serial_version";
    public static final String KEY_SETTING_ALARM = "key_setting_alarm";
    public static final String KEY_SETTING_ROM_FOTA_VERSION = "key_setting_rom_fota_version";
    public static final String KEY_SETTING_ROM_BOOTLOADER_VERSION = "key_setting_rom_bootloader_version";
    public static final String KEY_SETTING_ROM_CSR_VERSION = "key_setting_rom_csr_version";
    public static final String KEY_SETTING_ROM_UBOOT_VERSION = "key_setting_rom_Uboot_version";
    public static final String KEY_SETTING_ROM_HW_VERSION = "key_setting_rom_hw_version";
    public static final String KEY_SETTING_ROM_RESOURCE0_VERSION = "key_setting_rom_rs0_version";
    public static final String KEY_SETTING_ROM_RESOURCE1_VERSION = "key_setting_rom_rs1_version";
    public static final String KEY_SETTING_ROM_RESOURCE2_VERSION = "key_setting_rom_rs2_version";
    public static final String KEY_SETTING_ROM_MAIN_CODE_VERSION = "key_setting_rom_main_code_version";
    public static final String KEY_SETTING_ROM_CUREF_DATA = "key_setting_rom_CUREF_DATA";
    public static final String KEY_SETTING_OTA_CUREF_DATA = "key_setting_OTA_CUREF_DATA";
    public static final String KEY_SETTING_ROM_FOTA_CHECKSUM = "key_setting_rom_fota_checksum";

    public static final String KEY_SETTING_SNS_REMINDER = "key_setting_sns_reminder";
    public static final String KEY_FIRST_INSTALL_GO_CONNECT = "key_setting_first_go_connect";
    public static final String KEY_FIRST_INSTALL_GO_CONNECT_VALUE = "key_setting_first_go_connect_value";
    public static final String KEY_GESTURE_ANIMATION = "moveband_key_gesture_animation";
    public static final String KEY_SETTING_CAMERA_REMINDER = "moveband_key_setting_camera_reminder";
    public static final String KEY_SETTING_NOTIFICATION_APP_INFO = "key_setting_notificaiton_app_info";
    public static final String KEY_SETTING_NOTIFICATION_REMINDER = "moveband_key_setting_notification_reminder";
    public static final String KEY_SETTING_CALLING_ALARM_SWITCHER = "moveband_key_setting_calling_alarm_switch";
    public static final String KEY_PAIRED_DEVICE_LIST = "key_paired_device_list";
    public static final String KEY_NOTIFICATION_APPLICATIONS_IDS = "moveband_key_notifications_applications_ids";
    public static final String KEY_SETTING_MUSIC_REMINDER = "moveband_key_setting_music_reminder";

    /**
     * The value reads "NOT_MATCH" rather than the name's "IS_LOW", and it carries no ACTION
     * prefix, unlike ACTION_APP_VERSION_NOT_MATCH.
     */
    public static final String EVENT_APP_VERSION_IS_LOW = "EVENT_APP_VERSION_NOT_MATCH";

    /**
     * Both constants hold the same string, so the value alone cannot tell them apart.
     */
    public static final String FACTORY_TEST_ACTION_EVENT = "FACTORY_TEST_ACTION";
    public static final String FACTORY_TEST_ACTION = "FACTORY_TEST_ACTION";
    public static final String SEPARATOR = "/";
    public static final String START = "start";
    public static final String END = "end";
    public static final String DEFAULT_OTHER_DEVICE = "other device";
    public static final String ACTION_SYNC_TO_CLOUD_SUCCESS = ACTION + "ACTION_SYNC_TO_CLOUD_SUCCESS";
    public static final String ACTION_APP_VERSION_NOT_MATCH = ACTION + "ACTION_APP_VERSION_NOT_MATCH";


    /**
     * These full dotted strings are literals, not built from ACTION, so they stay fixed if this
     * class moves.
     */
    public static final String PREFERENCE_CURRENT_DEVICE_TYPE = "com.cyrero.movebond.smartings.data.entity.current.DeviceType";

    public static final String APPLICATION_VERSION_CODE = "pref_application_version_code";
    public static final String HAS_AGREE_PRIVCY = "pref_has_agree_privcy";

    public static final String ACTION_APP_RUN_STATUS_CHANGE = "com.cyrero.movebond.smartings.data.app.run.status.CHANGE";

    public static final String PREFERENCE_APP_RUN_STATUS = "com.cyrero.movebond.smartings.data.app.run.status";

    public static final String PREFERENCE_APP_FRONT_RUN = "com.cyrero.movebond.smartings.data.app.front.run";

    //this application own preferences .
    public static final String PREFERENCE_PACKAGE_ACCOUNT = "com.cyrero.movebond.prefrence.account";

    public static final String KEY_LANGUAGE_SETTINGS_PHONE = "language_settings_phone";
    public static final String KEY_LANGUAGE_SETTINGS_WATCH = "language_settings_watch";
    public static final String KEY_LANGUAGE_SETTINGS_ABB_PHONE = "language_settings_abb_phone";
    public static final String KEY_SYNC_DATA_TCLOUD_AUTO_FLAG = "cloudAutoSyncDataFlag";
    public static final String KEY_SYNC_DATA_TCLOUD_WIFI_CONTROL = "sync_data_master_wifi_control";
    public static final String KEY_SYNC_DATA_TCLOUD_GPRS_CONTROL = "sync_data_master_gprs_control";
    public static final String KEY_SYNC_DATA_TCLOUD_LASRTIME = "sync_data_lasttime";
    /**
     * The only non-final field: one process-wide flag starting at false. Being a boxed Boolean, it
     * can be set to null, and unboxing it would then throw NullPointerException.
     */
    public static Boolean OTA_IS_RUNING = false;
    public static final String KEY_LANGUAGE_LIST = "language_list";
    public static final String IS_SET_LANGUAGE = "isSetLanguage";
    public static final String KEY_LAST_CAL_ACHIEVEMENT_TIME = "key_last_cal_achievement_time";
}
