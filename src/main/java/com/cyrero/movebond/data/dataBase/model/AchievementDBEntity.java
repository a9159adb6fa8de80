package com.cyrero.movebond.data.dataBase.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * 成就: one row per badge and user, written by AchievementBleEntity. Columns are the field names,
 * as AchievementBleEntity.createContentValues puts them.
 */
@DatabaseTable(tableName = "t_AchievementDBEntity")
@AdditionalAnnotation.DefaultContentUri(authority = "com.cyrero.movebond.data.dataBase.Wearable", path = "achievements")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.cyrero.movebond.data.dataBase.Wearable.provider", type = "achievements")
public class AchievementDBEntity {

    @DatabaseField(columnName = "_id", generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private long id;
    @DatabaseField
    private String user_id;
    @DatabaseField
    private String device_id;
    @DatabaseField
    private int badge_id;
    @DatabaseField
    private long update_time;
    @DatabaseField
    private int counts;
    @DatabaseField
    private int shares;
    /**
     * the tracker value the badge was earned with
     */
    @DatabaseField
    private float value;
    /**
     * true once the badge is earned
     */
    @DatabaseField
    private boolean badgeStatus;
    @DatabaseField
    private boolean dirty;
    @DatabaseField
    private boolean watch_dirty;
    @DatabaseField
    private long obtainTimestamp;
    @DatabaseField
    private int maxStepRecord;
    @DatabaseField
    private int maxDailyGoal;
    @DatabaseField
    private int maxInsistRecord;
    @DatabaseField
    private long xinfo1;
    @DatabaseField
    private long xinfo2;
    @DatabaseField
    private String xinfo3;
    @DatabaseField
    private String xinfo4;
}
