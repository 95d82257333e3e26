/*
 * Stores AcLogInfo rows in one SQLite table through SQLiteOpenHelper. Ids auto-increment, so id
 * order is insertion order, and load and trimToCount rely on that order. save and remove each work
 * inside one transaction.
 */
package com.ejoysdk.aclog.aclog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** Keeps the log items in the SQLite database dbName, table "aclog" + tableSuffix. */
public class DefaultAcLogDao extends SQLiteOpenHelper implements IAcLogPersist {
    private static final int DB_VERSION = 1;

    private final String table;

    public DefaultAcLogDao(Context context, String dbName, String tableSuffix) {
        super(context, dbName, null, DB_VERSION);
        // Example: suffix "_main" gives table aclog_main. The name is joined into the SQL text,
        // not bound as a parameter.
        table = "aclog" + tableSuffix;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses an id, even after deletes, so a lower id always means an
        // older insert.
        db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " time INTEGER NOT NULL, priority INTEGER NOT NULL, content TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public int getCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
    }

    @Override
    public void save(List<AcLogInfo> logs) {
        SQLiteDatabase db = getWritableDatabase();
        // All or nothing: if insertOrThrow throws, setTransactionSuccessful is skipped,
        // endTransaction rolls back every insert, and the exception reaches the caller.
        db.beginTransaction();
        try {
            for (AcLogInfo log : logs) {
                ContentValues values = new ContentValues();
                values.put("time", log.time);
                values.put("priority", log.priority);
                values.put("content", log.content);
                db.insertOrThrow(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public List<AcLogInfo> load(int priority, int limit) {
        List<AcLogInfo> logs = new ArrayList<>();
        // Ordered by id so the oldest rows come first; priority and limit are bound as strings.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id, time, priority, content FROM " + table
                + " WHERE priority = ? ORDER BY id LIMIT ?", new String[] {"" + priority, "" + limit})) {
            while (cursor.moveToNext()) {
                logs.add(new AcLogInfo(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2), cursor.getString(3)));
            }
        }
        return logs;
    }

    @Override
    public void remove(List<AcLogInfo> logs) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (AcLogInfo log : logs) {
                // Matches by the row id read in load; an item still carrying id 0 from the cache
                // matches no row.
                db.delete(table, "id = ?", new String[] {"" + log.id});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void trimToCount(int maxCount) {
        // Keeps the rows with the maxCount highest ids; e.g. with 10,005 rows and maxCount 10,000,
        // the 5 lowest ids are deleted.
        getWritableDatabase().execSQL("DELETE FROM " + table + " WHERE id NOT IN (SELECT id FROM " + table
                + " ORDER BY id DESC LIMIT ?)", new Object[] {maxCount});
    }

    @Override
    public int removeBefore(long time) {
        // Compares against the time set in add and returns the number of rows deleted.
        return getWritableDatabase().delete(table, "time < ?", new String[] {"" + time});
    }
}
