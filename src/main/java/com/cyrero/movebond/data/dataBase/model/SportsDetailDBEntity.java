package com.cyrero.movebond.data.dataBase.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * 运动明细: one row per hour of steps, written by SportDataDisposeInterface from the band's minutes
 * or from the cloud. Columns are the field names, as SportBleEntity.createDetailContentValues puts
 * them.
 */
@DatabaseTable(tableName = "t_SportsDetailDBEntity")
@AdditionalAnnotation.DefaultContentUri(authority = "com.cyrero.movebond.data.dataBase.Wearable", path = "sports_detail")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.cyrero.movebond.data.dataBase.Wearable.provider", type = "sports_detail")
public class SportsDetailDBEntity {

    @DatabaseField(columnName = "_id", generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private long id;
    @DatabaseField
    private String user_id;
    @DatabaseField
    private String device_id;
    /**
     * yyyyMMddHH
     */
    @DatabaseField
    private long dateHour;
    /**
     * yyyyMMdd
     */
    @DatabaseField
    private long date;
    @DatabaseField
    private int steps;
    @DatabaseField
    private float calories;
    @DatabaseField
    private float distance;
    @DatabaseField
    private int goal;
    /**
     * true until the row has been uploaded to the cloud
     */
    @DatabaseField
    private boolean dirty;
    @DatabaseField
    private int watch_type;
    @DatabaseField
    private long xinfo1;
    @DatabaseField
    private long xinfo2;
    @DatabaseField
    private String xinfo3;
    @DatabaseField
    private String xinfo4;
}
