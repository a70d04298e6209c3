/*
 * Lists the devices the firewall holds as pending and opens the properties screen for one when its
 * row is tapped. initComponents builds the list and adapter and registers the activity both as a
 * firewall listener and as a media-server listener; onDestroy removes both. updateDevicesList
 * refills the shared mDevices list from listDevicesPending on resume, on every pending-device
 * event and when the server reports it has stopped. Rows carry the device UUID as their tag, which
 * the click handler reads back.
 */
package es.ralsafen.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.net.firewall.IFirewallListener;
import es.ralsafen.core.net.firewall.device.IAccessPermissionData;
import es.ralsafen.core.net.firewall.device.IDeviceFirewall;
import es.ralsafen.core.net.services.IMediaServerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to list firewall devices.
 * This class implements listener IFirewallListener
 * 
 */
public class FirewallPendingDevicesActivity extends Activity implements IFirewallListener, IMediaServerListener
{
	private static final String TAG = FirewallPendingDevicesActivity.class.getSimpleName();
	private ListView mList = null;
	/**
	 * Created once and refilled in place, so the adapter built around this instance sees every
	 * update.
	 */
	private ArrayList<IDeviceFirewall> mDevices = null;
	private DeviceListAdapter mDeviceListAdapter = null;
	//---------------------------------------------------------------------------------------------
	// BEGIN	-->	Activity over-rides
	//---------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) { 	       	        
        super.onCreate(savedInstanceState);
        
        // This layout must contain listViewUnknownDevices, which initComponents looks up next.
        setContentView(R.layout.layout_firewall_unknown_devices);
        initComponents();          
    }
    
    /**
     * Initialize {@link FirewallPendingDevicesActivity} and UI components
     */
    private void initComponents()
    {  
    	mList = (ListView) findViewById(R.id.listViewUnknownDevices); 
	    
		mDevices = new ArrayList<IDeviceFirewall>();
	    mDeviceListAdapter = new DeviceListAdapter(this, mDevices);		
	
	    mList.setAdapter(mDeviceListAdapter);
	    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int pos, long row) {
	        	
	        	// Reads the UUID that getView stored on the row.
	        	String tag = (String) v.getTag();
	        	onListItemClicked(tag);
	        }
	    });
	    
	    MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(this);
        mediaServerCoreManager.getFirewall().addFirewallListener(this);
        // The second registration is needed for onServerStoped; onDestroy undoes both
        // registrations.
        mediaServerCoreManager.addMediaServerListener(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The first fill also happens here, since onResume always follows onCreate.
    	updateDevicesList();
    }
    
    @Override
    protected void onDestroy() 
    {
    	MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(this);
        mediaServerCoreManager.getFirewall().removeFirewallListener(this);
        mediaServerCoreManager.removeMediaServerListener(this);
        
        super.onDestroy();
    }
    
	private void onListItemClicked(String aUuid) {

    	Intent i = new Intent(getApplicationContext(),RemoteDevicePropertiesActivity.class);
    	i.putExtra("UUID", aUuid);
    	// true marks the device as pending for the properties screen; the known-devices screen
    	// sends false.
    	i.putExtra("PENDING",true);
    	startActivity(i);
	}
	
	/**
	 * Replaces the contents with listDevicesPending. Emptying and refilling the same list keeps
	 * the adapter's data reference valid, and notifyDataSetChanged redraws the rows. Zero pending
	 * devices leaves the list empty.
	 */
	public void updateDevicesList()
	{
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(this);
		List<IDeviceFirewall> listDevices = mediaServerCoreManager.getFirewall().listDevicesPending();		
		
		mDevices.clear();
		mDevices.addAll(listDevices);
		mDeviceListAdapter.notifyDataSetChanged();
	}
	//---------------------------------------------------------------------------------------------
	// BEGIN	-->	Listener Impelements
	//---------------------------------------------------------------------------------------------
	@Override
	public void onFirewallDeviceAdded(IDeviceFirewall aDevice) 
	{
	}
    
	/**
	 * Known-device events are ignored here; only the pending callbacks below and onServerStoped
	 * reload the list.
	 */
	@Override
	public void onFirewallDeviceRemoved(IDeviceFirewall aDevice)
	{
	}

	@Override
	public void onFirewallDeviceChanged(IDeviceFirewall aDevice)
	{
	}

	@Override
	public void onFirewallDevicePendingAdded(IDeviceFirewall aDevice) {
		// Each pending event reloads the whole list instead of updating one row.
		updateDevicesList();	
	}

	@Override
	public void onFirewallDevicePendingRemoved(IDeviceFirewall aDevice) {
		updateDevicesList();
	}
 
	@Override
	public void onFirewallDevicePendingChanged(IDeviceFirewall aDevice) {
		updateDevicesList();	
	}

	@Override
	public void onFirewallKnownDevicesLoad() {
	}
	
	@Override
	public void onServerStarting() {
	}

	@Override
	public void onServerStarted() {
	}

	@Override
	public void onServerStopping() {
	}

	@Override
	public void onServerStoped() {
		// The only server event that reloads; the other server callbacks leave the list as it is.
		updateDevicesList();
	}

	@Override
	public void onServerError() {
	}
	//---------------------------------------------------------------------------------------------
	// END		-->	Listener Impelements
	//---------------------------------------------------------------------------------------------
	
	//---------------------------------------------------------------------------------------------
	// BEGIN	-->	Adapters
	//---------------------------------------------------------------------------------------------	
	/**
	 * Adapter For Devices List
	 *
	 */
	private class DeviceListAdapter extends ArrayAdapter<IDeviceFirewall> 
	{
		public DeviceListAdapter(Context context, List<IDeviceFirewall> aData) 
		{
			super(context, R.layout.layout_row_list_firewall_devices, aData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{	
			// Recycled rows are reused, so every field is written again on each call.
			if (convertView == null) 
			{
				LayoutInflater layoutInflater = getLayoutInflater();
				convertView = layoutInflater.inflate(R.layout.layout_row_list_firewall_devices, parent, false);
			}

			TextView displayName = (TextView) convertView.findViewById(R.id.editText_firstLine);
			TextView profile = (TextView) convertView.findViewById(R.id.editText_secondLine);			
			// This adapter never touches the checkbox in the shared row layout; only the
			// known-devices screen shows it and sets it.
			ImageView aPicture = (ImageView) convertView.findViewById(R.id.icon);
						
			IDeviceFirewall aData = getItem(position);
			
			IAccessPermissionData accessPermission = aData.getAccessPermission();
			// Left at 0 when no case matches, which clears the image.
			int iconResource = 0;
			switch (accessPermission.getPermissionLevel()) {
				case DEVICE_ALLOWED:
					iconResource = R.drawable.ball_device_allowed;
					break;
				case DEVICE_ALLOWED_ONLY_THIS_TIME:
					iconResource = R.drawable.ball_device_allowed_only_this_time;
					break;
				case DEVICE_FORBIDDEN:	
					iconResource = R.drawable.ball_device_forbidden;
					break;
				case DEVICE_UNKNOWN:
					iconResource = R.drawable.ball_device_unknown;
					break;				
			}			
			
			aPicture.setImageResource(iconResource);			

			displayName.setText(aData.getFriendlyName());
			
			// For a profile without a case, the text ends at ": ".
			String profileText = getResources().getString(R.string.label_profile) + ": ";			
			switch (aData.getDeviceProfileData().getProfile()) {
				case UNKNOWN:
					profileText += getResources().getString(R.string.label_profile_unknown);
					break;
				case GENERIC:
					profileText += getResources().getString(R.string.label_profile_generic);
					break;
				case SAMSUNG:
					profileText += getResources().getString(R.string.label_profile_samsung);
					break;
				case LG:
					profileText += getResources().getString(R.string.label_profile_lg);
					break;
			}
			profile.setText(profileText);

			// The item click listener reads this tag back.
			convertView.setTag(aData.getUuid());		
			
			return convertView;
		}
         
         @Override
        public boolean isEnabled(int position) {
                // All rows are enabled, so each one can be clicked.
                return true;
        }
	}
	//---------------------------------------------------------------------------------------------
	// END		-->	Adapters
	//---------------------------------------------------------------------------------------------	
	
	
	
}
