package es.ralsafen.core.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Permissions-related utilities.
 *
 */
public class UtilsPermissions {


	//***********************************************************************
	// Accessing media files in  shared storage check

	/**
	 * Verifies that the application has permission to read contents on sdcard.
	 *
	 * @param pContext a {@code Context} to check the permission against
	 * @return  true: read permission on external storage granted
	 *          false: no permission to read in sdcard
	 */
	public static boolean isReadStorageAllowed(final Context pContext) {
		//Getting the permission to read from the External Storage
		int readExternalStoragePermission =
				ContextCompat.checkSelfPermission(pContext,
						Manifest.permission.READ_EXTERNAL_STORAGE
				);

		//If the permission is not granted returning false
		if (readExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
			// Any result other than PERMISSION_GRANTED, including denied, counts as not allowed.
			return false;
		}

		//If permission is granted returning true
		return true;
	}
}
