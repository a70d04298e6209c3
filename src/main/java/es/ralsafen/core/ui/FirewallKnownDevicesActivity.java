/*
 * Shows the firewall's known devices in a list and lets the user open a device's properties or
 * drop it from the known list. initComponents connects a ListView to a DeviceListAdapter over
 * mDevices and registers the activity as a firewall listener. updateDevicesList refills mDevices
 * from the firewall on resume and on each known-device event. getView tags every row with the
 * device UUID, and both the row click and myCheckBoxClickHandler read that tag to find the device
 * acted on. The listener added in initComponents is removed again in onDestroy.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.net.firewall.IFirewallListener;
import es.ralsafen.core.net.firewall.device.IAccessPermissionData;
import es.ralsafen.core.net.firewall.device.IDeviceFirewall;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity to list firewall devices.
 * This class implements listener IFirewallListener
 * 
 */
public class FirewallKnownDevicesActivity extends Activity implements IFirewallListener
{
	private static final String TAG = FirewallKnownDevicesActivity.class.getSimpleName();
	private ListView mList = null;
	/**
	 * Backing list shared with the adapter; it is created once and afterwards only cleared and
	 * refilled, so the adapter keeps working on the same instance.
	 */
	private ArrayList<IDeviceFirewall> mDevices = null;
	private DeviceListAdapter mDeviceListAdapter = null;
	//---------------------------------------------------------------------------------------------
	// BEGIN	-->	Activity over-rides
	//---------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) { 	       	        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_firewall_known_devices);
        // initComponents must run after setContentView, because findViewById only finds views
        // inside the content view set here.
        initComponents();          
    }
    
    /**
     * Initialize {@link FirewallKnownDevicesActivity} and UI components
     */
    private void initComponents()
    {  
	    mList = (ListView) findViewById(R.id.listViewKnownDevices); 
	    
		mDevices = new ArrayList<IDeviceFirewall>();
	    mDeviceListAdapter = new DeviceListAdapter(this, mDevices);		
	
	    mList.setAdapter(mDeviceListAdapter);
	    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int pos, long row) {
	        	
	        	// The tag is the device UUID that getView stores on each row view.
	        	String tag = (String) v.getTag();
	        	onListItemClicked(tag);
	        }
	    });
	    
	    MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(this);
        // Paired with removeFirewallListener in onDestroy, so the firewall stops calling back into
        // this activity once it is gone.
        mediaServerCoreManager.getFirewall().addFirewallListener(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reloads every time the screen comes to the foreground, including right after onCreate,
    	// so the first fill of the list happens here and not in initComponents.
    	updateDevicesList();
    }
    
    @Override
    protected void onDestroy() 
    {
    	MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(this);
        mediaServerCoreManager.getFirewall().removeFirewallListener(this);
        
        super.onDestroy();
    }
    
	private void onListItemClicked(String aUuid) {

    	Intent i = new Intent(getApplicationContext(),RemoteDevicePropertiesActivity.class);
    	// PENDING is false because these rows come from the known list; the pending-devices screen
    	// passes true for the same extra.
    	i.putExtra("UUID", aUuid);
    	i.putExtra("PENDING",false);
    	startActivity(i);
	}
	
	/**
	 * Replaces the list contents with the firewall's current known devices. Clearing and adding
	 * into the same list, rather than assigning a new one, keeps the adapter's reference valid,
	 * and notifyDataSetChanged then redraws the rows. An empty result simply leaves an empty list.
	 */
	public void updateDevicesList()
	{
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(this);
		List<IDeviceFirewall> listDevices = mediaServerCoreManager.getFirewall().listDevicesKnown();		
		
		mDevices.clear();
		mDevices.addAll(listDevices);
		mDeviceListAdapter.notifyDataSetChanged();
	}
	
    public void myCheckBoxClickHandler(View v) { 
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(this);
    	
    	// Relies on the checkbox being a direct child of the row root that getView tags with the
    	// device UUID, and on the checkbox sitting at child index 2 of that row.
    	LinearLayout vwParentRow = (LinearLayout)v.getParent();

    	String aUuid = (String)vwParentRow.getTag();

    	// Unchecking a row's checkbox removes that device from the known list
    	CheckBox childAt = (CheckBox)vwParentRow.getChildAt(2);
    	// Only an uncheck acts; checking the box again does nothing. getView resets every row to
    	// checked whenever it is drawn.
    	if (childAt.isChecked() == false){
    		
    		IDeviceFirewall device = mediaServerCoreManager.getFirewall().getDeviceByUuid(aUuid);
    		mediaServerCoreManager.getFirewall().removeDeviceKnown(device);
    		// mDevices is not edited here; the visible list only changes when updateDevicesList
    		// runs, on resume or from a firewall callback.
    		mediaServerCoreManager.getFirewall().refreshNetworkDevicesFromCache();
    	}
    }
	//---------------------------------------------------------------------------------------------
	// BEGIN	-->	Listener Impelements
	//---------------------------------------------------------------------------------------------
	@Override
	public void onFirewallDeviceAdded(IDeviceFirewall aDevice) 
	{
		// Each known-device event, whatever device it names, triggers a full reload rather than an
		// update of a single row.
		updateDevicesList();
	}

	@Override
	public void onFirewallDeviceRemoved(IDeviceFirewall aDevice)
	{
		updateDevicesList();
	}

	@Override
	public void onFirewallDeviceChanged(IDeviceFirewall aDevice)
	{
		updateDevicesList();
	}

	/**
	 * Pending-device events are ignored on this screen; FirewallPendingDevicesActivity reacts to
	 * them instead.
	 */
	@Override
	public void onFirewallDevicePendingAdded(IDeviceFirewall aDevice) {
	}

	@Override
	public void onFirewallDevicePendingRemoved(IDeviceFirewall aDevice) {
	}
 
	@Override
	public void onFirewallDevicePendingChanged(IDeviceFirewall aDevice) {
	}
	
	@Override
	public void onFirewallKnownDevicesLoad() {
		updateDevicesList();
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
		/**
		 * Passes the row layout as the default resource, but getView inflates and fills the rows
		 * itself.
		 */
		public DeviceListAdapter(Context context, List<IDeviceFirewall> aData) 
		{
			super(context, R.layout.layout_row_list_firewall_devices, aData);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{	
			// A recycled row is reused as it is, so every field below is written on each call;
			// otherwise it would show the previous device's data.
			if (convertView == null) 
			{
				LayoutInflater layoutInflater = getLayoutInflater();
				convertView = layoutInflater.inflate(R.layout.layout_row_list_firewall_devices, parent, false);
			}

			TextView displayName = (TextView) convertView.findViewById(R.id.editText_firstLine);
			TextView profile = (TextView) convertView.findViewById(R.id.editText_secondLine);			
			ImageView aPicture = (ImageView) convertView.findViewById(R.id.icon);
			CheckBox aCheck = (CheckBox) convertView.findViewById(R.id.checkboxRemove);
			
			aCheck.setVisibility(View.VISIBLE);			
			// Reset to checked on every draw. A recycled row may still be unchecked from an
			// earlier removal, and an unchecked box means removal in myCheckBoxClickHandler.
			aCheck.setChecked(true);

			IDeviceFirewall aData = getItem(position);
			
			IAccessPermissionData accessPermission = aData.getAccessPermission();
			// Stays 0 if the permission level matches no case, and setImageResource(0) leaves the
			// icon empty.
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
			
			// The profile name is appended to this prefix. For a profile without a case, the text
			// ends at the label followed by ": ".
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

			// myCheckBoxClickHandler reads this UUID tag back from the row root, and the item
			// click listener reads it from the clicked view.
			convertView.setTag(aData.getUuid());		
			
			return convertView;
		}
         
         @Override
        public boolean isEnabled(int position) {
                // Every row is reported enabled, so any row can be clicked.
                return true;
        }
	}
	//---------------------------------------------------------------------------------------------
	// END		-->	Adapters
	//---------------------------------------------------------------------------------------------	
	
}
