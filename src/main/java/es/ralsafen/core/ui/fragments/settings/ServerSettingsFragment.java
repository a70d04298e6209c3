/*
 * Shows the server settings screen and keeps its widgets in step with the app's default
 * SharedPreferences. onCreateView inflates the layout, builds the three-entry access permission
 * list for the spinner, looks up the widgets and attaches listeners. onResume then calls
 * updateData, which reads each setting and pushes it into its widget. Each checkbox listener and
 * the spinner listener writes back only when the new value differs from the stored one, so the
 * programmatic updates made by updateData cause no writes. Two clickable rows open other
 * activities, and the server name label is rebuilt on each resume.
 */
package es.ralsafen.core.ui.fragments.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.common.Preferences;
import es.ralsafen.core.net.firewall.device.AccessPermissionData;
import es.ralsafen.core.net.firewall.device.IAccessPermissionData;
import es.ralsafen.core.ui.ContentProvidersActivity;
import es.ralsafen.core.ui.ServerNameActivity;
import es.ralsafen.core.ui.adpaters.AccessPermissionAdapter;

import java.util.ArrayList;

public class ServerSettingsFragment extends Fragment
{
    @SuppressWarnings("unused")
    private static final String         TAG                         = ServerSettingsFragment.class
                                                                            .getSimpleName();

    /**
     * Widget references are assigned in onCreateView and read by updateData, so they stay null
     * until the view exists.
     */
    private CheckBox                    mCheckBoxSharePhotos              = null;
    private CheckBox                    mCheckBoxShareMusic         = null;
    private CheckBox                    mCheckBoxShareVideos        = null;
    private CheckBox                    mCheckBoxShareContentByDefault      = null;
    private CheckBox                    mCheckBoxAllowFirewallByDefault     = null;
    private LinearLayout                mContentProviders           = null;
    private LinearLayout                mServerNameLayout           = null;
    private TextView                    mServerNameTextView         = null;
    private Spinner                     mAccessPermissionSpinner    = null;
    private AccessPermissionAdapter     mAccessPermissionAdapter    = null;
    /**
     * The order of entries fixes the spinner positions, 0 allowed, 1 allowed only this time and 2
     * forbidden, and the switch in updateData relies on that order.
     */
    private ArrayList<IAccessPermissionData>     mAccessPermissionData       = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.server_settings_fragment, container, false);

        //Prepare the spinner
        mAccessPermissionData = new ArrayList<IAccessPermissionData>();
        // Adding a level or reordering these three lines needs the same change to the position
        // mapping in updateData, or the spinner would show the wrong stored level.
        mAccessPermissionData.add(new AccessPermissionData(IAccessPermissionData.PermissionLevel.DEVICE_ALLOWED));
        mAccessPermissionData.add(new AccessPermissionData(IAccessPermissionData.PermissionLevel.DEVICE_ALLOWED_ONLY_THIS_TIME));
        mAccessPermissionData.add(new AccessPermissionData(IAccessPermissionData.PermissionLevel.DEVICE_FORBIDDEN));
        mAccessPermissionAdapter = new AccessPermissionAdapter(getActivity(), mAccessPermissionData);
        mAccessPermissionSpinner = (Spinner)view.findViewById(R.id.spinnerAccessPermission);
        mAccessPermissionSpinner.setAdapter(mAccessPermissionAdapter);

        mCheckBoxSharePhotos = (CheckBox)view.findViewById(R.id.checkBox_share_photos);
        mCheckBoxShareMusic = (CheckBox)view.findViewById(R.id.checkBox_share_music);
        mCheckBoxShareVideos = (CheckBox)view.findViewById(R.id.checkBox_share_videos);
        mCheckBoxShareContentByDefault = (CheckBox)view.findViewById(R.id.checkBox_share_content_by_default);
        mCheckBoxAllowFirewallByDefault = (CheckBox)view.findViewById(R.id.checkBox_firewall_new_devices_by_default);
        mContentProviders = (LinearLayout)view.findViewById(R.id.layoutContentProviders);
        // The whole row, not only its text, is the click target.
        mContentProviders.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onContentProvidersClicked();
            }
        });

        mServerNameTextView = (TextView)view.findViewById(R.id.label_server_name_tag);
        mServerNameLayout = (LinearLayout)view.findViewById(R.id.layoutServerName);
        // Tapping the row opens ServerNameActivity, and on return onResume runs updateData so the
        // label shows whatever name is then stored.
        mServerNameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onServerNameClicked();
            }
        });


        // Each checkbox listener reads the stored value with the same resource default as
        // updateData and commits only on a real change. Example: stored photo sharing is true and
        // the user unchecks the box, so isChecked is false, the values differ and false is
        // written; when updateData later calls setChecked(true) on a stored true, the compare
        // finds them equal and nothing is written.
        mCheckBoxSharePhotos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences   prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                boolean sharePhotos = prefs.getBoolean(Preferences.PREFERENCE_SHARE_PHOTOS,
                        getResources().getBoolean(R.bool.preference_default_share_photos));

                // Skipping equal values avoids a disk write each time updateData restores the
                // saved state.
                if (sharePhotos != isChecked)
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(Preferences.PREFERENCE_SHARE_PHOTOS, isChecked);
                    // commit writes synchronously on the calling thread before it returns.
                    editor.commit();
                }
            }
        });

        // Same read, compare and write steps for the music preference.
        mCheckBoxShareMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences   prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                boolean shareMusic = prefs.getBoolean(Preferences.PREFERENCE_SHARE_MUSIC,
                        getResources().getBoolean(R.bool.preference_default_share_music));

                if (shareMusic != isChecked)
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(Preferences.PREFERENCE_SHARE_MUSIC, isChecked);
                    editor.commit();
                }
            }
        });

        // Same read, compare and write steps for the video preference.
        mCheckBoxShareVideos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences   prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                boolean shareVideos = prefs.getBoolean(Preferences.PREFERENCE_SHARE_VIDEOS,
                        getResources().getBoolean(R.bool.preference_default_share_videos));

                if (shareVideos != isChecked)
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(Preferences.PREFERENCE_SHARE_VIDEOS, isChecked);
                    editor.commit();
                }
            }
        });

        // Same read, compare and write steps for sharing new content by default.
        mCheckBoxShareContentByDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences   prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                boolean shareNewContentByDefault = prefs.getBoolean(Preferences.PREFERENCE_SHARE_NEW_CONTENT_BY_DEFAULT,
                        getResources().getBoolean(R.bool.preference_default_share_new_content_by_default));

                if (shareNewContentByDefault != isChecked)
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(Preferences.PREFERENCE_SHARE_NEW_CONTENT_BY_DEFAULT, isChecked);
                    editor.commit();
                }
            }
        });

        // This box is stored under the key for moving pending devices to known, with its default
        // read from the firewall resource.
        mCheckBoxAllowFirewallByDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences   prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                boolean allowFirewallByDefault = prefs.getBoolean(Preferences.PREFERENCE_MOVE_PENDING_DEVICES_TO_KNOWN_BY_DEFAULT,
                        getResources().getBoolean(R.bool.preference_default_firewall_move_pending_devices_to_known_by_default));

                if (allowFirewallByDefault != isChecked)
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(Preferences.PREFERENCE_MOVE_PENDING_DEVICES_TO_KNOWN_BY_DEFAULT, isChecked);
                    editor.commit();
                }
            }
        });

        // Maps the selected position back to a permission level through the adapter and stores
        // that level's enum name as a string.
        mAccessPermissionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                SharedPreferences   prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                IAccessPermissionData permissionData = mAccessPermissionAdapter.getItem(position);

                // valueOf needs the stored string, or the resource default when none is stored, to
                // match a PermissionLevel constant name exactly; any other text throws
                // IllegalArgumentException.
                IAccessPermissionData.PermissionLevel permissionLevel = IAccessPermissionData.PermissionLevel.valueOf(prefs.getString(Preferences.PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT,
                        getString(R.string.preference_default_firewall_access_permission_per_default)));

                // Enum constants are single instances, so != compares levels directly, and a
                // selection equal to the stored level writes nothing.
                if (permissionData.getPermissionLevel() != permissionLevel)
                {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(Preferences.PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT, permissionData.getPermissionLevel().name());
                    editor.commit();
                }
            }

            // Clearing the selection leaves the stored level untouched.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume picks up preference changes made while this screen was in the
        // background, such as a new server name.
        updateData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Nothing is read back from the launched activity; the label refresh comes from onResume.
     */
    private void onServerNameClicked()
    {
        Intent i = new Intent(getActivity(), ServerNameActivity.class);
        startActivity(i);
    }

    private void onContentProvidersClicked()
    {
        Intent i = new Intent(getActivity(), ContentProvidersActivity.class);
        startActivity(i);
    }

    /**
     * Reads each setting with the same keys and resource defaults the listeners use, so the
     * widgets show exactly what a listener compares against. The listeners are already attached,
     * so setChecked or setSelection may call them, and their equality checks keep those calls from
     * writing.
     */
    private void updateData()
    {
        SharedPreferences   prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        boolean     sharePhotos = prefs.getBoolean(Preferences.PREFERENCE_SHARE_PHOTOS,
                getResources().getBoolean(R.bool.preference_default_share_photos));
        mCheckBoxSharePhotos.setChecked(sharePhotos);

        boolean     shareMusic = prefs.getBoolean(Preferences.PREFERENCE_SHARE_MUSIC,
                getResources().getBoolean(R.bool.preference_default_share_music));
        mCheckBoxShareMusic.setChecked(shareMusic);

        boolean     shareVideos = prefs.getBoolean(Preferences.PREFERENCE_SHARE_VIDEOS,
                getResources().getBoolean(R.bool.preference_default_share_videos));
        mCheckBoxShareVideos.setChecked(shareVideos);

        boolean     shareNewContentByDefault = prefs.getBoolean(Preferences.PREFERENCE_SHARE_NEW_CONTENT_BY_DEFAULT,
                getResources().getBoolean(R.bool.preference_default_share_new_content_by_default));
        mCheckBoxShareContentByDefault.setChecked(shareNewContentByDefault);

        boolean allowFirewallByDefault = prefs.getBoolean(Preferences.PREFERENCE_MOVE_PENDING_DEVICES_TO_KNOWN_BY_DEFAULT,
                getResources().getBoolean(R.bool.preference_default_firewall_move_pending_devices_to_known_by_default));
        mCheckBoxAllowFirewallByDefault.setChecked(allowFirewallByDefault);

        IAccessPermissionData.PermissionLevel permissionLevel = IAccessPermissionData.PermissionLevel.valueOf(prefs.getString(Preferences.PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT,
                getString(R.string.preference_default_firewall_access_permission_per_default)));

        // Maps the stored level to the spinner position that matches the list order built in
        // onCreateView; a level not listed in the switch keeps position 0. Example: a stored
        // DEVICE_FORBIDDEN gives 2, the third entry.
        int spinnerSelection = 0;
        switch(permissionLevel)
        {
            case DEVICE_ALLOWED:
                spinnerSelection = 0;
                break;

            case DEVICE_ALLOWED_ONLY_THIS_TIME:
                spinnerSelection = 1;
                break;

            case DEVICE_FORBIDDEN:
                spinnerSelection = 2;
                break;
        }
        mAccessPermissionSpinner.setSelection(spinnerSelection);

        // Falls back to the resource default name when none is stored.
        String serverName = prefs.getString(Preferences.PREFERENCE_SERVER_NAME,
                getString(R.string.preference_default_server_name));
        String serverNameTitle = getString(R.string.label_server_name_tag);
        // The label joins the title, a space and the name, so a stored name of Living Room appears
        // right after the title text.
        mServerNameTextView.setText(serverNameTitle + " " + serverName);
    }
}
