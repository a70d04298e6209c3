package es.ralsafen.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.filemanager.subtitles.ISubtitle;
import es.ralsafen.core.filemanager.subtitles.ISubtitleManagerListener;
import es.ralsafen.core.filemanager.subtitles.SubtitleManager;
import es.ralsafen.core.ui.views.ICustomAlertDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for listing all subtitles
 * 
 */
public class SubtitleBrowseActivity extends ParentActivity implements ISubtitleManagerListener {

	// Data controls
	private ArrayList<ISubtitle> mSubtitles = null;
	private SubtitleListAdapter mAdapter = null;

	// UI controls
	private LinearLayout mHelpWarning = null;
	private ListView mList = null;

	// Support
	private SubtitleManager mSubtitleManager = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_subtitles_manager);

		// Get references
		MediaServerCoreManager coreManager = MediaServerCoreManager.getInstance(this);
		mSubtitleManager = coreManager.getFileManager().getSubtitleManager();

		// Create data holder and adapter
		mSubtitles = new ArrayList<ISubtitle>();
		// The adapter wraps mSubtitles itself, so updateData refills this same list in place and
		// never replaces it.
		mAdapter = new SubtitleListAdapter(this, mSubtitles);

		// Get reference to widgets
		mList = (ListView) findViewById(R.id.ListViewSubtitleBrowse);
		mHelpWarning = (LinearLayout) findViewById(R.id.layoutHelpWarning);

		// OnClick for helpWarning
		mHelpWarning.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHelpWarningClicked();
			}
		});

		// Assign adapter
		mList.setAdapter(mAdapter);

		// Register as subtitle manager observer
		mSubtitleManager.addObserver(this);
	}

	/**
	 * On resume
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Refresh the list
		updateData();
	}

	/**
	 * On destroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unregister as subtitle manager observer
		mSubtitleManager.removeObserver(this);
	}

	/**
	 * On help warning
	 */
	private void onHelpWarningClicked() {
		// Launch the help activity
		Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
		startActivity(intent);
	}

	/**
	 * Check box click callback, does nothing
	 * 
	 * @param aData
	 */
	public void onCheckBoxClickListener(ISubtitle aData) {
	}

	/**
	 * Gets called when user clicks on a row, does nothing
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Click listener for the CheckBox, will set the model data depending on the
	 * state of the CheckBox
	 * 
	 * @param vwSubtitle
	 */
	public void mySubtitleCheckBoxClickHandler(View vwSubtitle) {
		// Get main layout and the CheckBox itself
		LinearLayout aSubtitleLayout = (LinearLayout) vwSubtitle.getParent();
		ISubtitle subtitle = (ISubtitle) aSubtitleLayout.getTag();
		// Relies on the row layout order: the CheckBox must be the second child of the row's
		// parent layout, and the row's tag must hold its ISubtitle as set in getView.
		CheckBox aCheckBox = (CheckBox) aSubtitleLayout.getChildAt(1);
		// The live model object is fetched again by name, so a name the manager no longer knows
		// yields null and the selection is not stored.
		ISubtitle data = mSubtitleManager.getSubtitle(subtitle.getName());

		// Check for subtitle selection security feature ONLY if trying to SELECT
		// an additional subtitle
		boolean allowDisabledSubtitles = FeatureManager.getInstance(this).isFeatureEnabled(FeatureManager.Features.DISABLED_SUBTITLES);
		if (allowDisabledSubtitles == false) {
			boolean hasAnySubtitleAlreadySelected = isMoreThanOneSubtitleSelected();
			// If one file was already selected and the user tries to select an additional
			// file
			if (hasAnySubtitleAlreadySelected && aCheckBox.isChecked()) {
				// Restore checkbox state
				aCheckBox.setChecked(aCheckBox.isChecked() ? false : true);

				// Prompt dialog
				Bundle bundleResponse = new Bundle();
				// The feature name is passed as the subtype so the dialog shows the
				// subtitle-specific message and can map it back with valueOf.
				bundleResponse.putString(ICustomAlertDialogListener.DIALOG_SUBTYPE, FeatureManager.Features.DISABLED_SUBTITLES.name());
				showFragmentDialog(ICustomAlertDialogListener.AlertDialogType.UPDATE_TO_PRO, bundleResponse);
				return;
			}
		}

		// Set model data based on checked/unchecked
		if (data != null) {
			data.setSelected(aCheckBox.isChecked());
		}
	}

	/**
	 * Check if there is any file selected
	 */
	private boolean isMoreThanOneSubtitleSelected() {
		boolean result = false;

		int selectedSubtitlesCount = 0;
		for (ISubtitle sub : mSubtitles) {
			if (sub.isSelected())
				selectedSubtitlesCount++;

			// One selected subtitle is already the limit
			if (selectedSubtitlesCount == 1) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * On added subtitle
	 */
	@Override
	public void onAddedSubtitle(ISubtitle aData) {
		// Update data
		updateData();
	}

	/**
	 * On deleted subtitle
	 */
	@Override
	public void onDeletedSubtitle(ISubtitle aData) {
		// Update data
		updateData();
	}

	/**
	 * Not needed
	 */
	@Override
	public void onModifiedSubtitle(ISubtitle aData) {
	}

	/**
	 * On deleted directory
	 */
	@Override
	public void onDeletedSubtitleDirectory() {
		// Update data
		updateData();
	}

	/**
	 * On loaded subtitles
	 */
	@Override
	public void onLoadedSubtitles() {
		// Update data
		updateData();
	}

	/**
	 * On external storage error
	 */
	@Override
	public void onExternalStorageNotAvailable() {
		// Update data
		updateData();
	}

	/**
	 * Not needed
	 */
	@Override
	public void onSubtitleSharedChanged(ISubtitle data) {
	}

	/**
	 * Update current subtitle data
	 */
	private void updateData() {
		// Clear
		mSubtitles.clear();

		// Get updated data
		List<ISubtitle> listSubtitles = mSubtitleManager.listSubtitles();
		// Clearing and refilling in place keeps the adapter bound to the same list instance.
		mSubtitles.addAll(listSubtitles);

		// Notify adapter
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Work-around for bubbling the back button to parent activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;

		// Only the first key-down is handled; repeats while the key is held fall through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// Switch tab
			Activity parent = getParent().getParent();
			if (parent instanceof ITabsActivity)
				((ITabsActivity) parent).switchTab(0);

			// Consume the event
			bRet = true;
		} else {
			// Just call the super class implementation
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}

	/**
	 * Simple adapter for binding data
	 * 
	 */
	private class SubtitleListAdapter extends ArrayAdapter<ISubtitle> {

		/**
		 * Base ctor
		 * 
		 * @param aContext
		 * @param aData
		 */
		public SubtitleListAdapter(Context aContext, ArrayList<ISubtitle> aData) {

			// Call super
			super(aContext, R.layout.layout_row_subtitle_browse, aData);

		}

		/**
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Check if an existing view is being reused, otherwise inflate the view
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.layout_row_subtitle_browse, parent, false);
			}

			// Get references to the inflated elements
			TextView tvSubtitleName = (TextView) convertView.findViewById(R.id.textViewFileName);
			CheckBox aCheckBox = (CheckBox) convertView.findViewById(R.id.checkboxSelectFile);
			ImageView aImageViewIcon = (ImageView) convertView.findViewById(R.id.ImageViewIcon);
			ISubtitle aData = getItem(position);

			// Assign data to tag
			convertView.setTag(aData);

			// Assign data
			tvSubtitleName.setText(aData.getName());
			// The checked state is set on every bind because recycled rows carry the previous
			// item's state.
			aCheckBox.setChecked(aData.isSelected());

			return convertView;
		}

		/**
		 * Allow all to be enabled
		 */
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
	}

	/**
	 * Inflate options menu
	 * 
	 * @param menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_subtitle_manager_activity, menu);
		return true;
	}

	/**
	 * Options item selected
	 * 
	 * @param item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		super.onOptionsItemSelected(item);
		// Returning false reports the selection as not consumed here, whatever the superclass did
		// with it.
		return false;
	}

	/**
	 * Before options menu
	 * 
	 * @param menu
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Show or not the update item
		boolean allowDisabledFiles = FeatureManager.getInstance(this).isFeatureEnabled(FeatureManager.Features.DISABLED_FILES);
		// The upgrade item stays visible only while the DISABLED_FILES feature is off.
		menu.findItem(R.id.menu_update_to_pro).setVisible(allowDisabledFiles == false);

		// Return super
		return super.onPrepareOptionsMenu(menu);
	}
}
