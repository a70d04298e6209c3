/*
 * Shows and edits the app's default preferences: three media-sharing check boxes, a
 * share-new-content default, a firewall default for pending devices, and a default
 * access-permission level chosen from a spinner. It also links to the server-name and
 * content-provider screens. initComponents builds the spinner data and wires every listener once
 * in onCreate, and updateData copies the stored values into the controls on each onResume. Each
 * listener reads the stored value, with a resource default, and commits only when the control
 * differs, so the programmatic updates from updateData write nothing. The firewall box and the
 * spinner first ask FeatureManager; when the feature is off they revert the control and show an
 * upgrade dialog through showFragmentDialog, whose positive button is handled in
 * onPositiveButtonClick.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.common.Preferences;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.net.firewall.device.AccessPermissionData;
import es.ralsafen.core.net.firewall.device.IAccessPermissionData;
import es.ralsafen.core.ui.fragments.Dialogs.DialogFactory;
import es.ralsafen.core.ui.fragments.Dialogs.GenericFragmentDialog;
import es.ralsafen.core.ui.views.ICustomAlertDialogListener;
import es.ralsafen.core.ui.views.UpdateToPro;

import java.util.ArrayList;

/**
 * Implements ICustomAlertDialogListener so the dialogs that DialogFactory builds with this
 * activity as listener report their button clicks back here.
 */
public class SettingsActivity extends Activity implements ICustomAlertDialogListener {

	private static final String TAG = SettingsActivity.class.getSimpleName();
	
	// Controls
	private CheckBox mCheckBoxSharePhotos 							= null;
	private CheckBox mCheckBoxShareMusic 							= null;
	private CheckBox mCheckBoxShareVideos 							= null;
	private CheckBox mCheckBoxShareContentByDefault 				= null;
	private CheckBox mCheckBoxAllowFirewallByDefault 				= null;
	private LinearLayout mContentProviders 							= null;
	private LinearLayout mServerNameLayout 							= null;
	private TextView mServerNameTextView 							= null;
	private Spinner mAccessPermissionSpinner 						= null;
	
	// Spinner adapters
	private AccessPermissionAdapter mAccessPermissionAdapter		= null;																
																	
	// Data
	private ArrayList<IAccessPermissionData> mAccessPermissionData	= null;
																			 
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Inflate our UI from its XML layout description.
		setContentView(R.layout.layout_settings_activity);
				
		// Must run after setContentView, because every view below is looked up by id in the
		// inflated layout.
		initComponents();
	}
	
	private void initComponents() {
				
		// Initialize data
		mAccessPermissionData = new ArrayList<IAccessPermissionData>();
		// The order of these three items fixes spinner positions 0, 1 and 2, which updateData maps
		// from the stored level and which the revert in the spinner listener relies on.
		mAccessPermissionData.add(new AccessPermissionData(IAccessPermissionData.PermissionLevel.DEVICE_ALLOWED));
		mAccessPermissionData.add(new AccessPermissionData(IAccessPermissionData.PermissionLevel.DEVICE_ALLOWED_ONLY_THIS_TIME));
		mAccessPermissionData.add(new AccessPermissionData(IAccessPermissionData.PermissionLevel.DEVICE_FORBIDDEN));
		
		// Initialize adapters
		mAccessPermissionAdapter = new AccessPermissionAdapter(this, mAccessPermissionData);
		
		// Initialize views
		mAccessPermissionSpinner = (Spinner) findViewById(R.id.spinnerAccessPermission);
		mAccessPermissionSpinner.setAdapter(mAccessPermissionAdapter);
		
		mCheckBoxSharePhotos = (CheckBox) findViewById(R.id.checkBox_share_photos);
		mCheckBoxShareMusic = (CheckBox) findViewById(R.id.checkBox_share_music);
		mCheckBoxShareVideos = (CheckBox) findViewById(R.id.checkBox_share_videos);
		mCheckBoxShareContentByDefault = (CheckBox) findViewById(R.id.checkBox_share_content_by_default);
		mCheckBoxAllowFirewallByDefault = (CheckBox) findViewById(R.id.checkBox_firewall_new_devices_by_default);
		
		mContentProviders = (LinearLayout) findViewById(R.id.layoutContentProviders);
		// A click anywhere on this row opens ContentProvidersActivity.
		mContentProviders.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onContentProvidersClicked();
			}
		});
		
		// updateData sets this label to the server-name title followed by the stored name.
		mServerNameTextView = (TextView) findViewById(R.id.label_server_name_tag);
		mServerNameLayout = (LinearLayout) findViewById(R.id.layoutServerName);
		mServerNameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onServerNameClicked();
			}
		});
		
		mCheckBoxSharePhotos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SharedPreferences prefs 				= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				boolean rawSharedPhotos 				= prefs.getBoolean(Preferences.PREFERENCE_SHARE_PHOTOS,
																		   getResources().getBoolean(R.bool.preference_default_share_photos));
				
				// Comparing with the stored value keeps the setChecked calls in updateData from
				// writing: when the box is set to the value just read, the two match and nothing
				// is committed.
				if (rawSharedPhotos != isChecked) {
					SharedPreferences.Editor editor = prefs.edit();
		            editor.putBoolean(Preferences.PREFERENCE_SHARE_PHOTOS, isChecked);
		            // commit writes synchronously on the UI thread before returning.
		            editor.commit();
				}
			}
		});
		
		// Same read, compare and commit steps as the photos box, for the music key and its
		// resource default.
		mCheckBoxShareMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SharedPreferences prefs 				= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				boolean rawSharedMusic 					= prefs.getBoolean(Preferences.PREFERENCE_SHARE_MUSIC,
																		   getResources().getBoolean(R.bool.preference_default_share_music));
				
				if (rawSharedMusic != isChecked) {
					SharedPreferences.Editor editor = prefs.edit();
		            editor.putBoolean(Preferences.PREFERENCE_SHARE_MUSIC, isChecked);
		            editor.commit();
				}
			}
		});
		
		// Same steps again, for the videos key.
		mCheckBoxShareVideos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SharedPreferences prefs 				= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				boolean rawSharedVideos 				= prefs.getBoolean(Preferences.PREFERENCE_SHARE_VIDEOS,
																		   getResources().getBoolean(R.bool.preference_default_share_videos));
				
				if (rawSharedVideos != isChecked) {
					SharedPreferences.Editor editor = prefs.edit();
		            editor.putBoolean(Preferences.PREFERENCE_SHARE_VIDEOS, isChecked);
		            editor.commit();
				}
			}
		});
		
		// Same steps, for the share-new-content default.
		mCheckBoxShareContentByDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SharedPreferences prefs 				= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				boolean rawShareNewContentByDefault     = prefs.getBoolean(Preferences.PREFERENCE_SHARE_NEW_CONTENT_BY_DEFAULT,
																		      getResources().getBoolean(R.bool.preference_default_share_new_content_by_default));
				
				if (rawShareNewContentByDefault != isChecked) {
					SharedPreferences.Editor editor = prefs.edit();
		            editor.putBoolean(Preferences.PREFERENCE_SHARE_NEW_CONTENT_BY_DEFAULT, isChecked);
		            editor.commit();
				}
			}
		});
		
		mCheckBoxAllowFirewallByDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SharedPreferences prefs 				= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				boolean rawFirewallNewDevicesByDefault  = prefs.getBoolean(Preferences.PREFERENCE_MOVE_PENDING_DEVICES_TO_KNOWN_BY_DEFAULT,
																		   getResources().getBoolean(R.bool.preference_default_firewall_move_pending_devices_to_known_by_default));
				
				// Worked case: the stored value is false and the user checks the box, so isChecked
				// is true. With the feature off, setChecked(false) reverts the box and fires this
				// listener again with false. That now equals the stored value, so nothing is
				// written and no second dialog opens.
				if (rawFirewallNewDevicesByDefault != isChecked) {
					
					// FeatureManager is obtained from the parent activity; the new value is stored
					// only when the gated feature reports enabled.
					boolean enabled = (FeatureManager.getInstance(SettingsActivity.this.getParent()).isFeatureEnabled(FeatureManager.Features.DISABLED_FUNCTIONALITY));
					// Not allowed
					if (enabled == false) {
						mCheckBoxAllowFirewallByDefault.setChecked(!isChecked);
						Bundle args = new Bundle();
						// The subtype tells the dialog which feature triggered it, passed as the
						// enum constant's name.
						args.putString(ICustomAlertDialogListener.DIALOG_SUBTYPE, FeatureManager.Features.DISABLED_FUNCTIONALITY.name());
						showFragmentDialog(AlertDialogType.UPDATE_TO_PRO, args);
					}
					else {
						SharedPreferences.Editor editor = prefs.edit();
			            editor.putBoolean(Preferences.PREFERENCE_MOVE_PENDING_DEVICES_TO_KNOWN_BY_DEFAULT, isChecked);
			            editor.commit();
					}
				}
			}
		});
		
		mAccessPermissionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				SharedPreferences prefs 				   = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				IAccessPermissionData item 			   	   = mAccessPermissionAdapter.getItem(position);
				// The level is stored as the enum constant's name. valueOf throws
				// IllegalArgumentException if the stored or default string is not one of the
				// constant names.
				IAccessPermissionData.PermissionLevel permissionLevel = IAccessPermissionData.PermissionLevel.valueOf(prefs.getString(Preferences.PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT,
																	   								   							   getString(R.string.preference_default_firewall_access_permission_per_default)));
				// When updateData selects the stored level, this callback sees an equal level and
				// skips both the feature check and the write.
				if (item.getPermissionLevel() != permissionLevel) {
					
					boolean enabled = (FeatureManager.getInstance(SettingsActivity.this.getParent()).isFeatureEnabled(FeatureManager.Features.DISABLED_FUNCTIONALITY));
					// Not allowed
					if (enabled == false) {
						// By the list order, position 1 is DEVICE_ALLOWED_ONLY_THIS_TIME. The
						// selection callback this causes goes through the same comparison against
						// the stored level.
						mAccessPermissionSpinner.setSelection(1); //only this time
						Bundle args = new Bundle();
						args.putString(ICustomAlertDialogListener.DIALOG_SUBTYPE, FeatureManager.Features.DISABLED_FUNCTIONALITY.name());
						showFragmentDialog(AlertDialogType.UPDATE_TO_PRO, args);
					}
					else {
						SharedPreferences.Editor editor = prefs.edit();
			            // Stores the level by name, the same form that valueOf reads back above
			            // and in updateData.
			            editor.putString(Preferences.PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT, item.getPermissionLevel().name());
			            editor.commit();
					}
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//Do nothing
			}
		});
	}
	
	@Override
    protected void onResume() {
		
        super.onResume();
        // Reloading here, and not only in onCreate, refreshes the controls each time the activity
        // returns to the front. Values changed while another screen was on top therefore show on
        // return.
        updateData();
    }

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	// Events
	private void onServerNameClicked() {
		
		// Opens the server-name screen; the label is refreshed by updateData when this activity
		// resumes.
		Intent i = new Intent(getApplicationContext(), ServerNameActivity.class);
		startActivity(i);
	}
	
	private void onContentProvidersClicked() {
		
		Intent i = new Intent(getApplicationContext(), ContentProvidersActivity.class);
		startActivity(i);
	}
			
	/**
	 * Copies every stored preference into its control, using resource defaults for missing keys.
	 * Each setChecked or setSelection can fire the listeners from initComponents, which find the
	 * value equal to the stored one and write nothing.
	 */
	private void updateData() {
		
		SharedPreferences prefs 				= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		boolean rawSharedPhotos 				= prefs.getBoolean(Preferences.PREFERENCE_SHARE_PHOTOS,
																   getResources().getBoolean(R.bool.preference_default_share_photos));
		mCheckBoxSharePhotos.setChecked(rawSharedPhotos);
		
		boolean rawSharedMusic 			   	    = prefs.getBoolean(Preferences.PREFERENCE_SHARE_MUSIC,
																   	   getResources().getBoolean(R.bool.preference_default_share_music));
		mCheckBoxShareMusic.setChecked(rawSharedMusic);
		
		boolean rawSharedVideos 			    = prefs.getBoolean(Preferences.PREFERENCE_SHARE_VIDEOS,
						   												   getResources().getBoolean(R.bool.preference_default_share_videos));
		mCheckBoxShareVideos.setChecked(rawSharedVideos);
		
		boolean rawShareNewContentByDefault     = prefs.getBoolean(Preferences.PREFERENCE_SHARE_NEW_CONTENT_BY_DEFAULT,
																   	   getResources().getBoolean(R.bool.preference_default_share_new_content_by_default));
		mCheckBoxShareContentByDefault.setChecked(rawShareNewContentByDefault);
		
		boolean rawFirewallNewDevicesByDefault  = prefs.getBoolean(Preferences.PREFERENCE_MOVE_PENDING_DEVICES_TO_KNOWN_BY_DEFAULT,
						   														   getResources().getBoolean(R.bool.preference_default_firewall_move_pending_devices_to_known_by_default));
		mCheckBoxAllowFirewallByDefault.setChecked(rawFirewallNewDevicesByDefault);
		
		IAccessPermissionData.PermissionLevel permissionLevel = IAccessPermissionData.PermissionLevel.valueOf(prefs.getString(Preferences.PREFERENCE_ACCESS_PERMISSION_BY_DEFAULT,
																							   					   				  getString(R.string.preference_default_firewall_access_permission_per_default)));
		// Maps the stored level to the spinner position built in initComponents; for example,
		// stored DEVICE_FORBIDDEN gives 2. The default branch leaves position 0.
		int selected = 0;
		switch (permissionLevel) {
        	
			case DEVICE_ALLOWED:
				selected = 0;
				break;
        	case DEVICE_ALLOWED_ONLY_THIS_TIME:
        		selected = 1;
        		break;
        	case DEVICE_FORBIDDEN:
        		selected = 2;
        		break;
        	default:
        		break;
		}
		mAccessPermissionSpinner.setSelection(selected);
		
		String rawServerName 				   = prefs.getString(Preferences.PREFERENCE_SERVER_NAME,
																 getString(R.string.preference_default_server_name));
		String serverNameTitle                 = getString(R.string.label_server_name_tag);
		// The label reads as the title resource, one space, then the stored name or the default
		// name.
		mServerNameTextView.setText(serverNameTitle + " " + rawServerName);
	}
	
	// Adapters
	private class AccessPermissionAdapter extends ArrayAdapter<IAccessPermissionData> {
		
		/**
		 * Backed by the given list, so the spinner shows the items in list order and
		 * getItem(position) returns them by that index.
		 */
		public AccessPermissionAdapter(Context context, ArrayList<IAccessPermissionData> statusData) {
			
			super(context, R.layout.layout_row_custom_spinner_small, statusData);
			setDropDownViewResource(R.layout.layout_row_custom_spinner_small);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
	        // Reuses a recycled row when the spinner passes one; only a null convertView inflates
	        // a new small row.
	        if (null == convertView) {
	        	LayoutInflater layoutInflater = getLayoutInflater();
	        	convertView = layoutInflater.inflate(R.layout.layout_row_custom_spinner_small, parent, false);
	        }
	 
	        TextView accessPermissionText   = (TextView) convertView.findViewById(R.id.text);
	        ImageView accessPermissionIcon  = (ImageView) convertView.findViewById(R.id.image);
	 
	        IAccessPermissionData data 	    = getItem(position);
	        int resId			 			= 0;
	        int titleId 			        = 0;
	        // Picks icon and label from the item's level; the three cases match the three
	        // constants put in the list in initComponents.
	        switch(data.getPermissionLevel()) {
	        	
	        	case DEVICE_ALLOWED:
	        		resId = R.drawable.ball_device_allowed;
	        		titleId = R.string.label_access_permission_always;
	        		break;
	        	case DEVICE_ALLOWED_ONLY_THIS_TIME:
	        		resId = R.drawable.ball_device_allowed_only_this_time;
	        		titleId = R.string.label_access_permission_only_this_time;
	        		break;
	        	case DEVICE_FORBIDDEN:
	        		resId = R.drawable.ball_device_forbidden;
	        		titleId = R.string.label_access_permission_forbidden;
	        		break;
	        	default:
	        		break;
	        }
	        
	        accessPermissionText.setText(titleId);
	        accessPermissionIcon.setImageResource(resId);
	 
	        return convertView;
	    }
		
		@Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
			
			if (null == convertView) {
		        LayoutInflater layoutInflater = getLayoutInflater();
		        convertView = layoutInflater.inflate(R.layout.layout_row_custom_spinner_big, parent, false);
		    }
			
			TextView accessPermissionText   = (TextView) convertView.findViewById(R.id.text);
	        ImageView accessPermissionIcon  = (ImageView) convertView.findViewById(R.id.image);
	 
	        IAccessPermissionData data 	    = getItem(position);
	        int resId			 			= 0;
	        int titleId 			        = 0;
	        switch(data.getPermissionLevel()) {
	        	
	        	case DEVICE_ALLOWED:
	        		resId = R.drawable.ball_device_allowed;
	        		titleId = R.string.label_access_permission_always;
	        		break;
	        	case DEVICE_ALLOWED_ONLY_THIS_TIME:
	        		resId = R.drawable.ball_device_allowed_only_this_time;
	        		titleId = R.string.label_access_permission_only_this_time;
	        		break;
	        	case DEVICE_FORBIDDEN:
	        		resId = R.drawable.ball_device_forbidden;
	        		titleId = R.string.label_access_permission_forbidden;
	        		break;
	        	default:
	        		break;
	        }
	        
	        accessPermissionText.setText(titleId);
	        accessPermissionIcon.setImageResource(resId);
	        
	        return convertView;
		}
	}

	/**
	 * Shows at most one dialog per type. The fragment tag is the type's name, and a fragment
	 * already found under that tag means that dialog is still on screen, so no new one is created.
	 */
	protected void showFragmentDialog(AlertDialogType aType, Bundle aData) {

		FragmentManager fm 		= getFragmentManager();
		Fragment prev 			= fm.findFragmentByTag(aType.name());
		
		if (prev == null) {
			// DialogFactory receives this activity as listener, so the dialog's buttons call back
			// into onPositiveButtonClick and onNegativeButtonClick.
			GenericFragmentDialog dialog = DialogFactory.getFragmentDialog(aType, aData, this);
	        dialog.show(fm, aType.name());
		}
		// else the same dialog is already showing
	}

	@Override
	public void onPositiveButtonClick(AlertDialogType aType, Bundle aData) {

		// Only UPDATE_TO_PRO acts, handing this activity to UpdateToPro.update; any other type
		// falls to default and does nothing.
		switch (aType) {
	
			case UPDATE_TO_PRO:
				UpdateToPro.update(this);
				break;
			
			default:
				break;
		}
	}

	@Override
	public void onNegativeButtonClick(AlertDialogType aType, Bundle aData) {
		
		//Do nothing
		switch (aType) {
	
			default:
				break;
		}
	}
}
