/*
 * Shows a vertical list of five help topics for the file screens (files, music, photos, videos,
 * subtitles) and reports a tapped topic to the host activity. onCreateView creates an empty list,
 * and initComponents sets up a RecyclerView with a HelpItemAdapter over that list. updateList then
 * fills the list and refreshes the adapter. A tap is turned back into its help item by position
 * and passed on through the listener that GenericHelpFragment picks up in onAttach, if the host
 * implements one.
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

public class FragmentFileManagerScreensSelectorHelp extends GenericHelpFragment {
    private static final String TAG = FragmentFileManagerScreensSelectorHelp.class.getSimpleName();
    /**
     * Created again in each onCreateView, then cleared and refilled by initHelpItems.
     */
    private List<IHelpItem> helpItems;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_general_help_recycler_view, container, false);
        // Must be assigned before initComponents, because the adapter is constructed with this
        // field; otherwise the adapter would get its earlier value, which is null on first
        // creation.
        helpItems = new ArrayList<IHelpItem>();
        initComponents(view);
        return view;
    }

    protected void initHelpItems(List<IHelpItem> helpItems) {
        // Clearing first means that a second call replaces the five topics instead of appending
        // duplicates after them.
        helpItems.clear();
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.FILES, R.drawable.ic_background_files, R.string.new_help_item_files, R.string.new_help_message_files));
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.FILES_MUSIC, R.drawable.ic_background_music, R.string.new_help_item_files_music, R.string.new_help_message_files_music));
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.FILES_PHOTOS, R.drawable.ic_background_pictures, R.string.new_help_item_files_photos, R.string.new_help_message_files_photos));
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.FILES_VIDEOS, R.drawable.ic_background_movies, R.string.new_help_item_files_videos, R.string.new_help_message_files_videos));
        helpItems.add(new HelpItem(IHelpItem.HelpTopics.FILES_SUBTITLES, R.drawable.ic_background_subtitles, R.string.new_help_item_files_subtitles, R.string.new_help_message_files_subtitles));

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
                // mAdapter is read when the click happens, so it is already assigned; the null
                // check drops the event when the host activity does not implement
                // FragmentHelpEventListener or the fragment is detached.
                IHelpItem helpItem = ((HelpItemAdapter)mAdapter).getItem(position);
                if (fragmentHelpEventListener != null){
                    fragmentHelpEventListener.onHelpItemSelected(helpItem);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // The list is still empty when the adapter is created above; it is filled only here, after
        // setAdapter.
        updateList();
    }

    private void updateList() {
        initHelpItems(helpItems);
        // Needed because the items were added after the adapter received the list.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

}
