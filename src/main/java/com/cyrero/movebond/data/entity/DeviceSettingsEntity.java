/*
 * Holds the full settings of one device, which Gson maps from flat keys plus nested lists and
 * arrays of mute periods, SMS entries and time periods. Only device_id has an accessor, so every
 * other value moves only through Gson. device_id is also the cache key. The item and list
 * templates are the same device/{$1}/settings path.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.MuteTimeListItem;
import com.cyrero.movebond.data.entity.tmp.PeriodsTimeEntity;
import com.cyrero.movebond.data.entity.tmp.Sms_List;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the settings of one device; the keys are the field names of uiEntity.DeviceSettings.
 */
public class DeviceSettingsEntity extends BaseEntity {
    @SerializedName("device_id")
    private String device_id;
    @SerializedName("telephone")
    private String telephone;
    @SerializedName("period")
    private int period;
    @SerializedName("mode")
    private String mode;
    @SerializedName("ring")
    private String ring;
    @SerializedName("timezone")
    private int timezone;
    @SerializedName("emergency")
    private String emergency;
    @SerializedName("mute")
    private boolean mute;
    /**
     * Keys mix camelCase and snake_case and must stay spelled exactly as written, calender and
     * comunication included. Gson matches names character for character, and a key that does not
     * match leaves its field at the default.
     */
    @SerializedName("autoCheckVersion")
    private boolean autoCheckVersion;
    @SerializedName("sleepStartTime")
    private long sleepStartTime;
    @SerializedName("sleepEndTime")
    private long sleepEndTime;
    @SerializedName("loc_mode")
    private String loc_mode;
    @SerializedName("sleep")
    private boolean sleep;
    /**
     * A reply that omits a boolean such as this one leaves it false, the Java default, because
     * Gson writes only the keys it finds.
     */
    @SerializedName("online")
    private boolean online;
    @SerializedName("batteryPower")
    private int batteryPower;
    @SerializedName("hours_day")
    private boolean hours_day;
    /**
     * mute_time and sms_list are Lists, while inactivity_time and not_disturb_time below are
     * arrays. Gson fills either shape from a JSON array.
     */
    @SerializedName("mute_time")
    private List<MuteTimeListItem> mute_time;
    @SerializedName("sms_list")
    private List<Sms_List> sms_list;
    @SerializedName("vibrate")
    private boolean vibrate;
    @SerializedName("language")
    private String language;
    @SerializedName("screen_timeout")
    private int screen_timeout;
    @SerializedName("anti_loss")
    private boolean anti_loss;
    @SerializedName("anti_loss_length")
    private int anti_loss_length;
    @SerializedName("inactivity")
    private boolean inactivity;
    @SerializedName("inactivity_time")
    private PeriodsTimeEntity[] inactivity_time;
    @SerializedName("not_disturb")
    private boolean not_disturb;
    @SerializedName("not_disturb_time")
    private PeriodsTimeEntity[] not_disturb_time;
    @SerializedName("incomingCall")
    private boolean incomingCall;
    @SerializedName("nfc")
    private boolean nfc;
    @SerializedName("calender")
    private boolean calender;
    @SerializedName("musicControl")
    private boolean musicControl;
    @SerializedName("cameraControl")
    private boolean cameraControl;
    @SerializedName("videoControl")
    private boolean videoControl;
    @SerializedName("notification")
    private boolean notification;
    @SerializedName("syncData")
    private boolean syncData;
    @SerializedName("syncDataWifiOnly")
    private boolean syncDataWifiOnly;
    @SerializedName("temperatureUnit")
    private int temperatureUnit;
    @SerializedName("flipToMute")
    private boolean flipToMute;
    @SerializedName("flipToMuteCalls")
    private boolean flipToMuteCalls;
    @SerializedName("flipToMuteCalender")
    private boolean flipToMuteCalender;
    @SerializedName("dailyGoalReminder")
    private boolean dailyGoalReminder;
    @SerializedName("comunicationNotifyOnWatch")
    private boolean comunicationNotifyOnWatch;
    @SerializedName("comunicationIncomingCalls")
    private boolean comunicationIncomingCalls;
    @SerializedName("comunicationMsessages")
    private boolean comunicationMsessages;
    @SerializedName("comunicationNotifyFromVIPS")
    private boolean comunicationNotifyFromVIPS;
    @SerializedName("climbing")
    private boolean climbing;
    @SerializedName("watchScreenWakeUp")
    private boolean watchScreenWakeUp;
    @SerializedName("alarm")
    private boolean alarm;
    @SerializedName("inactivity_frequency")
    private int inactivity_frequency;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    @Override
    public String getEntityId() {
        // A null device_id gives a null cache key.
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return DeviceSettingsEntity.class.getSimpleName();
    }

    @Override
    public String GetTURL() {
        // The entity's own id is not part of the path; only the {$1} placeholder is, and the list
        // template returns the identical string.
        return "device/{$1}/settings";
    }

    @Override
    public String GetListTURL() {
        return "device/{$1}/settings";
    }
}
