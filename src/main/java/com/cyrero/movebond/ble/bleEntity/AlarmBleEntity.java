package com.cyrero.movebond.ble.bleEntity;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyrero.movebond.bleTask.clock.Clock;

/**
 * 闹钟. One alarm travels as 10 bytes: id, enabled, hour, minute, repeat days (bit 0 Monday to
 * bit 6 Sunday), year - 2000, month, day (all three 0 when repeating), smart alarm, exists.
 * The band reports a ringing or stopped alarm as id, hour, minute.
 */
public class AlarmBleEntity extends BaseBleEntity implements Parcelable {

    private int id;
    private boolean enable;
    private int hour;
    private int minute;
    private int daysOfWeek;
    private int year;
    private int month;
    private int day;
    private boolean smartAlarm;
    private boolean exist;
    /**
     * The whole SYNC_ALARM value: alarm count, then ALARM_LENGTH bytes per alarm.
     */
    private byte[] allAlarmListValues;

    public AlarmBleEntity() {
    }

    public AlarmBleEntity(Clock clock) {
        id = clock.getAlarmId();
        enable = clock.getEnable();
        hour = clock.getHour();
        minute = clock.getMinute();
        daysOfWeek = clock.getDaysOfWeek().getBitSet();
        year = clock.getYear();
        month = clock.getMonth();
        day = clock.getDay();
        smartAlarm = clock.getSmartAlarmEnable();
        exist = clock.getExist();
    }

    public byte[] makeSyncSingleAlarmCommand() {
        return new byte[]{(byte) id, (byte) (enable ? 1 : 0), (byte) hour, (byte) minute, (byte) daysOfWeek,
                (byte) (year > 2000 ? year - 2000 : 0), (byte) month, (byte) day,
                (byte) (smartAlarm ? 1 : 0), (byte) (exist ? 1 : 0)};
    }

    public void setAllAlarmListValues(byte[] values) {
        allAlarmListValues = values;
    }

    /**
     * Without a list the value is a count of 0, which clears the band's alarms.
     */
    public byte[] makeSyncAlarmCommand() {
        return (allAlarmListValues != null) ? allAlarmListValues : new byte[]{0};
    }

    /**
     * Id 0 stops whichever alarm is ringing.
     */
    public byte[] makeStopCurrentAlarmCommand() {
        return new byte[]{(byte) id};
    }

    /**
     * The band answers a sync with one status byte, 0 for success.
     */
    public void parseSyncAlarmByte(byte[] buf) {
        setPkg(buf);
        setErrorCode((buf != null && buf.length >= 1) ? buf[0] : 0);
    }

    public void parseStopAlarmByte(byte[] buf) {
        parseAlarmTime(buf);
    }

    public void parseStopCurrentAlarmByte(byte[] buf) {
        parseAlarmTime(buf);
    }

    public void parseStartAlarmByte(byte[] buf) {
        parseAlarmTime(buf);
    }

    private void parseAlarmTime(byte[] buf) {
        setPkg(buf);
        if (buf != null && buf.length >= 3) {
            id = buf[0] & 0xff;
            hour = buf[1] & 0xff;
            minute = buf[2] & 0xff;
        }
    }

    public int getId() {
        return id;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public String toString() {
        return "AlarmBleEntity{id=" + id + ", " + hour + ":" + minute + ", enable=" + enable + ", errorCode=" + getErrorCode() + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(getErrorCode());
    }

    public static final Creator<AlarmBleEntity> CREATOR = new Creator<AlarmBleEntity>() {
        @Override
        public AlarmBleEntity createFromParcel(Parcel in) {
            AlarmBleEntity entity = new AlarmBleEntity();
            entity.id = in.readInt();
            entity.hour = in.readInt();
            entity.minute = in.readInt();
            entity.setErrorCode(in.readInt());
            return entity;
        }

        @Override
        public AlarmBleEntity[] newArray(int size) {
            return new AlarmBleEntity[size];
        }
    };
}
