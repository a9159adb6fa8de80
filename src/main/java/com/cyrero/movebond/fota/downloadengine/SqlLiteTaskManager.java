/*
 * Stores each DownloadTask as one row of an SQLite table keyed by task id, with its byte ranges
 * kept as JSON text. A single instance is shared and every method is synchronized on it, so reads
 * and writes go one at a time. Each save, update or delete tells the engine, which passes the task
 * on to its observers. Reading builds a new DownloadTask from the columns; the JSON is parsed only
 * later when the task asks for it.
 */
package com.cyrero.movebond.fota.downloadengine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the download tasks in an SQLite table and tells the engine's observers of each change.
 */
public class SqlLiteTaskManager extends SQLiteOpenHelper implements ITaskManager {

    private static final String DB_NAME = "fota_download.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "download_task";

    private static final String ID = "id";
    private static final String STATE = "state";
    private static final String TOTAL_BYTES = "total_bytes";
    private static final String CURRENT_BYTES = "current_bytes";
    private static final String UPDATE_INFO = "update_info";
    private static final String DOWNLOAD_INFO = "download_info";
    private static final String SMALL_TASKS = "small_tasks";
    private static final String PAUSED_REASON = "paused_reason";

    /**
     * The engine and context of the first call are kept; later calls get the same instance
     * whatever they pass.
     */
    private static SqlLiteTaskManager sInstance;

    private DownloadEngine mEngine;

    private SqlLiteTaskManager(DownloadEngine engine, Context context) {
        // Uses the application context so the helper outlives any one screen.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        mEngine = engine;
    }

    public static synchronized SqlLiteTaskManager getInstance(DownloadEngine engine, Context context) {
        if (sInstance == null) {
            sInstance = new SqlLiteTaskManager(engine, context);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per task with the id as primary key; the byte ranges are stored as JSON text in
        // small_tasks.
        db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " TEXT PRIMARY KEY, " + STATE + " TEXT, "
                + TOTAL_BYTES + " INTEGER, " + CURRENT_BYTES + " INTEGER, " + UPDATE_INFO + " TEXT, "
                + DOWNLOAD_INFO + " TEXT, " + SMALL_TASKS + " TEXT, " + PAUSED_REASON + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored task and creates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    @Override
    public synchronized DownloadTask findDownloadTaskById(String id) {
        // The id goes in as a bound argument, not into the SQL text.
        Cursor cursor = getReadableDatabase().query(TABLE, null, ID + "=?", new String[]{id}, null, null, null);
        try {
            // Returns null when no row has the id.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized void saveDownloadTask(DownloadTask task) {
        // insert returns -1 on an error such as an existing id; the result is not checked and
        // observers are notified either way.
        getWritableDatabase().insert(TABLE, null, values(task));
        mEngine.notifyDownloadTaskStatusChanged(task);
    }

    @Override
    public synchronized void updateDownloadTask(DownloadTask task) {
        // Overwrites every column from the task; an absent id changes no row, yet observers are
        // still notified.
        getWritableDatabase().update(TABLE, values(task), ID + "=?", new String[]{task.getId()});
        mEngine.notifyDownloadTaskStatusChanged(task);
    }

    @Override
    public synchronized void deleteDownloadTask(DownloadTask task) {
        getWritableDatabase().delete(TABLE, ID + "=?", new String[]{task.getId()});
        // Observers get the deleted task, which is no longer stored.
        mEngine.notifyDownloadTaskStatusChanged(task);
    }

    @Override
    public synchronized List<DownloadTask> getAllDownloadTask() {
        List<DownloadTask> tasks = new ArrayList<DownloadTask>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Each row becomes a new DownloadTask, so callers get fresh copies with mAlive
                // false, not the live tasks.
                tasks.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return tasks;
    }

    /**
     * Writes the raw JSON strings, so any parsed objects are rebuilt after a read.
     */
    private ContentValues values(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put(ID, task.getId());
        values.put(STATE, task.getState());
        values.put(TOTAL_BYTES, task.getTotalBytes());
        values.put(CURRENT_BYTES, task.getCurrentBytes());
        values.put(UPDATE_INFO, task.getUpdateInfoJson());
        values.put(DOWNLOAD_INFO, task.getDownloadInfoJson());
        values.put(SMALL_TASKS, task.getSmallTasksJson());
        values.put(PAUSED_REASON, task.getPausedReason());
        return values;
    }

    /**
     * getColumnIndex looks each column up by name, so the order of columns in the table does not
     * matter.
     */
    private DownloadTask read(Cursor cursor) {
        DownloadTask task = new DownloadTask();
        task.setId(cursor.getString(cursor.getColumnIndex(ID)));
        task.setState(cursor.getString(cursor.getColumnIndex(STATE)));
        task.setTotalBytes(cursor.getLong(cursor.getColumnIndex(TOTAL_BYTES)));
        task.setCurrentBytes(cursor.getLong(cursor.getColumnIndex(CURRENT_BYTES)));
        // These setters also clear any cached parsed object, so the first get parses the stored
        // JSON.
        task.setUpdateInfoJson(cursor.getString(cursor.getColumnIndex(UPDATE_INFO)));
        task.setDownlaodInfoJson(cursor.getString(cursor.getColumnIndex(DOWNLOAD_INFO)));
        task.setSmallTasksJson(cursor.getString(cursor.getColumnIndex(SMALL_TASKS)));
        task.setPausedReason(cursor.getInt(cursor.getColumnIndex(PAUSED_REASON)));
        return task;
    }
}
