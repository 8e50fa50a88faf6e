package com.zalbera.cbt.Methods;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class SDPermission {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * True when external storage may be written; otherwise asks for the permission and returns
     * false, and the answer arrives in the activity's onRequestPermissionsResult.
     */
    public static boolean verifyStoragePermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
        return false;
    }
}
