/*
 * Wraps one SQLiteDatabase given at construction and forwards each call straight to it. Writes go
 * through execSQL or update, and reads return a raw Cursor that this class never closes, so the
 * caller must close it.
 */
package com.solnovik.confpal.c;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Thin wrapper around the app's one open SQLiteDatabase, as handed out by
 * Configuration.getDBUtil().
 */
public class DBUtil {
    /**
     * Set once by the constructor; if it was null, every method throws NullPointerException.
     */
    private SQLiteDatabase db;

    public DBUtil(SQLiteDatabase db) {
        this.db = db;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * The args are bound in order to the ? placeholders of sql, so the values need no quoting.
     */
    public void execSQL(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    public Cursor select(String sql) {
        return db.rawQuery(sql, null);
    }

    public Cursor select(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    /**
     * Runs a statement without values, as DataLoader's "UPDATE ..." and "DELETE ..." strings.
     */
    public void update(String sql) {
        db.execSQL(sql);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public void delete(String sql) {
        db.execSQL(sql);
    }
}
