/*
 * Shows and edits the firewall settings of one remote device: its access permission and its device
 * profile. onCreateView looks the device up by the UUID in the arguments, in the pending or the
 * known list as the pending flag says, and then builds the two spinners. onResume copies the
 * device's stored or derived values into them. Accept writes the spinner choices back into the
 * device, moves a pending device to the known list and spreads the permission to the other devices
 * on the same host, unless the firewall feature check blocks it.
 */
package es.ralsafen.core.newui.fragment.firewall;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.common.Preferences;
import es.ralsafen.core.common.SharedData;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.net.firewall.Firewall;
import es.ralsafen.core.net.firewall.device.AccessPermissionData;
import es.ralsafen.core.net.firewall.device.IAccessPermissionData;
import es.ralsafen.core.net.firewall.device.IDeviceFirewall;
import es.ralsafen.core.net.firewall.device.IProfileData;
import es.ralsafen.core.newui.fragment.Dialogs.ICustomAlertDialogListener;
import es.ralsafen.core.newui.fragment.GenericFragment;

import java.util.ArrayList;
import java.util.List;

public class RemoteDevicePropertiesFragment extends GenericFragment {

    private static final String TAG = "RemoteDevicePropertiesFragment";

    private Spinner mAccessPermissionSpinner = null;
    private Spinner mSpinnerProfile = null;
    private TextView mFriendlyNameTextView = null;
    private TextView mHostTextView = null;
    private Button mButtonAccept = null;
    private Button mButtonCancel = null;

    private AccessPermissionAdapter mAccessPermissionAdapter = null;

    private ArrayAdapter<String> mProfileAdapter = null;

    private ArrayList<IAccessPermissionData> mAccessPermissionData = null;

    private ArrayList<String> mProfileData = null;

    /**
     * Device being edited; it stays null when no arguments were given, and both updateDeviceData
     * and the accept path skip their device work in that case.
     */
    private IDeviceFirewall mDevice = null;

    /**
     * Read from the arguments; it decides which list the device is looked up in and whether Accept
     * moves it from pending to known.
     */
    private boolean mIsPendingDevice = false;

    /**
     * Set by the permission spinner's selection callback and cleared in initComponents; while it
     * is set, updateDeviceData shows the device's own stored level instead of deriving one for an
     * unknown device.
     */
    private boolean mUserSelection = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_remote_device_properties, container, false);
        Bundle args = getArguments();
        // Without arguments there is no device, so the listener is asked to finish; the view is
        // still inflated and wired below, with mDevice left null.
        if (args != null) {
            String uuid = args.getString(SharedData.KEY_UUID);
            mIsPendingDevice = args.getBoolean(SharedData.KEY_PENDING);
            MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(getContext());
            if (mIsPendingDevice) {
                mDevice = mediaServerCoreManager.getFirewall().getDeviceByUuidFromPending(uuid);
            } else {
                mDevice = mediaServerCoreManager.getFirewall().getDeviceByUuid(uuid);
            }
        } else {
            if (fragmentEventListener != null) {
                fragmentEventListener.onFinish(new Bundle());
            }
        }
        initComponents(view);
        return view;
    }

    private void initComponents(View view) {
        // Cleared on every view creation so that a new view starts out deriving the level for an
        // unknown device again.
        mUserSelection = false;

        //ACCESS PERMISSION SPINNER SECTION
        mAccessPermissionData = new ArrayList<>();
        // The order here fixes the spinner positions: 0 allowed, 1 allowed only this time, 2
        // forbidden, which the switch in updateDeviceData must match.
        mAccessPermissionData.add(new AccessPermissionData(IAccessPermissionData.PermissionLevel.DEVICE_ALLOWED));
        mAccessPermissionData.add(new AccessPermissionData(IAccessPermissionData.PermissionLevel.DEVICE_ALLOWED_ONLY_THIS_TIME));
        mAccessPermissionData.add(new AccessPermissionData(IAccessPermissionData.PermissionLevel.DEVICE_FORBIDDEN));
        mAccessPermissionAdapter = new AccessPermissionAdapter(getContext()
                , mAccessPermissionData);

        //SPINNER PROFILE SECTION
        mProfileData = new ArrayList<>();
        // Positions 0 generic, 1 Samsung, 2 LG must match both profile switches, in
        // updateDeviceData and fillDeviceData.
        mProfileData.add(getString(R.string.new_label_profile_generic));
        mProfileData.add(getString(R.string.new_label_profile_samsung));
        mProfileData.add(getString(R.string.new_label_profile_lg));
        mProfileAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, mProfileData);

        mAccessPermissionSpinner = (Spinner) view.findViewById(R.id.spinnerAccessPermission);
        mSpinnerProfile = (Spinner) view.findViewById(R.id.spinnerProfile);
        mFriendlyNameTextView = (TextView) view.findViewById(R.id.firstLineText);
        mHostTextView = (TextView) view.findViewById(R.id.secondLineText);

        mButtonAccept = (Button) view.findViewById(R.id.buttonAccept);
        mButtonCancel = (Button) view.findViewById(R.id.buttonCancel);

        mButtonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClickedAccept();
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClickedCancel();
            }
        });

        mAccessPermissionSpinner.setAdapter(mAccessPermissionAdapter);
        // Any selection event marks the permission as chosen; no position check is made, so every
        // position counts the same.
        mAccessPermissionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()  {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mUserSelection = true;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSpinnerProfile.setAdapter(mProfileAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView has built the views, and again on each later resume, so the
        // spinners are refilled from mDevice every time.
        updateDeviceData(mDevice);
        Log.d(TAG, "onResume");
    }

    private void onButtonClickedAccept() {
        // Blocks saving only when all three hold: the firewall feature is not enabled, at least
        // one known device is already allowed or forbidden, and the user picked allowed or
        // forbidden. For example, picking "only this time" always falls through to the save
        // branch. In the blocked branch the fragment is not finished.
        if (!FeatureManager.getInstance(getContext()).isFeatureEnabled(FeatureManager.Features.DISABLED_FIREWALL)
                && isMoreThanOneDeviceInStateAllowedOrForbidden()
                &&isSelectorInValidState()) {
            //The feature is disabled and not have sense add the device to the firewall
            Bundle bundle = new Bundle();
            bundle.putString(ICustomAlertDialogListener.DIALOG_SUBTYPE, FeatureManager.Features.DISABLED_FIREWALL.name());
            if (fragmentEventListener != null) {
                fragmentEventListener.onFeatureDisabled(FeatureManager.Features.DISABLED_FIREWALL);
            }
        } else {
            // The spinner values are written into the device first, because the move and the
            // same-host spread below act on the device's updated permission.
            if (mDevice != null) {
                //Update access permission level and profile
                fillDeviceData(mDevice);
                MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(getContext());
                if (mIsPendingDevice) {
                    mediaServerCoreManager.getFirewall().moveDeviceFromPendingToKnown(mDevice);
                }
                //All the devices with same host have the same permission
                mediaServerCoreManager.getFirewall().changeAccessPermissionToAllDevicesWithSameHost(mDevice);
            }
            // Reached whether or not a device was loaded, so Accept with a null device just closes
            // the fragment.
            if (fragmentEventListener != null) {
                fragmentEventListener.onFinish(new Bundle());
            }
        }
    }

    private void onButtonClickedCancel() {
        if (fragmentEventListener != null) {
            fragmentEventListener.onFinish(new Bundle());
        }
    }

    /**
     * Returns true as soon as one known device has the level allowed or forbidden, and false for
     * an empty known list. Example: levels [only this time, forbidden] give a count of 0 and then
     * 1, so the loop stops with true.
     */
    private boolean isMoreThanOneDeviceInStateAllowedOrForbidden() {
        Firewall firewall = Firewall.getInstance(getContext());
        int stateAllowedForbidden = 0;
        boolean result = false;
        for (IDeviceFirewall device : firewall.listDevicesKnown()) {
            IAccessPermissionData.PermissionLevel level = device.getAccessPermission().getPermissionLevel();
            if (level == IAccessPermissionData.PermissionLevel.DEVICE_ALLOWED ||
                    level == IAccessPermissionData.PermissionLevel.DEVICE_FORBIDDEN) {
                stateAllowedForbidden++;
            }
            // The check sits inside the loop, so it ends the loop at the first counted device and
            // the count never goes past 1.
            if (stateAllowedForbidden == 1) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True only for allowed or forbidden; "only this time" gives false, which lets Accept save
     * even when the firewall feature is off.
     */
    private boolean isSelectorInValidState() {
        boolean result = false;
        AccessPermissionData data = (AccessPermissionData) mAccessPermissionSpinner.getSelectedItem();
        IAccessPermissionData.PermissionLevel level = data.getPermissionLevel();
        if ((level == IAccessPermissionData.PermissionLevel.DEVICE_ALLOWED) ||
                (level == IAccessPermissionData.PermissionLevel.DEVICE_FORBIDDEN)) {
            result = true;
        }
        return result;
    }

    /**
     * Fills the two text views and the spinners from the device; with a null device the views keep
     * what they have.
     */
    private void updateDeviceData(IDeviceFirewall device) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (device != null) {
            MediaServerCoreManager mgr = MediaServerCoreManager.getInstance(getContext());
            mFriendlyNameTextView.setText(device.getFriendlyName());
            mHostTextView.setText(device.getHost());

            IAccessPermissionData.PermissionLevel level = device.getAccessPermission().getPermissionLevel();
            // An unknown device takes a derived level unless a selection was already made, so
            // resuming does not override the spinner's choice.
            if (level == IAccessPermissionData.PermissionLevel.DEVICE_UNKNOWN && ! mUserSelection) {
                //Use the same access permission of devices with the same host (already known)
                List<IDeviceFirewall> sameHostDevices = mgr.getFirewall().getDevicesByHost(device.getHost());
                if (sameHostDevices.size() > 0) {
                    // The first device the firewall returns for the host decides the level; all
                    // same-host devices share one level after Accept.
                    level = sameHostDevices.get(0).getAccessPermission().getPermissionLevel();
                } else {
                    // The stored preference string must be an enum constant name, since valueOf
                    // throws IllegalArgumentException on anything else; the resource string is
                    // used only when the preference is missing.
                    level = IAccessPermissionData.PermissionLevel.valueOf(sharedPreferences.getString(Preferences.PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT,
                            getString(R.string.preference_default_firewall_access_permission_per_default)));
                }
            }

            // Positions follow the order built in initComponents; a level that is still
            // DEVICE_UNKNOWN here, for example from an unknown same-host device, matches no case
            // and leaves the spinner where it is.
            switch (level) {
                case DEVICE_ALLOWED:
                    mAccessPermissionSpinner.setSelection(0);
                    break;
                case DEVICE_ALLOWED_ONLY_THIS_TIME:
                    mAccessPermissionSpinner.setSelection(1);
                    break;
                case DEVICE_FORBIDDEN:
                    mAccessPermissionSpinner.setSelection(2);
                    break;
            }

            IProfileData.Profile profile = device.getDeviceProfileData().getProfile();
            // An unknown profile is shown as generic, so Accept then saves it as generic.
            if (profile == IProfileData.Profile.UNKNOWN) {
                profile = IProfileData.Profile.GENERIC;
            }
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
            }
        }
    }

    /**
     * Copies the spinner choices into the device object; the caller then hands the same object to
     * the firewall.
     */
    private void fillDeviceData(IDeviceFirewall device) {
        if (device != null) {
            // The cast holds because the permission list only holds AccessPermissionData entries.
            AccessPermissionData adata = (AccessPermissionData) mAccessPermissionSpinner.getSelectedItem();
            device.getAccessPermission().setPermissionLevel(adata.getPermissionLevel());

            IProfileData.Profile profile = IProfileData.Profile.GENERIC;

            // Maps positions back to profiles in the order of mProfileData; any other position,
            // such as no selection, falls to generic.
            switch (mSpinnerProfile.getSelectedItemPosition()) {
                case 0:
                default:
                    profile = IProfileData.Profile.GENERIC;
                    break;
                case 1:
                    profile = IProfileData.Profile.SAMSUNG;
                    break;
                case 2:
                    profile = IProfileData.Profile.LG;
                    break;
            }
            device.getDeviceProfileData().setProfile(profile);
        }
    }

    /**
     * Renders each permission level as an icon and a label, with one layout for the closed spinner
     * and a larger one for its drop-down list.
     */
    private class AccessPermissionAdapter extends ArrayAdapter<IAccessPermissionData> {

        public AccessPermissionAdapter(Context context,
                                       ArrayList<IAccessPermissionData> objects) {
            super(context, R.layout.layout_row_custom_spinner_small, objects);
            setDropDownViewResource(R.layout.layout_row_custom_spinner_small);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a missing one is inflated, and both get their
            // text and image reset below.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_layout_firewall_device_permission_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            IAccessPermissionData objectItem = getItem(position);
            int stringResourceId = 0;
            int imageResourceId = 0;
            // Each level picks a matching drawable and string; the two resource ids are then set
            // together.
            switch (objectItem.getPermissionLevel()) {
                case DEVICE_ALLOWED:
                    imageResourceId = R.drawable.ball_device_allowed;
                    stringResourceId = R.string.new_label_access_permission_always;
                    break;
                case DEVICE_ALLOWED_ONLY_THIS_TIME:
                    imageResourceId = R.drawable.ball_device_allowed_only_this_time;
                    stringResourceId = R.string.new_label_access_permission_only_this_time;
                    break;
                case DEVICE_FORBIDDEN:
                    imageResourceId = R.drawable.ball_device_forbidden;
                    stringResourceId = R.string.new_label_access_permission_forbidden;
                    break;
                // The list built in initComponents holds only the three other levels, so rows in
                // this spinner never take this branch.
                case DEVICE_UNKNOWN:
                    break;
            }
            textView.setText(stringResourceId);
            imageView.setImageResource(imageResourceId);
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The drop-down rows use the larger layout, while the constructor's resource ids
                // only serve the base adapter's defaults.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_row_custom_spinner_big, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            IAccessPermissionData objectItem = getItem(position);
            int stringResourceId = 0;
            int imageResourceId = 0;
            switch (objectItem.getPermissionLevel()) {
                case DEVICE_ALLOWED:
                    imageResourceId = R.drawable.ball_device_allowed;
                    stringResourceId = R.string.new_label_access_permission_always;
                    break;
                case DEVICE_ALLOWED_ONLY_THIS_TIME:
                    imageResourceId = R.drawable.ball_device_allowed_only_this_time;
                    stringResourceId = R.string.new_label_access_permission_only_this_time;
                    break;
                case DEVICE_FORBIDDEN:
                    imageResourceId = R.drawable.ball_device_forbidden;
                    stringResourceId = R.string.new_label_access_permission_forbidden;
                    break;
                case DEVICE_UNKNOWN:
                    break;
            }
            textView.setText(stringResourceId);
            imageView.setImageResource(imageResourceId);
            return convertView;
        }
    }
}
