/*
 * Lists the device's picture folders in an expandable list taken from the MediaServerCoreManager
 * file manager, and hands a tapped photo to an outside image viewer. Each onCreateView creates the
 * folder list and adapter and registers the fragment with the media server, the file manager and
 * the default preferences; onDestroyView unregisters all three. IMAGES refresh callbacks control
 * loading: onStartRefreshContent shows progress and sets isRefreshing, onContentChanged reloads
 * only when no refresh is running, and onFinnishRefreshContent reloads and hides progress. A
 * header shows whether photo sharing is on, updated on resume and whenever that preference
 * changes.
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
import es.ralsafen.core.filemanager.photos.FileManagerPhoto;
import es.ralsafen.core.net.services.IMediaServerListener;
import es.ralsafen.core.newui.adapters.MyPicturesExpandableAdapter;
import es.ralsafen.core.newui.asynctask.UpdateDatabaseTask;
import es.ralsafen.core.newui.fragment.GenericFragment;
import es.ralsafen.core.newui.utils.UtilsPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment where we show the picture files.
 */


public class FileManagerPicturesFragment extends GenericFragment implements IMediaServerListener, ExpandableListView.OnChildClickListener, IFileManagerListener {

    /**
     * Class TAG
     */
    private static final String TAG = FileManagerPicturesFragment.class.getSimpleName();

    /**
     * Components.
     */
    private ExpandableListView expandableListView = null;

    /**
     * Shared with the adapter by reference; updateList changes its contents rather than replacing
     * it, so the adapter keeps seeing the current folders.
     */
    private ArrayList<IFolder> mFolders = null;
    private MyPicturesExpandableAdapter adapter = null;
    private RelativeLayout layoutProgressBar = null;
    private RelativeLayout rootLayout = null;
    /**
     * Set while an IMAGES refresh runs, so that change notifications in that window do not trigger
     * extra reloads.
     */
    private boolean isRefreshing = false;

    /**
     * Shown only when the folder list is empty after updateList.
     */
    private RelativeLayout layoutMessage = null;
    private TextView textViewWarningSharedContent = null;
    private ImageView imageViewWarningSharedContent = null;
    /**
     * Held in a field so onDestroyView can unregister the exact listener that was registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener sharePhotosListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields across activity recreation, yet views, list and
        // adapter are still rebuilt in each onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.new_fragment_file_manager_pictures, container, false);

        // Fresh list per view creation; initComponents builds a new adapter around it.
        mFolders = new ArrayList<IFolder>();

        MediaServerCoreManager manager = MediaServerCoreManager.getInstance(getContext());
        manager.addMediaServerListener(this);

        // Views and adapter exist before the file manager listener is added, since its callbacks
        // call updateList and showProgressBar.
        initComponents(root);

        manager.getFileManager().addFileManagerListener(this);



        // This listener is held in a field, since preferences hold it weakly, and unregistered in
        // onDestroyView; the key match ignores case and must match the key read in refreshHeader.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(sharePhotosListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sp, String key) {

                // Only the share-photos key causes a header refresh.
                if(key.equalsIgnoreCase(Preferences.PREFERENCE_SHARE_PHOTOS)){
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
        // Re-applies the share setting each time the fragment resumes.
        refreshHeader();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registrations in onCreateView so no callback reaches a destroyed view.
        MediaServerCoreManager manager = MediaServerCoreManager.getInstance(getContext());
        manager.removeMediaServerListener(this);
        manager.getFileManager().removeFileManagerListener(this);
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(sharePhotosListener);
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

        // Item updates start the database task; a disabled feature is reported upward as
        // DISABLED_FILES regardless of which feature the adapter passes.
        adapter = new MyPicturesExpandableAdapter(getContext(), mFolders, new MyPicturesExpandableAdapter.OnItemClickListener() {
            @Override
            public void onUpdateItem(IItem item) {
                onUpdateDataBaseItem(item);
            }

            @Override
            public void onFeatureDisable(FeatureManager.Features feature) {
                // Nothing happens, not even the snackbar, when no event listener is attached.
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

        // When read-storage permission is missing the list is emptied, so no stale folders remain
        // and the empty message appears.
        if (UtilsPermissions.isReadStorageAllowed(getActivity()) == true) {

            MediaServerCoreManager manager = MediaServerCoreManager.getInstance(getContext());
            List<IFolder> folders = manager.getFileManager().getFolderPhotos().listAllFolders();

            // Refilling in place keeps the adapter's reference valid before it is notified.
            mFolders.clear();
            mFolders.addAll(folders);

            adapter.notifyDataSetChanged();


        }else{
            mFolders.clear();
            adapter.notifyDataSetChanged();
        }


        // For example, an empty list shows the message; any folder hides it.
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

        // Showing progress hides the empty message; hiding progress leaves its visibility to
        // whatever updateList last set.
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

        // Only image content is handled; changes to other types do not reload this list.
        if (type == IContentTypes.ContentType.IMAGES) {
            if(isRefreshing!= true) {
                updateList();
            }
        }

    }

    @Override
    public void onStartRefreshContent(IContentTypes.ContentType type) {

        if (type == IContentTypes.ContentType.IMAGES) {
            showProgressBar(true);
            isRefreshing = true;
        }
    }

    @Override
    public void onFinnishRefreshContent(IContentTypes.ContentType type) {

        if (type == IContentTypes.ContentType.IMAGES) {
            // Clearing the flag first lets later change events reload again; updateList runs
            // before progress is hidden so the message reflects the new list.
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

        // A detached fragment returns false, leaving the click unconsumed, because it cannot start
        // an activity.
        if(isAdded() == false){
            return false;
        }

        Object childData = adapter.getChild(groupPosition, childPosition);

        // Only FileManagerPhoto children open a viewer; any other child is consumed without
        // action.
        if (childData instanceof FileManagerPhoto) {
            try {
                FileManagerPhoto filePhoto = (FileManagerPhoto) childData;
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // The image wildcard type lets any installed viewer handle the photo's URI.
                intent.setDataAndType(filePhoto.getUri(), "image/*");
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

        // Before the update the callbacks show a snackbar and the progress bar; after it they hide
        // the progress bar.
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

        // The preference listener may fire while the fragment is detached, when getContext and
        // resources cannot be used, so it returns early.
        if (isAdded() == false) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing preference falls back to a boolean resource default, keeping the header in
        // line with the settings' initial value.
        boolean value = preferences.getBoolean(Preferences.PREFERENCE_SHARE_PHOTOS, getContext().getResources().getBoolean(R.bool.preference_default_share_photos));

        if (value == true) {
            textViewWarningSharedContent.setText(getString(R.string.new_warning_content_being_shared));
            imageViewWarningSharedContent.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_black_24dp));
        }else{
            textViewWarningSharedContent.setText(getString(R.string.new_warning_content_being_not_shared));
            imageViewWarningSharedContent.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_off_black_24dp));
        }

    }

}
