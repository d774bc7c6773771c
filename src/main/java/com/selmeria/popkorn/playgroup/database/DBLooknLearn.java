/*
 * Builds the content database once from an SQL script in assets and hands out one cached
 * read-write connection to it. createDataBase runs under a lock shared by all instances, so only
 * the first caller builds the file and later calls return at once. openDataBaseForWrite builds the
 * file when needed and reopens the connection after close(). selectRecord runs raw queries on that
 * connection.
 */
package com.selmeria.popkorn.playgroup.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.selmeria.popkorn.playgroup.util.Applog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The content database. On first run it is built from the SQL script in assets into a temporary
 * file that is renamed into place only when every statement has run.
 */
public class DBLooknLearn {
    private static final String TAG = "DBLooknLearn";
    private static final String DB_NAME = "looknlearn.db";
    private static final String DB_SCRIPT = "db/looknlearn.sql";
    /**
     * The lock is static, so two instances cannot build the file at the same time.
     */
    private static final Object LOCK = new Object();

    private final Context mContext;
    private SQLiteDatabase mDataBase;

    public DBLooknLearn(Context context) {
        mContext = context.getApplicationContext();
    }

    public void createDataBase() throws IOException {
        synchronized (LOCK) {
            File dbFile = mContext.getDatabasePath(DB_NAME);
            if (dbFile.exists()) {
                return;
            }
            dbFile.getParentFile().mkdirs();
            File tmpFile = new File(dbFile.getPath() + ".tmp");
            // This clears a temp file left by an earlier failed attempt, for example one where
            // reading the asset threw, so each build starts empty.
            SQLiteDatabase.deleteDatabase(tmpFile);
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tmpFile, null);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    mContext.getAssets().open(DB_SCRIPT), StandardCharsets.UTF_8))) {
                db.beginTransaction();
                StringBuilder statement = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines whose trimmed text starts with -- are skipped whole. A statement ends
                    // at a line whose trimmed text ends with ;, so "CREATE TABLE a (x INT,"
                    // followed by " y INT);" runs as one execSQL call.
                    if (line.trim().startsWith("--")) {
                        continue;
                    }
                    statement.append(line).append('\n');
                    if (line.trim().endsWith(";")) {
                        db.execSQL(statement.toString());
                        statement.setLength(0);
                    }
                }
                // A last statement without a closing ; is still run.
                if (statement.toString().trim().length() > 0) {
                    db.execSQL(statement.toString());
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                throw new IOException("Content database script failed", e);
            } finally {
                // Without setTransactionSuccessful, endTransaction rolls back every statement, and
                // the temp file is then left for the next attempt to delete.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
            // The rename comes only after the commit and close, so the real name never points at a
            // half-built database.
            if (!tmpFile.renameTo(dbFile)) {
                throw new IOException("Cannot move content database to " + dbFile);
            }
            // deleteDatabase also removes the temp file's journal and other companion files.
            SQLiteDatabase.deleteDatabase(tmpFile);
            Applog.d(TAG, "content database created");
        }
    }

    public SQLiteDatabase openDataBaseForWrite() {
        if (mDataBase == null || !mDataBase.isOpen()) {
            try {
                createDataBase();
            } catch (IOException e) {
                // Build failures surface as the unchecked SQLiteException.
                throw new SQLiteException(e.getMessage());
            }
            mDataBase = SQLiteDatabase.openDatabase(mContext.getDatabasePath(DB_NAME).getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE);
        }
        return mDataBase;
    }

    public SQLiteDatabase getDB() {
        return openDataBaseForWrite();
    }

    public Cursor selectRecord(String sql) {
        try {
            return getDB().rawQuery(sql, null);
        } catch (Exception e) {
            Applog.e(TAG, "selectRecord: " + e.getMessage());
            return null;
        }
    }

    public void close() {
        if (mDataBase != null && mDataBase.isOpen()) {
            mDataBase.close();
        }
        mDataBase = null;
    }
}
