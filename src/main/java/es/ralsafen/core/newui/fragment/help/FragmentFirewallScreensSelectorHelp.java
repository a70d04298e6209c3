/*
 * Lists two firewall help topics, general firewall use and remote device settings, in a
 * RecyclerView and forwards a tapped topic to the host activity. The flow matches the other
 * selector fragments: onCreateView makes the list, initComponents builds the adapter and attaches
 * it, and updateList fills the list and refreshes. Clicks are only delivered when
 * GenericHelpFragment found a FragmentHelpEventListener on the attached activity.
 */
package es.ralsafen.core.newui.fragment.help;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.ralsafen.core.R;
import es.ralsafen.core.newui.adapters.HelpItemAdapter;
import es.ralsafen.core.newui.help.HelpItem;
import es.ralsafen.core.newui.help.IHelpItem;

import java.util.ArrayList;
import java.util.List;

public class FragmentFirewallScreensSelectorHelp extends GenericHelpFragment {
    private static final String TAG = FragmentFirewallScreensSelectorHelp.class.getSimpleName();
    private List<IHelpItem> helpItems;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_general_help_recycler_view, container, false);
        // Created ahead of initComponents so the adapter is built with this list, not with a null
        // field.
        helpItems = new ArrayList<IHelpItem>();
        initComponents(view);
        return view;
    }

    protected void initHelpItems(List<IHelpItem> helpItems) {
        // Emptying the list first keeps the count at two however many times this runs.
        helpItems.clear();
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.FIREWALL_GENERAL, R.drawable.ic_background_firewall, R.string.new_help_item_firewall_general, R.string.new_help_message_firewall_general));
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.FIREWALL_REMOTE_DEVICE_SETTINGS, R.drawable.ic_background_remote_device, R.string.new_help_item_firewall_remote_device, R.string.new_help_message_remote_device));

    }

    private void initComponents(View view) {
        mRecyclerView = view.findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new HelpItemAdapter(getContext(), helpItems, new HelpItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is mapped back to its help item through the adapter; nothing is
                // sent while fragmentHelpEventListener is null.
                IHelpItem helpItem = ((HelpItemAdapter)mAdapter).getItem(position);
                if (fragmentHelpEventListener != null){
                    fragmentHelpEventListener.onHelpItemSelected(helpItem);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        updateList();
    }

    private void updateList() {
        initHelpItems(helpItems);
        // Refreshes the RecyclerView, because the two items were added after the adapter was
        // built.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

}
