/*
 * Gives static access to the app's settings database through one shared DataBase, so init must run
 * before any other call. The User_ table maps small numeric IDs to text values. The Data table
 * stores saved queries keyed by their Base64-encoded SQL. A bitmap is also held in a static field,
 * outside the database.
 */
package com.zalbera.cbt.Manager;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.util.Base64;

import com.zalbera.cbt.Methods.DataBase;

public class SettingManager {
    private static DataBase setting;
    public static boolean userSettingExist = false;
    public static void init(Context context) {
        setting = new DataBase(context, "Setting.db", null, 1);
        setting.createTable("create table User_(ID tinyint PRIMARY KEY,Subject text);");
        setting.createTable("create table Data(SQL text PRIMARY KEY,Desc text);");
    }

    public static Cursor getUserData() {
        return setting.getAllData("Data");
    }

    public static void setUserData(String sql, String desc) {
        // Both texts are Base64-encoded before storage. The description is wrapped in single
        // quotes, while the encoded SQL is passed without quotes.
        setting.insert("Data", Base64.encodeToString(sql.getBytes(), Base64.DEFAULT), "'" + Base64.encodeToString(desc.getBytes(), Base64.DEFAULT) + "'", "SQL");
    }

    public static void delUserData(String e) {
        setting.delete("Data", "SQL", e);
    }

    public static void setDataById(int id, String content) {
        // The content is quoted and escaped with sqlEscapeString before insertion, so text
        // containing quotes can be stored.
        setting.insert("User_", id, DatabaseUtils.sqlEscapeString(content), "ID");
    }

    public static String getStringById(int id) {
        return setting.search("SELECT * FROM User_ WHERE ID=" + id, "Subject");
    }

    public static boolean getBooleanById(int id) {
        // Returns true only when the stored text is "true" in any letter case.
        return setting.search("SELECT * FROM User_ WHERE ID=" + id, "Subject").toLowerCase().equals("true");
    }

    private static Bitmap bitmap;

    public static void setBitmap(Bitmap bitmap) {
        SettingManager.bitmap = bitmap;
    }

    public static Bitmap getBitmap() {
        return bitmap;
    }
}
