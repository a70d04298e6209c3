/*
 * Shows the firewall settings of one remote device, chosen by the UUID and PENDING intent extras,
 * and saves the user's choices back to the firewall. onCreate looks up the device in the pending
 * or known list and builds two spinners. The order of items in those spinners fixes the index
 * mapping used in both directions: updateDeviceData runs on every resume and turns the device's
 * permission level and profile into spinner positions, and fillDeviceData runs on Accept and turns
 * the positions back into values stored on the device. When the DISABLED_FIREWALL feature is off,
 * Accept may instead open an upgrade dialog and save nothing. The mUserSelection flag links the
 * permission spinner's listener to the fallback logic in updateDeviceData.
 */
package es.ralsafen.core.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.net.firewall.Firewall;
import es.ralsafen.core.net.firewall.device.AccessPermissionData;
import es.ralsafen.core.net.firewall.device.IAccessPermissionData;
import es.ralsafen.core.net.firewall.device.IAccessPermissionData.PermissionLevel;
import es.ralsafen.core.net.firewall.device.IDeviceFirewall;
import es.ralsafen.core.net.firewall.device.IProfileData;
import es.ralsafen.core.net.firewall.device.IProfileData.Profile;
import es.ralsafen.core.ui.fragments.Dialogs.DialogFactory;
import es.ralsafen.core.ui.fragments.Dialogs.GenericFragmentDialog;
import es.ralsafen.core.ui.views.ICustomAlertDialogListener;
import es.ralsafen.core.ui.views.UpdateToPro;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class RemoteDevicePropertiesActivity Activity used to show as dialog the
 * properties of a remote device
 *
 */
public class RemoteDevicePropertiesActivity extends Activity implements ICustomAlertDialogListener {

    /** The m device. */
    private IDeviceFirewall mDevice;

    /** The m access permission spinner. */
    private Spinner mAccessPermissionSpinner = null;

    /** The m spinner profile. */
    private Spinner mSpinnerProfile = null;

    /** The m friendly name text view. */
    private TextView mFriendlyNameTextView = null;

    /** The m host text view. */
    private TextView mHostTextView = null;

    /** The m button accept. */
    private Button mButtonAccept = null;

    /** The m button cancel. */
    private Button mButtonCancel = null;

    /** The m access permission adapter. */
    private AccessPermissionAdapter mAccessPermissionAdapter = null;

    /** The m profile adapter. */
    private ArrayAdapter<String> mProfileAdapter = null;

    /** The m access permission data. */
    private ArrayList<IAccessPermissionData> mAccessPermissionData = null;

    /** The m profile data. */
    private ArrayList<String> mProfileData = null;

    /** Flag that indicates if is a device pending. */
    private boolean mIsPendingDevice = false;

    /** User selection.*/
    private boolean mUserSelection = false;

    /** Preference key of the default access permission. */
    private static final String PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT = "PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT";


    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_remote_device_properties);

        // Without extras there is no UUID to look up, so the screen returns RESULT_CANCELED and
        // closes before any view is wired. Extras without a PENDING key give false, which selects
        // the known list.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String tempUuid = extras.getString("UUID");
            mIsPendingDevice = extras.getBoolean("PENDING");

            MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
                    .getInstance(RemoteDevicePropertiesActivity.this);

            // Pending and known devices are kept in separate lists, so the lookup must match the
            // PENDING flag. Later code checks mDevice for null before using it.
            if (mIsPendingDevice) {
                mDevice = mediaServerCoreManager.getFirewall().getDeviceByUuidFromPending(tempUuid);
            } else {
                mDevice = mediaServerCoreManager.getFirewall().getDeviceByUuid(tempUuid);
            }

            // Views are wired only after mDevice is resolved; onResume then fills them from it.
            initComponents();

        } else {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    /**
     * Inits the components.
     */
    private void initComponents() {
        // Reset before the spinner listener is attached, because updateDeviceData applies its
        // fallback level for an unknown device only while this flag is still false.
        this.mUserSelection = false;

        // The order of these three entries sets the spinner positions: 0 allowed, 1 allowed only
        // this time, 2 forbidden. The switch in updateDeviceData depends on this order, so
        // reordering here would show the wrong level.
        this.mAccessPermissionData = new ArrayList<IAccessPermissionData>();
        this.mAccessPermissionData.add(new AccessPermissionData(PermissionLevel.DEVICE_ALLOWED));
        this.mAccessPermissionData.add(new AccessPermissionData(PermissionLevel.DEVICE_ALLOWED_ONLY_THIS_TIME));
        this.mAccessPermissionData.add(new AccessPermissionData(PermissionLevel.DEVICE_FORBIDDEN));

        this.mAccessPermissionAdapter = new AccessPermissionAdapter(RemoteDevicePropertiesActivity.this, this.mAccessPermissionData);

        // Profile labels in position order: 0 generic, 1 Samsung, 2 LG. updateDeviceData and
        // fillDeviceData both hard-code these indices, so reordering here would swap saved
        // profiles.
        this.mProfileData = new ArrayList<String>();
        this.mProfileData.add(getString(R.string.label_profile_generic));
        this.mProfileData.add(getString(R.string.label_profile_samsung));
        this.mProfileData.add(getString(R.string.label_profile_lg));

        this.mProfileAdapter = new ArrayAdapter<String>(RemoteDevicePropertiesActivity.this, android.R.layout.simple_spinner_dropdown_item, mProfileData);

        this.mAccessPermissionSpinner = (Spinner) findViewById(R.id.spinnerAccessPermission);
        this.mSpinnerProfile = (Spinner) findViewById(R.id.spinnerProfile);
        this.mFriendlyNameTextView = (TextView) findViewById(R.id.textViewFriendlyName);
        this.mHostTextView = (TextView) findViewById(R.id.textViewHost);
        this.mButtonAccept = (Button) findViewById(R.id.buttonAccept);
        this.mButtonCancel = (Button) findViewById(R.id.buttonCancel);

        // Both buttons route to private handlers so the accept path can check the upgrade
        // condition before anything is written.
        this.mButtonAccept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonClickedAccept();
            }
        });

        this.mButtonCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onButtonClickedCancel();
            }
        });

        this.mAccessPermissionSpinner.setAdapter(this.mAccessPermissionAdapter);

        // Any selection callback marks the permission as chosen. Once it has fired, a device still
        // at DEVICE_UNKNOWN keeps whatever the spinner shows instead of having a level re-derived
        // on the next resume.
        this.mAccessPermissionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RemoteDevicePropertiesActivity.this.mUserSelection = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The profile spinner has no listener; its position is read only when Accept is pressed.
        this.mSpinnerProfile.setAdapter(this.mProfileAdapter);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on every resume, not only in onCreate, reloads the device's stored values
        // each time the screen returns to the front, which can reset unsaved spinner choices.
        updateDeviceData(mDevice);
    }
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Adds no cleanup of its own beyond the superclass call.
        super.onDestroy();
    }

    /**
     * On button accept click.
     */
    private void onButtonClickedAccept() {
        // When the DISABLED_FIREWALL feature is enabled, the limit below is skipped and the
        // changes are saved directly.
        boolean featureEnabled = FeatureManager
                .getInstance(this.getParent()).isFeatureEnabled(
                        FeatureManager.Features.DISABLED_FIREWALL);

        if (!featureEnabled) {
            boolean moreThanOneDeviceInStateAllowedOrForbidden = isMoreThanOneDeviceInStateAllowedOrForbidden();

            // Example: one known device is already forbidden and the user picks allowed, so both
            // checks are true, the upgrade dialog opens and nothing is saved. Picking allowed only
            // this time passes through and is saved.
            if (moreThanOneDeviceInStateAllowedOrForbidden
                    && isSelectorInValidState()) {
                Bundle arguments = new Bundle();
                // The blocked feature's name goes to the dialog factory under DIALOG_SUBTYPE.
                arguments.putString(ICustomAlertDialogListener.DIALOG_SUBTYPE, FeatureManager.Features.DISABLED_FIREWALL.name());
                showFragmentDialog(ICustomAlertDialogListener.AlertDialogType.UPDATE_TO_PRO, arguments);

                // Returning keeps the activity open and leaves the device unchanged, so the user
                // can pick another level or cancel.
                return;
            }
        }

        if (mDevice != null) {
            // The spinner values are copied into the device first, so the move to the known list
            // and the same-host call below both receive the edited level and profile.
            fillDeviceData(mDevice);

            MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
                    .getInstance(RemoteDevicePropertiesActivity.this);

            if (mIsPendingDevice) {
                // Only pending devices are moved; a known device is edited in place.
                mediaServerCoreManager.getFirewall().moveDeviceFromPendingToKnown(mDevice);
            }

            mediaServerCoreManager.getFirewall().changeAccessPermissionToAllDevicesWithSameHost(mDevice);
        }
        // Closes even when mDevice is null, so a device that could not be found is dismissed
        // without changes.
        finish();
    }

    /**
     * On button cancel click.
     */
    private void onButtonClickedCancel() {
        // Cancel discards spinner changes: nothing has been written to the device yet, since
        // writing happens only in fillDeviceData.
        finish();
    }

    /**
     * Checks if there is at least one known device in state allowed or forbidden.
     *
     * @return true, if at least one known device is in state allowed or forbidden.
     */
    private boolean isMoreThanOneDeviceInStateAllowedOrForbidden() {
        // Get device list.
        boolean result = false;

        // Reads the firewall singleton directly rather than through MediaServerCoreManager. Only
        // the known list is checked, so pending devices never count.
        Firewall firewall = Firewall.getInstance(RemoteDevicePropertiesActivity.this);

        // Know devices
        List<IDeviceFirewall> listDevicesKnown = firewall.listDevicesKnown();
        int number = 0;

        // Counts known devices whose level is allowed or forbidden; allowed only this time and any
        // other level are ignored.
        for (IDeviceFirewall iDeviceFirewall : listDevicesKnown) {
            PermissionLevel permissionLevel = iDeviceFirewall.getAccessPermission()
                    .getPermissionLevel();

            if (permissionLevel == PermissionLevel.DEVICE_ALLOWED
                    || permissionLevel == PermissionLevel.DEVICE_FORBIDDEN) {
                number++;
            }

            // The loop stops at the first match, so the result is true when at least one such
            // device exists, and false for an empty list or when none match. Example: levels [only
            // this time, forbidden] give number 0 and then 1, returning true on the second device.
            if (number == 1) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Checks if is selector in valid state.
     *
     * @return true, if is selector in valid state
     */
    private boolean isSelectorInValidState() {
        boolean result = false;

        AccessPermissionData selectedItem = (AccessPermissionData) mAccessPermissionSpinner
                .getSelectedItem();

        // The spinner items are the AccessPermissionData objects built in initComponents, which is
        // why the cast above holds.
        PermissionLevel permissionLevel = selectedItem.getPermissionLevel();

        // Only the two permanent choices count. Allowed only this time returns false and lets
        // Accept save even when the feature is off.
        if (permissionLevel == PermissionLevel.DEVICE_ALLOWED
                || permissionLevel == PermissionLevel.DEVICE_FORBIDDEN) {
            result = true;
        }

        return result;
    }

    /**
     * Update device data.
     *
     * @param aDevice
     *            the a device
     */
    private void updateDeviceData(IDeviceFirewall aDevice) {
        // Preferences are read here but used only when neither the device nor another device on
        // its host gives a level.
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(RemoteDevicePropertiesActivity.this);

        // A null device leaves the text views and spinners in their initial state.
        if (aDevice != null) {
            MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(RemoteDevicePropertiesActivity.this);

            // Name and host are shown as stored on the device and are not edited on this screen.
            this.mFriendlyNameTextView.setText(aDevice.getFriendlyName());
            this.mHostTextView.setText(aDevice.getHost());

            IAccessPermissionData accessPermission = aDevice.getAccessPermission();
            PermissionLevel permissionLevel = accessPermission.getPermissionLevel();

            // An unknown device borrows a level unless a selection callback has already fired; in
            // that case the spinner is left as it is.
            if (permissionLevel == PermissionLevel.DEVICE_UNKNOWN && !this.mUserSelection) {
                // First fallback: the level of the first device the firewall reports for the same
                // host. Example: if that device is forbidden, the spinner shows position 2.
                List<IDeviceFirewall> devicesByHost = mediaServerCoreManager.getFirewall().getDevicesByHost(aDevice.getHost());

                if (devicesByHost.size() > 0) {
                    permissionLevel = devicesByHost.get(0).getAccessPermission().getPermissionLevel();
                } else {
                    // If no device shares the host, the stored default preference is used, or the
                    // resource default when the preference is unset. valueOf needs the string to
                    // equal an enum constant name exactly and throws IllegalArgumentException
                    // otherwise.
                    permissionLevel = PermissionLevel.valueOf(prefs.getString(PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT,
                            getString(R.string.preference_default_firewall_access_permission_per_default)));
                }
            }

            // Positions mirror the list order built in initComponents. A level that is still
            // unknown after the fallback matches no case and leaves the spinner where it is.
            switch (permissionLevel) {
                case DEVICE_ALLOWED:
                    mAccessPermissionSpinner.setSelection(0);
                    break;
                case DEVICE_ALLOWED_ONLY_THIS_TIME:
                    mAccessPermissionSpinner.setSelection(1);
                    break;
                case DEVICE_FORBIDDEN:
                    mAccessPermissionSpinner.setSelection(2);
                    break;
                default:
                    break;
            }

            // Set profile
            IProfileData.Profile profile = aDevice.getDeviceProfileData().getProfile();
            // An unknown profile is shown as generic, so pressing Accept without touching the
            // profile spinner stores GENERIC in place of UNKNOWN.
            if (profile == IProfileData.Profile.UNKNOWN) {
                profile = IProfileData.Profile.GENERIC;
            }

            // Positions mirror mProfileData; a profile outside these three leaves the spinner
            // unchanged.
            switch (profile) {
                case GENERIC:
                    mSpinnerProfile.setSelection(0);
                    break;
                case SAMSUNG:
                    mSpinnerProfile.setSelection(1);
                    break;
                case LG:
                    mSpinnerProfile.setSelection(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fill device data.
     *
     * @param aDevice
     *            the a device
     */
    private void fillDeviceData(IDeviceFirewall aDevice) {
        if (aDevice != null) {
            // The level comes from the selected item itself, not from its position, so saving it
            // does not depend on the index mapping.
            AccessPermissionData selectedItem = (AccessPermissionData) mAccessPermissionSpinner.getSelectedItem();
            aDevice.getAccessPermission().setPermissionLevel(selectedItem.getPermissionLevel());

            // Set Profile.
            IProfileData.Profile profile = IProfileData.Profile.GENERIC;
            // Maps the position back with the same indices updateDeviceData uses. Any other
            // position, such as AdapterView.INVALID_POSITION when nothing is selected, keeps the
            // GENERIC default.
            switch(mSpinnerProfile.getSelectedItemPosition()){
            case 0:
                profile = Profile.GENERIC;
                break;
            case 1:
                profile = Profile.SAMSUNG;
                break;
            case 2:
                profile = Profile.LG;
                break;

            default:
                break;
            }

            aDevice.getDeviceProfileData().setProfile(profile);
        }
    }

    /**
     * Shows the dialog for the given type unless a fragment tagged with that type's name is
     * already attached, which stops repeated Accept taps from stacking copies.
     */
    protected void showFragmentDialog(ICustomAlertDialogListener.AlertDialogType alertDialogType,
            Bundle arguments) {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(alertDialogType.name());

        if (fragment == null) {
            // This activity is passed as the listener, so the dialog's buttons call back into
            // onPositiveButtonClick and onNegativeButtonClick below.
            GenericFragmentDialog fragmentDialog = DialogFactory.getFragmentDialog(
                    alertDialogType, arguments, this);
            fragmentDialog.show(fragmentManager, alertDialogType.name());
        }
    }

    /**
     * Confirming the upgrade dialog starts the upgrade flow; the device is still unsaved and this
     * screen stays open.
     */
    @Override
    public void onPositiveButtonClick(AlertDialogType aType, Bundle aData) {
        switch (aType) {
            case UPDATE_TO_PRO:
                UpdateToPro.update(RemoteDevicePropertiesActivity.this);
                break;
            default:
                break;
        }
    }

    /**
     * Declining the upgrade dialog does nothing, leaving the user on this screen to pick another
     * level or cancel.
     */
    @Override
    public void onNegativeButtonClick(AlertDialogType aType, Bundle aData) {
        switch (aType) {
            case UPDATE_TO_PRO:
                break;
            default:
                break;
        }
    }

    /**
     * The Class AccessPermissionAdapter.
     */
    private class AccessPermissionAdapter extends ArrayAdapter<IAccessPermissionData> {

        /**
         * Instantiates a new access permission adapter.
         *
         * @param context
         *            the context
         * @param statusData
         *            the access permission items
         */
        public AccessPermissionAdapter(Context context, ArrayList<IAccessPermissionData> statusData) {
            // The small row is set as the default layout for both the closed spinner and the
            // drop-down; the overrides below pick the layouts that are actually inflated.
            super(context, R.layout.layout_row_custom_spinner_small, statusData);
            setDropDownViewResource(R.layout.layout_row_custom_spinner_small);
        }

        /* (non-Javadoc)
         * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // inflate the layout for each list row
            if (convertView == null) {
                // A recycled row is reused as it is and only a missing view is inflated. Text and
                // icon are set again on every call, so a reused row never keeps an earlier item's
                // values.
                LayoutInflater layoutInflater = getLayoutInflater();
                convertView = layoutInflater.inflate(R.layout.layout_row_custom_spinner_small, parent, false);
            }

            TextView accessPermissionText = (TextView) convertView.findViewById(R.id.text);
            ImageView accessPermissionIcon = (ImageView) convertView.findViewById(R.id.image);

            // get current item to be displayed
            IAccessPermissionData data = getItem(position);

            // Each of the three list levels maps to its own icon and label; any other level leaves
            // both values at 0.
            int iconResource = 0;
            int textResource = 0;
            switch (data.getPermissionLevel()) {
                case DEVICE_ALLOWED:
                    iconResource = R.drawable.ball_device_allowed;
                    textResource = R.string.label_access_permission_always;
                    break;
                case DEVICE_ALLOWED_ONLY_THIS_TIME:
                    iconResource = R.drawable.ball_device_allowed_only_this_time;
                    textResource = R.string.label_access_permission_only_this_time;
                    break;
                case DEVICE_FORBIDDEN:
                    iconResource = R.drawable.ball_device_forbidden;
                    textResource = R.string.label_access_permission_forbidden;
                    break;
                default:
                    break;
            }

            accessPermissionText.setText(textResource);
            accessPermissionIcon.setImageResource(iconResource);

            return convertView;
        }

        /**
         * Uses the same mapping as getView, but rows in the open drop-down are inflated from the
         * big row layout.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // inflate the layout for each list row
            if (convertView == null) {
                LayoutInflater layoutInflater = getLayoutInflater();
                // Inflated with attachToRoot false because the spinner adds the returned view to
                // its parent itself.
                convertView = layoutInflater.inflate(R.layout.layout_row_custom_spinner_big, parent, false);
            }

            TextView accessPermissionText = (TextView) convertView.findViewById(R.id.text);
            ImageView accessPermissionIcon = (ImageView) convertView.findViewById(R.id.image);

            // get current item to be displayed
            IAccessPermissionData data = getItem(position);

            int iconResource = 0;
            int textResource = 0;
            switch (data.getPermissionLevel()) {
                case DEVICE_ALLOWED:
                    iconResource = R.drawable.ball_device_allowed;
                    textResource = R.string.label_access_permission_always;
                    break;
                case DEVICE_ALLOWED_ONLY_THIS_TIME:
                    iconResource = R.drawable.ball_device_allowed_only_this_time;
                    textResource = R.string.label_access_permission_only_this_time;
                    break;
                case DEVICE_FORBIDDEN:
                    iconResource = R.drawable.ball_device_forbidden;
                    textResource = R.string.label_access_permission_forbidden;
                    break;
                default:
                    break;
            }

            accessPermissionText.setText(textResource);
            accessPermissionIcon.setImageResource(iconResource);

            return convertView;
        }

   }
}
