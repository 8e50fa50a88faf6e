/*
 * Wraps one SQLiteDatabase. It is opened either writable through DataBaseHelper, which forwards
 * the create, upgrade and open callbacks, or read-only from a file path. Each statement is logged
 * at verbose level under the tag "SQL" before it runs.
 */
package com.zalbera.sdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class DataBase {
    private SQLiteDatabase sqLiteDatabase;

    public DataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Listener.OnOperateListener onOperateListener) {
        DataBaseHelper mDataBaseHelper = new DataBaseHelper(context, name, factory, version, onOperateListener);
        // getWritableDatabase fires the helper's onCreate or onUpgrade and then onOpen, so the
        // listener runs inside this constructor.
        this.sqLiteDatabase = mDataBaseHelper.getWritableDatabase();
    }

    /*通过目录打开数据库*/
    public DataBase(String path){
        try {
            // Opened read-only, so writes through execSQL on this instance raise SQLiteException.
            this.sqLiteDatabase=SQLiteDatabase.openDatabase(path,null,SQLiteDatabase.OPEN_READONLY);
        }catch (Exception e){
            e.printStackTrace();
            // A file that cannot be opened fails here, not at the first statement.
            throw e;
        }
    }

    public String execSQL(String sql) {
        try {
            Log.v("SQL",sql);
            this.sqLiteDatabase.execSQL(sql);
        } catch (SQLiteException e) {
            e.printStackTrace();
            // Returns the error text instead of throwing, so callers must compare the result with
            // "Successful".
            return e.getLocalizedMessage();
        }
        return "Successful";
    }

    /**
     * Runs sql with its values bound to the ? placeholders; a failure is thrown to the caller.
     */
    public void execSQL(String sql, Object[] bindArgs) {
        Log.v("SQL", sql);
        this.sqLiteDatabase.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        Log.v("SQL", sql);
        // The caller owns the returned Cursor and must close it.
        return this.sqLiteDatabase.rawQuery(sql, selectionArgs);
    }

    public Cursor rawQuery(String sql) {
        Log.v("SQL",sql);
        return this.sqLiteDatabase.rawQuery(sql, null);
    }

    public void close() {
        this.sqLiteDatabase.close();
    }
}
