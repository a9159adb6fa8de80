package com.cyrero.movebond.data.dataBase.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tojc.ormlite.android.annotation.AdditionalAnnotation;

/**
 * 帐户信息: the accounts table. DataBaseHelper creates it; no screen reads or writes it yet.
 */
@DatabaseTable(tableName = "t_UserEntity")
@AdditionalAnnotation.DefaultContentUri(authority = "com.cyrero.movebond.data.dataBase.Wearable", path = "accounts")
@AdditionalAnnotation.DefaultContentMimeTypeVnd(name = "com.cyrero.movebond.data.dataBase.Wearable.provider", type = "accounts")
public class UserEntity {

    @DatabaseField(columnName = "_id", generatedId = true)
    @AdditionalAnnotation.DefaultSortOrder
    private long id;
    @DatabaseField
    private String user_id;
    @DatabaseField
    private String device_id;
    @DatabaseField
    private String nickname;
}
