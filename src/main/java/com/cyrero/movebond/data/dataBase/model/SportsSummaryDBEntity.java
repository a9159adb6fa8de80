/*
 * Maps one row of the sports-summary table t_SportsSummaryDBEntity for ORMLite, whose annotations
 * also give the table a default content URI and MIME type under a content-provider authority. Each
 * persisted value is a private @DatabaseField field with a plain getter and setter that do no
 * validation or conversion. The database fills id when a row is inserted. The public constants
 * give column names and zero-based positions for code that addresses columns by name or index.
 */
package com.cyrero.movebond.data.dataBase.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * 运动汇总
 */
@DatabaseTable(tableName = "t_SportsSummaryDBEntity")
@AdditionalAnnotation.DefaultContentUri(authority = "com.cyrero.movebond.data.dataBase.Wearable", path = "sports_summary")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.cyrero.movebond.data.dataBase.Wearable.provider", type = "sports_summary")
public class SportsSummaryDBEntity {

    /**
     * The seventeen *_INDEX constants cover id through xinfo4, positions 0 to 16, matching this
     * count. goal and isGetGoal have name constants but no index, so they fall outside the count.
     */
    public static final int COLUMN_COUNT = 17;
    /**
     * Declared as a long so it can be compared directly with the long id returned by getId.
     */
    public static final long INVALID_ID = -1;
    public static final int ID_INDEX = 0;
    public static final int USER_ID_INDEX = 1;
    public static final int DEVICE_ID_INDEX = 2;
    public static final int SPORT_TYPE_INDEX = 3;
    public static final int TIMESTAMP_INDEX = 4;
    public static final int DATE_INDEX = 5;
    public static final int TIMEZONE_INDEX = 6;
    public static final int DAYLIGHT_SAVING_TIME_INDEX = 7;
    public static final int TOTAL_STEPS_INDEX = 8;
    public static final int TOTAL_CALORIES_INDEX = 9;
    public static final int TOTAL_DISTANCES_INDEX = 10;
    public static final int TOTAL_DURATIONS_INDEX = 11;
    public static final int TOTAL_INTENSITY_INDEX = 12;
    public static final int XINFO_1_INDEX = 13;
    public static final int XINFO_2_INDEX = 14;
    public static final int XINFO_3_INDEX = 15;
    public static final int XINFO_4_INDEX = 16;
    /**
     * Apart from COLUMN_ID, each value equals its field's name, which ORMLite uses as the column
     * name when columnName is not set. The id field is stored in the column _id.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_DEVICE_ID = "device_id";
    public static final String COLUMN_SPORT_TYPE = "sport_type";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_TIMEZONE = "timezone";
    public static final String COLUMN_DAYLIGHT_SAVING_TIME = "daylight_saving_time";
    public static final String COLUMN_TOTAL_STEPS = "totalSteps";
    public static final String COLUMN_TOTAL_CALORIES = "totalCalories";
    public static final String COLUMN_TOTAL_DISTANCE = "totalDistance";
    public static final String COLUMN_TOTAL_DURATIONS = "totalDurations";
    public static final String COLUMN_TOTAL_INTENSITY = "totalIntensity";
    public static final String COLUMN_XINFO1 = "xinfo1";
    public static final String COLUMN_XINFO2 = "xinfo2";
    public static final String COLUMN_XINFO3 = "xinfo3";
    public static final String COLUMN_XINFO4 = "xinfo4";
    public static final String COLUMN_ISGETGOAL = "isGetGoal";
    public static final String COLUMN_GOAL = "goal";
    /**
     * isGetGoal and goal are persisted like the other fields. With no defaults set, a new object
     * holds false and 0 until the setters run.
     */
    @DatabaseField
    private boolean isGetGoal;
    @DatabaseField
    private int goal;
    /**
     * id
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private long id;
    /**
     * user_id
     */
    @DatabaseField
    private String user_id;
    /**
     * device_id
     */
    @DatabaseField
    private String device_id;
    /**
     * sport_type
     */
    @DatabaseField
    private String sport_type;
    /**
     * timestamp
     */
    @DatabaseField
    private long timestamp;
    /**
     * date
     */
    @DatabaseField
    private long date;
    /**
     * timezone
     */
    @DatabaseField
    private float timezone;
    /**
     * daylight_saving_time
     */
    @DatabaseField
    private boolean daylight_saving_time;
    /**
     * total_steps
     */
    @DatabaseField
    private int totalSteps;
    /**
     * total_calories
     */
    @DatabaseField
    private float totalCalories;
    /**
     * total_distance
     */
    @DatabaseField
    private float totalDistance;
    /**
     * total_duration
     */
    @DatabaseField
    private long totalDurations;
    /**
     * totalIntensity is stored as text, unlike the numeric totals, so this class places no
     * structure or range on its content.
     */
    @DatabaseField
    private String totalIntensity;
    /**
     * xinfo1 and xinfo2 are long columns and xinfo3 and xinfo4 are text columns. This class
     * attaches no meaning to any of them and copies them as given.
     */
    @DatabaseField
    private long xinfo1;

    @DatabaseField
    private long xinfo2;

    @DatabaseField
    private String xinfo3;

    @DatabaseField
    private String xinfo4;

    /**
     * The setter drops the "is" prefix of the field, so this boolean's pair is
     * isGetGoal()/setGetGoal(), separate from the int getGoal()/setGoal() below.
     */
    public boolean isGetGoal() {
        return isGetGoal;
    }

    public void setGetGoal(boolean getGoal) {
        isGetGoal = getGoal;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    /**
     * Holds 0 on a new object. ORMLite sets the generated value from the _id column when the row
     * is created, and this field is also the content provider's default sort order.
     */
    public long getId() {
        return id;
    }

    /**
     * Setting id by hand changes which row an update or delete through ORMLite targets.
     */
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

    public String getSport_type() {
        return sport_type;
    }

    public void setSport_type(String sport_type) {
        this.sport_type = sport_type;
    }

    /**
     * timestamp and date are set independently as longs; nothing here keeps the two consistent
     * with each other.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public float getTimezone() {
        return timezone;
    }

    /**
     * Stored as given in a float column, with no range check.
     */
    public void setTimezone(float timezone) {
        this.timezone = timezone;
    }

    public boolean isDaylight_saving_time() {
        return daylight_saving_time;
    }

    public void setDaylight_saving_time(boolean daylight_saving_time) {
        this.daylight_saving_time = daylight_saving_time;
    }

    /**
     * Steps are an int, while totalDurations is a long. Each total is stored as given, with no
     * range or sign check.
     */
    public int getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        this.totalSteps = totalSteps;
    }

    public float getTotalCalories() {
        return totalCalories;
    }

    /**
     * Calories and distance are floats, so values read back carry float precision, not double.
     */
    public void setTotalCalories(float totalCalories) {
        this.totalCalories = totalCalories;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public long getTotalDurations() {
        return totalDurations;
    }

    public void setTotalDurations(long totalDurations) {
        this.totalDurations = totalDurations;
    }

    public String getTotalIntensity() {
        return totalIntensity;
    }

    public void setTotalIntensity(String totalIntensity) {
        this.totalIntensity = totalIntensity;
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

    /**
     * Lists every persisted field except isGetGoal, with goal last. String fields are wrapped in
     * single quotes, so a null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "SportsSummaryDBEntity{" +
                "id=" + id +
                ", user_id='" + user_id + '\'' +
                ", device_id='" + device_id + '\'' +
                ", sport_type='" + sport_type + '\'' +
                ", timestamp=" + timestamp +
                ", date=" + date +
                ", timezone=" + timezone +
                ", daylight_saving_time=" + daylight_saving_time +
                ", totalSteps=" + totalSteps +
                ", totalCalories=" + totalCalories +
                ", totalDistance=" + totalDistance +
                ", totalDurations=" + totalDurations +
                ", totalIntensity='" + totalIntensity + '\'' +
                ", xinfo1=" + xinfo1 +
                ", xinfo2=" + xinfo2 +
                ", xinfo3='" + xinfo3 + '\'' +
                ", xinfo4='" + xinfo4 + '\'' +
                ", goal=" + goal +
                '}';
    }

}
