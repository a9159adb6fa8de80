/*
 * Collects the fixed names that the wearable database and its content provider share. These are
 * the SQLite file name and schema version, one prefixed table name per stored entity, the provider
 * authority, per-entity URI path segments and MIME type strings, content URIs built from the
 * authority plus a path, and a pair of integer codes per entity. DataBaseHelper reads
 * DATABASE_NAME and DATABASE_VERSION from here when opening the database, so raising the version
 * makes its onUpgrade run.
 */
package com.cyrero.movebond.data.dataBase.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Implementing BaseColumns brings the standard _ID and _COUNT column names in through this class,
 * and the private constructor keeps it a holder of constants only.
 */
public final class DBEntityContract implements BaseColumns {
    public static final String DATABASE_NAME = "WearableDataBase.db";

    /**
     * Every table name below starts with this prefix, so changing it renames all seven tables at
     * once.
     */
    public static final String PRE_TABLE = "t_";

    /**
     * For example, this resolves to "t_SportsDetailDBEntity".
     */
    public static final String TABLE_NAME_SPORTS = PRE_TABLE + "SportsDetailDBEntity";
    public static final String TABLE_NAME_SPORTS_SUMMARY = PRE_TABLE + "SportsSummaryDBEntity";
    public static final String TABLE_NAME_SLEEP_DETAIL = PRE_TABLE + "SleepDetailDBEntity";
    public static final String TABLE_NAME_SLEEP_SUMMARY = PRE_TABLE + "SleepSummaryDBEntity";
    public static final String TABLE_NAME_ORIGINAL_DATA = PRE_TABLE + "OriginalDataDBEntity";
    public static final String TABLE_NAME_ACHIEVEMENT = PRE_TABLE + "AchievementDBEntity";

    /**
     * Table for user accounts, resolving to "t_UserEntity"; it pairs with the "accounts" path and
     * CONTENT_URI_USER.
     */
    public static final String TABLE_NAME = PRE_TABLE + "UserEntity";

    /**
     * The authority becomes the host part of every content URI built below, so it must match the
     * authority the provider is registered under for those URIs to resolve.
     */
    public static final String AUTHORITY = "com.cyrero.movebond.data.dataBase.Wearable";

    public static final String CONTENT_URI_PATH = "accounts";

    public static final String CONTENT_URI_PATH_SPORTS_DETAIL = "sports_detail";
    public static final String CONTENT_URI_PATH_SPORTS_SUMMARY = "sports_summary";
    public static final String CONTENT_URI_PATH_SLEEP_DETAIL = "sleep_detail";
    public static final String CONTENT_URI_PATH_SLEEP_SUMMARY = "sleep_summary";
    /**
     * Unlike the other paths this one keeps the table prefix and differs from
     * MIMETYPE_TYPE_ORIGINAL_DATA, so path and MIME strings cannot be assumed equal.
     */
    public static final String CONTENT_URI_PATH_ORIGINAL_DATA = "t_original_data";
    public static final String CONTENT_URI_PATH_ACHIEVEMENT = "achievements";


    public static final String MIMETYPE_TYPE = "accounts";
    public static final String MIMETYPE_TYPE_SPORTS_DETAIL = "sports_detail";
    public static final String MIMETYPE_TYPE_SPORTS_SUMMARY = "sports_summary";
    public static final String MIMETYPE_TYPE_SLEEP_DETAIL = "sleep_detail";
    public static final String MIMETYPE_TYPE_SLEEP_SUMMARY = "sleep_summary";
    public static final String MIMETYPE_TYPE_ORIGINAL_DATA = "original_data";
    public static final String MIMETYPE_TYPE_ACHIEVEMENT = "achievements";

    public static final String MIMETYPE_NAME = "com.cyrero.movebond.data.dataBase.Wearable.provider";


    public static final Uri CONTENT_URI_USER = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(AUTHORITY)
                .appendPath(CONTENT_URI_PATH)
                .build();

    public static final Uri CONTENT_URI_SPORTS_DETAIL = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(AUTHORITY)
                .appendPath(CONTENT_URI_PATH_SPORTS_DETAIL)
                .build();

    public static final Uri CONTENT_URI_SPORTS_SUMMARY = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(AUTHORITY)
                .appendPath(CONTENT_URI_PATH_SPORTS_SUMMARY)
                .build();

    public static final Uri CONTENT_URI_SLEEP_DETAIL = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(AUTHORITY)
                .appendPath(CONTENT_URI_PATH_SLEEP_DETAIL)
                .build();

    public static final Uri CONTENT_URI_SLEEP_SUMMARY = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(AUTHORITY)
                .appendPath(CONTENT_URI_PATH_SLEEP_SUMMARY)
                .build();
    public static final Uri CONTENT_URI_ACHIEVEMENT = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY)
            .appendPath(CONTENT_URI_PATH_ACHIEVEMENT)
            .build();

    public static final Uri CONTENT_URI_ORIGINAL_DATA = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority(AUTHORITY)
            .appendPath(CONTENT_URI_PATH_ORIGINAL_DATA)
            .build();

    /**
     * Codes come in MANY/ONE pairs per entity, numbered 1 to 14 without repeats, so each code
     * stands for exactly one entity and whether a collection or a single row is meant; a new
     * entity needs two fresh values.
     */
    public static final int CONTENT_URI_PATTERN_MANY_USER = 1;

    public static final int CONTENT_URI_PATTERN_ONE_USER = 2;

    public static final int CONTENT_URI_PATTERN_MANY_SPORTS_DETAIL = 3;
    public static final int CONTENT_URI_PATTERN_ONE_SPORTS_DETAIL = 4;

    public static final int CONTENT_URI_PATTERN_MANY_SPORTS_SUMMARY = 5;
    public static final int CONTENT_URI_PATTERN_ONE_SPORTS_SUMMARY = 6;

    public static final int CONTENT_URI_PATTERN_MANY_SLEEP_DETAIL = 7;
    public static final int CONTENT_URI_PATTERN_ONE_SLEEP_DETAIL = 8;

    public static final int CONTENT_URI_PATTERN_MANY_SLEEP_SUMMARY = 9;
    public static final int CONTENT_URI_PATTERN_ONE_SLEEP_SUMMARY = 10;

    public static final int CONTENT_URI_PATTERN_MANY_ACHIEVEMENT = 11;
    public static final int CONTENT_URI_PATTERN_ONE_ACHIEVEMENT = 12;
    public static final int CONTENT_URI_PATTERN_MANY_ORIGINAL_DATA = 13;
    public static final int CONTENT_URI_PATTERN_ONE_ORIGINAL_DATA = 14;
    private DBEntityContract(){}

    //{ sql version}
    public static final int DATABASE_VERSION = 7;
    private static final String TEMP = "_temp";
}
