/*
 * Holds one device's configuration and status as a plain mutable bean. It covers identity and
 * contact fields, the sync period and location mode, sleep and battery state, and many on/off
 * feature switches, each read and written through its own getter and setter. The mute-period and
 * SMS lists are created lazily as empty ArrayLists when first read. A group of index-based helpers
 * edits single mute periods in place. Language is fixed: getLanguage returns "en" whatever was
 * set, and setLanguage stores nothing.
 */
package com.cyrero.movebond.data.uiEntity;

import android.util.Log;

import com.cyrero.movebond.data.entity.tmp.MuteTimeListItem;
import com.cyrero.movebond.data.entity.tmp.PeriodsTimeEntity;
import com.cyrero.movebond.data.entity.tmp.Sms_List;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceSettings extends BaseUiEntity {
    private static final String TAG = "DeviceSettings";
    /**
     * These are the values expected in mode and loc_mode. NORMAL_MODE is also loc_mode's starting
     * value, while mode starts null until it is set.
     */
    public static final String NORMAL_MODE = "normal";
    public static final String SAVE_POWER_MODE = "savepower";
    public static final String ACCURATE_MODE = "accurate";
    /**
     * The mute-period helpers below check indexes against the list's current size, not against
     * this value.
     */
    public static final int MAX_MUTE_TIME_COUNT = 4;

    private String device_id;
    private String telephone;
    private int period;//同步周期
    private String mode;//模式（normal/savepower/accurate）
    private String ring;//铃声
    private int timezone;
    private String emergency;//紧急号码
    private boolean mute;//勿扰模式
    private boolean autoCheckVersion;

    private long sleepStartTime;
    private long sleepEndTime;
    private String loc_mode = NORMAL_MODE;//定位模式

    private boolean sleep;//是否处于休眠状态
    private boolean online;
    private int batteryPower;
    private boolean hours_day;

    /**
     * This stays null until setMute_time or getMute_time runs, and getMuteTimeArraySize reports
     * that null state as -1.
     */
    private List<MuteTimeListItem> mute_time;//勿扰时段表
    private List<Sms_List> sms_list;//短信列表
    private boolean vibrate;//震动提醒
    /**
     * setLanguage leaves this field untouched and getLanguage ignores it, so of the methods here
     * only toString reads it.
     */
    private String language;//语言

    private int screen_timeout;//屏幕常亮时间


    private boolean anti_loss;//防丢开关
    private int anti_loss_length;//提醒距离
    private boolean inactivity;//久坐提醒开关
    /**
     * The setter stores the array reference it is given and the getter returns that same array, so
     * changing its elements changes these settings.
     */
    private PeriodsTimeEntity[] inactivity_time;//久坐提醒的时间段
    private boolean not_disturb;//勿打扰模式开关
    /**
     * This array is shared by reference in the same way as inactivity_time.
     */
    private PeriodsTimeEntity[] not_disturb_time;//勿打扰模式的时间段



    private boolean incomingCall;//来电提醒
    private boolean nfc;//NFC模拟卡
    private boolean calender;//日历
    private boolean musicControl;//音乐控制
    private boolean cameraControl;//相机控制
    private boolean videoControl;//视频控制
    private boolean notification;//通知栏

    //跨端同步
    private boolean syncData;//从云端获取数据
    private boolean syncDataWifiOnly;//仅在WiFi下同步
    private int temperatureUnit;//温度单位
    private boolean flipToMute;//翻转表盘静音
    private boolean flipToMuteCalls;//来电翻转表盘静音
    private boolean flipToMuteCalender;//日历翻转表盘静音



    private boolean dailyGoalReminder;//每日目标完成提醒
    private boolean comunicationNotifyOnWatch;//手表通知
    private boolean comunicationIncomingCalls;//来电提醒
    private boolean comunicationMsessages;//短信提醒
    private boolean comunicationNotifyFromVIPS;//VIP应用提醒

    private boolean climbing;//爬坡记录


    private boolean watchScreenWakeUp;//手表抬腕亮
    private boolean alarm;//闹钟提醒
    private int inactivity_frequency;//久坐提醒频率


    public int getInactivity_frequency() {
        return inactivity_frequency;
    }

    public void setInactivity_frequency(int inactivity_frequency) {
        this.inactivity_frequency = inactivity_frequency;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public boolean isWatchScreenWakeUp() {
        return watchScreenWakeUp;
    }

    public void setWatchScreenWakeUp(boolean watchScreenWakeUp) {
        this.watchScreenWakeUp = watchScreenWakeUp;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public boolean isIncomingCall() {
        return incomingCall;
    }

    public void setIncomingCall(boolean incomingCall) {
        this.incomingCall = incomingCall;
    }

    public boolean isNfc() {
        return nfc;
    }

    public void setNfc(boolean nfc) {
        this.nfc = nfc;
    }

    public boolean isCalender() {
        return calender;
    }

    public void setCalender(boolean calender) {
        this.calender = calender;
    }

    public boolean isMusicControl() {
        return musicControl;
    }

    public void setMusicControl(boolean musicControl) {
        this.musicControl = musicControl;
    }

    public boolean isCameraControl() {
        return cameraControl;
    }

    public void setCameraControl(boolean cameraControl) {
        this.cameraControl = cameraControl;
    }

    public boolean isVideoControl() {
        return videoControl;
    }

    public void setVideoControl(boolean videoControl) {
        this.videoControl = videoControl;
    }

    public boolean isSyncData() {
        return syncData;
    }

    public void setSyncData(boolean syncData) {
        this.syncData = syncData;
    }

    public boolean isSyncDataWifiOnly() {
        return syncDataWifiOnly;
    }

    public void setSyncDataWifiOnly(boolean syncDataWifiOnly) {
        this.syncDataWifiOnly = syncDataWifiOnly;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    public void setTemperatureUnit(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public boolean isFlipToMute() {
        return flipToMute;
    }

    public void setFlipToMute(boolean flipToMute) {
        this.flipToMute = flipToMute;
    }

    public boolean isFlipToMuteCalls() {
        return flipToMuteCalls;
    }

    public void setFlipToMuteCalls(boolean flipToMuteCalls) {
        this.flipToMuteCalls = flipToMuteCalls;
    }

    public boolean isFlipToMuteCalender() {
        return flipToMuteCalender;
    }

    public void setFlipToMuteCalender(boolean flipToMuteCalender) {
        this.flipToMuteCalender = flipToMuteCalender;
    }

    public boolean isDailyGoalReminder() {
        return dailyGoalReminder;
    }

    public void setDailyGoalReminder(boolean dailyGoalReminder) {
        this.dailyGoalReminder = dailyGoalReminder;
    }

    public boolean isComunicationNotifyOnWatch() {
        return comunicationNotifyOnWatch;
    }

    public void setComunicationNotifyOnWatch(boolean comunicationNotifyOnWatch) {
        this.comunicationNotifyOnWatch = comunicationNotifyOnWatch;
    }

    public boolean isComunicationIncomingCalls() {
        return comunicationIncomingCalls;
    }

    public void setComunicationIncomingCalls(boolean comunicationIncomingCalls) {
        this.comunicationIncomingCalls = comunicationIncomingCalls;
    }

    public boolean isComunicationMsessages() {
        return comunicationMsessages;
    }

    public void setComunicationMsessages(boolean comunicationMsessages) {
        this.comunicationMsessages = comunicationMsessages;
    }

    public boolean isComunicationNotifyFromVIPS() {
        return comunicationNotifyFromVIPS;
    }

    public void setComunicationNotifyFromVIPS(boolean comunicationNotifyFromVIPS) {
        this.comunicationNotifyFromVIPS = comunicationNotifyFromVIPS;
    }

    public boolean isClimbing() {
        return climbing;
    }

    public void setClimbing(boolean climbing) {
        this.climbing = climbing;
    }

    public PeriodsTimeEntity[] getNot_disturb_time() {
        return not_disturb_time;
    }

    public void setNot_disturb_time(PeriodsTimeEntity[] not_disturb_time) {
        this.not_disturb_time = not_disturb_time;
    }

    public boolean isNot_disturb() {
        return not_disturb;
    }

    public void setNot_disturb(boolean not_disturb) {
        this.not_disturb = not_disturb;
    }

    public PeriodsTimeEntity[] getInactivity_time() {
        return inactivity_time;
    }

    public void setInactivity_time(PeriodsTimeEntity[] inactivity_time) {
        this.inactivity_time = inactivity_time;
    }

    public boolean isInactivity() {
        return inactivity;
    }

    public void setInactivity(boolean inactivity) {
        this.inactivity = inactivity;
    }

    public int getAnti_loss_length() {
        return anti_loss_length;
    }

    public void setAnti_loss_length(int anti_loss_length) {
        this.anti_loss_length = anti_loss_length;
    }

    public boolean isAnti_loss() {
        return anti_loss;
    }

    public void setAnti_loss(boolean anti_loss) {
        this.anti_loss = anti_loss;
    }


    public int getScreen_timeout() {
        return screen_timeout;
    }

    public void setScreen_timeout(int screen_timeout) {
        this.screen_timeout = screen_timeout;
    }


    public boolean isSleep() {
        return sleep;
    }

    public void setSleep(boolean sleep) {
        this.sleep = sleep;
    }

    public String getLoc_mode() {
        return loc_mode;
    }

    public void setLoc_mode(String loc_mode) {
        this.loc_mode = loc_mode;
    }


    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getBatteryPower() {
        return batteryPower;
    }

    public void setBatteryPower(int batteryPower) {
        this.batteryPower = batteryPower;
    }


    public long getSleepStartTime() {
        return sleepStartTime;
    }

    public void setSleepStartTime(long sleepStartTime) {
        this.sleepStartTime = sleepStartTime;
    }

    public long getSleepEndTime() {
        return sleepEndTime;
    }

    public void setSleepEndTime(long sleepEndTime) {
        this.sleepEndTime = sleepEndTime;
    }

    public boolean isHours_day() {
        return hours_day;
    }

    public void setHours_day(boolean hours_day) {
        this.hours_day = hours_day;
    }


    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * Returns -1 when the list has never been created, so callers can tell that apart from an
     * empty list, which gives 0. For example, a fresh object gives -1, and after one
     * getMute_time() call it gives 0. Unlike getMute_time, this method does not create the list.
     */
    public int getMuteTimeArraySize() {
        if (mute_time == null) {
            return -1;
        } else {
            return mute_time.size();
        }
    }

    /**
     * Accepts indexes 0 to size-1; outside that range it returns false and changes nothing.
     * Removing an entry shifts later entries down, so with three periods, deleting index 0 moves
     * the old index 1 to index 0. The list must already exist, because its size is read before the
     * bounds check can reject anything.
     */
    public boolean deleteMuteTime(int index) {
        if (index >= mute_time.size() || index < 0) {
            return false;
        } else {
            mute_time.remove(index);
            return true;
        }
    }

    /**
     * Out-of-range indexes are logged as errors, unlike the start and end setters below, which
     * ignore them silently. The change is made on the stored item itself, so nothing has to be
     * written back into the list.
     */
    public void setMuteTimeStatus(int index, boolean enable) {
        if (index < 0 || index >= mute_time.size()) {
            Log.e(TAG, "error, invalid index " + index);
        } else {
            mute_time.get(index).setEnable(enable);
        }
    }

    /**
     * Does nothing, with no log, for an index outside 0 to size-1.
     */
    public void setMuteStartTime(int index, long startTime) {
        if (index >= mute_time.size() || index < 0) {
            return;
        }
        mute_time.get(index).setStart(startTime);
    }

    /**
     * Follows the same bounds rule as setMuteStartTime but writes the end time instead.
     */
    public void setMuteEndTime(int index, long endTime) {
        if (index >= mute_time.size() || index < 0) {
            return;
        }
        mute_time.get(index).setEnd(endTime);
    }

    /**
     * Returns false both for a disabled period and for a bad index, so a false result alone does
     * not show that the index was valid. Check getMuteTimeArraySize first when that matters.
     */
    public boolean getMuteTimeStatus(int index) {
        if (index >= mute_time.size() || index < 0) {
            return false;
        } else {
            return mute_time.get(index).getEnable();
        }
    }

    /**
     * Returns -1 as a sentinel for an index outside the list. For example, with two periods, index
     * 2 yields -1 rather than an exception. The result is a boxed Long, so callers compare it with
     * equals or unbox it.
     */
    public Long getMuteStartTime(int index) {
        if (index >= mute_time.size() || index < 0) {
            return new Long(-1);
        } else {
            return mute_time.get(index).getStart();
        }
    }

    /**
     * Uses the same -1 sentinel rule as getMuteStartTime, applied to the end time.
     */
    public Long getMuteEndTime(int index) {
        if (index >= mute_time.size() || index < 0) {
            return new Long(-1);
        } else {
            return mute_time.get(index).getEnd();
        }
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }


    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Builds a new one-element list on each call. Arrays.asList returns a fixed-size list, so
     * adding to it throws UnsupportedOperationException.
     */
    public List<String> getSupportLanguage() {
        return Arrays.asList(new String[]{"en"});
    }

    public String getLanguage() {
        //固定返回英文
        return "en";
    }

    public void setLanguage(String language) {
        //不保存设置的语言
    }

    public String getRing() {
        return ring;
    }

    public void setRing(String ring) {
        this.ring = ring;
    }

    public int getTimezone() {
        return timezone;
    }

    public void setTimezone(int timezone) {
        this.timezone = timezone;
    }

    public String getEmergency() {
        return emergency;
    }

    public void setEmergency(String emergency) {
        this.emergency = emergency;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isAutoCheckVersion() {
        return autoCheckVersion;
    }

    public void setAutoCheckVersion(boolean autoCheckVersion) {
        this.autoCheckVersion = autoCheckVersion;
    }

    /**
     * Creates and keeps an empty ArrayList on first read, so the list stays non-null until
     * setMute_time(null) is called. The returned list is the stored one, so adding or removing
     * through it edits these settings directly.
     */
    public List<MuteTimeListItem> getMute_time() {
        if (mute_time == null) {
            mute_time = new ArrayList<>();
        }
        return mute_time;
    }

    /**
     * Stores the given reference as is. Passing null puts the object back in the state where
     * getMuteTimeArraySize reports -1 and the index helpers cannot read a size.
     */
    public void setMute_time(List<MuteTimeListItem> mute_time) {
        this.mute_time = mute_time;
    }

    /**
     * Uses the same lazy creation and shared-list behaviour as getMute_time, here for the SMS
     * entries.
     */
    public List<Sms_List> getSms_list() {
        if (sms_list == null) {
            sms_list = new ArrayList<>();
        }
        return sms_list;
    }

    public void setSms_list(List<Sms_List> sms_list) {
        this.sms_list = sms_list;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }


    @Override
    public String toString() {
        // Reads the fields directly rather than through getters, so a null mute_time or sms_list
        // prints as null and is not created. The language shown is the stored field rather than
        // "en". The two arrays go through Arrays.toString so that their elements are printed
        // instead of an identity hash.
        return "DeviceSettings{" +
                "device_id='" + device_id + '\'' +
                ", telephone='" + telephone + '\'' +
                ", period=" + period +
                ", mode='" + mode + '\'' +
                ", ring='" + ring + '\'' +
                ", timezone=" + timezone +
                ", emergency='" + emergency + '\'' +
                ", mute=" + mute +
                ", autoCheckVersion=" + autoCheckVersion +
                ", sleepStartTime=" + sleepStartTime +
                ", sleepEndTime=" + sleepEndTime +
                ", loc_mode='" + loc_mode + '\'' +
                ", sleep=" + sleep +
                ", online=" + online +
                ", batteryPower=" + batteryPower +
                ", hours_day=" + hours_day +
                ", mute_time=" + mute_time +
                ", sms_list=" + sms_list +
                ", vibrate=" + vibrate +
                ", language='" + language + '\'' +
                ", screen_timeout=" + screen_timeout +
                ", anti_loss=" + anti_loss +
                ", anti_loss_length=" + anti_loss_length +
                ", inactivity=" + inactivity +
                ", inactivity_time=" + Arrays.toString(inactivity_time) +
                ", not_disturb=" + not_disturb +
                ", incomingCall=" + incomingCall +
                ", nfc=" + nfc +
                ", calender=" + calender +
                ", musicControl=" + musicControl +
                ", cameraControl=" + cameraControl +
                ", videoControl=" + videoControl +
                ", notification=" + notification +
                ", syncData=" + syncData +
                ", syncDataWifiOnly=" + syncDataWifiOnly +
                ", temperatureUnit=" + temperatureUnit +
                ", flipToMute=" + flipToMute +
                ", flipToMuteCalls=" + flipToMuteCalls +
                ", flipToMuteCalender=" + flipToMuteCalender +

                ", dailyGoalReminder=" + dailyGoalReminder +
                ", comunicationNotifyOnWatch=" + comunicationNotifyOnWatch +
                ", comunicationIncomingCalls=" + comunicationIncomingCalls +
                ", comunicationMsessages=" + comunicationMsessages +
                ", comunicationNotifyFromVIPS=" + comunicationNotifyFromVIPS +
                ", climbing=" + climbing +
                ", watchScreenWakeUp=" + watchScreenWakeUp +
                ", alarm=" + alarm +
                ", inactivity_frequency=" + inactivity_frequency +
                ", not_disturb_time=" + Arrays.toString(not_disturb_time) +
                '}';
    }
}
