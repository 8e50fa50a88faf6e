/*
 * Keeps one static, app-wide list of theme-change callbacks, filled by register and handed out as
 * the live list by the getter, and declares the activity-result and theme-change callback types.
 */
package com.zalbera.cbt.Methods;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Listener {

    private static List<OnThemeChangeLister> onThemeChangeListerList=new ArrayList<>();

    public static List<OnThemeChangeLister> getOnThemeChangeListerList() {
        return onThemeChangeListerList;
    }

    /**
     * There is no duplicate check, so registering a listener twice holds it twice.
     */
    public static void register(OnThemeChangeLister onThemeChangeLister){
        onThemeChangeListerList.add(onThemeChangeLister);
    }

    public interface OnActivityResultListener{
        void onResult(int requestCode,int resultCode,Intent data);
    }

    public interface OnThemeChangeLister{
        void setTheme(boolean Changed);
    }

}
