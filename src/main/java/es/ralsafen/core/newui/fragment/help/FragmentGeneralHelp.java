/*
 * Shows the top-level help menu with five entries: tips, the file manager, firewall and settings
 * screens, and the legal agreement. A tapped entry is forwarded to the host activity's
 * FragmentHelpEventListener. Before inflating, it checks whether the activity theme defines
 * themeVersion and switches to MediaServerCoreTheme when it does not. The legal agreement message
 * is taken from the theme's termsAndConditions attribute when set, and otherwise from the core
 * string. List setup follows the other selectors: an empty list, an adapter over it, then filling
 * and refreshing.
 */
package es.ralsafen.core.newui.fragment.help;

import android.content.res.TypedArray;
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

public class FragmentGeneralHelp extends GenericHelpFragment {
    private static final String TAG = FragmentGeneralHelp.class.getSimpleName();
    private List<IHelpItem> helpItems;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // if the current theme does not resolve themeVersion, fall back to the core theme
        try {
            TypedArray arr = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.themeVersion});
            // With themeVersion unset, getResourceId returns the 0 default, so getString(0) below
            // throws Resources.NotFoundException and control reaches the catch.
            int version = arr.getResourceId(0, 0);
            arr.recycle();
            getResources().getString(version);
        } catch (Exception e){
            getActivity().setTheme(R.style.MediaServerCoreTheme);
        }
        View view = inflater.inflate(R.layout.new_fragment_general_help_recycler_view, container, false);
        // Must exist before initComponents, because the adapter is constructed with this field.
        helpItems = new ArrayList<IHelpItem>();
        initComponents(view);
        return view;
    }

    protected void initHelpItems(List<IHelpItem> helpItems) {
        // Cleared first so that a repeat call still gives exactly five entries.
        helpItems.clear();
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.TIPS, R.drawable.ic_background_tips, R.string.new_help_item_tips, R.string.new_help_message_tips));
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.FILE_MANAGER_SCREENS, R.drawable.ic_background_files, R.string.new_help_item_file_manager_screens, R.string.new_help_message_file_manager_screens));
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.FIREWALL_SCREENS, R.drawable.ic_background_firewall, R.string.new_help_item_firewall_screens, R.string.new_help_message_firewall_screens));
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.SETTINGS_SCREENS, R.drawable.ic_background_settings, R.string.new_help_item_settings_screens, R.string.new_help_message_settings_screens));

        // The legal agreement title is always the core string; only its message can come from the
        // theme.
        int idMessage = R.string.new_help_message_legal_agreement;
        // Any exception in this block is swallowed, which keeps idMessage at the core message so
        // the legal entry is still added as the fifth item.
        try {
            TypedArray arr = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.termsAndConditions});
            // When the theme does not define termsAndConditions the default above is kept.
            idMessage = arr.getResourceId(0, idMessage);
            arr.recycle();
        } catch (Exception e){
        }
        // For example, a theme whose termsAndConditions points to its own string shows that text
        // here, while a theme without it shows new_help_message_legal_agreement.
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.LEGAL_AGREEMENT, R.drawable.ic_background_agreement, R.string.new_help_item_legal_agreement, idMessage));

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
                // The clicked position is turned back into its item; the event is dropped when no
                // listener was captured in onAttach.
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
        // Tells the adapter to redraw, because its entries were added after it was created.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }
}
