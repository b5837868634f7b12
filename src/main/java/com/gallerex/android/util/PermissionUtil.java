package com.gallerex.android.util;

import android.content.pm.PackageManager;

public class PermissionUtil {

    /**
     * True when at least one result was given and every one is PERMISSION_GRANTED.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
