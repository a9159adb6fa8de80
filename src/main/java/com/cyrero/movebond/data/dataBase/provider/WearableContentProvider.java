package com.cyrero.movebond.data.dataBase.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The provider behind DBEntityContract.AUTHORITY. Every table of DataBaseHelper is served under its
 * path as a whole (MANY code) and as one row by _id under path/# (ONE code, the next even value).
 * Projections, selections and sort orders go to SQLite as given, so callers may pass columns such
 * as "MAX(timestamp) AS max_time" or a sort order such as "timestamp DESC LIMIT 1".
 */
public class WearableContentProvider extends ContentProvider {

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Table name and MIME subtype by (code - 1) / 2, so a MANY code and its ONE code share a slot.
     */
    private static final String[] TABLES = new String[7];
    private static final String[] TYPES = new String[7];

    static {
        addTable(DBEntityContract.CONTENT_URI_PATH, DBEntityContract.TABLE_NAME,
                DBEntityContract.MIMETYPE_TYPE, DBEntityContract.CONTENT_URI_PATTERN_MANY_USER);
        addTable(DBEntityContract.CONTENT_URI_PATH_SPORTS_DETAIL, DBEntityContract.TABLE_NAME_SPORTS,
                DBEntityContract.MIMETYPE_TYPE_SPORTS_DETAIL, DBEntityContract.CONTENT_URI_PATTERN_MANY_SPORTS_DETAIL);
        addTable(DBEntityContract.CONTENT_URI_PATH_SPORTS_SUMMARY, DBEntityContract.TABLE_NAME_SPORTS_SUMMARY,
                DBEntityContract.MIMETYPE_TYPE_SPORTS_SUMMARY, DBEntityContract.CONTENT_URI_PATTERN_MANY_SPORTS_SUMMARY);
        addTable(DBEntityContract.CONTENT_URI_PATH_SLEEP_DETAIL, DBEntityContract.TABLE_NAME_SLEEP_DETAIL,
                DBEntityContract.MIMETYPE_TYPE_SLEEP_DETAIL, DBEntityContract.CONTENT_URI_PATTERN_MANY_SLEEP_DETAIL);
        addTable(DBEntityContract.CONTENT_URI_PATH_SLEEP_SUMMARY, DBEntityContract.TABLE_NAME_SLEEP_SUMMARY,
                DBEntityContract.MIMETYPE_TYPE_SLEEP_SUMMARY, DBEntityContract.CONTENT_URI_PATTERN_MANY_SLEEP_SUMMARY);
        addTable(DBEntityContract.CONTENT_URI_PATH_ACHIEVEMENT, DBEntityContract.TABLE_NAME_ACHIEVEMENT,
                DBEntityContract.MIMETYPE_TYPE_ACHIEVEMENT, DBEntityContract.CONTENT_URI_PATTERN_MANY_ACHIEVEMENT);
        addTable(DBEntityContract.CONTENT_URI_PATH_ORIGINAL_DATA, DBEntityContract.TABLE_NAME_ORIGINAL_DATA,
                DBEntityContract.MIMETYPE_TYPE_ORIGINAL_DATA, DBEntityContract.CONTENT_URI_PATTERN_MANY_ORIGINAL_DATA);
    }

    private static void addTable(String path, String table, String type, int manyCode) {
        URI_MATCHER.addURI(DBEntityContract.AUTHORITY, path, manyCode);
        URI_MATCHER.addURI(DBEntityContract.AUTHORITY, path + "/#", manyCode + 1);
        TABLES[(manyCode - 1) / 2] = table;
        TYPES[(manyCode - 1) / 2] = type;
    }

    private DataBaseHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DataBaseHelper(getContext());
        return true;
    }

    private static int match(Uri uri) {
        int code = URI_MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private static boolean isOne(int code) {
        return code % 2 == 0;
    }

    /**
     * A ONE uri narrows the selection to its row.
     */
    private static String where(int code, String selection) {
        return isOne(code) ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    private static String[] whereArgs(Uri uri, int code, String[] selectionArgs) {
        return isOne(code) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[]{String.valueOf(ContentUris.parseId(uri))}) : selectionArgs;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        return (isOne(code) ? ContentResolver.CURSOR_ITEM_BASE_TYPE : ContentResolver.CURSOR_DIR_BASE_TYPE)
                + "/vnd." + DBEntityContract.MIMETYPE_NAME + "." + TYPES[(code - 1) / 2];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLES[(code - 1) / 2], projection, where(code, selection),
                whereArgs(uri, code, selectionArgs), null, null, sortOrder);
        // loaders re-query when a write notifies this uri
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Returns the uri of the new row; its id is -1 when the insert failed.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long id = db.insert(TABLES[(code - 1) / 2], null, values);
        if (id != -1) {
            notifyChange(uri);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int code = match(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(TABLES[(code - 1) / 2], null, value) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = db.update(TABLES[(code - 1) / 2], values, where(code, selection),
                whereArgs(uri, code, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = db.delete(TABLES[(code - 1) / 2], where(code, selection),
                whereArgs(uri, code, selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /**
     * Runs the whole batch in one transaction: all operations are kept or none.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
