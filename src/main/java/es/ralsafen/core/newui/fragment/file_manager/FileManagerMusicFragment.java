/*
 * Lists the device's music folders in an expandable list, loaded through the shared
 * MediaServerCoreManager file manager, and opens a tapped track in an outside audio player.
 * onCreateView builds a fresh folder list, adapter and views, then registers the fragment as a
 * media server listener, a file manager listener and a preference listener; onDestroyView removes
 * all three. File manager callbacks for AUDIO drive the refresh cycle: a start shows the progress
 * bar and sets isRefreshing, content changes are ignored while it is set, and the finish reloads
 * the list. A header shows whether music sharing is on, and it is re-read whenever that preference
 * changes or the fragment resumes.
 */
package es.ralsafen.core.newui.fragment.file_manager;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.common.Preferences;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.filemanager.IContentTypes;
import es.ralsafen.core.filemanager.IFileManagerListener;
import es.ralsafen.core.filemanager.IFolder;
import es.ralsafen.core.filemanager.IItem;
import es.ralsafen.core.filemanager.music.FileManagerMusic;
import es.ralsafen.core.net.services.IMediaServerListener;
import es.ralsafen.core.newui.adapters.MyMusicExpandableAdapter;
import es.ralsafen.core.newui.asynctask.UpdateDatabaseTask;
import es.ralsafen.core.newui.fragment.GenericFragment;
import es.ralsafen.core.newui.utils.UtilsPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment where we show the music files.
 */


public class FileManagerMusicFragment extends GenericFragment implements IMediaServerListener, ExpandableListView.OnChildClickListener, IFileManagerListener {

    /**
     * Class TAG
     */
    private static final String TAG = FileManagerMusicFragment.class.getSimpleName();

    /**
     * Components.
     */
    private ExpandableListView expandableListView = null;

    /**
     * This is the same list object handed to the adapter, so updateList refills it in place and
     * then notifies the adapter; assigning a new list here would leave the adapter showing the old
     * one.
     */
    private ArrayList<IFolder> mFolders = null;
    private MyMusicExpandableAdapter adapter = null;
    private RelativeLayout layoutProgressBar = null;
    private RelativeLayout rootLayout = null;
    /**
     * True from onStartRefreshContent to onFinnishRefreshContent for AUDIO, so onContentChanged
     * skips reloads that the finishing refresh will do anyway.
     */
    private boolean isRefreshing = false;

    /**
     * Visible only when updateList leaves the folder list empty, and hidden whenever the progress
     * bar is shown.
     */
    private RelativeLayout layoutMessage = null;
    private TextView textViewWarningSharedContent = null;
    private ImageView imageViewWarningSharedContent = null;
    /**
     * Kept so the very instance registered in onCreateView can be unregistered in onDestroyView.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener shareMusicListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives activity recreation, but onCreateView still runs again
        // and rebuilds the list, adapter and listener registrations each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.new_fragment_file_manager_music, container, false);

        // A new list for each view creation, because initComponents wraps it in a new adapter.
        mFolders = new ArrayList<IFolder>();

        MediaServerCoreManager manager = MediaServerCoreManager.getInstance(getContext());
        manager.addMediaServerListener(this);

        // Views and adapter are built before the file manager listener is added, so they already
        // exist when a content callback calls updateList.
        initComponents(root);

        manager.getFileManager().addFileManagerListener(this);



        // The preference listener is held in a field, since preferences hold it weakly, and is
        // unregistered in onDestroyView; the key match ignores case and must stay in step with the
        // key read in refreshHeader.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(shareMusicListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sp, String key) {

                // Only the share-music key refreshes the header; other preference changes are
                // ignored.
                if(key.equalsIgnoreCase(Preferences.PREFERENCE_SHARE_MUSIC)){
                    refreshHeader();
                }

            }
        });


        return root;
    }

    /**
     * OnResume fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the share setting each time the fragment comes back to the foreground.
        refreshHeader();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Each registration made in onCreateView is undone here, so a destroyed view gets no more
        // callbacks.
        MediaServerCoreManager manager = MediaServerCoreManager.getInstance(getContext());
        manager.removeMediaServerListener(this);
        manager.getFileManager().removeFileManagerListener(this);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(shareMusicListener);
        super.onDestroyView();
    }

    /**
     * Initialize there components.
     *
     * @param root parent.
     */
    private void initComponents(View root) {

        rootLayout = (RelativeLayout) root.findViewById(R.id.rootLayout);

        expandableListView = (ExpandableListView) root.findViewById(R.id.expandableListViewFolders);
        expandableListView.setOnChildClickListener(this);

        // The adapter reports two events: an item to re-index, which starts the database task, and
        // a disabled feature, which is passed up as DISABLED_FILES whatever feature the adapter
        // names.
        adapter = new MyMusicExpandableAdapter(getContext(), mFolders, new MyMusicExpandableAdapter.OnItemClickListener() {
            @Override
            public void onUpdateItem(IItem item) {
                Log.d("Test", item.getName());
                onUpdateDataBaseItem(item);
            }

            @Override
            public void onFeatureDisable(FeatureManager.Features feature) {
                // With no event listener attached, neither the report nor the upgrade snackbar
                // happens.
                if(fragmentEventListener != null){
                    fragmentEventListener.onFeatureDisabled(FeatureManager.Features.DISABLED_FILES);
                    Snackbar.make(rootLayout, getString(R.string.new_label_update_to_pro), Snackbar.LENGTH_SHORT)
                            .setAction("Action", null).show();
                }
            }
        });

        expandableListView.setAdapter(adapter);

        layoutProgressBar = (RelativeLayout) root.findViewById(R.id.layoutProgressBar);

        layoutMessage = (RelativeLayout) root.findViewById(R.id.layoutMessage);

        textViewWarningSharedContent = (TextView) root.findViewById(R.id.textViewWarningSharedContent);

        imageViewWarningSharedContent = (ImageView) root.findViewById(R.id.imageViewWarningSharedContent);

        refreshHeader();

        updateList();
    }

    /**
     * Refresh folders list.
     */
    private void updateList() {

        // Without read-storage permission the list is cleared rather than left stale, so the empty
        // message shows.
        if (UtilsPermissions.isReadStorageAllowed(getActivity()) == true) {

            MediaServerCoreManager manager = MediaServerCoreManager.getInstance(getContext());
            List<IFolder> folders = manager.getFileManager().getFolderMusic().listAllFolders();

            // Clear and addAll keep the list instance the adapter holds; notifyDataSetChanged then
            // redraws it.
            mFolders.clear();
            mFolders.addAll(folders);

            adapter.notifyDataSetChanged();


        }else{
            mFolders.clear();
            adapter.notifyDataSetChanged();
        }


        // For example, zero folders (or no permission) makes the message visible; three folders
        // hide it.
        if (mFolders.isEmpty() == true) {
            layoutMessage.setVisibility(View.VISIBLE);
        }else{
            layoutMessage.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Show or hide progress bar
     *
     * @param value show or hide progress bar.
     */
    protected void showProgressBar(boolean value) {

        // Showing progress hides the empty message, but hiding progress does not restore it;
        // callers run updateList first when the message should reappear.
        if (value == true) {
            layoutProgressBar.setVisibility(View.VISIBLE);
            layoutMessage.setVisibility(View.INVISIBLE);
        } else {
            layoutProgressBar.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onContentProvidersChanged(IContentTypes.ContentType type) {

    }

    @Override
    public void onContentChanged(IContentTypes.ContentType type) {

        // Only audio changes matter here; image or other content types are ignored.
        if (type == IContentTypes.ContentType.AUDIO) {
            if(isRefreshing!= true) {
                updateList();
            }
        }

    }

    @Override
    public void onStartRefreshContent(IContentTypes.ContentType type) {

        if (type == IContentTypes.ContentType.AUDIO) {
            showProgressBar(true);
            isRefreshing = true;
        }
    }

    @Override
    public void onFinnishRefreshContent(IContentTypes.ContentType type) {

        if (type == IContentTypes.ContentType.AUDIO) {
            // The flag is cleared before reloading, and updateList runs before the progress bar is
            // hidden so the empty message is set from the fresh list.
            isRefreshing = false;
            updateList();
            showProgressBar(false);
        }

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

    }

    @Override
    public void onServerError() {

    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

        // When the fragment is detached the click is not consumed, since startActivity needs an
        // attached fragment.
        if(isAdded() == false){
            return false;
        }

        // Only FileManagerMusic children open a player; any other child is consumed without
        // action.
        Object childData = adapter.getChild(groupPosition, childPosition);

        if (childData instanceof FileManagerMusic) {
            try {
                FileManagerMusic fileMusic = (FileManagerMusic) childData;
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // The audio wildcard type lets any installed audio player take the file's URI.
                intent.setDataAndType(fileMusic.getUri(), "audio/*");
                startActivity(intent);
            }
            catch (ActivityNotFoundException e) {

            }
        }

        return true;
    }

    /**
     * Update database for item.
     *
     * @param item item.
     */
    protected void onUpdateDataBaseItem(IItem item) {

        // The task's callbacks show a snackbar and the progress bar before the update and hide the
        // progress bar after it.
        UpdateDatabaseTask task = new UpdateDatabaseTask(getContext(), new UpdateDatabaseTask.OnTaskListener() {
            @Override
            public void onPreExecute() {
                Snackbar.make(rootLayout, getString(R.string.new_label_updating_database), Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();
                showProgressBar(true);
            }

            @Override
            public void onPostExecute() {
                showProgressBar(false);
            }
        });

        task.execute(item);

    }

    /**
     * Refresh the shared-content warning header.
     */
    protected void refreshHeader() {

        // Needed because the preference listener can fire while the fragment is detached, when
        // getContext and getString cannot be used.
        if (isAdded() == false) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // When the preference was never set, the default comes from a boolean resource, so the
        // header and the settings agree on the starting value.
        boolean value = preferences.getBoolean(Preferences.PREFERENCE_SHARE_MUSIC, getContext().getResources().getBoolean(R.bool.preference_default_share_music));
        if (value == true) {
            textViewWarningSharedContent.setText(getString(R.string.new_warning_content_being_shared));
            imageViewWarningSharedContent.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_black_24dp));
        }else{
            textViewWarningSharedContent.setText(getString(R.string.new_warning_content_being_not_shared));
            imageViewWarningSharedContent.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_off_black_24dp));
        }

    }

}
