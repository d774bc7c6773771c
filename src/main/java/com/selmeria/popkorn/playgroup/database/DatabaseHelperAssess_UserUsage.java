/*
 * Keeps a log of module usage in its own SQLite database, with one row per addUserUsage call.
 * SQLiteOpenHelper creates the UserUsage table on the first open.
 */
package com.selmeria.popkorn.playgroup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selmeria.popkorn.playgroup.util.Applog;

/**
 * Records which module a user opened and when, in its own usage database.
 */
public class DatabaseHelperAssess_UserUsage extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelperAssess_UserUsage";
    private static final String DB_NAME = "assess_userusage.db";
    private static final int DB_VERSION = 1;

    public DatabaseHelperAssess_UserUsage(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE UserUsage ([id] INTEGER PRIMARY KEY AUTOINCREMENT, [Module] TEXT, "
                + "[BMSID] INTEGER, [SubjectStandardID] INTEGER, [UsageTime] INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addUserUsage(Context context, String module, int BMSID, int SubjectStandardID) {
        ContentValues values = new ContentValues();
        values.put("Module", module);
        values.put("BMSID", BMSID);
        values.put("SubjectStandardID", SubjectStandardID);
        // UsageTime holds wall-clock milliseconds since the epoch.
        values.put("UsageTime", System.currentTimeMillis());
        try {
            // Insert errors are only logged, so the caller cannot tell whether the row was stored.
            getWritableDatabase().insert("UserUsage", null, values);
        } catch (Exception e) {
            Applog.e(TAG, "addUserUsage: " + e.getMessage());
        } finally {
            // The helper is closed after every insert, whether it failed or not, so each call
            // opens the database again.
            close();
        }
    }
}
