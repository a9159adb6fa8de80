/*
 * Serves the alarms and alarm_instances tables of one SQLite database through the content provider
 * interface. Each call maps its URI to a table with getTable. A URI ending in a row id becomes an
 * extra "_id=?" clause through rowSelection and rowSelectionArgs, which must be used together so
 * the id lands in the first argument slot. Queries register the table's URI for change
 * notification, and insert, update and delete notify that same URI, so a row change also reaches
 * observers of the whole table.
 */
package com.cyrero.movebond.bleTask.clock.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The alarm provider: the alarms and alarm_instances tables of alarms.db, each reachable as a
 * whole or by row id. Every change notifies the changed table's URI, so loaders reload.
 */
public class ClockProvider extends ContentProvider {

    private static final String DATABASE_NAME = "alarms.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Match codes returned by sURIMatcher; the *_ID codes are for URIs ending in a numeric row id,
     * matched by the "#" wildcard.
     */
    private static final int ALARMS = 1;
    private static final int ALARMS_ID = 2;
    private static final int INSTANCES = 3;
    private static final int INSTANCES_ID = 4;

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sURIMatcher.addURI(ClockContract.AUTHORITY, ClockContract.AlarmsColumns.TABLE_NAME, ALARMS);
        sURIMatcher.addURI(ClockContract.AUTHORITY, ClockContract.AlarmsColumns.TABLE_NAME + "/#", ALARMS_ID);
        sURIMatcher.addURI(ClockContract.AUTHORITY, ClockContract.InstancesColumns.TABLE_NAME, INSTANCES);
        sURIMatcher.addURI(ClockContract.AUTHORITY, ClockContract.InstancesColumns.TABLE_NAME + "/#", INSTANCES_ID);
    }

    private DatabaseHelper mOpenHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + ClockContract.AlarmsColumns.TABLE_NAME + " ("
                    + ClockContract.AlarmsColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ClockContract.AlarmsColumns.HOUR + " INTEGER NOT NULL, "
                    + ClockContract.AlarmsColumns.MINUTES + " INTEGER NOT NULL, "
                    + ClockContract.AlarmsColumns.DAYS_OF_WEEK + " INTEGER NOT NULL DEFAULT 0, "
                    + ClockContract.AlarmsColumns.ENABLED + " INTEGER NOT NULL DEFAULT 0, "
                    + ClockContract.AlarmsColumns.LABEL + " TEXT NOT NULL DEFAULT '', "
                    + ClockContract.AlarmsColumns.RINGTONE + " TEXT, "
                    + ClockContract.AlarmsColumns.DELETE_AFTER_USE + " INTEGER NOT NULL DEFAULT 0, "
                    + ClockContract.AlarmsColumns.SMART_ALARM_ENABLE + " INTEGER NOT NULL DEFAULT 0);");
            // alarm_id holds the _id of an alarms row; the schema declares no foreign key, so
            // instances are removed by their own delete, as AlarmInstance.deleteAllInstances does.
            db.execSQL("CREATE TABLE " + ClockContract.InstancesColumns.TABLE_NAME + " ("
                    + ClockContract.InstancesColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + ClockContract.InstancesColumns.YEAR + " INTEGER NOT NULL, "
                    + ClockContract.InstancesColumns.MONTH + " INTEGER NOT NULL, "
                    + ClockContract.InstancesColumns.DAY + " INTEGER NOT NULL, "
                    + ClockContract.InstancesColumns.HOUR + " INTEGER NOT NULL, "
                    + ClockContract.InstancesColumns.MINUTES + " INTEGER NOT NULL, "
                    + ClockContract.InstancesColumns.ALARM_ID + " INTEGER NOT NULL);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is created on the first getReadableDatabase or
        // getWritableDatabase call, which runs DatabaseHelper.onCreate.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * The table a URI names; for a row URI the row id is added to the selection.
     */
    private static String getTable(Uri uri) {
        // Row and table URIs of the same table share a name; any other URI throws, so every public
        // method below rejects unknown URIs.
        switch (sURIMatcher.match(uri)) {
            case ALARMS:
            case ALARMS_ID:
                return ClockContract.AlarmsColumns.TABLE_NAME;
            case INSTANCES:
            case INSTANCES_ID:
                return ClockContract.InstancesColumns.TABLE_NAME;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static boolean isRow(Uri uri) {
        int match = sURIMatcher.match(uri);
        return match == ALARMS_ID || match == INSTANCES_ID;
    }

    private static String rowSelection(Uri uri, String selection) {
        if (!isRow(uri)) {
            return selection;
        }
        String where = BaseColumns._ID + "=?";
        // Example: a URI ending in /5 with selection "enabled=1" gives "_id=? AND (enabled=1)";
        // the parentheses keep an OR in the caller's selection from escaping the id test. A null
        // or empty selection gives "_id=?" alone.
        return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
    }

    /**
     * The row id goes first, matching the "_id=?" that rowSelection puts first.
     */
    private static String[] rowSelectionArgs(Uri uri, String[] selectionArgs) {
        if (!isRow(uri)) {
            return selectionArgs;
        }
        // Example: a URI ending in /5 with args {"1"} gives {"5", "1"}; null args give {"5"}.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = Long.toString(ContentUris.parseId(uri));
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    private static Uri tableUri(Uri uri) {
        // Maps a row URI back to its table's CONTENT_URI, so notifications and cursor observers
        // all use the table URI.
        return ClockContract.AlarmsColumns.TABLE_NAME.equals(getTable(uri))
                ? ClockContract.AlarmsColumns.CONTENT_URI : ClockContract.InstancesColumns.CONTENT_URI;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(getTable(uri));
        Cursor cursor = qb.query(mOpenHelper.getReadableDatabase(), projection,
                rowSelection(uri, selection), rowSelectionArgs(uri, selectionArgs), null, null, sortOrder);
        if (cursor != null) {
            // Registers the table URI rather than the row URI, so a cursor on one row still
            // reloads after any change in its table.
            cursor.setNotificationUri(getContext().getContentResolver(), tableUri(uri));
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String table = getTable(uri);
        // A row URI such as .../alarms/5 gives
        // "vnd.android.cursor.item/com.cyrero.movebond.clock.alarms"; the table URI gives the same
        // with "dir".
        return (isRow(uri) ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
                + ClockContract.AUTHORITY + "." + table;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts go only to a table URI; the new id is appended to it to form the returned row
        // URI.
        if (isRow(uri)) {
            throw new IllegalArgumentException("Cannot insert into URI: " + uri);
        }
        long rowId = mOpenHelper.getWritableDatabase().insert(getTable(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure; null is returned then and no change is
        // notified.
        if (rowId < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(getTable(uri), values,
                rowSelection(uri, selection), rowSelectionArgs(uri, selectionArgs));
        // Observers are notified only when a row actually changed, so an update whose selection
        // matches nothing triggers no reload.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(tableUri(uri), null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // For a row URI the id clause limits the delete to that row even when selection is null,
        // which on a table URI would delete every row.
        int count = mOpenHelper.getWritableDatabase().delete(getTable(uri),
                rowSelection(uri, selection), rowSelectionArgs(uri, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(tableUri(uri), null);
        }
        return count;
    }
}
