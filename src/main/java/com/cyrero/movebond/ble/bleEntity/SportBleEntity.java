/*
 * Holds one sport or sleep record and moves it between the database, the BLE byte frames and
 * ContentValues, with the same type codes choosing columns in both directions. The Cursor
 * constructors read a column set picked by a type code, and createDetailContentValues writes the
 * matching set back. The history parsers turn device frames into raw per-record entities, storing
 * the time zone in xinfo3; the SPORT_DATA constructor later parses it back to bucket steps by day
 * and hour. The command builders read realTimeSyncSwitch and startSyncTime, so those setters must
 * run first. parseSensorRealtimeByte overwrites and returns the receiver itself.
 */
package com.cyrero.movebond.ble.bleEntity;

import android.content.ContentValues;
import android.database.Cursor;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.bleTask.sport.SportArithmetic;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.ByteUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class SportBleEntity extends BaseBleEntity implements Comparable<SportBleEntity> {

    /**
     * Type codes shared by the int-type Cursor constructor and createDetailContentValues, together
     * with ORIGNAL_DATA; EDIT_SLEEP is only read by the constructor, and createDetailContentValues
     * returns null for it.
     */
    public static final int SPORT_DATA = 1;
    public static final int SLEEP_DATA = 2;
    public static final int EDIT_SLEEP = 3;

    /**
     * Compared against the decoded data type of each history record: either value marks the entity
     * as sport data, and any other value leaves isSportData false.
     */
    public static final int SPORT_RUN = 2;
    public static final int SPORT_WALK = 1;
    public static final String TAG = "sportBleEntity";

    private long id;
    private int data_type;
    private long timestamp;
    private float distance;
    private float calories;
    private int sleep_flag;
    private int steps;
    private int goal;
    private boolean isSportData;
    private boolean hasCalculatedSport;
    private boolean hasCalculatedSleep;

    private boolean realTimeSyncSwitch = false;  //实时数据同步的开关状态

    /**
     * Seconds on the same scale as TimeUtil.getTimeInMillisStart()/1000;
     * makeSensorBeginSendCommand sends its distance from that base.
     */
    private long startSyncTime; //开始同步时间

    public static final String SPORT_TYPE = "SPORT";
    public static final String RUN_ACTION = "SPORT_RUN";
    public static final String WALK_ACTION = "SPORT_WALK";
    public static final String SLEEP_FLAG_TYPE = "SLEEP_FLAG";
    /**
     * Record size for the first history parser; the per-minute parser also uses it to compute the
     * offset of its third byte.
     */
    public static final int HISTORY_DATA_SIZE = 8;//同步数据:ts(4byte)+lj+sleep(2byte)
    public static final int REALTIME_SPORT_DATA_SIZE = 8;//数据上报模式:ts(4byte)+lj(2byte)+stop(2byte)
    public static final int ORIGNAL_DATA = 0;
    public static final int DEFAULT_SPORT_FLAG = 0x1f;
    private String user_id;         //用户
    private String device_id;       //蓝牙设备ID
    private long date;                      //yyyyMMdd
    private long startTime;                   //起始时间
    private long endTime;                   //结束时间
    private long editStart;         //用户修改的起始时间
    private long editEnd;           //用户修改的结束时间
    private int sleepType;
    private boolean dirty;          //是否进过修改,用于sync,在数据保存的时候置true
    private int watch_type;
    //------预留字段---------
    private long xinfo1;
    private long xinfo2;
    /**
     * In parsed history rows this holds the time zone in hours as a decimal string, e.g. "8.0",
     * which the SPORT_DATA constructor parses back with Float.parseFloat.
     */
    private String xinfo3;
    private String xinfo4;
    /**
     * Hour bucket in yyyyMMddHH form, set from BondDateUtil.getConstantDate with that pattern.
     */
    private long dateHour;


    public SportBleEntity() {
    }

    /**
     * Merges a stored hourly row into the given entity: steps, distance and calories are summed,
     * e.g. cursor steps 120 plus entity steps 30 gives 150. Identity, date, hour and goal come
     * from the entity, and the result is marked dirty so it is written again; timestamp and
     * data_type stay at 0.
     */
    public SportBleEntity(Cursor cursor, SportBleEntity entity) {
        user_id = entity.getUser_id();
        device_id = entity.getDevice_id();
        dateHour = entity.getDateHour();
        steps = cursor.getInt(cursor.getColumnIndex("steps")) + entity.getSteps();
        distance = cursor.getFloat(cursor.getColumnIndex("distance")) + entity.getDistance();
        calories = cursor.getFloat(cursor.getColumnIndex("calories")) + entity.getCalories();
        date = entity.getDate();
        goal = entity.getGoal();
        dirty = true;
    }

    /**
     * Reads only user_id, timestamp and steps; the boolean does not change which columns are read,
     * and every other field keeps its default.
     */
    public SportBleEntity(Cursor cursor, boolean create) {
        user_id = cursor.getString(cursor.getColumnIndex("user_id"));
        timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        steps = cursor.getInt(cursor.getColumnIndex("steps"));

    }


    public boolean isRealTimeSyncSwitch() {
        return realTimeSyncSwitch;
    }

    public void setRealTimeSyncSwitch(boolean realTimeSyncSwitch) {
        this.realTimeSyncSwitch = realTimeSyncSwitch;
    }

    public long getStartSyncTime() {
        return startSyncTime;
    }

    public void setStartSyncTime(long startSyncTime) {
        this.startSyncTime = startSyncTime;
    }


    /**
     * 初始化
     *
     * @param type   0,原始运动数据,1,分类数据,2,用户编辑数据,3,用户编辑的时间
     */
    public SportBleEntity(Cursor cursor, int type) {
        // Raw-record layout: reads every column written by the ORIGNAL_DATA branch of
        // createDetailContentValues, turning the 0/1 integer columns back into booleans.
        if (type == ORIGNAL_DATA) {
            device_id = cursor.getString(cursor.getColumnIndex("device_id"));
            user_id = cursor.getString(cursor.getColumnIndex("user_id"));
            data_type = cursor.getInt(cursor.getColumnIndex("data_type"));
            timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            date = cursor.getLong(cursor.getColumnIndex("date"));
            sleep_flag = cursor.getInt(cursor.getColumnIndex("sleep_flag"));
            steps = cursor.getInt(cursor.getColumnIndex("steps"));
            isSportData = cursor.getInt(cursor.getColumnIndex("isSportData")) == 1;
            hasCalculatedSleep = cursor.getInt(cursor.getColumnIndex("hasCalculatedSleep")) == 1;
            hasCalculatedSport = cursor.getInt(cursor.getColumnIndex("hasCalculatedSport")) == 1;
            watch_type = cursor.getInt(cursor.getColumnIndex("watch_type"));
            dirty = cursor.getInt(cursor.getColumnIndex("dirty")) == 1;
            xinfo1 = cursor.getLong(cursor.getColumnIndex("xinfo1"));
            xinfo2 = cursor.getLong(cursor.getColumnIndex("xinfo2"));
            xinfo3 = cursor.getString(cursor.getColumnIndex("xinfo3"));
            xinfo4 = cursor.getString(cursor.getColumnIndex("xinfo4"));

        } else if (type == SPORT_DATA) {
            // Hourly-aggregate layout built from a raw row: only identity and steps are kept, and
            // timestamp and data_type are not stored on the entity.
            user_id = cursor.getString(cursor.getColumnIndex("user_id"));
            device_id = cursor.getString(cursor.getColumnIndex("device_id"));
            long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            String xinfo3 = cursor.getString(cursor.getColumnIndex("xinfo3"));
            // The zone comes from xinfo3 as written by the history parsers; a null value makes
            // parseFloat throw NullPointerException, and non-numeric text throws
            // NumberFormatException.
            float time_zone = Float.parseFloat(xinfo3);
            long currentDate = BondDateUtil.getConstantDate(timestamp, time_zone, "yyyyMMdd");
            long currentHour = BondDateUtil.getConstantDate(timestamp, time_zone, "yyyyMMddHH");
            setDate(currentDate);
            // The goal comes from the current plan preference, not from the row, so re-reading old
            // rows stamps them with today's goal.
            setGoal(PlanPreference.getInstance(AndroidApplication.getContext()).getGoalSteps());
            setDateHour(currentHour);
            LogUtil.i(TAG, "date = " + currentDate + " hour = " + currentHour);
            steps = cursor.getInt(cursor.getColumnIndex("steps"));
            int datatype = cursor.getInt(cursor.getColumnIndex("data_type"));
            // Calories and distance are derived from steps and the row's data type, not read from
            // columns.
            float arithmeticCalroies = SportArithmetic.getCalroies(steps, datatype);
            float arithmeticDistance = SportArithmetic.getDistance(steps, datatype);
            calories = arithmeticCalroies;
            distance = arithmeticDistance;
        } else if (type == SLEEP_DATA) {
            // Sleep-segment layout, matching the SLEEP_DATA branch of createDetailContentValues.
            user_id = cursor.getString(cursor.getColumnIndex("user_id"));
            device_id = cursor.getString(cursor.getColumnIndex("device_id"));
            date = cursor.getLong(cursor.getColumnIndex("date"));
            startTime = cursor.getLong(cursor.getColumnIndex("time_start"));
            endTime = cursor.getLong(cursor.getColumnIndex("time_end"));
            editStart = cursor.getLong(cursor.getColumnIndex("edit_start"));
            editEnd = cursor.getLong(cursor.getColumnIndex("edit_end"));
            sleepType = cursor.getInt(cursor.getColumnIndex("sleep_type"));
            watch_type = cursor.getInt(cursor.getColumnIndex("watch_type"));
            dirty = cursor.getInt(cursor.getColumnIndex("dirty")) == 1;
            xinfo1 = cursor.getLong(cursor.getColumnIndex("xinfo1"));
            xinfo2 = cursor.getLong(cursor.getColumnIndex("xinfo2"));
            xinfo3 = cursor.getString(cursor.getColumnIndex("xinfo3"));
            xinfo4 = cursor.getString(cursor.getColumnIndex("xinfo4"));
        } else if (type == EDIT_SLEEP) {
            // Only the user-edited sleep range is read; every other field keeps its default.
            editStart = cursor.getLong(cursor.getColumnIndex("edit_start"));
            editEnd = cursor.getLong(cursor.getColumnIndex("edit_end"));
        }

    }


    public long getEditStart() {
        return editStart;
    }

    public void setEditStart(long editStart) {
        this.editStart = editStart;
    }

    public long getEditEnd() {
        return editEnd;
    }

    public void setEditEnd(long editEnd) {
        this.editEnd = editEnd;
    }

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public long getDateHour() {
        return dateHour;
    }

    public void setDateHour(long dateHour) {
        this.dateHour = dateHour;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public int getSleep_flag() {
        return sleep_flag;
    }

    public void setSleep_flag(int sleep_flag) {
        this.sleep_flag = sleep_flag;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public boolean isSportData() {
        return isSportData;
    }

    public void setSportData(boolean sportData) {
        isSportData = sportData;
    }

    public boolean isHasCalculatedSport() {
        return hasCalculatedSport;
    }

    public void setHasCalculatedSport(boolean hasCalculatedSport) {
        this.hasCalculatedSport = hasCalculatedSport;
    }

    public boolean isHasCalculatedSleep() {
        return hasCalculatedSleep;
    }

    public void setHasCalculatedSleep(boolean hasCalculatedSleep) {
        this.hasCalculatedSleep = hasCalculatedSleep;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Alias of getStartTime/setStartTime over the same startTime field, named after the time_start
     * column; getTime_end likewise shares endTime.
     */
    public long getTime_start() {
        return startTime;
    }

    public void setTime_start(long time_start) {
        this.startTime = time_start;
    }

    public long getTime_end() {
        return endTime;
    }

    public void setTime_end(long time_end) {
        this.endTime = time_end;
    }

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }


    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public int getWatch_type() {
        return watch_type;
    }

    public void setWatch_type(int watch_type) {
        this.watch_type = watch_type;
    }

    public long getXinfo1() {
        return xinfo1;
    }

    public void setXinfo1(long xinfo1) {
        this.xinfo1 = xinfo1;
    }

    public long getXinfo2() {
        return xinfo2;
    }

    public void setXinfo2(long xinfo2) {
        this.xinfo2 = xinfo2;
    }

    public String getXinfo3() {
        return xinfo3;
    }

    public void setXinfo3(String xinfo3) {
        this.xinfo3 = xinfo3;
    }

    public String getXinfo4() {
        return xinfo4;
    }

    public void setXinfo4(String xinfo4) {
        this.xinfo4 = xinfo4;
    }

    @Override
    public String toString() {
        return "SportBleEntity{" +
                "data_type=" + data_type +
                ", dateHour=" + dateHour +
                ", timestamp=" + timestamp +
                ", distance=" + distance +
                ", calories=" + calories +
                ", sleep_flag=" + sleep_flag +
                ", steps=" + steps +
                ", goal=" + goal +
                ", isSportData=" + isSportData +
                ", hasCalculatedSport=" + hasCalculatedSport +
                ", hasCalculatedSleep=" + hasCalculatedSleep +
                ", id=" + id +
                ", user_id='" + user_id + '\'' +
                ", device_id='" + device_id + '\'' +
                ", date=" + date +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", editStart=" + editStart +
                ", editEnd=" + editEnd +
                ", sleepType=" + sleepType +
                ", dirty=" + dirty +
                ", watch_type=" + watch_type +
                ", xinfo1=" + xinfo1 +
                ", xinfo2=" + xinfo2 +
                ", xinfo3='" + xinfo3 + '\'' +
                ", xinfo4='" + xinfo4 + '\'' +
                '}';
    }

    public byte[] makeSensorRealtimeSwtchCommand() {
        // One-byte payload: 1 when realTimeSyncSwitch is set, otherwise 0.
        byte[] command = new byte[1];
        if (realTimeSyncSwitch) {
            command[0] = 1;
        } else
            command[0] = 0;

        return command;
    }

    public byte[] makeSensorBeginSendCommand(boolean hasTimeZone) {
        // Encodes startSyncTime as an offset in seconds from the day-start base used by the
        // device.
        byte[] command = new byte[4];

        long zoneSeconds;
        // Without time zone support on the device, the base is shifted back by the phone's zone,
        // e.g. zone 8.0 subtracts 28800 seconds.
        if (hasTimeZone) {
            zoneSeconds = (long) (TimeUtil.getTimeInMillisStart() / 1000);
        } else {
            float currentTimeZone = TimeUtil.getCurrentTimeZone();
            zoneSeconds = (long) (TimeUtil.getTimeInMillisStart() / 1000 - currentTimeZone * 3600);
        }

        // A start at or before the base returns four zero bytes. Otherwise the offset is written
        // low byte first, e.g. 0x012345 gives 45 23 01 00, and only the low 32 bits are kept.
        long timeDiff = getStartSyncTime() - zoneSeconds;
        if (timeDiff <= 0) {
            return command;
        }
        // little-endian, 4 bytes
        for (int i = 0; i < 4; i++) {
            command[i] = (byte) (timeDiff & 0xff);
            timeDiff = timeDiff >> 8;
        }
        return command;
    }

    /**
     * Reads a 4-byte timestamp offset at index 0 and steps at index 4. It returns null when the
     * reading is not from today; otherwise it fills this entity and returns it.
     */
    public SportBleEntity parseSensorRealtimeByte(byte[] data) {
        SportBleEntity realTimeSportBleEntity;
        LogUtil.i(TAG, "parseSensorRealtimeByte bytes.length: " + data.length);
        final long timestamp = ByteUtil.getTimestampInt(data, 0);

        int version = Tracker.getProtocolVersionCheck(AndroidApplication.getInstance());
        LogUtil.i(TAG, "parseSensorRealtimeByte version = " + version);
        //数据过滤
        long zoneTimestamp;
        // Uses the same base rule as makeSensorBeginSendCommand: for protocol version above 0 the
        // base is taken as is, and otherwise it is shifted back by the current zone in hours times
        // 3600.
        if (version > 0) {
            zoneTimestamp = (long) (TimeUtil.getTimeInMillisStart() / 1000);
        } else {
            final float currentTimeZone = TimeUtil.getCurrentTimeZone();
            zoneTimestamp = (long) (TimeUtil.getTimeInMillisStart() / 1000 - currentTimeZone * 3600);
        }
        // The offset plus the base gives epoch seconds, and the check converts it to milliseconds;
        // callers must handle the null returned for a reading from another day.
        if (!BondDateUtil.isCurrentDay((timestamp + zoneTimestamp) * 1000)) {
            LogUtil.w(TAG, "parseSensorRealtimeByte not on the same day");
            return null;
        }

        int steps = (int) ByteUtil.getRealtimeStepsInt(data, 4);
        // Real-time readings carry no type, so calories and distance are always computed as data
        // type 1 (walking).
        int datatype = 1;
        float arithmeticCalroies = SportArithmetic.getCalroies(steps, datatype);
        float arithmeticDistance = SportArithmetic.getDistance(steps, datatype);
        // Date and hour come from the phone clock at parse time, not from the device timestamp.
        long nowSeconds = System.currentTimeMillis() / 1000;
        long currentDate = BondDateUtil.getConstantDate(nowSeconds, "yyyyMMdd");
        long currentHour = BondDateUtil.getConstantDate(nowSeconds, "yyyyMMddHH");

        LogUtil.d(TAG, "parseSensorRealtimeByte date = " + currentDate + " hour = " + currentHour + " steps = " + steps);
        // No new object is made, so the receiver's fields are overwritten and the same instance is
        // returned.
        realTimeSportBleEntity = this;
        realTimeSportBleEntity.setDateHour(currentHour);
        realTimeSportBleEntity.setUser_id(CloudURL.USER_ID());
        realTimeSportBleEntity.setDate(currentDate);
        realTimeSportBleEntity.setSteps(steps);
        realTimeSportBleEntity.setDevice_id(CloudURL.DEVICE_ID());
        realTimeSportBleEntity.setCalories(arithmeticCalroies);
        realTimeSportBleEntity.setDistance(arithmeticDistance);
        realTimeSportBleEntity.setGoal(PlanPreference.getInstance(AndroidApplication.getContext()).getGoalSteps());
        return realTimeSportBleEntity;
    }

    /**
     * 历史数据解析
     */

    public List<SportBleEntity> parseSensorHistoryByte(byte[] data) {
        // Each 8-byte record holds a 4-byte timestamp offset at 0, steps read from offset 4, the
        // data type at offset 6 and an unsigned sleep flag at offset 7. Each record that passes
        // the filters becomes a new dirty, uncalculated raw entity.
        LogUtil.i(TAG, "parseSensorHistoryByte  bytes.length: " + data.length + "");

        // Any length that is not a multiple of 8 returns null rather than an empty list; an empty
        // array returns an empty list.
        if (data.length % HISTORY_DATA_SIZE != 0) {
            LogUtil.i(TAG, "parseSensorHistoryByte data lenght no match");
            return null;
        }

        List<SportBleEntity> list = new ArrayList<SportBleEntity>();
        final float currentTimeZone = TimeUtil.getCurrentTimeZone();
        final String userId = CloudURL.USER_ID();
        final String deviceId = CloudURL.DEVICE_ID();

        for (int i = 0; i < data.length; i += HISTORY_DATA_SIZE) {
            SportBleEntity historyBleEntity = new SportBleEntity();
            final long timestamp = ByteUtil.getTimestampInt(data, i);
            // Absolute seconds are the day-start base shifted back by the current zone plus the
            // record offset, e.g. zone 8.0 gives base − 28800 + offset.
            final long time = (long) (TimeUtil.getTimeInMillisStart() / 1000 - currentTimeZone * 3600) + timestamp;
            // The day is taken from the time moved 8 hours (28800 seconds) forward, formatted with
            // the current zone.
            long date = BondDateUtil.getConstantDate(time + 8 * 3600, currentTimeZone, "yyyyMMdd");
            //dataType
            byte sleetAndSport = data[i + HISTORY_DATA_SIZE - 2];
            // The byte is signed, so values above 127 become negative and are never counted as
            // walk or run.
            int datatype = sleetAndSport;
            int steps = (int) ByteUtil.getHistoryStepsInt(data, i + 4);
            int sleep_flag = data[i + HISTORY_DATA_SIZE - 1] & 0xff;

            LogUtil.i(TAG, "parseSensorHistoryByte date= " + date + "timestamp = " + timestamp);

            //数据过滤
            if (time > (System.currentTimeMillis() + 3600000) / 1000) {
                LogUtil.w(TAG, "timing error time = " + time);
                continue;
            }
            if (timestamp == 0) {
                LogUtil.w(TAG, "timing error timestamp = " + timestamp);
                continue;
            }
            if (datatype == SPORT_WALK || datatype == SPORT_RUN) {
                historyBleEntity.setSportData(true);
            }
            historyBleEntity.setUser_id(userId);
            historyBleEntity.setDate(date);
            historyBleEntity.setDevice_id(deviceId);
            historyBleEntity.setDirty(true);
            historyBleEntity.setTimestamp(time);
            historyBleEntity.setHasCalculatedSleep(false);
            historyBleEntity.setHasCalculatedSport(false);
            historyBleEntity.setSleep_flag(sleep_flag);
            historyBleEntity.setSteps(steps);
            historyBleEntity.setData_type(datatype);
            // The zone used for this batch is stored as text so later aggregation can re-derive
            // the day and hour.
            historyBleEntity.setXinfo3(currentTimeZone + "");
            list.add(historyBleEntity);

        }
        return list;
    }


    /**
     * 历史数据解析
     */

    public List<SportBleEntity> parseSensorHistoryByte(byte[] data, boolean cardHasPkgheader) {
        // Frame layout: a 7-byte header (a 4-byte start offset, two length bytes at 4 and 5, and a
        // signed zone byte at 6 in quarter hours), followed by 3-byte records, one per minute.
        // Every record that passes the filter becomes a dirty raw entity.
        LogUtil.i(TAG, "parseSensorHistoryByte  bytes.length: " + data.length + "");


        List<SportBleEntity> list = new ArrayList<SportBleEntity>();
        final String userId = CloudURL.USER_ID();
        final String deviceId = CloudURL.DEVICE_ID();
        int startPos = 0;
        long startTime = ByteUtil.getTimestampInt(data, startPos);
        // Unlike the 8-byte format, the start is added to the base with no zone shift.
        long timestamp = (long) (TimeUtil.getTimeInMillisStart() / 1000 + startTime);
        // Quarter hours to hours, e.g. 32 gives 8.0 and −20 gives −5.0.
        float timeZone = data[startPos + 6] * 1.0f / 4;
        ByteUtil.getPkgLength(data[4], data[5]);

        long timePart = 60000L;
        // The header is stripped here; frames shorter than 7 bytes make the array size negative
        // and throw NegativeArraySizeException.
        byte[] dataTmp = new byte[data.length - 7];
        System.arraycopy(data, startPos + 7, dataTmp, 0, dataTmp.length);
        LogUtil.i(TAG, "parseSensorHistoryByte timezone = " + timeZone + "timestamp = " + startTime + "dataLength =" + dataTmp.length);
        // one 3-byte record per minute
        for (int i = 0; i < dataTmp.length; i += 3) {

            SportBleEntity historyBleEntity = new SportBleEntity();
            // Offset i + 8 − 6, i.e. the third byte of the record, read unsigned.
            int sleep_flag = dataTmp[i + HISTORY_DATA_SIZE - 6] & 0xff;
            // Data type and steps are both packed into the first two bytes of the record.
            int datatype = ByteUtil.getDataType(dataTmp[i], dataTmp[i + 1]);
            int steps = ByteUtil.getSteps(dataTmp[i], dataTmp[i + 1]);
            // Records are one minute apart: 60000 ms × index / 1000, e.g. the third record (i = 6)
            // is the start plus 120 seconds.
            long t = timestamp + timePart * (i / 3) / 1000;
            // The day is taken from t moved 28800 seconds forward, formatted with the zone carried
            // in the header.
            long date = BondDateUtil.getConstantDate(t + 28800, timeZone, "yyyyMMdd");//时区是带过来的

            LogUtil.i(TAG, "parseSensorHistoryByte steps = " + steps + " data_type = " + datatype + " flag_value = " + sleep_flag + "time = " + t + "date= " + date);

            if (datatype == SPORT_WALK || datatype == SPORT_RUN) {
                historyBleEntity.setSportData(true);
            }

            //数据过滤
            if (t > (System.currentTimeMillis() + 3600000) / 1000) {
                LogUtil.w(TAG, "timing error time = " + t);
                continue;
            }
            historyBleEntity.setUser_id(userId);
            historyBleEntity.setDate(date);
            historyBleEntity.setDevice_id(deviceId);
            historyBleEntity.setDirty(true);
            historyBleEntity.setTimestamp(t);
            historyBleEntity.setHasCalculatedSleep(false);
            historyBleEntity.setHasCalculatedSport(false);
            historyBleEntity.setSleep_flag(sleep_flag);
            historyBleEntity.setSteps(steps);
            historyBleEntity.setData_type(datatype);
            // Stores the device-supplied zone rather than the phone's, so later aggregation
            // buckets by the device's zone.
            historyBleEntity.setXinfo3(timeZone + "");
            list.add(historyBleEntity);

        }
        return list;
    }


    /**
     * The bytes are not read; a fresh empty entity is returned each time.
     */
    public SportBleEntity parseSensorSyncEndByte(byte[] data) {
        return new SportBleEntity();
    }

    /**
     * Builds the column set for the given type code, mirroring the Cursor constructor branches;
     * any other code, including EDIT_SLEEP, returns null. SPORT_DATA writes hourly aggregates
     * keyed by date and dateHour, ORIGNAL_DATA writes raw records, and SLEEP_DATA writes sleep
     * segments.
     */
    public static ContentValues createDetailContentValues(SportBleEntity entity, int dataType) {
        ContentValues values = null;
        if (dataType == SPORT_DATA) {
            values = new ContentValues();
            values.put("user_id", entity.user_id);
            values.put("device_id", entity.device_id);
            values.put("dateHour", entity.dateHour);
            values.put("date", entity.date);
            values.put("steps", entity.steps);
            values.put("calories", entity.calories);
            values.put("distance", entity.distance);
            values.put("goal", entity.goal);
            values.put("dirty", entity.dirty);
            values.put("watch_type", entity.watch_type);
            values.put("xinfo1", entity.xinfo1);
            values.put("xinfo2", entity.xinfo2);
            values.put("xinfo3", entity.xinfo3);
            values.put("xinfo4", entity.xinfo4);
        } else if (dataType == ORIGNAL_DATA) {
            values = new ContentValues();
            values.put("user_id", entity.user_id);
            values.put("device_id", entity.device_id);
            values.put("data_type", entity.data_type);
            values.put("timestamp", entity.timestamp);
            values.put("date", entity.date);
            values.put("sleep_flag", entity.sleep_flag);
            values.put("steps", entity.steps);
            values.put("isSportData", entity.isSportData);
            values.put("hasCalculatedSleep", entity.hasCalculatedSleep);
            // The flag is only put when true. An update with false therefore leaves the stored
            // column unchanged, and an insert gets the column's default.
            if (entity.hasCalculatedSport) {
                values.put("hasCalculatedSport", entity.hasCalculatedSport);
            }
            values.put("watch_type", entity.watch_type);
            values.put("dirty", entity.dirty);
            values.put("xinfo1", entity.xinfo1);
            values.put("xinfo2", entity.xinfo2);
            values.put("xinfo3", entity.xinfo3);
            values.put("xinfo4", entity.xinfo4);
        } else if (dataType == SLEEP_DATA) {
            values = new ContentValues();
            values.put("user_id", entity.user_id);
            values.put("device_id", entity.device_id);
            values.put("date", entity.date);
            values.put("time_start", entity.startTime);
            values.put("time_end", entity.endTime);
            values.put("edit_start", entity.editStart);
            values.put("edit_end", entity.editEnd);
            values.put("sleep_type", entity.sleepType);
            values.put("dirty", entity.dirty);
            values.put("watch_type", entity.watch_type);
            values.put("xinfo1", entity.xinfo1);
            values.put("xinfo2", entity.xinfo2);
            values.put("xinfo3", entity.xinfo3);
            values.put("xinfo4", entity.xinfo4);
        }
        return values;
    }

    /**
     * Values for editing a sleep range: edit_start and edit_end are always set, and with
     * changeOriginTime the original time_start and time_end are replaced by the same range too.
     */
    public static ContentValues createDetailContentValues(long start, long end, boolean changeOriginTime) {
        ContentValues values = new ContentValues();
        if (changeOriginTime) {
            values.put("edit_start", start);
            values.put("edit_end", end);
            values.put("time_start", start);
            values.put("time_end", end);
        } else {
            values.put("edit_start", start);
            values.put("edit_end", end);
        }
        return values;
    }


    @Override
    public int compareTo(SportBleEntity sportBleEntity) {
        // Orders entities by ascending timestamp, so sorting a list puts the earliest record
        // first; the long difference is narrowed to int.
        return (int) (this.timestamp - sportBleEntity.timestamp);
    }


}
