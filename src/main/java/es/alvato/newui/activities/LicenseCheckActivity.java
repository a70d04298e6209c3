package es.alvato.newui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import es.alvato.R;
import es.alvato.newui.activities.license.ActivityLicenseAgreement;

public class LicenseCheckActivity extends AppCompatActivity {
	private static final boolean AVOID_LICENSE_CHECK = false;
	
	/**
	 * Handed to LicenseChecker next to the policy; if the library rejects it, the callback
	 * receives ERROR_INVALID_PUBLIC_KEY and the buy-or-exit dialog is shown.
	 */
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
	// Salt for the obfuscator that stores the cached license response
	private static final byte[] SALT = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
	private static final String TAG = "LicenseCheckActivity";
	private LicenseCheckerCallback mLicenseCheckerCallback;
	/**
	 * Both are created in onCreate on every path and released through mChecker in onDestroy;
	 * doCheck relies on them already being set.
	 */
	private LicenseChecker mChecker;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		// The checker is built before the preference branch, so onDestroy can call
		// mChecker.onDestroy() without a null check even when the check is skipped.
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
				new AESObfuscator(SALT, getPackageName(), deviceId)),BASE64_PUBLIC_KEY);
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = settings.edit();
		
		// A missing key falls back to R.bool.preference_default_application_license; with that
		// resource false, a first launch runs doCheck, and once allow stores true, the next launch
		// goes straight to startMainActivity.
		if (!settings.getBoolean("PREFERENCE_LICENSE",getResources().getBoolean(R.bool.preference_default_application_license))) {
				doCheck();
		}else {
			startMainActivity();
		}
	}

	/**
	 * Shows the title-bar progress indicator and starts the check; the answer arrives later
	 * through allow, dontAllow or applicationError.
	 */
	private void doCheck() {
		setProgressBarIndeterminateVisibility(true);
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the checker release what it holds once the activity is gone.
		mChecker.onDestroy();
	}

	/**
	 * Opens ActivityLicenseAgreement and finishes this activity, so Back does not return to the
	 * license gate.
	 */
	private void startMainActivity() {
		Intent intent = new Intent(LicenseCheckActivity.this,ActivityLicenseAgreement.class);
		startActivity(intent);
		finish();
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}


	
	/**
	 * Receives the checker's verdict; each method first returns if the activity is already
	 * finishing, so no preference is written and no dialog is shown after the user has left.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		public void allow(int reason) {
			Log.i(TAG,"License allowed:" + reason);
			if (isFinishing()) {
				return;
			}
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = settings.edit();
			// commit writes synchronously, so the flag is stored before navigation starts.
			editor.putBoolean("PREFERENCE_LICENSE",true);
			editor.commit();
			startMainActivity();
		}

		public void dontAllow(int reason) {
			if (isFinishing()) {
				return;
			}
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = settings.edit();
			// Clearing the flag makes the next launch run the full check again instead of trusting
			// an earlier grant.
			editor.putBoolean("PREFERENCE_LICENSE",false);
			editor.commit();
			
			// For example, Policy.RETRY leads to DIALOG_RETRY and then showRetryDialog,
			// ERROR_NOT_MARKET_MANAGED leads to the not-managed dialog, and any other code,
			// including unlisted ones, gets the buy-or-exit dialog.
			switch (reason) {
				case Policy.RETRY:
					Log.i(TAG,"License dontAllow: Retry");
					showDialog(Dialogs.DIALOG_RETRY);
					break;
				case LicenseCheckerCallback.ERROR_CHECK_IN_PROGRESS:
					Log.i(TAG,"License dontAllow: ERROR CHECK IN PROGRESS");
					showDialog(Dialogs.DIALOG_CHEKING);
					break;

				case LicenseCheckerCallback.ERROR_INVALID_PACKAGE_NAME:
					Log.i(TAG,"License dontAllow: ERROR INVALID PACKAGE NAME");
					showDialog(Dialogs.DIALOG_GOOGLE_PLAY);
					break;

				case LicenseCheckerCallback.ERROR_INVALID_PUBLIC_KEY:
					Log.i(TAG,"License dontAllow: ERROR INVALID PUBLIC KEY");
					showDialog(Dialogs.DIALOG_GOOGLE_PLAY);
					break;

				case LicenseCheckerCallback.ERROR_MISSING_PERMISSION:
					Log.i(TAG,"License dontAllow: ERROR MISSING PERMISSION");
					showDialog(Dialogs.DIALOG_GOOGLE_PLAY);
					break;

				case LicenseCheckerCallback.ERROR_NON_MATCHING_UID:
					Log.i(TAG,"License dontAllow: ERROR NON MATCHING UID");
					showDialog(Dialogs.DIALOG_GOOGLE_PLAY);
					break;

				case LicenseCheckerCallback.ERROR_NOT_MARKET_MANAGED:
					Log.i(TAG,"License dontAllow: ERROR NOT MARKET MANAGED");
					showDialog(Dialogs.DIALOG_NOT_MANAGED_BY_MARKET);
					break;
				default:
					showDialog(Dialogs.DIALOG_GOOGLE_PLAY);
			}
		}

		/**
		 * Mirrors dontAllow with the same flag reset and the same code-to-dialog mapping, so a
		 * change to one switch usually belongs in the other as well.
		 */
		public void applicationError(int errorCode) {
			if (isFinishing()) {
				return;
			}
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("PREFERENCE_LICENSE",false);
			editor.commit();
			
			switch (errorCode) {
			case Policy.RETRY:
				Log.i(TAG,"License applicationError: Retry");
				showDialog(Dialogs.DIALOG_RETRY);
				break;
			case LicenseCheckerCallback.ERROR_CHECK_IN_PROGRESS:
				Log.i(TAG,"License applicationError: ERROR CHECK IN PROGRESS");
				showDialog(Dialogs.DIALOG_CHEKING);
				break;

			case LicenseCheckerCallback.ERROR_INVALID_PACKAGE_NAME:
				Log.i(TAG,"License applicationError: ERROR INVALID PACKAGE NAME");
				showDialog(Dialogs.DIALOG_GOOGLE_PLAY);
				break;

			case LicenseCheckerCallback.ERROR_INVALID_PUBLIC_KEY:
				Log.i(TAG,"License applicationError: ERROR INVALID PUBLIC KEY");
				showDialog(Dialogs.DIALOG_GOOGLE_PLAY);
				break;

			case LicenseCheckerCallback.ERROR_MISSING_PERMISSION:
				Log.i(TAG,"License applicationError: ERROR MISSING PERMISSION");
				showDialog(Dialogs.DIALOG_GOOGLE_PLAY);
				break;

			case LicenseCheckerCallback.ERROR_NON_MATCHING_UID:
				Log.i(TAG,"License applicationError: ERROR NON MATCHING UID");
				showDialog(Dialogs.DIALOG_GOOGLE_PLAY);
				break;

			case LicenseCheckerCallback.ERROR_NOT_MARKET_MANAGED:
				Log.i(TAG,"License applicationError: ERROR NOT MARKET MANAGED");
				showDialog(Dialogs.DIALOG_NOT_MANAGED_BY_MARKET);
				break;
			default:
				showDialog(Dialogs.DIALOG_GOOGLE_PLAY);
			}
		}
	}

	private enum Dialogs {
		/**
		 * Four cases map onto three dialogs: DIALOG_CHEKING and DIALOG_RETRY share the retry
		 * dialog.
		 */
		DIALOG_GOOGLE_PLAY,DIALOG_CHEKING, DIALOG_RETRY,DIALOG_NOT_MANAGED_BY_MARKET;
	}

	protected void showDialog(Dialogs dialogs) {
		switch (dialogs) {
		case DIALOG_GOOGLE_PLAY:
			showUnlicensedDialog();
			break;
		case DIALOG_NOT_MANAGED_BY_MARKET:
			showNotManagedByMarketDialog();
			break;
		case DIALOG_CHEKING:
		case DIALOG_RETRY:
			showRetryDialog();
			break;
		// Every constant already has a case, so this fallback only matters if a new constant is
		// added without a branch.
		default:
			showUnlicensedDialog();
			break;
		}
	}
	
	public void showUnlicensedDialog() {
		 AlertDialog.Builder  builder = new AlertDialog.Builder(this);
		 builder.setTitle(getString(R.string.new_label_aplication_not_licensed));
		 // Not cancelable, so the user must pick buy or exit, and both choices finish the
		 // activity.
		 builder.setCancelable(false);
		 builder.setMessage(getString(R.string.new_message_license_dont_allow));
		 
		 builder.setPositiveButton(getString(R.string.new_label_buy_app), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				// Views the app's store page built from getPackageName(), then finishes, so
				// returning from the store does not show this dialog again.
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse("http://market.android.com/details?id="+ getPackageName()));
				startActivity(intent);
				finish();
			}
		});
		 
		 builder.setNegativeButton(getString(R.string.new_exit), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});

		builder.create().show();
	}
	
	/**
	 * Offers only an exit button; because the flag was cleared first, the check runs again on the
	 * next launch.
	 */
	public void showRetryDialog() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(R.string.new_label_aplication_not_licensed);
		 builder.setCancelable(false);
		 builder.setMessage(R.string.new_message_license_retry);
		 builder.setNegativeButton(getString(R.string.new_exit), new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 finish();
			 }
		 });

		 builder.create().show();
	}

	/**
	 * Shown for ERROR_NOT_MARKET_MANAGED and, like the retry dialog, only lets the user exit.
	 */
	public void showNotManagedByMarketDialog() {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle(R.string.new_label_aplication_not_licensed);
		 builder.setCancelable(false);
		 builder.setMessage(R.string.new_message_license_error_not_market_managed);
		 builder.setNegativeButton(getString(R.string.new_exit), new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 finish();
			 }
		 });
		 builder.create().show();
	}

	
}
