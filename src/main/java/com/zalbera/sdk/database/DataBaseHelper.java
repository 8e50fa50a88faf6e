/*
 * Passes each SQLiteOpenHelper lifecycle hook on to an optional OnOperateListener; with a null
 * listener every hook does nothing beyond the base behaviour.
 */
package com.zalbera.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DataBaseHelper extends SQLiteOpenHelper {

    private Listener.OnOperateListener onOperateListener;

    DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Listener.OnOperateListener onOperateListener) {
        // The version decides when onUpgrade runs: it runs when the stored version is lower.
        super(context, name, factory, version);
        this.onOperateListener = onOperateListener;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        if (this.onOperateListener != null)
            onOperateListener.onCreate(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (onOperateListener != null)
            onOperateListener.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // Base setup runs first, so the listener sees a database that is already prepared.
        super.onOpen(db);
        if (this.onOperateListener != null)
            this.onOperateListener.onOpen(db);
    }
}
