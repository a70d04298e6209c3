/*
 * Lists five settings help topics in a RecyclerView: main, general, shared content, content
 * provider and firewall settings. It forwards a tapped one to the host activity. onCreateView
 * creates an empty list and calls initComponents, which attaches a HelpItemAdapter over that list.
 * initComponents then calls updateList, which fills the list through initHelpItems and notifies
 * the adapter. The click callback relies on the listener field that GenericHelpFragment sets in
 * onAttach when the host activity implements FragmentHelpEventListener, and clears in onDetach.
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

public class FragmentSettingsScreensSelectorHelp extends GenericHelpFragment {
    private static final String TAG = FragmentSettingsScreensSelectorHelp.class.getSimpleName();
    /**
     * Rebuilt on every onCreateView; initHelpItems clears it and adds the five settings topics in
     * a fixed order.
     */
    private List<IHelpItem> helpItems;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_general_help_recycler_view, container, false);
        // Has to be created before initComponents, since the adapter is constructed with this
        // field and would otherwise get null the first time.
        helpItems = new ArrayList<IHelpItem>();
        initComponents(view);
        return view;
    }

    protected void initHelpItems(List<IHelpItem> helpItems) {
        // Because the list is cleared first, running this again leaves five items, not ten.
        helpItems.clear();
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.SETTINGS_MAIN, R.drawable.ic_background_settings, R.string.new_help_item_settings_main, R.string.new_help_message_settings_main));
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.SETTINGS_GENERAL, R.drawable.ic_background_main_settings, R.string.new_help_item_settings_general, R.string.new_help_message_settings_general));
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.SETTINGS_CONTENT_SHARED, R.drawable.ic_background_shared_content, R.string.new_help_item_settings_shared_content, R.string.new_help_message_settings_shared_content));
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.SETTINGS_CONTENT_PROVIDER, R.drawable.ic_background_content_provider, R.string.new_help_item_settings_content_provider, R.string.new_help_message_settings_content_provider));
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.SETTINGS_FIREWALL, R.drawable.ic_background_firewall, R.string.new_help_item_settings_firewall, R.string.new_help_message_settings_firewall));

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
                // Reading mAdapter at click time is fine because the assignment has finished by
                // then; the null check skips hosts that do not implement the listener.
                IHelpItem helpItem = ((HelpItemAdapter)mAdapter).getItem(position);
                if (fragmentHelpEventListener != null){
                    fragmentHelpEventListener.onHelpItemSelected(helpItem);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // The adapter is already attached to the still-empty list; the items are added only in
        // this call.
        updateList();
    }

    private void updateList() {
        initHelpItems(helpItems);
        // Required so the RecyclerView rebinds after the items were added behind the adapter.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

}
