package es.ralsafen.core.newui.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class UtilsPermissions {

    /*
        Checks whether android.permission.READ_EXTERNAL_STORAGE has been granted,
        which is needed to read local files.
    */
    public static boolean isReadStorageAllowed(Context context) {
        // Any result other than PERMISSION_GRANTED counts as not allowed.
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED){
            return true;
        }

        return false;
    }
}
