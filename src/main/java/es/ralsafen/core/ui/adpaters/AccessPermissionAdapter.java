package es.ralsafen.core.ui.adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.net.firewall.device.IAccessPermissionData;

import java.util.ArrayList;

/**
 * Simple adapter for binding access permission data to a view, showing the authorization icon and text (allowed, allowed only this time or
 * forbidden)
 * 
 */
public class AccessPermissionAdapter extends ArrayAdapter<IAccessPermissionData> {

	/**
	 * Base ctor
	 * 
	 * @param context
	 * @param adapterData
	 */
	public AccessPermissionAdapter(Context context, ArrayList<IAccessPermissionData> adapterData) {
		super(context, R.layout.layout_row_custom_spinner_small, adapterData);

		// The dropdown resource set here is bypassed, because getDropDownView below inflates its
		// own big layout.
		setDropDownViewResource(R.layout.layout_row_custom_spinner_small);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView accessPermissionText = null;
		ImageView accessPermissionIcon = null;

		// Get context
		Context context = getContext();

		// Check for null convert view
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_row_custom_spinner_small, parent, false);
		}

		// Get references
		accessPermissionText = (TextView) convertView.findViewById(R.id.text);
		accessPermissionIcon = (ImageView) convertView.findViewById(R.id.image);

		// Get access permission level to use
		IAccessPermissionData accessPermissionData = getItem(position);
		// Zero is left when the level matches no case, so setText and setImageResource would get
		// an invalid resource id.
		int accessPermissionIconId = 0;
		int accessPermissionTextId = 0;

		// Get text and icon from resources based on the type
		switch (accessPermissionData.getPermissionLevel()) {
			case DEVICE_ALLOWED:
				accessPermissionIconId = R.drawable.ball_device_allowed;
				accessPermissionTextId = R.string.label_access_permission_always;
				break;
			case DEVICE_ALLOWED_ONLY_THIS_TIME:
				accessPermissionIconId = R.drawable.ball_device_allowed_only_this_time;
				accessPermissionTextId = R.string.label_access_permission_only_this_time;
				break;
			case DEVICE_FORBIDDEN:
				accessPermissionIconId = R.drawable.ball_device_forbidden;
				accessPermissionTextId = R.string.label_access_permission_forbidden;
				break;
			default:
		}

		// Assign data
		accessPermissionText.setText(accessPermissionTextId);
		accessPermissionIcon.setImageResource(accessPermissionIconId);

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView accessPermissionText = null;
		ImageView accessPermissionIcon = null;

		// Get context
		Context context = getContext();

		// Check for null convert view
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Dropdown rows use the big layout while the closed spinner uses the small one; both
			// must contain the text and image ids.
			convertView = inflater.inflate(R.layout.layout_row_custom_spinner_big, parent, false);
		}

		// Get references
		accessPermissionText = (TextView) convertView.findViewById(R.id.text);
		accessPermissionIcon = (ImageView) convertView.findViewById(R.id.image);

		// Get access permission level to use
		IAccessPermissionData accessPermissionData = getItem(position);
		int accessPermissionIconId = 0;
		int accessPermissionTextId = 0;

		// Get text and icon from resources based on the type
		switch (accessPermissionData.getPermissionLevel()) {
			case DEVICE_ALLOWED:
				accessPermissionIconId = R.drawable.ball_device_allowed;
				accessPermissionTextId = R.string.label_access_permission_always;
				break;
			case DEVICE_ALLOWED_ONLY_THIS_TIME:
				accessPermissionIconId = R.drawable.ball_device_allowed_only_this_time;
				accessPermissionTextId = R.string.label_access_permission_only_this_time;
				break;
			case DEVICE_FORBIDDEN:
				accessPermissionIconId = R.drawable.ball_device_forbidden;
				accessPermissionTextId = R.string.label_access_permission_forbidden;
				break;
			default:
		}

		// Assign data
		accessPermissionText.setText(accessPermissionTextId);
		accessPermissionIcon.setImageResource(accessPermissionIconId);

		return convertView;
	}
}
