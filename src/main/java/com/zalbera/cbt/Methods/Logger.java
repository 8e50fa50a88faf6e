/*
 * Accumulates a plain-text activity log in one static buffer for the whole process. The first Add
 * writes a device-info header before its own line, and Get returns everything collected so far.
 */
package com.zalbera.cbt.Methods;

import android.os.Build;

public class Logger {
    private static StringBuilder stringBuilder=new StringBuilder();
    private static boolean ini =false;

    /**
     * Writes a header with the app version, manufacturer, model and API level, then sets ini so
     * the header is written only once.
     */
    private static void Ini(){
        stringBuilder.append("==========Device Info==========").append("\n");
        stringBuilder.append("应用版本号:").append("3.1.3").append("\n");
        stringBuilder.append("系统:").append(Build.MANUFACTURER).append("\n");
        stringBuilder.append("设备:").append(Build.MODEL).append("\n");
        stringBuilder.append("Android:API ").append(Build.VERSION.SDK_INT).append("\n");
        stringBuilder.append("==========User Activity==========").append("\n");
        ini=true;
    }

    public static void Add(Object Text){
        if (!ini){
            Ini();
        }
        stringBuilder.append(Text).append("\n");
    }

    public static String Get(){
        return stringBuilder.toString();
    }

}
