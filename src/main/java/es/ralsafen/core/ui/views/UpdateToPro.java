package es.ralsafen.core.ui.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of this app, where the full version is had.
 */
public class UpdateToPro {

	public static void update(Activity activity) {
		// The running app's package name picks the page, so each build opens its own listing.
		// Without an app that handles the link, startActivity throws ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://market.android.com/details?id=" + activity.getPackageName())));
	}
}
