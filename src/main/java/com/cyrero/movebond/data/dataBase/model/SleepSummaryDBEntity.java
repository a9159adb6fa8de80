package com.cyrero.movebond.data.dataBase.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * 睡眠汇总: one row per night, computed by SportDataDisposeInterface.updateSleepSummary from the
 * night's sleep_detail rows.
 */
@DatabaseTable(tableName = "t_SleepSummaryDBEntity")
@AdditionalAnnotation.DefaultContentUri(authority = "com.cyrero.movebond.data.dataBase.Wearable", path = "sleep_summary")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.cyrero.movebond.data.dataBase.Wearable.provider", type = "sleep_summary")
public class SleepSummaryDBEntity {

    @DatabaseField(columnName = "_id", generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private long id;
    @DatabaseField
    private String user_id;
    @DatabaseField
    private String device_id;
    /**
     * yyyyMMdd
     */
    @DatabaseField
    private long date;
    /**
     * minutes asleep, awake time left out
     */
    @DatabaseField
    private int total_minutes;
    /**
     * yyyyMMddHHmm
     */
    @DatabaseField
    private long time_start;
    @DatabaseField
    private long time_end;
    @DatabaseField
    private int deep_minutes;
    @DatabaseField
    private int light_minutes;
}
