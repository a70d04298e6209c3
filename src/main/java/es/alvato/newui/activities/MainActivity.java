/*
 * Runs the app's main screen. A navigation drawer swaps a files fragment and a firewall fragment
 * into one container, and a floating button starts or stops the media server through the shared
 * core manager singleton. The activity registers itself for server and firewall events in onCreate
 * and removes itself in onDestroy. Between those calls, the callbacks keep the button icon and
 * tag, the progress bar and the drawer header's status line current. On each resume it checks
 * Google Play services first and asks for storage read permission only when they are available; a
 * granted permission initialises the file and subtitle managers.
 */
package es.alvato.newui.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import es.ralsafen.core.asynctask.AsyncTaskListener;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.common.Preferences;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.net.INetWorkMonitorListener;
import es.ralsafen.core.net.firewall.IFirewallListener;
import es.ralsafen.core.net.firewall.device.IDeviceFirewall;
import es.ralsafen.core.net.services.IMediaServerListener;
import es.ralsafen.core.newui.activities.GeneralHelpActivity;
import es.ralsafen.core.newui.fragment.Dialogs.DialogFactory;
import es.ralsafen.core.newui.fragment.Dialogs.ICustomAlertDialogListener;
import es.ralsafen.core.newui.fragment.FragmentEventListener;
import es.ralsafen.core.newui.fragment.file_manager.FilesManagerFragment;
import es.ralsafen.core.newui.fragment.firewall.FirewallManagerFragment;
import es.ralsafen.core.ui.views.UpdateToPro;
import es.alvato.R;
import es.alvato.newui.activities.settings.SettingsActivity;

import java.net.InetAddress;

/**
 * One instance receives drawer item clicks, fragment events, network changes, server lifecycle
 * events, dialog button clicks and firewall events, because it implements every one of those
 * listener interfaces.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, FragmentEventListener, INetWorkMonitorListener, IMediaServerListener, ICustomAlertDialogListener, IFirewallListener{

    private static final String TAG = "MainActivity";

    /**
     * The container that both fragments replace into, and also the anchor view for every Snackbar
     * shown by this activity.
     */
    private FrameLayout fragmentLayout;
    /**
     * Visible while the server is starting or stopping; hidden again once it has started, stopped
     * or failed.
     */
    private ProgressBar progressBar;
    /**
     * Its tag holds a Boolean: true once the server has started, false after it stops or after a
     * start is refused.
     */
    private FloatingActionButton fab;
    /**
     * Matched in onRequestPermissionsResult to recognise the reply to the storage request.
     */
    private static int STORAGE_PERMISSION_CODE = 1;
    /**
     * Passed to the Play services error dialog as its request code.
     */
    private static int RQS_GOOGLE_PLAY_SERVICES = 2;
    private Toolbar toolbar;
    /**
     * The first header line shows the server name preference, and the second shows the on or off
     * label.
     */
    private TextView navHeaderFirstLine;
    private TextView navHeaderSecondLine;
    // Held here: SharedPreferences keeps its listeners only weakly.
    private SharedPreferences.OnSharedPreferenceChangeListener serverNameListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fragmentLayout = (FrameLayout) findViewById(R.id.fragment);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // A click stops a running server; otherwise it starts the server only if
        // checkServerAllowedtoStart returns true. For example, with the network up but the
        // disclaimer not accepted, the server does not start and the button is reset to play.
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab);
                // A tag that was never set is treated as false, meaning not running.
                if(fab.getTag() == null) {
                    fab.setTag(false);
                }
                // The choice between start and stop comes from the core manager's live state, not
                // from the button's tag.
                if(MediaServerCoreManager.getInstance(getApplicationContext()).isServerStarted()) {
                    stopServer();
                } else {
                    if(checkServerAllowedtoStart()) {
                        startServer();
                    } else {
                        fab.setImageResource(android.R.drawable.ic_media_play);
                        fab.setTag(false);
                        // The Wi-Fi dialog appears only when Wi-Fi itself is unavailable. A
                        // refusal caused only by the disclaimer, with Wi-Fi up, shows no message
                        // from this code.
                        if(!MediaServerCoreManager.getInstance(MainActivity.this).getNetworkMonitor().isNetworkAvailableWifi()) {
                            showWIFIDialog();
                        }
                    }
                }
            }
        });

        // These registrations pair with the removals in onDestroy. Both use the application
        // context, so they reach the same singleton instance.
        MediaServerCoreManager.getInstance(getApplicationContext()).addMediaServerListener(this);
        MediaServerCoreManager.getInstance(getApplicationContext()).getFirewall().addFirewallListener(this);

        // The toggle links the toolbar's drawer icon to the drawer. syncState sets the icon to
        // match whether the drawer is currently open.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.new_navigation_drawer_open, R.string.new_navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Header view 0 is the drawer header that holds the two status lines.
        View header = navigationView.getHeaderView(0);
        navHeaderFirstLine = (TextView) header.findViewById(R.id.firstLineTextNavigationDrawer);
        navHeaderSecondLine = (TextView) header.findViewById(R.id.secondLineTextNavigationDrawer);


        // Runs only on a fresh start. After a configuration change, the fragment manager restores
        // the fragment already shown, and calling this would replace it with a new files fragment.
        if (savedInstanceState == null) {
            selectFragmentFiles();
        }

        // The initial UI is set from the server state at creation, because the lifecycle callbacks
        // only report later transitions.
        if(MediaServerCoreManager.getInstance(getApplicationContext()).isServerStarted()) {
            fab.setImageResource(android.R.drawable.ic_media_pause);
            fab.setTag(true);
            navHeaderSecondLine.setText(getString(R.string.new_label_on));
        } else {
            fab.setImageResource(android.R.drawable.ic_media_play);
            fab.setTag(false);
            navHeaderSecondLine.setText(getString(R.string.new_label_off));
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // When the preference is unset, the default server name string is shown.
        navHeaderFirstLine.setText(prefs.getString(Preferences.PREFERENCE_SERVER_NAME, getString(R.string.default_server_name)));

        // Updates the first header line whenever the server name preference changes, such as after
        // editing it in SettingsActivity. The key is compared without regard to case.
        prefs.registerOnSharedPreferenceChangeListener(serverNameListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if(key.equalsIgnoreCase(Preferences.PREFERENCE_SERVER_NAME)) {
                    navHeaderFirstLine.setText(prefs.getString(Preferences.PREFERENCE_SERVER_NAME, getString(R.string.default_server_name)));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Play services are checked first. On failure an error dialog is shown and the storage
        // check is skipped. Because this runs on every resume, the storage check happens on a
        // later resume once services report SUCCESS.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if(resultCode != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog(MainActivity.this, resultCode, RQS_GOOGLE_PLAY_SERVICES).show();
        } else {
            if (!isReadStorageAllowed()) {
                requestStoragePermission();
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only when the drawer is closed does the default
        // behaviour run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the listeners stops the long-lived singleton from calling back into this
        // activity's views after it is destroyed.
        MediaServerCoreManager.getInstance(getApplicationContext()).removeMediaServerListener(this);
        MediaServerCoreManager.getInstance(getApplicationContext()).getFirewall().removeFirewallListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated; returning true still lets the options menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every item is passed to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Files and firewall swap the fragment in place, while settings and help open separate
        // activities. In every case the drawer closes, and returning true shows the item as
        // selected.
        if (id == R.id.nav_firewall) {
            selectFragmentFirewall();
        } else if (id == R.id.nav_files) {
            selectFragmentFiles();
        } else if (id == R.id.nav_settings) {
            Intent i = new Intent(this, SettingsActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_help) {
            Intent i = new Intent(this, GeneralHelpActivity.class);
            startActivity(i);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onFinish(Bundle bundle) {

    }

    /**
     * replace removes the fragment currently in the container and adds a new instance tagged
     * "Files", so picking the same item again builds a fresh fragment. The transaction is not
     * added to the back stack, so Back does not return to the previous fragment.
     */
    protected void selectFragmentFiles() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = new FilesManagerFragment();
        ft.replace(R.id.fragment, fragment, "Files");
        ft.commit();
    }

    /**
     * Works the same way as selectFragmentFiles, with a new FirewallManagerFragment tagged
     * "Firewall".
     */
    protected void selectFragmentFirewall() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = new FirewallManagerFragment();
        ft.replace(R.id.fragment, fragment, "Firewall");
        ft.commit();
    }

    /**
     * True only when the network monitor reports a network and the disclaimer preference is true.
     * An unset preference falls back to the bool resource, so with a false default and no stored
     * value the result is false even when online.
     */
    public boolean checkServerAllowedtoStart() {
        boolean networkAvailable = MediaServerCoreManager.getInstance(this).getNetworkMonitor().isNetworkAvailable();
        Log.i(TAG, "Network available: " + networkAvailable);
        return networkAvailable &&
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Preferences.PREFERENCE_DISCLAIMER_ACCEPTED, getResources().getBoolean(R.bool.preference_default_disclaimer_accepted));
    }

    private void startServer() {
        // Nothing happens while the activity is finishing. The disclaimer is checked again, and
        // the call is skipped while the server is starting or already started, so a quick second
        // tap does not begin a second start.
        if(!isFinishing()) {
            final MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(this);

            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Preferences.PREFERENCE_DISCLAIMER_ACCEPTED, getResources().getBoolean(R.bool.preference_default_disclaimer_accepted)) &&
                    !mediaServerCoreManager.isServerStarting() && !mediaServerCoreManager.isServerStarted()) {
                // The async callbacks are left empty; the button and progress bar change only
                // through the IMediaServerListener methods further down.
                mediaServerCoreManager.startServerAsync(new AsyncTaskListener() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onSuccess(Object o) {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            }
        }
    }

    protected void stopServer() {
        // The stop request is sent without checking state, and its callbacks are empty. The button
        // and header update in onServerStopping and onServerStoped.
        MediaServerCoreManager.getInstance(getApplicationContext()).stopServerAsync(new AsyncTaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public void onFeatureDisabled(FeatureManager.Features feature) {
        // Each of the four listed features stores its enum name under DIALOG_SUBTYPE. Any other
        // feature leaves the bundle empty, but the upgrade dialog is shown in every case.
        Bundle bundle = new Bundle();
        switch(feature) {
            case DISABLED_FILES:
                bundle.putString(DIALOG_SUBTYPE, FeatureManager.Features.DISABLED_FILES.name());
                break;
            case DISABLED_FIREWALL:
                bundle.putString(DIALOG_SUBTYPE, FeatureManager.Features.DISABLED_FIREWALL.name());
                break;
            case DISABLED_SUBTITLES:
                bundle.putString(DIALOG_SUBTYPE, FeatureManager.Features.DISABLED_SUBTITLES.name());
                break;
            case DISABLED_FUNCTIONALITY:
                bundle.putString(DIALOG_SUBTYPE, FeatureManager.Features.DISABLED_FUNCTIONALITY.name());
                break;
        }
        showFragmentDialog(AlertDialogType.UPDATE_TO_PRO, bundle);
    }

    private boolean isReadStorageAllowed() {
        //Getting the permission status
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        //If permission is granted returning true
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;

        //If permission is not granted returning false
        return false;
    }

    //Requesting permission
    private void requestStoragePermission() {
        // The result of the rationale check does not change the flow; the permission request below
        // is made either way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)){
            //If the user has denied the permission previously your code will come to this block
        }

        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        //Checking the request code of our request
        if(requestCode == STORAGE_PERMISSION_CODE){

            //If permission is granted
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //Initializing the file manager and displaying a toast
                MediaServerCoreManager.getInstance(getApplicationContext()).getFileManager().init();
                // Only the first result is read, because exactly one permission was requested. An
                // empty result array falls into the denied branch, and the subtitle manager is
                // initialised after the file manager.
                MediaServerCoreManager.getInstance(getApplicationContext()).getFileManager().initSubtitleManager();
                Toast.makeText(this, getString(R.string.new_permission_storage_granted), Toast.LENGTH_LONG).show();
            }else{
                //Displaying another toast if permission is not granted
                Toast.makeText(this, getString(R.string.new_permission_denied), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The dialog's fragment tag is the type's name. While a dialog of that type is attached,
     * further requests show nothing, so repeated feature-disabled events produce a single dialog.
     * Passing this as the listener sends its button clicks back to the methods below.
     */
    protected void showFragmentDialog(AlertDialogType type, Bundle bundle) {
        FragmentManager manager = getSupportFragmentManager();
        if(manager.findFragmentByTag(type.name()) == null) {
            DialogFactory.getFragmentDialog(type, bundle, this).show(manager, type.name());
        }
    }

    @Override
    public void onPositiveButtonClick(AlertDialogType type, Bundle bundle) {
        // Only UPDATE_TO_PRO has a positive action; other types are ignored.
        switch (type) {
            case UPDATE_TO_PRO:
                UpdateToPro.update(this);
                break;
        }
    }

    @Override
    public void onNegativeButtonClick(AlertDialogType type, Bundle bundle) {

    }

    /**
     * The positive button opens the system Wi-Fi settings, and Cancel has a null listener, so it
     * just closes the dialog. This is a plain AlertDialog rather than one from showFragmentDialog,
     * so repeated clicks are not deduplicated by tag.
     */
    public void showWIFIDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.new_warning_wifi_disable));
        builder.setPositiveButton(getString(R.string.new_button_enable_wifi), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intentOpenWifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intentOpenWifiSettings);
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), null);
        builder.create().show();
    }

    @Override
    public void onNetworkConnected(InetAddress addr, NetworkInfo netInfo) {

    }

    @Override
    public void onNetworkDisconnected() {

    }

    @Override
    public void onServerStarting() {
        // The button is disabled during the transition, so it cannot toggle again until
        // onServerStarted, onServerStoped or onServerError enables it.
        fab.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        Snackbar.make(fragmentLayout, getString(R.string.new_label_starting_server), Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    @Override
    public void onServerStarted() {
        // The pause icon, the true tag and the "on" header label together mark the server as
        // running.
        fab.setImageResource(android.R.drawable.ic_media_pause);
        fab.setTag(true);
        fab.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        navHeaderSecondLine.setText(getString(R.string.new_label_on));
        Snackbar.make(fragmentLayout, getString(R.string.new_label_server_started), Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    @Override
    public void onServerStoped() {
        // The play icon, the false tag and the "off" header label together mark the server as
        // stopped.
        fab.setImageResource(android.R.drawable.ic_media_play);
        fab.setTag(false);
        fab.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        navHeaderSecondLine.setText(getString(R.string.new_label_off));
        Snackbar.make(fragmentLayout, getString(R.string.new_label_server_stop), Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    @Override
    public void onServerStopping() {
        // Mirrors onServerStarting: the button stays disabled and the progress bar is shown until
        // the stop completes or fails.
        fab.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        Snackbar.make(fragmentLayout, getString(R.string.new_label_server_stopping), Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    @Override
    public void onServerError() {
        // Re-enables the button and hides the progress bar, but leaves the icon, tag and header
        // text as they were before the failed attempt.
        fab.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        Snackbar.make(fragmentLayout, getString(R.string.new_label_server_error), Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    @Override
    public void onFirewallKnownDevicesLoad() {

    }

    @Override
    public void onFirewallDeviceAdded(IDeviceFirewall device) {
        // A short Snackbar reports that a device was granted access.
        Snackbar.make(fragmentLayout, getString(R.string.new_firewall_device_access_permission_granted), Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show();
    }

    @Override
    public void onFirewallDeviceChanged(IDeviceFirewall device) {
    }

    @Override
    public void onFirewallDeviceRemoved(IDeviceFirewall device) {
    }

    @Override
    public void onFirewallDevicePendingAdded(IDeviceFirewall device) {
        // A short Snackbar reports that a device is waiting for an access decision.
        Snackbar.make(fragmentLayout, getString(R.string.new_firewall_device_access_permission_pending), Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show();
    }

    @Override
    public void onFirewallDevicePendingChanged(IDeviceFirewall device) {
    }

    @Override
    public void onFirewallDevicePendingRemoved(IDeviceFirewall device) {
    }
}
