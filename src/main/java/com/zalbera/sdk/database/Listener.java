/*
 * Holds OnOperateListener, whose hooks DataBaseHelper calls: onCreate for a new file, onUpgrade on
 * a version change, and onOpen after each open.
 */
package com.zalbera.sdk.database;

import android.database.sqlite.SQLiteDatabase;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Listener {

    public interface OnOperateListener {

        /*数据库创建回调*/
        void onCreate(SQLiteDatabase sqLiteDatabase);

        /*数据库更新回调*/
        void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion);

        /*数据库打开回调*/
        void onOpen(SQLiteDatabase sqLiteDatabase);
    }

}
