package com.cyrero.movebond.data.dataBase.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * 睡眠明细: one row per sleep segment of a night, written from the sleep algorithm, the cloud or
 * the user's edit. Columns are the field names, as SportBleEntity.createDetailContentValues puts
 * them.
 */
@DatabaseTable(tableName = "t_SleepDetailDBEntity")
@AdditionalAnnotation.DefaultContentUri(authority = "com.cyrero.movebond.data.dataBase.Wearable", path = "sleep_detail")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.cyrero.movebond.data.dataBase.Wearable.provider", type = "sleep_detail")
public class SleepDetailDBEntity {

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
     * yyyyMMddHHmm
     */
    @DatabaseField
    private long time_start;
    @DatabaseField
    private long time_end;
    /**
     * bed and wake time set by the user, yyyyMMddHHmm, 0 when not edited
     */
    @DatabaseField
    private long edit_start;
    @DatabaseField
    private long edit_end;
    /**
     * 3 light, 4 deep, 5 awake, 6 edit (SportDataDisposeInterface modes)
     */
    @DatabaseField
    private int sleep_type;
    @DatabaseField
    private boolean dirty;
    @DatabaseField
    private int watch_type;
    /**
     * 7 (END_MODE) once the night is over
     */
    @DatabaseField
    private long xinfo1;
    @DatabaseField
    private long xinfo2;
    @DatabaseField
    private String xinfo3;
    @DatabaseField
    private String xinfo4;
}
