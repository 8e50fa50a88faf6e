/*
 * Shared integer constants: IDs of entries in the setting list, which are passed to lookups such
 * as SettingManager.getBooleanById, plus three further codes kept apart from those IDs.
 */
package com.zalbera.cbt.Methods;

public class Tag {

    /*Setting list*/
    public static final int SETTING_SUBJECT_NAME=1;//科目名称
    public static final int SETTING_THEME_DARK=4;//深色模式设置
    public static final int SETTING_SUBJECT_VERSION=5;//科目版本
    public static final int SETTING_QQ_NUMBER=7;//联系开发者的QQ号码

    public static final int ACTIVITY_SETTING=176;
    public static final int THEME_CHANGED=160;
    public static final int THEME_UNCHANGED=161;
}
