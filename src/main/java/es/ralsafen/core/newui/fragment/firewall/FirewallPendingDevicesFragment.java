/*
 * Shows the firewall's pending devices in a vertical list and lets the user open a device's
 * settings or remove it through the checkbox. onCreateView creates the backing list and calls
 * initComponents, which registers this fragment with the media server and the firewall, builds a
 * MyFirewallDeviceAdapter over that list and fills it through updateList. Each pending-device
 * event, and the server-stopped callback, re-runs updateList, which reloads listDevicesPending
 * into the same list. onDestroyView removes both listeners added in initComponents.
 */
package es.ralsafen.core.newui.fragment.firewall;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import es.ralsafen.core.R;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.common.SharedData;
import es.ralsafen.core.net.firewall.IFirewallListener;
import es.ralsafen.core.net.firewall.device.IDeviceFirewall;
import es.ralsafen.core.net.services.IMediaServerListener;
import es.ralsafen.core.newui.activities.RemoteDeviceSettingsActivity;
import es.ralsafen.core.newui.adapters.MyFirewallDeviceAdapter;
import es.ralsafen.core.newui.fragment.GenericFragment;

import java.util.ArrayList;
import java.util.List;

public class FirewallPendingDevicesFragment extends GenericFragment implements IMediaServerListener, IFirewallListener {
    private static final String TAG = "FirewallPendingDevicesFragment";

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Created in onCreateView and handed to the adapter. updateList only clears and refills it and
     * never reassigns it, so the adapter's reference stays the one that gets refilled.
     */
    private ArrayList<IDeviceFirewall> deviceFirewalls = null;
    private LinearLayout rootLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_firewall_pending_devices_recycler_view, container, false);

        // Has to be set before initComponents, which gives it to the adapter and then clears and
        // fills it through updateList.
        deviceFirewalls = new ArrayList<>();

        initComponents(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Undoes both registrations from initComponents so the shared manager no longer calls this
        // fragment after its view is destroyed.
        MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(getContext());
        mediaServerCoreManager.removeMediaServerListener(this);
        mediaServerCoreManager.getFirewall().removeFirewallListener(this);

        super.onDestroyView();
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

    /**
     * This is the only media-server callback with an effect: when the server stops, the pending
     * list is reloaded from the firewall.
     */
    @Override
    public void onServerStoped() {
        updateList();
    }

    @Override
    public void onServerError() {

    }

    /**
     * updateList runs only after mAdapter is created and set on the RecyclerView, since it calls
     * notifyDataSetChanged on the adapter.
     */
    private void initComponents(View view) {
        MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(getContext());
        mediaServerCoreManager.addMediaServerListener(this);
        mediaServerCoreManager.getFirewall().addFirewallListener(this);

        rootLayout = view.findViewById(R.id.rootLayout);

        //recyclerview
        mRecyclerView = view.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MyFirewallDeviceAdapter(getContext(), deviceFirewalls, new MyFirewallDeviceAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View view, int position) {
                // Drops clicks that arrive while the fragment has no host activity, which the
                // intent and startActivity both need.
                if (!isAdded()) {
                    return;
                }

                try {
                    IDeviceFirewall item = ((MyFirewallDeviceAdapter) mAdapter).getItem(position);
                    if (item == null) {
                        return;
                    }

                    Intent intent = new Intent(getActivity(), RemoteDeviceSettingsActivity.class);
                    intent.putExtra(SharedData.KEY_UUID, item.getUuid());
                    // true tells the settings activity that this UUID belongs to a pending device;
                    // the known-devices fragment sends false.
                    intent.putExtra(SharedData.KEY_PENDING, true);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no activity to open the device settings; ignored
                }
            }

            @Override
            public void onCheckBoxChanged(View view, int position, boolean isChecked) {
                IDeviceFirewall itemFw = ((MyFirewallDeviceAdapter) mAdapter).getItem(position);

                if (itemFw == null) {
                    return;
                }

                // Unchecking looks the device up again by UUID and passes the object the firewall
                // returns to removeDeviceKnown, then calls refreshNetworkDevicesFromCache.
                // Checking a box does nothing.
                if (! isChecked) {
                    MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(getContext());
                    IDeviceFirewall deviceFirewall = mediaServerCoreManager.getFirewall().getDeviceByUuid(itemFw.getUuid());
                    mediaServerCoreManager.getFirewall().removeDeviceKnown(deviceFirewall);
                    mediaServerCoreManager.getFirewall().refreshNetworkDevicesFromCache();
                }

            }
        });
        mRecyclerView.setAdapter(mAdapter);

        //rellenar con datos
        updateList();
    }

    /**
     * Reads listDevicesPending, replaces the list contents with it and notifies the whole data
     * set, so an empty result shows an empty list.
     */
    private void updateList() {
        MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(getContext());
        List<IDeviceFirewall> list = mediaServerCoreManager.getFirewall().listDevicesPending();
        deviceFirewalls.clear();
        deviceFirewalls.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Known-device events and the known-devices load are ignored here; only the pending-device
     * callbacks reload the list.
     */
    @Override
    public void onFirewallDeviceAdded(IDeviceFirewall deviceFirewall) {

    }

    @Override
    public void onFirewallDeviceRemoved(IDeviceFirewall deviceFirewall) {

    }

    @Override
    public void onFirewallDeviceChanged(IDeviceFirewall deviceFirewall) {

    }

    /**
     * Pending-device add, change and remove events each reload the full list rather than patching
     * a single row.
     */
    @Override
    public void onFirewallDevicePendingAdded(IDeviceFirewall deviceFirewall) {
        updateList();
    }

    @Override
    public void onFirewallDevicePendingChanged(IDeviceFirewall deviceFirewall) {
        updateList();
    }

    @Override
    public void onFirewallDevicePendingRemoved(IDeviceFirewall deviceFirewall) {
        updateList();
    }

    @Override
    public void onFirewallKnownDevicesLoad() {

    }
}
