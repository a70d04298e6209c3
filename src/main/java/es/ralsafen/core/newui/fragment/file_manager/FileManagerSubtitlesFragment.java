/*
 * Lists the subtitles held by the subtitle manager in a RecyclerView and keeps that list current.
 * onCreateView creates the backing list, then initComponents registers the fragment as a media
 * server listener, builds the adapter over that same list, fills it once and registers the
 * fragment as a subtitle-manager observer. Each add, delete, load or storage-unavailable callback
 * then reloads the whole list, and onDestroyView removes both registrations. While the
 * DISABLED_SUBTITLES feature is not enabled, checking a second subtitle is undone and an upgrade
 * prompt is shown instead.
 */
package es.ralsafen.core.newui.fragment.file_manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.ralsafen.core.R;
import es.ralsafen.core.asynctask.UpdateDatabaseTask;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.filemanager.FileManager;
import es.ralsafen.core.filemanager.IFile;
import es.ralsafen.core.filemanager.IFolder;
import es.ralsafen.core.filemanager.IItem;
import es.ralsafen.core.filemanager.subtitles.ISubtitle;
import es.ralsafen.core.filemanager.subtitles.ISubtitleManagerListener;
import es.ralsafen.core.net.services.IMediaServerListener;
import es.ralsafen.core.newui.activities.GeneralHelpActivity;
import es.ralsafen.core.newui.adapters.MySubtitleAdapter;
import es.ralsafen.core.newui.fragment.Dialogs.ICustomAlertDialogListener;
import es.ralsafen.core.newui.fragment.GenericFragment;

import java.util.ArrayList;
import java.util.List;

public class FileManagerSubtitlesFragment extends GenericFragment implements IMediaServerListener, ISubtitleManagerListener {

	private static final String TAG = FileManagerSubtitlesFragment.class.getSimpleName();

	/**
	 * Owned by this fragment and shared by reference with the adapter, so updateList refills it in
	 * place rather than replacing it; it is null until onCreateView runs.
	 */
	private ArrayList<ISubtitle> mSubtitles = null;
	private RecyclerView.Adapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private LinearLayout rootLayout = null;
	private RecyclerView mRecyclerView;
	private LinearLayout mHelpWarning = null;
	private RelativeLayout layoutMessage = null;


	public FileManagerSubtitlesFragment() {
		super();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.new_fragment_file_manager_subtitles_recycler_view, container, false);

		// Must exist before initComponents, because the adapter is built over this list and
		// updateList fills it.
		mSubtitles = new ArrayList<ISubtitle>();

		initComponents(rootView);

		return rootView;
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
		// Undoes both registrations made in initComponents, so the manager singleton stops calling
		// updateList on views that are being destroyed.
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(getContext());
		mediaServerCoreManager.removeMediaServerListener(this);
		mediaServerCoreManager.getFileManager().getSubtitleManager().removeObserver(this);
		super.onDestroyView();
	}


	private void initComponents(View rootView) {
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(getContext());
		mediaServerCoreManager.addMediaServerListener(this);

		rootLayout = rootView.findViewById(R.id.rootLayout);

		mRecyclerView = rootView.findViewById(R.id.my_recycler_view);

		mRecyclerView.setHasFixedSize(true);

		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);

		mAdapter = new MySubtitleAdapter(getContext(), mSubtitles, new MySubtitleAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				ISubtitle subtitle = ((MySubtitleAdapter) mAdapter).getItem(position);
				if(subtitle != null) {
					Toast.makeText(getActivity(), "OnCLick: " + subtitle.getName(), Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onCheckBoxChanged(View view, int position, boolean isChecked) {
				ISubtitle subtitle = ((MySubtitleAdapter) mAdapter).getItem(position);

				// The limit applies only while the feature is not enabled; otherwise every
				// checkbox change goes straight to the selection update below.
				if(!FeatureManager.getInstance(getContext()).isFeatureEnabled(FeatureManager.Features.DISABLED_SUBTITLES)) {
					ViewGroup rowLayout = (ViewGroup)view;
					// Relies on the checkbox being the fourth child of the row layout.
					CheckBox checkBox = (CheckBox) rowLayout.getChildAt(3);
					// The checkbox already shows its new state, and the flag of the row being
					// changed is only updated below. For example, if A is selected and the user
					// checks B, the scan finds A, the box is unchecked again and B stays
					// unselected; unchecking is never blocked.
					if(isMoreThanOneSubtitleSelected() && checkBox.isChecked()) {
						checkBox.setChecked(!checkBox.isChecked());
						Bundle bundle = new Bundle();
						bundle.putString(ICustomAlertDialogListener.DIALOG_SUBTYPE, FeatureManager.Features.DISABLED_SUBTITLES.name());
						// The return below runs even when no listener is attached, so the change
						// is always dropped in this branch; only the prompt depends on the
						// listener.
						if(fragmentEventListener != null) {
							fragmentEventListener.onFeatureDisabled(FeatureManager.Features.DISABLED_SUBTITLES);
							Snackbar.make(rootLayout, getString(R.string.new_label_update_to_pro), Snackbar.LENGTH_SHORT)
									.setAction("Action", null).show();
						}
						return;
					}
				}

				if(subtitle != null) {
					subtitle.setSelected(isChecked);
					Toast.makeText(getActivity(), "OnCheckBox: " + subtitle.getName(), Toast.LENGTH_SHORT).show();
				}
	}
		});
		

		mRecyclerView.setAdapter(mAdapter);

		mHelpWarning = rootView.findViewById(R.id.layoutHelpWarning);
		mHelpWarning.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHelpWarningClicked();
			}
		});

		layoutMessage = rootView.findViewById(R.id.layoutMessage);

		// Fills the list before observing, so the first frame shows current data and later changes
		// arrive through the observer callbacks.
		updateList();
		mediaServerCoreManager.getFileManager().getSubtitleManager().addObserver(this);
	}

	// Returns true as soon as one subtitle is found selected
	private boolean isMoreThanOneSubtitleSelected() {
		// Stops at the first selected entry. For flags [false, true, true] the counter reaches 1
		// at index 1 and the result is true. For an empty or fully unselected list the result is
		// false.
		boolean result = false;
		int contador = 0;
		for(ISubtitle subtitle : mSubtitles) {
			if(subtitle.isSelected()) {
				contador++;
			}
			if(contador == 1) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Rebuilds the whole list from the manager on each call, then shows the empty-state message
	 * only when nothing came back. INVISIBLE keeps the message's space in the layout.
	 */
	private void updateList() {
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(getContext());
		List<ISubtitle> list = mediaServerCoreManager.getFileManager().getSubtitleManager().listSubtitles();
		mSubtitles.clear();
		mSubtitles.addAll(list);
		mAdapter.notifyDataSetChanged();

		if(mSubtitles.isEmpty()) {
			layoutMessage.setVisibility(View.VISIBLE);
		}
		else {
			layoutMessage.setVisibility(View.INVISIBLE);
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
	 * Every subtitle-manager event handled here triggers a full reload; shared and modified
	 * changes are ignored further down.
	 */
	@Override
	public void onAddedSubtitle(ISubtitle subtitle) {
		updateList();
	}

	@Override
	public void onDeletedSubtitle(ISubtitle subtitle) {
		updateList();
	}

	@Override
	public void onDeletedSubtitleDirectory() {
		updateList();
	}

	@Override
	public void onLoadedSubtitles() {
		updateList();
	}

	@Override
	public void onExternalStorageNotAvailable() {
		updateList();
	}

	/**
	 * Expects v to sit directly in a RelativeLayout row whose tag holds a URI string and whose id
	 * is -1 for folder rows. A file is looked up by that URI and a folder by the name in the row's
	 * first text view, both in the music folder, and then it is passed to UpdateDatabaseTask.
	 */
	public void myCheckBoxClickHandler(View v) {
		FileManager fileManager = MediaServerCoreManager.getInstance(getContext()).getFileManager();

		RelativeLayout layout = (RelativeLayout)v.getParent();

		int id = layout.getId();
		String uri = (String)layout.getTag();

		CheckBox checkBox = (CheckBox)layout.getChildAt(2);

		// With DISABLED_FILES not enabled, the checkbox at child index 2 is flipped back and the
		// database is not touched.
		if(!FeatureManager.getInstance(getContext()).isFeatureEnabled(FeatureManager.Features.DISABLED_FILES)) {
			//Volvemos a dejar el check como estaba
			checkBox.setChecked(!checkBox.isChecked());
			Bundle bundle = new Bundle();
			bundle.putString(ICustomAlertDialogListener.DIALOG_SUBTYPE, FeatureManager.Features.DISABLED_FILES.name());
			if(fragmentEventListener != null) {
				fragmentEventListener.onFeatureDisabled(FeatureManager.Features.DISABLED_FILES);
				Snackbar.make(rootLayout, getString(R.string.new_label_update_to_pro), Snackbar.LENGTH_SHORT)
						.setAction("Action", null).show();
			}
			return;
		}

		if(id != -1) {

			IFile file = fileManager.getFolderMusic().getFileByUri(uri);

			UpdateDatabaseTask updateDatabaseTask = new UpdateDatabaseTask(getActivity());
			updateDatabaseTask.execute(new IItem[]{file});

		}
		else {
			TextView textViewName = (TextView)((LinearLayout)layout.getChildAt(1)).getChildAt(0);

			IFolder folderToUpdate = fileManager.getFolderMusic().getFolderByName((String)textViewName.getText());

			UpdateDatabaseTask updateDatabaseTask = new UpdateDatabaseTask(getActivity());
			updateDatabaseTask.execute(new IItem[]{folderToUpdate});

		}
	}

	private void onHelpWarningClicked() {
		Intent intent = new Intent(getActivity(), GeneralHelpActivity.class);
		startActivity(intent);
	}


	@Override
	public void onSubtitleSharedChanged(ISubtitle subtitle) {
	}

	@Override
	public void onModifiedSubtitle(ISubtitle subtitle) {

	}

}
