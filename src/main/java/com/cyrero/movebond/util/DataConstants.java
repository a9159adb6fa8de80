/*
 * Shared constants with no methods or mutable state: default daily goals, numeric status codes,
 * profile limits and defaults, goal type codes, intent extra keys, broadcast action names and
 * preference keys. Action and preference names are built when this class initializes, by joining a
 * prefix derived from its fully qualified name with a suffix. All other values are literals that
 * other classes read directly. Values must stay stable, because every sender and receiver of a
 * broadcast or extra, and every stored preference, has to agree on the same string or number.
 */
package com.cyrero.movebond.util;

/**
 * describe: 说明:对dms请求参数,数据库相关的KEY,ACTION,PRIFERENCE KEY进行整合
 */
public class DataConstants {
    /** 间隔60000ms发送一次帧统计计算 */
    public final static int SENT_INTERVAL_TIME = 60000;
    /** 采样间隔 */
    public static final int SamplingRate = 20;
    /** 1公里转换英里的比例 */
    public static final double imperialk = 0.6213712096214294;
    /** ToFragment */
    public static final String INTENT_TO_FRAMENT = "INTENT_ToFragment";
    /** 设置页面的Tag */
    public static final String SETTING_FRAGMENT_TAG = "Setting Fragment";
    /** about us H5Key */
    public static final String ABOUT_US = "AboutUs";
    /** contact us H5Key */
    public static final String CONTACT_US = "Contact Us";
    /** 默认的计步目标 */
    public final static int DEFAULT_PLAN_STEP = 10 * 1000;
    /** 默认的卡路里目标 */
    public final static int DEFAULT_PLAN_CALORIE = 500;
    /** 默认的距离目标 */
    public final static int DEFAULT_PLAN_METRIC_DISTANCE = 5 * 1000;
    /** 默认的睡眠目标,单位毫秒 */
    public final static int DEFAULT_PLAN_SLEEP = 8 * 60 * 60 * 1000;
    /** 默认的运动时长目标,单位毫秒 */
    public final static int DEFAULT_PLAN_DURATION = 60 * 60 * 1000;
    /**
     * Status codes run from 0 through 12 with no gaps and no repeats, so a new code can take 13
     * and keep every value distinct.
     */
    public static final int SUCCESS = 0;
    public static final int JSON_PARSING_ERROR = 1;
    public static final int MISSING_PARAM = 2;
    public static final int PARAM_MISMATCH = 3;
    public static final int PARAM_ERROR = 4;
    public static final int INVALID_ERROR = 5;
    public static final int NOT_FOUND = 6;
    public static final int ALREADY_EXITS = 7;
    public static final int DATABASE_ERROR = 8;
    public static final int INTERNAL_ERROR = 9;
    public static final int UNAUTHORIZED_OPERATION = 10;
    public static final int FORBIDDEN_OPERATION = 11;
    public static final int LOCKED_ERROR = 12;
    /**
     * Unit label strings kept beside the integer limits and defaults; the British height label is
     * also split into separate foot and inch labels.
     */
    public static final String PROFILE_WEIGHT_UNIT = "kg";
    public static final int PROFILE_WEIGHT_MIN = 2;
    public static final int PROFILE_WEIGHT_MAX = 453;
    public static final String PROFILE_WEIGHT_BRITISH_UNIT = "lb";
    public static final String PROFILE_HEIGHT_UNIT = "cm";
    public static final int PROFILE_HEIGHT_MIN = 50;
    public static final int PROFILE_HEIGHT_MAX = 272;
    public static final String PROFILE_HEIGHT_BRITISH_UNIT = "inch";
    public static final String PROFILE_HEIGHT_BRITISH_UNIT_FOOT = "Ft.";
    public static final String PROFILE_HEIGHT_BRITISH_UNIT_INCH = "In.";
    /**
     * Default birth date parts; PROFILE_DEFAULT_BIRTHDAY_YEAR repeats the same year 1985 as a
     * separate constant, so changing one leaves the other at its old value.
     */
    public static final int PROFILE_DEFAULT_YEAR = 1985;
    public static final int PROFILE_DEFAULT_MONTH = 2;
    public static final int PROFILE_DEFAULT_DAY = 12;
    /**
     * Height and weight defaults each appear twice under swapped word order: HEIGHT_MALE and
     * MALE_HEIGHT are both 170, and WEIGHT_FEMALE and FEMALE_WEIGHT are both 50. Each pair has to
     * be edited together to keep the two names equal.
     */
    public static final int PROFILE_DEFAULT_HEIGHT_MALE = 170;
    public static final int PROFILE_DEFAULT_HEIGHT_FEMALE = 160;
    public static final int PROFILE_DEFAULT_MALE_HEIGHT = 170;
    public static final int PROFILE_DEFAULT_FEMALE_HEIGHT = 160;
    public static final int PROFILE_DEFAULT_WEIGHT_MALE = 70;
    public static final int PROFILE_DEFAULT_WEIGHT_FEMALE = 50;
    public static final int PROFILE_DEFAULT_MALE_WEIGHT = 70;
    public static final int PROFILE_DEFAULT_FEMALE_WEIGHT = 50;
    public static final int PROFILE_DEFAULT_BIRTHDAY_YEAR = 1985;
    /**
     * Goal type codes: these two plus SLEEP_TYPE, DURATION_TYPE and DISTANCE_TYPE form the
     * distinct values 1 to 5, so a new type needs a value outside that range.
     */
    public static final int STEPS_TYPE = 1;
    public static final int CALORIES_TYPE = 2;
    /**
     * Plain keys with no prefix; they stay distinct only as long as no other key in the program
     * uses the same text.
     */
    public static final String START = "start";
    public static final String END = "end";
    public static final String GOALS_TYPE = "goals_type";
    public static final String SEPARATOR = "/";

    public static final int SLEEP_TYPE = 3; /* 3: sleep */
    public static final int DURATION_TYPE = 4; /* 4: duration */
    public static final int DISTANCE_TYPE = 5; /* 5: distance */
    /**
     * Debug extra keys whose text starts with ACTION_SENSOR_DATA_DEBUG but carries no class-name
     * prefix, so neither string ever equals the ACTION_SENSOR_DATA_DEBUG action constant.
     */
    public static final String EXTRAS_SENSOR_DATA_KEY = "ACTION_SENSOR_DATA_DEBUG.key";
    public static final String EXTRAS_SENSOR_DATA_VALUE = "ACTION_SENSOR_DATA_DEBUG.value";
    /**
     * Keys for summed steps, calories, distance and duration; the duration key is
     * "sport_duration", not the "_sum" pattern of the other three, so code on both sides must use
     * the constant rather than a guessed name.
     */
    public static final String EXTRAS_STEPS_SUM_VALUE = "steps_sum";
    public static final String EXTRAS_CALORIES_SUM_VALUE = "calories_sum";
    public static final String EXTRAS_DISTANCE_SUM_VALUE = "distance_sum";
    public static final String EXTRAS_DURATION_SUM_VALUE = "sport_duration";
    /** 模块统一命名前缀 */
    public static final String ACTION = "action." + DataConstants.class.getName() + ".";
    /**
     * Like ACTION, this is built by concatenation with getName(), so it is not a compile-time
     * constant: it is computed when the class initializes and evaluates to
     * "preference.com.cyrero.movebond.util.DataConstants.". Renaming or moving the class changes
     * every key and action derived from it, and values stored under the old keys would no longer
     * be found. Both prefixes must stay declared above the fields that use them, since a forward
     * reference by simple name in an initializer does not compile.
     */
    public static final String PRE_PREFERENCE = "preference." + DataConstants.class.getName() + ".";
    /** 广播_收集步数 */
    public static final String STEP_COLLECT_INTENT = ACTION + "STEP_COLLECT";
    /**
     * The sleep-state action and its extra key both use the ACTION prefix, so each is
     * "action.com.cyrero.movebond.util.DataConstants." followed by its own suffix.
     */
    public static final String ACTION_TRANSACTION_SLEEPSTATE_INTENT = ACTION + "ACTION_TRANSACTION_SLEEPSTATE";
    public static final String EXTRA_TRANSACTION_SLEEPSTATE_INTENT = ACTION + "EXTRA_TRANSACTION_SLEEPSTATE";
    public static final String BRACELET_DATA_COLLECT_INTENT = ACTION + "BRACELET_DATA_COLLECT";
    /** 广播_用户信息更改调用sdk数据 */
    public static final String ACTION_PROFILE_CHANGE_INTENT = ACTION + "ACTION_PROFILE_CHANGE";
    /** 广播_默认目标更改调用sdk数据 */
    public static final String ACTION_PLAN_INIT_CHANGE_INTENT = ACTION + "ACTION_PLAN_INIT_CHANGE";
    /** 广播_一个目标完成率变化 */
    public static final String ACTION_WARN_FINISH_RATE_INTENT = ACTION + "ACTION_WARN_FINISH_RATE";
    /** 广播_更新活动告示牌变化 */
    public static final String ACTION_UPDATE_WARN_ACTIVITY_INTENT = ACTION + "ACTION_UPDATE_WARN_ACTIVITY";
    /** 广播_接收同步远程数据 */
    public static final String ACTION_GET_DATA_FOREGROUND = ACTION + "ACTION_GET_DATA_FOREGROUND";
    /** 广播_接收同步远程数据 */
    public static final String ACTION_GET_DATA_AT_ONCE = ACTION + "ACTION_GET_DATA_AT_ONCE";
    /** 广播_允许同步远程数据 */
    public static final String ACTION_ALLOW_SYNC_DATA = ACTION + "ACTION_ALLOW_SYNC_DATA";
    /** 广播_远程同步已完成 */
    public static final String ACTION_SYNC_DATA_COMPLETE = ACTION + "SyncDataComplete";
    /** 广播_接收同步远程数据 */
    public static final String ACTION_GET_DATA_BACKGROUND = ACTION + "ACTION_GET_DATA_BACKGROUND";
    /** 广播_睡眠设置保存完成 */
    public static final String ACTION_SLEEP_SETTING_STORE_COMPLETE = ACTION + "ACTION_SLEEP_SETTING_COMPLETE";
    /** 广播_接收调试数据 */
    public static final String ACTION_SENSOR_DATA_DEBUG = ACTION + "ACTION_SENSOR_DATA_DEBUG";
    /** 广播_收集数据同步结果 */
    public static final String ACTION_SENSOR_SYNC_SUM = ACTION + "ACTION_SENSOR_SYNC_SUM";
    /** 成就_完成目标 */
    public static final String ACHIEVEMENT_ACHIEVE_DAILY_GOAL_ACTION = ACTION + "ACHIEVEMENT_DAILY_GOAL_ACTION";
    /** 成就_分享 */
    public static final String ACHIEVEMENT_SHARE_SOCIAL_NETWORK_ACTION = ACTION
            + "ACHIEVEMENT_SHARE_SOCIAL_NETWORK_ACTION";
    /** 广播_更改手表表盘 */
    public static final String ACHIEVEMENT_CHANGE_WATCH_FACE_ACTION = ACTION + "ACHIEVEMENT_CHANGE_WATCH_FACE_ACTION";
    /**
     * These achievement actions follow the same ACTION plus suffix pattern as their documented
     * neighbours.
     */
    public static final String ACHIEVEMENT_FALL_IN_LOVE_ACTION = ACTION + "ACHIEVEMENT_FALL_IN_LOVE_ACTION";
    public static final String ACHIEVEMENT_WORKOUT_ACTION = ACTION + "ACHIEVEMENT_WORKOUT_ACTION";
    /** 数据服务_更新UI */
    public static final String NOTIFICATION_UPDATE_DIALOG = ACTION + "NOTIFICATION_UPDATE_DIALOG";
    /** 手环控制_发送选中的图片 */
    public static final String NOTIFICATION_SEND_SELECTED_PIC = ACTION + "NOTIFICATION_SEND_SELECTED_PIC";
    /** 用户信息首选项包信息 */
    public static final String PREFERENCE_PACKAGE_ACCOUNT = PRE_PREFERENCE + "account";
    /** 当前链接设备运动类型 */
    public static final String PREFERENCE_CURRENT_DEVICE_TYPE = PRE_PREFERENCE + "current.DeviceType";
    /** 当前服务器域名 */
    public static final String PREFERENCE_CURRENT_DOMAIN = PRE_PREFERENCE + "current.Domain";
    /** 当前APP是否再前台运行 */
    public static final String PREFERENCE_APP_FRONT_RUN = PRE_PREFERENCE + "app.front.run";
    /** 当前APP启动状态 */
    public static final String PREFERENCE_APP_RUN_STATUS = PRE_PREFERENCE + "app.run.status";
    /** APP启动状态改变 */
    public static final String ACTION_APP_RUN_STATUS_CHANGE = PRE_PREFERENCE + "app.run.status.CHANGE";

    /** 围栏设置广播，MapSetAlarmAreaFragment和WatchBindFragment交互 */
    public static final String SET_FENCE = "SET_FENCE";
    /** GCM注册成功 */
    public static final String GCM_REGISTRATION_SUCCEED = "GCM_REGISTRATION_SUCCEED";
    /** GCM注册失败 */
    public static final String GCM_REGISTRATION_FAILURE = "GCM_REGISTRATION_FAILURE";
    /** 小孩当前操作手表广播 */
    public static final String CURRENT_KID_INDEX = "CURRENT_KID_INDEX";
    /**
     * Plain literal like the other kid and map names in this block; it stays distinct only while
     * no other action or extra uses the same text.
     */
    public static final String CURRENT_KID_ID = "CURRENT_KID_ID";
    /** 小孩列表更新广播 */
    public static final String NEEDS_REFRESH = "NEEDS_REFRESH";
    /** 登出广播 */
    public static final String LOGOUT_EVENT = "LOGOUT_EVENT";
    /** 广播_MapKidListFragment小孩信息更新 */
    public static final String MAP_KID_LIST_UPDATE_ALL_KIDS = "MAP_KID_LIST_UPDATE_ALL_KIDS";
    /** 广播_MapAllKidsFragment所有小孩信息更新 */
    public static final String MAP_UPDATE_ALL_KIDS = "MAP_UPDATE_ALL_KIDS";
    /** 广播_MapAllKidsFragment查看小孩地理位置信息 */
    public static final String MAP_SHOW_KID_POSITION = "MAP_SHOW_KID_POSITION";
    /** 广播_MapSingleKidFragment查看小孩信息 */
    public static final String MAP_MANAGE_WATCH = "MAP_MANAGE_WATCH";
    /** 广播_MapSingleKidFragment更新小孩位置信息 */
    public static final String MAP_UPDATE_CURRENT_KID_LOCATION = "MAP_UPDATE_CURRENT_KID_LOCATION";
    /** 广播_MapSingleKidFragment更新小孩电/信号信息 */
    public static final String MAP_UPDATE_KIDS_INFO = "MAP_UPDATE_KIDS_INFO";
    /** 广播_MapSetAlarmAreaFragment更新所有小孩地理位置信息 */
    public static final String MAP_SHOW_ALL_KIDS_POSITION = "MAP_SHOW_ALL_KIDS_POSITION";
    /** 广播_MapSetAlarmAreaFragment更新单个小孩地理位置信息 */
    public static final String MAP_SHOW_KID_LOCATIONS = "MAP_SHOW_KID_LOCATIONS";
    /** 广播_MapSingleKidFragment更新小孩行驶轨迹 */
    public static final String MAP_FOCUS_SINGLE_KID_LOCATION = "MAP_FOCUS_SINGLE_KID_LOCATION";
    /** 广播_MapSetAlarmAreaReceiveFragment更新小孩协防区域 */
    public static final String SHOW_INDIVIDUAL_FENCE = "SHOW_INDIVIDUAL_FENCE";
    /** 广播_MapSetAlarmAreaReceiveFragment更新小孩fence warning */
    public static final String OUT_OF_FENCE_WARNING = "OUT_OF_FENCE_WARNING";
    /** 广播_MapSetAlarmAreaFragment更新地图 */
    public static final String MAP_SHOW_FENCE = "MAP_SHOW_FENCE";
    /** 注册页广播_切换紧急联系人编辑 */
    public static final String CONTACT_SWITCH_EMERGENCY_EDIT = "CONTACT_SWITCH_EMERGENCY_EDIT";
    /** 注册页广播_切换号码列表 */
    public static final String CONTACT_SWITCH_NUMBER_LIST = "CONTACT_SWITCH_NUMBER_LIST";
    /** 注册页广播_紧急联系人头像保存成功 */
    public static final String CONTACT_SAVE = "CONTACT_SAVE";
    /** 注册页广播_紧急联系人头像删除成功 */
    public static final String CONTACT_DELETE = "CONTACT_DELETE";
    /** 注册页广播_紧急联系人头像更新显示 */
    public static final String CONTACT_UPDATE = "CONTACT_UPDATE";
    /** 注册页广播_紧急联系人迁移 */
    public static final String CONTACT_TRANSFER = "CONTACT_TRANSFER";
    /**
     * Names in this block are matched by string value, so a hand-typed copy with any difference
     * never matches; referring to the constant keeps sender and receiver equal.
     */
    public static final String CONTACT_CONTROL_FRAG = "CONTACT_CONTROL_FRAG";
    /** 注册页广播_唤醒语音信箱录制更新UI */
    public static final String VOICE_MAIL_TO_UPDATE_UI = "VOICE_MAIL_TO_UPDATE_UI";
    /** 注册页广播_唤醒语音信箱录制编辑 */
    public static final String VOICE_MAIL_TO_EDIT = "VOICE_MAIL_TO_EDIT";
    /** XMPP 消息广播 */
    public static final String XMPP_MESSAGE = "XMPP_MESSAGE";
    /** 二维码原始数据 */
    public static final String QRCODE_RAW = "QRCodeRaw";
    /** 添加小孩_更新手表IMEI */
    public static final String ADD_KID_UPDATE_WATCH_IMEI = "ADD_KID_UPDATE_WATCH_IMEI";
    /** 添加小孩_下一步 */
    public static final String ADD_KID_UPDATE_NAV_NEXT = "ADD_KID_UPDATE_NAV_NEXT";
    /** 添加小孩_身份信息变更 */
    public static final String ADD_KID_UPDATE_IDENTITY_CHANGE = "ADD_KID_UPDATE_IDENTITY_CHANGE";
    /** 添加小孩_扫描手表失败 */
    public static final String ADD_KID_SCAN_WATCH_FAILED = "ADD_KID_SCAN_WATCH_FAILED";
    /** 添加小孩_扫描结果 */
    public static final String ADD_KID_SCAN_RESULT = "ADD_KID_SCAN_RESULT";
    /** 添加小孩_裁剪图片 */
    public static final String ADD_KID_CROP_IMAGE = "ADD_KID_CROP_IMAGE";
    /** 手表头像消息广播 */
    public static final String SET_IDENTITY_IMAGE = "SET_IDENTITY_IMAGE";
    /** 手表头像消息广播 */
    public static final String ADD_IDENTITY_CROP_IMAGE = "ADD_IDENTITY_CROP_IMAGE";
    /** 账号_更改邮箱 */
    public static final String ACCOUNT_CHANGE_EMAIL = "ACCOUNT_CHANGE_EMAIL";
    /** 账号_更改手机号 */
    public static final String ACCOUNT_CHANGE_PHONE = "ACCOUNT_CHANGE_PHONE";
    /** XMPP聊天页面 */
    public static final String XMPP_CHAT = "XMPP_CHAT";
}
