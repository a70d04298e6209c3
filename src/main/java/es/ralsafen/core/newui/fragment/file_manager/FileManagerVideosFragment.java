/*
 * Shows video folders in an expandable list, with a header that tells whether videos are shared.
 * onCreateView registers the fragment with the media server, the file manager and the shared
 * preferences, and onDestroyView removes all three. A VIDEO refresh start shows the progress bar
 * and sets isRefreshing, which suppresses reloads from content-change events until the finish
 * event reloads once. Tapping a video child opens it in an external viewer, and the adapter's
 * update callback runs a database update with progress feedback.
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
import es.ralsafen.core.filemanager.videos.FileManagerVideos;
import es.ralsafen.core.net.services.IMediaServerListener;
import es.ralsafen.core.newui.adapters.MyVideosExpandableAdapter;
import es.ralsafen.core.newui.asynctask.UpdateDatabaseTask;
import es.ralsafen.core.newui.fragment.GenericFragment;
import es.ralsafen.core.newui.utils.UtilsPermissions;

import java.util.ArrayList;
import java.util.List;

public class FileManagerVideosFragment extends GenericFragment implements IMediaServerListener, ExpandableListView.OnChildClickListener,
																		  IFileManagerListener {
	private static final String TAG = FileManagerVideosFragment.class.getSimpleName();

	private ExpandableListView expandableListView;
	private ArrayList<IFolder> mFolders = null;
	private MyVideosExpandableAdapter adapter = null;
	private RelativeLayout layoutProgressBar = null;
	private RelativeLayout rootLayout = null;
	/**
	 * True between the start and finish of a VIDEO refresh. It lets onContentChanged skip reloads
	 * that the finish event will do anyway.
	 */
	private boolean isRefreshing = false;
	private RelativeLayout layoutMessage = null;
	private TextView textViewWarningSharedContent;
	private ImageView imageViewWarningSharedContent;
	private SharedPreferences.OnSharedPreferenceChangeListener shareVideosListener;


	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment object survives configuration changes, but its views do not, so everything
		// view-related, including mFolders and every listener, is rebuilt in onCreateView and
		// released in onDestroyView.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.new_fragment_file_manager_video, container, false);
		mFolders = new ArrayList<IFolder>();

		MediaServerCoreManager.getInstance(getContext()).addMediaServerListener(this);

		initComponents(rootView);

		MediaServerCoreManager.getInstance(getContext()).getFileManager().addFileManagerListener(this);


		// The listener is held in a field, since preferences hold it weakly, and unregistered in
		// onDestroyView. It only reacts to PREFERENCE_SHARE_VIDEOS.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(shareVideosListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if(key.equalsIgnoreCase(Preferences.PREFERENCE_SHARE_VIDEOS)) {
					refreshHeader();
				}
			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Brings the header in line with the stored preference each time the fragment returns to
		// the foreground.
		refreshHeader();
		Log.d(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		MediaServerCoreManager.getInstance(getContext()).removeMediaServerListener(this);
		MediaServerCoreManager.getInstance(getContext()).getFileManager().removeFileManagerListener(this);
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(shareVideosListener);
		super.onDestroyView();
	}

	private void initComponents(View rootView) {
		rootLayout = rootView.findViewById(R.id.rootLayout);
		expandableListView = rootView.findViewById(R.id.expandableListViewFolders);
		expandableListView.setOnChildClickListener(this);
		// Each adapter callback is routed back here. Database updates go to onUpdateDataBaseItem,
		// and a disabled-feature report is forwarded to the host with an upgrade snackbar only
		// when a listener is attached.
		adapter = new MyVideosExpandableAdapter(getContext(), mFolders, new MyVideosExpandableAdapter.OnItemClickListener() {

			@Override
			public void onUpdateItem(IItem item) {
				onUpdateDataBaseItem(item);
			}

			@Override
			public void onFeatureDisable(FeatureManager.Features feature) {
				if(fragmentEventListener != null) {
					fragmentEventListener.onFeatureDisabled(FeatureManager.Features.DISABLED_FILES);
					Snackbar.make(rootLayout, getString(R.string.new_label_update_to_pro), Snackbar.LENGTH_SHORT)
							.setAction("Action", null).show();
				}
			}
		});

		expandableListView.setAdapter(adapter);

		layoutProgressBar = rootView.findViewById(R.id.layoutProgressBar);
		layoutMessage = rootView.findViewById(R.id.layoutMessage);

		textViewWarningSharedContent = rootView.findViewById(R.id.textViewWarningSharedContent);
		imageViewWarningSharedContent = rootView.findViewById(R.id.imageViewWarningSharedContent);

		refreshHeader();

		updateList();
	}

	/**
	 * With read-storage permission, reloads every video folder from the file manager. Without it,
	 * the list is emptied so that no folders loaded earlier remain visible. In both cases the
	 * empty message follows the result, so a denied permission shows the message.
	 */
	private void updateList() {
		if (UtilsPermissions.isReadStorageAllowed(getActivity())) {
			MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(getContext());

			List<IFolder> list = mediaServerCoreManager.getFileManager().getFolderVideos().listAllFolders();
			mFolders.clear();
			mFolders.addAll(list);

			adapter.notifyDataSetChanged();
		} else {
			mFolders.clear();
			adapter.notifyDataSetChanged();
		}

		if (mFolders.isEmpty())
			layoutMessage.setVisibility(View.VISIBLE);
		else
			layoutMessage.setVisibility(View.INVISIBLE);
	}

	/**
	 * Showing the bar hides the empty message so that the two never overlap. Hiding the bar leaves
	 * the message as it is, so callers run updateList first to set it.
	 */
	protected void showProgressBar(boolean show) {
		if (show) {
			layoutProgressBar.setVisibility(View.VISIBLE);
			layoutMessage.setVisibility(View.INVISIBLE);
		} else {
			layoutProgressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onServerStarting() {
	}

	@Override
	public void onServerStarted() {
	}

	@Override
	public void onServerError() {
	}

	@Override
	public void onServerStopping() {
	}

	@Override
	public void onServerStoped() {
	}

	/**
	 * Only VIDEO changes matter here. During a refresh the reload is skipped, because
	 * onFinnishRefreshContent performs it.
	 */
	@Override
	public void onContentChanged(IContentTypes.ContentType type) {
		if (type != IContentTypes.ContentType.VIDEO)
			return;
		if (!isRefreshing)
			updateList();
	}

	@Override
	public void onContentProvidersChanged(IContentTypes.ContentType type) {
	}

	@Override
	public void onStartRefreshContent(IContentTypes.ContentType type) {
		if (type == IContentTypes.ContentType.VIDEO) {
			showProgressBar(true);
			isRefreshing = true;
		}
	}

	/**
	 * Clears the flag before updateList, then hides the bar once the empty message has been set by
	 * updateList.
	 */
	@Override
	public void onFinnishRefreshContent(IContentTypes.ContentType type) {
		if (type == IContentTypes.ContentType.VIDEO) {
			isRefreshing = false;
			updateList();
			showProgressBar(false);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// A detached fragment cannot start activities, so the click is left unhandled. Otherwise
		// it is consumed, even for children that are not videos.
		if (!isAdded())
			return false;

		Object object = adapter.getChild(groupPosition, childPosition);
		if (object instanceof FileManagerVideos) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);

				FileManagerVideos fileVideo = (FileManagerVideos) object;
				intent.setDataAndType(fileVideo.getUri(), "video/*");
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
			}
		}

		return true;
	}

	protected void onUpdateDataBaseItem(final IItem item) {

		// Uses the same progress bar as content refreshes, so the bar is hidden as soon as either
		// operation finishes.
		UpdateDatabaseTask updateDatabaseTask = new UpdateDatabaseTask(getContext(), new UpdateDatabaseTask.OnTaskListener() {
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
		updateDatabaseTask.execute(new IItem[]{item});
	}

	protected void refreshHeader() {
		// Also called from the preference listener, which can fire while the fragment is detached
		// and getContext() would be unusable.
		if(!isAdded()) return;
		// Falls back to the resource default when the user has never set the preference.
		boolean sharedVideos = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(Preferences.PREFERENCE_SHARE_VIDEOS, getContext().getResources().getBoolean(R.bool.preference_default_share_videos));
		if(sharedVideos) {
			textViewWarningSharedContent.setText(getString(R.string.new_warning_content_being_shared));
			imageViewWarningSharedContent.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_black_24dp));
		}
		else {
			textViewWarningSharedContent.setText(getString(R.string.new_warning_content_being_not_shared));
			imageViewWarningSharedContent.setImageDrawable(getResources().getDrawable(R.drawable.ic_visibility_off_black_24dp));
		}
	}
}
