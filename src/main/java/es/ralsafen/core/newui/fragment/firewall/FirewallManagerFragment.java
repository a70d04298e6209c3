package es.ralsafen.core.newui.fragment.firewall;

import android.support.v4.app.Fragment;

import es.ralsafen.core.R;
import es.ralsafen.core.newui.fragment.TabsFragment;

/**
 * Firewall screen: a tab for the pending devices and one for the known ones.
 */
public class FirewallManagerFragment extends TabsFragment {

	public FirewallManagerFragment() {
		// Pending devices come first, then known ones.
		super(new int[] {R.string.label_unknown_devices, R.string.label_known_devices});
	}

	@Override
	protected Fragment createTab(int position) {
		// Any position other than 0 gives the known devices tab.
		return position == 0 ? new FirewallPendingDevicesFragment() : new FirewallKnownDevicesFragment();
	}
}
