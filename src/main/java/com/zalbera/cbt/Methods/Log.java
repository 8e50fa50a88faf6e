/*
 * Formats each message as the tag (or the activity's toString), a colon, then the value, and
 * passes it to Logger.Add; v and e write in exactly the same way.
 */
package com.zalbera.cbt.Methods;

import android.app.Activity;

public class Log {
    public static void v(String TAG,String Text){
        Logger.Add(TAG+":"+Text);
    }

    public static void v(Activity activity,String Text){Logger.Add(activity.toString()+":"+Text); }

    public static void v(String TAG,boolean bool){
        Logger.Add(TAG+":"+bool);
    }

    public static void v(String TAG,int num){ Logger.Add(TAG+":"+num); }

    public static void e(String TAG,String Text){
        Logger.Add(TAG+":"+Text);
    }
}
