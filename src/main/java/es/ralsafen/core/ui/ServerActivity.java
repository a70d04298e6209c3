/*
 * Runs the server's main screen: it shows whether the network and the file manager are ready,
 * offers a switch that starts and stops the server, and hosts two tabs that embed device-list
 * activities. The shared MediaServerCoreManager is the hub: initComponents registers this activity
 * for server, file-manager and network callbacks, onDestroy removes them, and onResume and onPause
 * attach and detach it. Those callbacks keep the switch's checked and clickable states in step
 * with the manager. checkServerAllowedtoStart gates each start on the network, the file manager,
 * the disclaimer preference and mAutoConnectServer, and startServer then runs ExecuteStartServer
 * in the background. The back key and the exit menu item both stop the server before finishing.
 */
package es.ralsafen.core.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import es.ralsafen.core.R;
import es.ralsafen.core.asynctask.ExecuteStartServer;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.common.Preferences;
import es.ralsafen.core.filemanager.IContentTypes;
import es.ralsafen.core.filemanager.IFileManagerListener;
import es.ralsafen.core.net.INetWorkMonitorListener;
import es.ralsafen.core.net.services.IMediaServerListener;

import java.net.InetAddress;

/**
 * Every callback method below reads the current state back from MediaServerCoreManager rather than
 * from its arguments; the only argument used is the content type checked in
 * onFinnishRefreshContent.
 */
public class ServerActivity extends TabActivity
		implements IMediaServerListener, IFileManagerListener,
		INetWorkMonitorListener {

	/**
	 * Log tag.
	 */
	private static final String TAG = ServerActivity.class.getSimpleName();

	// UI Elements
	private Switch mSwitchServer = null;
	private LinearLayout mSettings = null;
	private LinearLayout mWifiDisplay = null;
	private TextView mNetworkStatus = null;
	private ImageView mNetworkStatusIcon = null;
	private TextView mFileManagerStatus = null;
	private ImageView mFileManagerStatusIcon = null;

	/**
	 * Stays true until the user unchecks the switch, and checkServerAllowedtoStart starts the
	 * server only while it is true. Because setChecked runs the switch listener whenever the
	 * checked state changes, programmatic checks and unchecks in onResume and the server callbacks
	 * set or clear it as well.
	 */
	private boolean mAutoConnectServer = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, since every findViewById in initComponents looks up views
		// in it.
		setContentView(R.layout.activity_server);

		// Initialize UI components
		initComponents();
	}

	/**
	 * Looks up views, registers this activity with the manager, sets the switch's initial
	 * clickability, wires the click listeners and builds both tabs; the matching unregistration
	 * happens in onDestroy.
	 */
	private void initComponents() {
		Log.i(TAG, "initComponents()");
		mSwitchServer = (Switch) findViewById(R.id.switch_server_status);
		mSettings = (LinearLayout) findViewById(R.id.layoutSettings);
		mWifiDisplay = (LinearLayout) findViewById(R.id.layoutWifiDisplay);
		mNetworkStatus = (TextView) findViewById(R.id.textViewNetworkStatus);
		mFileManagerStatus = (TextView) findViewById(R.id.textViewFileManagerStatus);
		mNetworkStatusIcon = (ImageView) findViewById(R.id.iconNetworkStatus);
		mFileManagerStatusIcon = (ImageView) findViewById(R.id.iconFileManagerStatus);
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);
		mediaServerCoreManager.addMediaServerListener(this);
		mediaServerCoreManager.getFileManager().addFileManagerListener(this);
		mediaServerCoreManager.getNetworkMonitor().addNetworkMonitorListener(
				this);

		mediaServerCoreManager.getNetworkMonitor().isNetworkAvailable();

		// Desabilitamos el boton, cuando cambien las condiciones, se habilita
		// si estan OK
		if (mediaServerCoreManager.getNetworkMonitor().isNetworkAvailable()
				&& mediaServerCoreManager.getFileManager().isIsFileManagerReady()) {
			mSwitchServer.setClickable(true);
		} else {
			mSwitchServer.setClickable(false);
		}

		// Fills both status labels from the state read now; after this only the network and
		// file-manager callbacks refresh them.
		updateNetworkStatus();
		updateFileManagerStatus();

		// Runs for user taps and also for every setChecked call that changes the state. Checking
		// sets the auto-connect flag and tries a start; unchecking clears the flag and stops the
		// server.
		mSwitchServer
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
								.getInstance((ServerActivity.this)
										.getApplicationContext());
						if (isChecked) {
							mAutoConnectServer = true;
							// A false result only logs; the switch keeps its checked state, and
							// because the flag is now true a later readiness callback can still
							// start the server.
							if (!checkServerAllowedtoStart()) {
								Log.i(TAG, "No esta listo el servidor");
							}
						} else {
							mAutoConnectServer = false;
							mediaServerCoreManager.stopServer();
						}
					}
				});

		mSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSettingsClicked();
			}
		});

		mWifiDisplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onWifiDisplayClicked();
			}
		});

		// Each tab hosts a whole activity through an Intent; the TabSpec and Intent variables are
		// reused for the second tab.
		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Resusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this,
				FirewallPendingDevicesActivity.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost
				.newTabSpec(res.getString(R.string.label_unknown_devices))
				.setIndicator(res.getString(R.string.label_unknown_devices),
						res.getDrawable(R.drawable.ic_tab_firewall_forbidde))
				.setContent(intent);

		// Inflate our global layout
		View tabIndicatorUnknown = LayoutInflater.from(this).inflate(
				R.layout.layout_tab, getTabWidget(), // tab widget is the parent
				false); // no inflate params
		((TextView) tabIndicatorUnknown.findViewById(R.id.title))
				.setText(res.getString(R.string.label_unknown_devices));
		((ImageView) tabIndicatorUnknown.findViewById(R.id.icon))
				.setImageResource(R.drawable.ic_tab_firewall_forbidde);
		// This view replaces the label-and-drawable indicator set just above, so the tab shows the
		// custom layout_tab view with its title and icon.
		spec.setIndicator(tabIndicatorUnknown);

		tabHost.addTab(spec);

		// Do the same for the other tabs
		intent = new Intent().setClass(this, FirewallKnownDevicesActivity.class);
		// The second tab repeats the pattern for FirewallKnownDevicesActivity; its tag is the
		// known-devices label, while the first tab's tag is the unknown-devices label.
		spec = tabHost
				.newTabSpec(res.getString(R.string.label_known_devices))
				.setIndicator(res.getString(R.string.label_known_devices),
						res.getDrawable(R.drawable.ic_tab_firewall_allowed))
				.setContent(intent);
		View tabIndicatorknown = LayoutInflater.from(this).inflate(
				R.layout.layout_tab, getTabWidget(), // tab widget is the parent
				false); // no inflate params
		((TextView) tabIndicatorknown.findViewById(R.id.title))
				.setText(res.getString(R.string.label_known_devices));
		((ImageView) tabIndicatorknown.findViewById(R.id.icon))
				.setImageResource(R.drawable.ic_tab_firewall_allowed);
		spec.setIndicator(tabIndicatorknown);

		tabHost.addTab(spec);

	}

	/**
	 * Wi-Fi is tested before Ethernet, so when both report available the label names Wi-Fi. The
	 * text is the network status label, a space, then the connection label; with neither available
	 * it ends in the disconnected label and the forbidden icon is shown.
	 */
	private void updateNetworkStatus() {
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);

		Drawable icon = null;
		String aMessage = getString(R.string.label_network_status);

		if (mediaServerCoreManager.getNetworkMonitor()
				.isNetworkAvailableWifi()) {
			icon = getResources().getDrawable(R.drawable.ball_device_allowed);
			aMessage += " " + getString(R.string.label_network_status_wifi);
		} else if (mediaServerCoreManager.getNetworkMonitor()
				.isNetworkAvailableEthernet()) {
			icon = getResources().getDrawable(R.drawable.ball_device_allowed);
			aMessage += " "
					+ getString(R.string.label_network_status_ethernet);
		} else {
			icon = getResources().getDrawable(R.drawable.ball_device_forbidden);
			aMessage += " "
					+ getString(R.string.label_network_status_disconnected);
		}
		mNetworkStatus.setText(aMessage);
		mNetworkStatusIcon.setImageDrawable(icon);
	}

	/**
	 * Uses the same label-plus-suffix pattern as updateNetworkStatus, with the allowed icon when
	 * the file manager reports ready and the forbidden icon otherwise.
	 */
	private void updateFileManagerStatus() {
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);

		Drawable icon = null;
		String aMessage = getString(R.string.label_file_manager);
		if (mediaServerCoreManager.getFileManager().isIsFileManagerReady()) {
			icon = getResources().getDrawable(R.drawable.ball_device_allowed);
			aMessage += " " + getString(R.string.label_file_manager_ready);
		} else {
			icon = getResources().getDrawable(R.drawable.ball_device_forbidden);
			aMessage += " " + getString(R.string.label_file_manager_not_ready);
		}
		mFileManagerStatus.setText(aMessage);
		mFileManagerStatusIcon.setImageDrawable(icon);
	}

	private void onSettingsClicked() {
		Intent i = new Intent(getApplicationContext(), SettingsActivity.class);
		startActivity(i);
	}

	/**
	 * Tries three vendor-specific intent actions and then the platform's Wi-Fi display settings
	 * action, in that order. startActivity throws when no activity resolves an action, and each
	 * catch moves on to the next action; the toast appears only when all four fail.
	 */
	private void onWifiDisplayClicked() {
		try {
			Log.d("TAG", "open WiFi display settings in HTC");
			startActivity(new Intent("com.htc.wifidisplay.CONFIGURE_MODE_NORMAL"));
		} catch (Exception e) {
			try {
				Log.d("TAG", "open WiFi display settings in Samsung");
				startActivity(new Intent("com.samsung.wfd.LAUNCH_WFD_PICKER_DLG"));
			} catch (Exception e2) {
				try {
					Log.d("TAG", "open WiFi display settings in Sony");
					startActivity(new Intent(
							"com.sonymobile.tvout.wifidisplay.WfdStarterActivity"));
				} catch (Exception e3) {
					try {
						Log.d("TAG", "open WiFi display settings in stock Android");
						startActivity(new Intent("android.settings.WIFI_DISPLAY_SETTINGS"));
					} catch (Exception e4) {
						Toast.makeText(this, getString(R.string.feature_not_available), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

	}

	/**
	 * Check if all requirements are present to accept connection from Smart-Tv
	 * apps
	 */
	public boolean checkServerAllowedtoStart() {
		// Returns true whenever the network and file manager are ready and the disclaimer is
		// accepted, even when mAutoConnectServer is false and nothing is started. For example,
		// after the user unchecks the switch and the network reconnects, the result is true but
		// startServer is not called.
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);

		boolean networkAvailable = mediaServerCoreManager.getNetworkMonitor()
				.isNetworkAvailable();
		boolean fileManagerReady = mediaServerCoreManager.getFileManager()
				.isIsFileManagerReady();

		Log.i(TAG, "Network available: " + networkAvailable);
		Log.i(TAG, "File manager ready: " + fileManagerReady);

		// If all elments are ok (network & fileMAnager) Check if disclaimer was
		// accepted
		if (networkAvailable && fileManagerReady) {
			// Check disclaimer accepted
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			// An unset preference falls back to the boolean resource default, so until the
			// disclaimer preference is written the outcome depends on that resource.
			boolean isDisclaimerAccepted = prefs.getBoolean(
					Preferences.PREFERENCE_DISCLAIMER_ACCEPTED,
					getResources().getBoolean(
							R.bool.preference_default_disclaimer_accepted));

			if (isDisclaimerAccepted) {
				if (mAutoConnectServer)
				startServer();
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	/**
	 * Called only from checkServerAllowedtoStart. It does nothing when the activity is finishing,
	 * when the disclaimer is not accepted, or when the manager already reports starting or
	 * started, so repeated readiness events cannot launch a second ExecuteStartServer.
	 */
	private void startServer() {

		if (!this.isFinishing()) {
			MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
					.getInstance(this);

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(this);
			boolean isDisclaimerAccepted = prefs.getBoolean(
					Preferences.PREFERENCE_DISCLAIMER_ACCEPTED,
					getResources().getBoolean(
							R.bool.preference_default_disclaimer_accepted));
			if (isDisclaimerAccepted
					&& !mediaServerCoreManager.isServerStarting()
					&& !mediaServerCoreManager.isServerStarted()) {
				// The switch stays unclickable until onServerStarted or onServerStoped finds the
				// network and file manager ready and re-enables it.
				mSwitchServer.setClickable(false);
				ExecuteStartServer execute = new ExecuteStartServer(this);
				execute.execute();

			}
		}
	}

	/**
	 * Attaches this activity to the manager while it is visible, and onPause detaches it. The
	 * switch is then aligned with isServerStarted, which runs its listener if the state changes;
	 * if the switch was checked and the server is not started, this unchecking clears
	 * mAutoConnectServer and calls stopServer.
	 */
	protected void onResume() {
		super.onResume();

		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);
		mediaServerCoreManager.attach(this);

		if (mediaServerCoreManager.isServerStarted()) {
			mSwitchServer.setChecked(true);
		} else {
			mSwitchServer.setChecked(false);
		}
	}

	protected void onPause() {
		super.onPause();

		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);
		mediaServerCoreManager.detach(this);

	}

	/**
	 * Removes the three listener registrations made in initComponents before the superclass tears
	 * the activity down.
	 */
	protected void onDestroy() {
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);
		mediaServerCoreManager.removeMediaServerListener(this);
		mediaServerCoreManager.getFileManager().removeFileManagerListener(this);
		mediaServerCoreManager.getNetworkMonitor()
				.removeNetworkMonitorListener(this);

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_server, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Exit stops the server and then finishes the activity; help only opens HelpActivity.
		if (item.getItemId() == R.id.menu_exit) {
			MediaServerCoreManager.getInstance(this).stopServer();
			this.finish();
		} else if (item.getItemId() == R.id.menu_help) {
			// Open help activity
			Intent i = new Intent(getApplicationContext(), HelpActivity.class);
			startActivity(i);
		}
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i(TAG, "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Only the first press of Back counts: with a repeat count of 0 the server is stopped, the
	 * activity finishes and the event is consumed. Auto-repeat events from a held key (count 1, 2,
	 * ...) and every other key go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			MediaServerCoreManager.getInstance(this).stopServer();
			finish();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	/**
	 * Does nothing: a content change alone updates neither the switch nor the labels.
	 */
	@Override
	public void onContentChanged(IContentTypes.ContentType aType) {

	}

	/**
	 * Runs a start check first, then disables the switch if the file manager is not ready. Nothing
	 * here re-enables it; that is left to onFinnishRefreshContent for the ALL type, the server
	 * callbacks and onNetworkConnected.
	 */
	@Override
	public void onStartRefreshContent(IContentTypes.ContentType aType) {
		// Check if server can be opened
		checkServerAllowedtoStart();
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);

		// Desabilitamos el boton, cuando cambien las condiciones, se habilita
		// si estan OK
		if (!mediaServerCoreManager.getFileManager().isIsFileManagerReady()) {
			mSwitchServer.setClickable(false);
		}
		updateFileManagerStatus();

	}

	@Override
	public void onFinnishRefreshContent(IContentTypes.ContentType aType) {
		// Check if server can be opened
		if (IContentTypes.ContentType.ALL == aType) {
			// Only a finished refresh of type ALL re-enables the switch, refreshes the label and
			// retries the start; finishing any other single type changes nothing.
			MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
					.getInstance(this);
			if (mediaServerCoreManager.getNetworkMonitor().isNetworkAvailable()
					&& mediaServerCoreManager.getFileManager()
							.isIsFileManagerReady()) {
				mSwitchServer.setClickable(true);
			}
			updateFileManagerStatus();
			checkServerAllowedtoStart();
		}

	}

	@Override
	public void onContentProvidersChanged(IContentTypes.ContentType aType) {

	}

	@Override
	public void onServerStarting() {

	}

	@Override
	public void onServerStarted() {
		// If the switch was unchecked, checking it here runs its listener, which sets
		// mAutoConnectServer and calls checkServerAllowedtoStart; startServer then sees the server
		// started and does nothing.
		mSwitchServer.setSelected(true);
		mSwitchServer.setChecked(true);
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);

		if (mediaServerCoreManager.getNetworkMonitor().isNetworkAvailable()
				&& mediaServerCoreManager.getFileManager()
						.isIsFileManagerReady()) {
			// Restores the clickability that startServer removed, but only while the network and
			// file manager are still ready.
			mSwitchServer.setClickable(true);
		}
		// Once server started, force class to add all devices to firewall that
		// are currently connected to our
		// network
		mediaServerCoreManager.getFirewall().refreshNetworkDevices();
	}

	@Override
	public void onServerStopping() {
	}

	@Override
	public void onServerStoped() {
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);

		mSwitchServer.setSelected(false);
		// If the switch was checked, unchecking it runs the switch listener, which clears
		// mAutoConnectServer and calls stopServer once more.
		mSwitchServer.setChecked(false);
		if (mediaServerCoreManager.getNetworkMonitor().isNetworkAvailable()
				&& mediaServerCoreManager.getFileManager()
						.isIsFileManagerReady()) {
			mSwitchServer.setClickable(true);
		}
	}

	@Override
	public void onServerError() {

	}

	@Override
	public void onNetworkDisconnected() {
		Log.i(TAG, "onNetworkDisconnected");
		mSwitchServer.setSelected(false);
		// As in onServerStoped, this unchecking goes through the listener, which calls stopServer.
		// The user did not turn the server off, so auto-connect is kept for the reconnect.
		boolean autoConnectServer = mAutoConnectServer;
		mSwitchServer.setChecked(false);
		mAutoConnectServer = autoConnectServer;
		// The switch stays unclickable until onNetworkConnected finds both the network and the
		// file manager ready again.
		mSwitchServer.setClickable(false);
		updateNetworkStatus();
	}

	@Override
	public void onNetworkConnected(InetAddress aAddress,
			NetworkInfo aNetworkInfo) {
		Log.i(TAG, "onNetworkConnected");
		// The label is updated first, then a start is attempted, then clickability is set. With
		// mAutoConnectServer kept true across the disconnect, the start check restarts the server
		// once the file manager is also ready and the disclaimer is accepted.
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);
		updateNetworkStatus();
		checkServerAllowedtoStart();
		if (mediaServerCoreManager.getNetworkMonitor().isNetworkAvailable()
				&& mediaServerCoreManager.getFileManager()
						.isIsFileManagerReady()) {
			mSwitchServer.setClickable(true);
		}

	}
}
