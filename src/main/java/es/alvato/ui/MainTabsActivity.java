/*
 * Hosts a two-tab screen, with the server activity first and the file manager second, and shows
 * modal progress and warning dialogs in response to events from the media server core.
 * initComponents registers this activity as media-server, file-manager and container listener, and
 * onDestroy unregisters all three. Each progress dialog is paired with a flag: the flag is set
 * when the dialog is shown and cleared when it is removed, so onResume can bring it back. Across a
 * configuration change, onRetainNonConfigurationInstance packs the dialog state into ContentValues
 * and dismisses the dialogs, and onCreate reads that state back and reopens them.
 */
package es.alvato.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.common.Preferences;
import es.ralsafen.core.content.IContainerListener;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.filemanager.IContentTypes.ContentType;
import es.ralsafen.core.filemanager.IFileManagerListener;
import es.ralsafen.core.net.services.IMediaServerListener;
import es.ralsafen.core.ui.FileManagerTabsActivity;
import es.ralsafen.core.ui.HelpActivity;
import es.ralsafen.core.ui.ITabsActivity;
import es.ralsafen.core.ui.ServerActivity;
import es.ralsafen.core.ui.fragments.Dialogs.DialogFactory;
import es.ralsafen.core.ui.fragments.Dialogs.GenericFragmentDialog;
import es.ralsafen.core.ui.views.ICustomAlertDialogListener;
import es.ralsafen.core.ui.views.IWarningDialog;
import es.ralsafen.core.ui.views.UpdateToPro;
import es.alvato.R;

/**
 * The public static string fields are the keys of the ContentValues that is handed from
 * onRetainNonConfigurationInstance to the next instance's onCreate.
 */
public class MainTabsActivity extends TabActivity implements  IMediaServerListener, IFileManagerListener, ICustomAlertDialogListener, IContainerListener, ITabsActivity
{

	private static final String TAG = MainTabsActivity.class.getSimpleName();
	
	public static String FILE_MANAGER_STARTED = "variable_file_manager_started";
	public static String SHOW_REFRESH_CONTENT_PROGRESS_DIALOG = "show_refresh_content_progress_dialog";
	public static String SHOW_REFRESH_CONTENT_PROGRESS_DIALOG_TYPE = "show_refresh_content_progress_dialog_type";
	public static String SHOW_DIALOG_NEED_TO_RESTART = "show_dialog_need_to_restart";
	public static String SHOW_DIALOG_NEED_TO_REFRESH_CLIENTS = "show_dialog_need_to_refresh_clients";
	public static String SHOW_REFRESH_SERVER_CONTENT_PROGRESS_DIALOG = "show_refresh_server_content_progress_dialog";
	public static String SHOW_DIALOG_SERVER_ERROR = "show_dialog_server_error";
	
	/**
	 * Becomes true once a content refresh of type ALL has finished, and it is carried across
	 * configuration changes; showNeedToRefreshClients does nothing until then.
	 */
	private boolean isStarted = false;
	private ProgressDialog mRefreshContentProgress;
	private ProgressDialog mRefreshServerContentProgress;
	/**
	 * Holds the type of the refresh in progress, which picks the progress message and is restored
	 * by name with valueOf after recreation.
	 */
	private ContentType mShowRefreshContentType = ContentType.UNKNOWN;
	/**
	 * Mirrors whether the content progress dialog should be visible, so onResume can redisplay it.
	 */
	private boolean mNeedToShowProgressContent = false;
	private boolean mNeedToShowProgressServerContent = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabs_layout);
		initComponents();

		
		// Non-null only when this instance replaces one destroyed by a configuration change; the
		// retained object is the ContentValues built in onRetainNonConfigurationInstance.
		Object aNonConfigurationInstance = getLastNonConfigurationInstance();
		if (aNonConfigurationInstance instanceof ContentValues)
		{
			/*get contentValues*/
			
			 Boolean show = (Boolean) ((ContentValues)aNonConfigurationInstance).get(SHOW_REFRESH_CONTENT_PROGRESS_DIALOG); 
			 if (show){
				 mShowRefreshContentType = ContentType.valueOf((String)((ContentValues)aNonConfigurationInstance).get(SHOW_REFRESH_CONTENT_PROGRESS_DIALOG_TYPE)); 
				 showRefreshContentProgressDialog(mShowRefreshContentType);
			 }
			 
			 Boolean showRefreshProgress = (Boolean) ((ContentValues)aNonConfigurationInstance).get(SHOW_REFRESH_SERVER_CONTENT_PROGRESS_DIALOG); 
			 if(showRefreshProgress){
				 showRefreshServerContentProgressDialog();
			 }
			 // Restores the refresh-finished state, so the clients prompt keeps working after a
			 // rotation.
			 isStarted = (Boolean) ((ContentValues)aNonConfigurationInstance).get(FILE_MANAGER_STARTED);
		}
	}
	
	

	@Override
	protected void onResume() 
	{
		super.onResume();
		setVisibilityAds();

		// The show methods return early while their dialog field is non-null, so resuming with a
		// dialog still open does not stack a second one.
		if (mNeedToShowProgressContent){
			showRefreshContentProgressDialog(mShowRefreshContentType);
		}
		
		if (mNeedToShowProgressServerContent){
			showRefreshServerContentProgressDialog();
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		
		// Removes the same three listeners that initComponents added, so the core manager stops
		// calling back into a destroyed activity.
		MediaServerCoreManager aMediaServerCoreManager = MediaServerCoreManager.getInstance(this);
		aMediaServerCoreManager.removeMediaServerListener(this);
		aMediaServerCoreManager.getFileManager().removeFileManagerListener(this);
		aMediaServerCoreManager.removeContainerListener(this);

		super.onDestroy();
	}
	
	private void setVisibilityAds() 
	{
		
	}

	private void initComponents()
	{
		
		MediaServerCoreManager aMediaServerCoreManager = MediaServerCoreManager.getInstance(this);
		// Registering here, in onCreate before any refresh callback can arrive, means progress
		// events started from either tab reach this activity.
		aMediaServerCoreManager.addMediaServerListener(this);
		aMediaServerCoreManager.getFileManager().addFileManagerListener(this);
		aMediaServerCoreManager.addContainerListener(this);
		
		Resources aRes = getResources();
		TabHost aTabHost = getTabHost();
		// Server tab
		TabSpec aServerTab;
		// Tabs are indexed in the order they are added, so switchTab(0) selects the server tab and
		// switchTab(1) selects the files tab; the same label string serves as both tag and
		// indicator.
		Intent aServerIntent = new Intent().setClass(this, ServerActivity.class);
		aServerTab = aTabHost.newTabSpec(aRes.getString(R.string.label_tab_server)).setIndicator(aRes.getString(R.string.label_tab_server)).setContent(aServerIntent);
		aTabHost.addTab(aServerTab);

		// Files tab
		TabSpec aFilesTab;
		Intent aFilesIntent = new Intent().setClass(this, FileManagerTabsActivity.class);
		aFilesTab = aTabHost.newTabSpec(aRes.getString(R.string.label_files)).setIndicator(aRes.getString(R.string.label_files)).setContent(aFilesIntent);
		aTabHost.addTab(aFilesTab);
	}

	@Override
	public void switchTab(int tab) 
	{
		getTabHost().setCurrentTab(tab);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main_tabs, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int itemId = item.getItemId();
		// Exit stops the server before finishing, so leaving through this menu item also ends
		// serving, unlike pressing back.
		if (itemId == R.id.menu_exit) 
		{
			MediaServerCoreManager.getInstance(this).stopServer();
			finish();
		}
		else if (itemId == R.id.menu_help) 
		{
			Intent i = new Intent(getApplicationContext(), HelpActivity.class);
			startActivity(i);
		}
		else if (itemId == R.id.menu_update_to_pro) 
		{
			UpdateToPro.update(this);
		}
		
		// Returns false for every item, including the ones handled above.
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean isProVersion = FeatureManager.getInstance(this).isProVersion();
		// Hides the upgrade entry when the pro feature is already active; this runs each time the
		// menu is about to be shown.
		menu.findItem(R.id.menu_update_to_pro).setVisible(!isProVersion);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		ContentValues values = new ContentValues(); 
		
		// A non-null field means the dialog is on screen. The dialog is recorded as a flag and
		// then dismissed here, and the next instance recreates it from that flag.
		if(mRefreshContentProgress != null)
		{
			values.put(SHOW_REFRESH_CONTENT_PROGRESS_DIALOG, true);
			values.put(SHOW_REFRESH_CONTENT_PROGRESS_DIALOG_TYPE, mShowRefreshContentType.name());
			// Dismissing clears mNeedToShowProgressContent as well, which is harmless because
			// onCreate reopens the dialog from the retained values.
			removeRefreshContentProgressDialog();
		}
		else
		{
			values.put(SHOW_REFRESH_CONTENT_PROGRESS_DIALOG, false);
		}
		
		if(mRefreshServerContentProgress != null)
		{
			values.put(SHOW_REFRESH_SERVER_CONTENT_PROGRESS_DIALOG, true);
			removeRefreshServerContentProgressDialog();
		}
		else
		{
			values.put(SHOW_REFRESH_SERVER_CONTENT_PROGRESS_DIALOG, false);
		}
		
		values.put(FILE_MANAGER_STARTED, isStarted);
		
		return values;
	}
	
	@Override
	public void onContentProvidersChanged(ContentType aType) 
	{
	}

	@Override
	public void onContentChanged(ContentType aType) 
	{
	}

	@Override
	public void onStartRefreshContent(ContentType aType) 
	{
		isStarted = false;
		mShowRefreshContentType = aType;
		showRefreshContentProgressDialog(mShowRefreshContentType);
	}

	@Override
	public void onFinnishRefreshContent(ContentType aType) 
	{
		// Only the final ALL notification closes the dialog and marks loading finished. Per-type
		// completions such as AUDIO leave the dialog open with its current message.
		if(aType == ContentType.ALL)
		{
			isStarted = true;
			removeRefreshContentProgressDialog();
		}
		
	}

	@Override
	public void onServerStarting() 
	{
	}

	@Override
	public void onServerStarted() 
	{
	}

	@Override
	public void onServerStopping() {
	}

	@Override
	public void onServerStoped() 
	{
	}

	@Override
	public void onServerError() 
	{
		showErrorServerDialog();
	}
	
	protected void showFragmentDialog(final ICustomAlertDialogListener.AlertDialogType alertDialogType, final Bundle arguments) 
	{
		FragmentManager fragmentManager = getFragmentManager();
		// The dialog type's name is used as the fragment tag, so while a dialog of that type is
		// already attached, another request for the same type is ignored.
		Fragment dialog = fragmentManager.findFragmentByTag(alertDialogType.name());
		
		if (dialog == null) 
		{
			GenericFragmentDialog dialogFragment = DialogFactory.getFragmentDialog(alertDialogType, arguments, this);
			dialogFragment.show(fragmentManager, alertDialogType.name());
		}
	}

	@Override
	public void onPositiveButtonClick(final ICustomAlertDialogListener.AlertDialogType aType, final Bundle aData) 
	{
		switch (aType)
		{
		default:
			break;
		
		}
	}

	@Override
	public void onNegativeButtonClick(final ICustomAlertDialogListener.AlertDialogType aType, final Bundle aData) 
	{
		switch (aType) 
		{
		default:
			break;
		}
	}
	
	private void showRefreshContentProgressDialog(final ContentType contentType) 
	{
		if(mRefreshContentProgress == null)
		{
			// The flag is set before the dialog is built, so onResume retries if the activity
			// pauses before the refresh ends.
			mNeedToShowProgressContent = true;
			String aMessage = getString(R.string.label_loading_content);
			
			// Types not listed here, such as ALL or UNKNOWN, keep the bare loading message. For
			// example, IMAGES yields the loading text followed by a space and the photos label.
			switch (contentType) 
			{
			case IMAGES:
				aMessage += " " + getString(R.string.label_photos);
				break;
			case AUDIO:
				aMessage += " " + getString(R.string.label_music);
				break;
			case VIDEO:
				aMessage += " " + getString(R.string.label_videos);
				break;
			}
			
			mRefreshContentProgress = new ProgressDialog(this);
			mRefreshContentProgress.setMessage(aMessage);
			// Back can cancel the dialog, but touches outside it cannot.
			mRefreshContentProgress.setCancelable(true);
			mRefreshContentProgress.setCanceledOnTouchOutside(false);
			mRefreshContentProgress.show();
		}
	}
	
	private void removeRefreshContentProgressDialog() 
	{
		if(mRefreshContentProgress != null)
		{
			mNeedToShowProgressContent = false;
			mRefreshContentProgress.dismiss();
			mRefreshContentProgress = null;
		}
	}
	
	private void showRefreshServerContentProgressDialog() 
	{
		if(mRefreshServerContentProgress == null)
		{
			mNeedToShowProgressServerContent = true;
			String aMessage = getString(R.string.message_updating_server_content);
			mRefreshServerContentProgress = new ProgressDialog(this);
			mRefreshServerContentProgress.setMessage(aMessage);
			mRefreshServerContentProgress.setCancelable(true);
			mRefreshServerContentProgress.setCanceledOnTouchOutside(false);
			mRefreshServerContentProgress.show();
		}
	}
	
	private void removeRefreshServerContentProgressDialog() 
	{
		if(mRefreshServerContentProgress != null)
		{
			mNeedToShowProgressServerContent = false;
			mRefreshServerContentProgress.dismiss();
			mRefreshServerContentProgress = null;
		}
	}
	
	private void showNeedToRefreshClients()
	{
		// The prompt only appears after the content manager has finished a full load, and only
		// while the user's preference allows it; the default comes from a boolean resource.
		if(this.isStarted)
		{
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			boolean isNeedToRefreshClients = sharedPreferences.getBoolean(Preferences.PREFERENCE_SHOW_NEED_TO_REFRESH_CLIENTS_CHECKBOX, getResources().getBoolean(R.bool.preference_default_show_need_to_refresh_clients_check_box));
			 
			if(isNeedToRefreshClients)
			{
				Bundle aBundle = new Bundle();
				showFragmentDialog(AlertDialogType.NEED_TO_REFRESH_CLIENTS, aBundle);
			}
		}
	}
	
	private void showErrorServerDialog()
	{
		Bundle aBundle = new Bundle();
    	// The warning dialog reads this subtype from the bundle to decide which warning text to
    	// show.
    	aBundle.putString(DIALOG_SUBTYPE, IWarningDialog.SubType.SERVER_ERROR.name());
    	showFragmentDialog(AlertDialogType.WARNING, aBundle);
	}



	@Override
	public void onContainerStartRefresh(ContentType aType) 
	{
		Log.i(TAG, "onContainerStartRefresh with type: " + aType);
		showRefreshServerContentProgressDialog();
	}



	@Override
	public void onContainerFinnishRefresh(ContentType aType) 
	{
		Log.i(TAG, "onContainerFinnishRefresh with type: " + aType);
		
		// As with content refresh, only the ALL notification closes the server progress dialog,
		// and only then are clients prompted to refresh.
		if(aType == ContentType.ALL)
		{
			removeRefreshServerContentProgressDialog();
			showNeedToRefreshClients();
		}
		
	}
	
}
