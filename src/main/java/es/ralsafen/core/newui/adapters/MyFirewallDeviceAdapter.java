package es.ralsafen.core.newui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.net.firewall.IFirewall;
import es.ralsafen.core.net.firewall.device.IDeviceFirewall;

import java.util.ArrayList;

/**
 * Firewall devices list (known or pending): permission icon, name, profile and, for known devices
 * only, a check box drawn checked whose unchecking asks to remove the device. The list is the
 * caller's own, refilled in place before notifyDataSetChanged.
 */
public class MyFirewallDeviceAdapter extends RecyclerView.Adapter<MyFirewallDeviceAdapter.ViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
		void onCheckBoxChanged(View view, int position, boolean isChecked);
	}

	private final Context context;
	private final ArrayList<IDeviceFirewall> devices;
	private final OnItemClickListener listener;

	public MyFirewallDeviceAdapter(Context context, ArrayList<IDeviceFirewall> devices, OnItemClickListener listener) {
		this.context = context;
		this.devices = devices;
		this.listener = listener;
	}

	/**
	 * @return the device at that position, null if there is none
	 */
	public IDeviceFirewall getItem(int position) {
		if (position < 0 || position >= devices.size()) {
			return null;
		}
		return devices.get(position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View row = LayoutInflater.from(context).inflate(R.layout.new_row_firewall_device, parent, false);
		final ViewHolder holder = new ViewHolder(row);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, as the row may since show another device.
				// NO_POSITION after removal is ignored.
				int position = holder.getAdapterPosition();
				if (listener != null && position != RecyclerView.NO_POSITION) {
					listener.onItemClick(v, position);
				}
			}
		});
		// The box is drawn checked on every bind, so the first tap reports false, the request to
		// remove. A second tap before rebinding reports true.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getAdapterPosition();
				if (listener != null && position != RecyclerView.NO_POSITION) {
					// holder.itemView, not the check box, so the caller gets the whole row, as
					// with onItemClick.
					listener.onCheckBoxChanged(holder.itemView, position, holder.checkBox.isChecked());
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		IDeviceFirewall device = devices.get(position);

		int iconResource = 0;
		switch (device.getAccessPermission().getPermissionLevel()) {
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
		holder.icon.setImageResource(iconResource);

		holder.name.setText(device.getFriendlyName());

		// Example: "Profile: Samsung"
		String profileText = context.getString(R.string.label_profile) + ": ";
		// A profile not listed leaves only the label and the colon.
		switch (device.getDeviceProfileData().getProfile()) {
			case UNKNOWN:
				profileText += context.getString(R.string.label_profile_unknown);
				break;
			case GENERIC:
				profileText += context.getString(R.string.label_profile_generic);
				break;
			case SAMSUNG:
				profileText += context.getString(R.string.label_profile_samsung);
				break;
			case LG:
				profileText += context.getString(R.string.label_profile_lg);
				break;
		}
		holder.profile.setText(profileText);

		// Both lists build this adapter the same way, so the row tells them apart by asking the
		// firewall: only a device of the known list can be removed, and the pending list had no
		// check box. A recycled row may hold an earlier uncheck, so it is drawn checked again.
		holder.checkBox.setVisibility(isKnownDevice(device) ? View.VISIBLE : View.GONE);
		holder.checkBox.setChecked(true);
	}

	@Override
	public int getItemCount() {
		return devices.size();
	}

	/**
	 * @return true if the firewall holds the device in its known list
	 */
	private boolean isKnownDevice(IDeviceFirewall device) {
		// The firewall is asked on every bind, so a device removed from it loses its box on the
		// next refresh.
		IFirewall firewall = MediaServerCoreManager.getInstance(context).getFirewall();
		// No firewall, or no device found by that UUID, counts as pending and hides the box.
		return firewall != null && firewall.getDeviceByUuid(device.getUuid()) != null;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView name;
		final TextView profile;
		final CheckBox checkBox;

		ViewHolder(View row) {
			super(row);
			icon = (ImageView) row.findViewById(R.id.icon);
			name = (TextView) row.findViewById(R.id.name);
			profile = (TextView) row.findViewById(R.id.profile);
			checkBox = (CheckBox) row.findViewById(R.id.checkbox);
		}
	}
}
