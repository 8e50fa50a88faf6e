package com.zalbera.cbt.Methods;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's table operations on top of the sdk wrapper, opened writable through its helper.
 */
public class DataBase extends com.zalbera.sdk.database.DataBase {

    public DataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, null);
    }

    /**
     * A table that already exists only gives an error message back, so this can run on every start.
     */
    public String createTable(String sql) {
        return execSQL(sql);
    }

    /**
     * Adds a row whose first column is key and whose other columns are the SQL value list values.
     * A row with the same primary key is replaced; a table without one keeps every row.
     */
    public void insert(String table, Object key, String values, String keyColumn) {
        execSQL("insert or replace into " + table + " values(?," + values + ")", new Object[]{key});
    }

    public void delete(String table, String column, String value) {
        execSQL("delete from " + table + " where " + column + "=?", new Object[]{value});
    }

    /**
     * That column of the first row, or "" when the query finds no row.
     */
    public String search(String sql, String column) {
        Cursor cursor = rawQuery(sql);
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : "";
        } finally {
            cursor.close();
        }
    }

    public Cursor getAllData(String table) {
        return rawQuery("select * from " + table);
    }

    public Cursor getData(String sql) {
        return rawQuery(sql);
    }
}
