/*
 * Holds the patch version label and number as compile-time constants.
 */
package com.zalbera.cbt;

public class HotVersion {
    public static final String VERSION_NAME = "@未安装补丁";
    public static final int VERSION_CODE = 1;
}
