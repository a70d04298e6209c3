/*
 * Shows the device's picture folders and their images in a two-level expandable list with
 * thumbnails, opens a tapped image in an external viewer, and lets the user toggle each folder's
 * or image's shared flag through checkboxes. Folders come from the photos root folder of the
 * MediaServerCoreManager's FileManager. They are copied into mFolders, which the adapter reads
 * directly, and are reloaded on resume and when the file manager reports that image content
 * changed or finished refreshing. Checkbox changes run an UpdateDatabaseTask on the matching file
 * or folder only when the DISABLED_FILES feature is enabled; otherwise the change is reverted and
 * an upgrade dialog is shown.
 */
package es.ralsafen.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.ralsafen.core.R;
import es.ralsafen.core.asynctask.UpdateDatabaseTask;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.features.FeatureManager;
import es.ralsafen.core.filemanager.File;
import es.ralsafen.core.filemanager.FileManager;
import es.ralsafen.core.filemanager.Folder;
import es.ralsafen.core.filemanager.IContentTypes;
import es.ralsafen.core.filemanager.IFile;
import es.ralsafen.core.filemanager.IFileManagerListener;
import es.ralsafen.core.filemanager.IFolder;
import es.ralsafen.core.filemanager.RootFolder;
import es.ralsafen.core.filemanager.photos.FileManagerPhoto;
import es.ralsafen.core.net.services.IMediaServerListener;
import es.ralsafen.core.ui.views.ICustomAlertDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents the file manager picture activity
 */
public class FileManagerPicturesActivity extends ParentActivity implements
		IMediaServerListener, ExpandableListView.OnChildClickListener, IFileManagerListener {

	/* Member variables */
	private ArrayList<IFolder> mFolders = null;

	/**
	 * Built once in initComponents; updateList notifies it and onChildClick resolves clicked
	 * children through it.
	 */
	private MyExpandableAdapter adapter = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initComponents looks up the list view, and mFolders must
		// exist before the adapter wraps it.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.file_manager_pictures_layout);
		this.mFolders = new ArrayList<IFolder>();
		this.initComponents();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// Attaches to the core manager for the foreground period and reloads the list on every
		// resume.
		super.onResume();

		MediaServerCoreManager.getInstance(this).attach(this);

		// Update the items
		this.updateList();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Undoes the attach made in onResume.
		super.onPause();

		MediaServerCoreManager.getInstance(this).detach(this);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Remove listener
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);
		// Mirrors both registrations made in initComponents, so no callbacks reach the activity
		// after it is destroyed.
		mediaServerCoreManager.removeMediaServerListener(this);
		mediaServerCoreManager.getFileManager().removeFileManagerListener(this);

	}

	/* INITIALIZATION METHODS */

	/**
	 * Method that initializes all the view components
	 */
	private void initComponents() {

		// Runs once from onCreate. Listener registration with the file manager comes last, after
		// the adapter exists, because its events call updateList, which notifies the adapter.
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);
		mediaServerCoreManager.addMediaServerListener(this);

		final ExpandableListView expListView = (ExpandableListView) this
				.findViewById(R.id.ExpandableListViewFoldersPictures);
		expListView
				.setOnChildClickListener(this);

		// Set the adapter
		this.adapter = new MyExpandableAdapter(this, this.mFolders);
		// The adapter holds the mFolders list itself, so refills done by updateList are visible to
		// it.
		expListView.setAdapter(this.adapter);

		// Fills the list immediately; onResume repeats this when the activity first comes to the
		// foreground.
		this.updateList();

		mediaServerCoreManager.getFileManager().addFileManagerListener(this);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see es.ralsafen.core.net.services.IMediaServerListener#onServerStarted
	 * ()
	 */
	@Override
	public void onServerStarted() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see es.ralsafen.core.net.services.IMediaServerListener#onServerStoped
	 * ()
	 */
	@Override
	public void onServerStopping() {
	}

	@Override
	public void onServerStoped() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.ralsafen.core.net.services.IMediaServerListener#onServerError()
	 */
	@Override
	public void onServerError() {

	}

	/**
	 * Returns this activity as the context given to UpdateDatabaseTask.
	 */
	public Activity getRootActivity() {
		return FileManagerPicturesActivity.this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.ExpandableListView.OnChildClickListener#onChildClick(android.widget
	 * .ExpandableListView, android.view.View, int, int, long)
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// Obtain the item
		Object item = this.adapter.getChild(groupPosition, childPosition);

		// Only photo items open a viewer. Other children are ignored, but the click is still
		// reported as handled.
		if (item instanceof FileManagerPhoto) {
			FileManagerPhoto photo = (FileManagerPhoto) item;

			// Open with a viewer
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(photo.getUri(),
					"image/*");
			this.startActivity(intent);

		}

		// Always reports the click as consumed to the list view.
		return true;
	}

	/**
	 * Method that updates the list
	 */
	private void updateList() {

		// Re-reads every photo folder from the photos root folder on each call.
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);

		List<IFolder> data = mediaServerCoreManager.getFileManager()
				.getFolderPhotos().listAllFolders();

		// Clears and refills the same ArrayList in place because the adapter keeps a reference to
		// it; assigning a new list would leave the adapter on stale data.
		this.mFolders.clear();
		this.mFolders.addAll(data);
		// Tells the list view to re-query the group and child counts after the refill.
		this.adapter.notifyDataSetChanged();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.ralsafen.core.filemanager.IFileManagerListener#onContentChanged
	 * (es.ralsafen.core.filemanager.IContentTypes.ContentType)
	 */
	@Override
	public void onContentChanged(IContentTypes.ContentType aType) {
		// Only image content changes reload this list; other types are ignored.
		if (aType == IContentTypes.ContentType.IMAGES) {
			this.updateList();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.ralsafen.core.filemanager.IFileManagerListener#onStartRefreshContent
	 * (es.ralsafen.core.filemanager.IContentTypes.ContentType)
	 */
	@Override
	public void onStartRefreshContent(IContentTypes.ContentType aType) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.ralsafen.core.filemanager.IFileManagerListener#onContentProvidersChanged
	 * (es.ralsafen.core.filemanager.IContentTypes.ContentType)
	 */
	@Override
	public void onContentProvidersChanged(IContentTypes.ContentType aType) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * es.ralsafen.core.filemanager.IFileManagerListener#onFinnishRefreshContent
	 * (es.ralsafen.core.filemanager.IContentTypes.ContentType)
	 */
	@Override
	public void onFinnishRefreshContent(IContentTypes.ContentType aType) {
		// A finished image refresh also reloads, so newly scanned folders appear without leaving
		// the screen.
		if (aType == IContentTypes.ContentType.IMAGES) {
			this.updateList();
		}
	}

	/**
	 * Method that handles the checkbox click
	 * 
	 * @param v
	 *            View
	 */
	public void myCheckBoxClickHandler(View v) {

		// Receives the clicked checkbox, whose parent must be a LinearLayout row built by the
		// adapter. Image rows carry the file ID as view id and its URI string as tag; group rows
		// are recognised by an id of View.NO_ID.
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);
		FileManager fileManager = mediaServerCoreManager.getFileManager();

		LinearLayout vwParentRow = (LinearLayout) v.getParent();
		int id = vwParentRow.getId();
		String aUri = (String) vwParentRow.getTag();
		// The checkbox is assumed to be the row's second child; changing the row layouts' child
		// order breaks this.
		CheckBox childCheckbox = (CheckBox) vwParentRow.getChildAt(1);

		// Comprobamos que el usuario tenga activado el limite de librerias
		FeatureManager featureManager = FeatureManager.getInstance(this);
		boolean features = featureManager
				.isFeatureEnabled(FeatureManager.Features.DISABLED_FILES);

		// With the feature off, the click's toggle is undone so the checkbox shows its stored
		// state again (a box just checked goes back to unchecked). Then the upgrade dialog opens
		// and nothing is persisted.
		if (!features) {
			// Undo the checkbox change
			boolean actualState = childCheckbox.isChecked();
			childCheckbox.setChecked(!actualState);

			final Bundle b = new Bundle();
			b.putString(ICustomAlertDialogListener.DIALOG_SUBTYPE,
					FeatureManager.Features.DISABLED_FILES.name());
			this.showFragmentDialog(
					ICustomAlertDialogListener.AlertDialogType.UPDATE_TO_PRO, b);
			
			return;
		}

		// A set id marks an image row tagged by getChildView; the file is then found by the URI
		// tag.
		if (id != View.NO_ID) {
			// Obtain the current folder depending on the action
			RootFolder fold = fileManager.getFolderPhotos();
			IFile aFile = fold.getFileByUri(aUri);

			UpdateDatabaseTask task = new UpdateDatabaseTask(
					FileManagerPicturesActivity.this.getRootActivity());
			// The shared-state update runs through the task, not inline in this click handler.
			task.execute(aFile);

		} else {

			// Folder rows have no tag, so the folder is found by matching the name text held in
			// the second view of the row's first child LinearLayout.
			TextView folderName = (TextView) ((LinearLayout) vwParentRow
					.getChildAt(0)).getChildAt(1);

			RootFolder fold = fileManager.getFolderPhotos();
			IFolder aFolder = fold.getFolderByName((String) folderName
					.getText());

			UpdateDatabaseTask task = new UpdateDatabaseTask(
					FileManagerPicturesActivity.this.getRootActivity());
			task.execute(aFolder);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android
	 * .app.Activity#onRestoreInstanceState(android.os.Bundle
	 * )
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		// Inflates this screen's own menu resource, which must contain menu_update_to_pro for
		// onPrepareOptionsMenu to find it.
		inflater.inflate(R.menu.menu_file_manager_pictures_activity, menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Call the parent
		super.onOptionsItemSelected(item);

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onPrepareOptionsMenu(android.view.Menu
	 * )
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Define the options of the menu
		FeatureManager featureManager = FeatureManager.getInstance(this);
		boolean features = featureManager
				.isFeatureEnabled(FeatureManager.Features.DISABLED_FILES);

		MenuItem updateToProItem = menu
				.findItem(R.id.menu_update_to_pro);
		// The upgrade entry is visible exactly while DISABLED_FILES is off, the same condition
		// under which checkbox changes are blocked.
		updateToProItem.setVisible(!features);

		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see es.ralsafen.core.net.services.IMediaServerListener#
	 * onServerStarting ()
	 */
	@Override
	public void onServerStarting() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int,
	 * android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed = false;
		// Only the first key-down of a back press switches tabs. Held-key repeats and all other
		// keys fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Switch to the first tab
			Activity activity = this.getParent().getParent();
			// The activity two levels up the parent chain switches to tab 0 if it is an
			// ITabsActivity. Back is consumed either way, so this screen is not closed by it.
			if (activity instanceof ITabsActivity) {
				((ITabsActivity) activity).switchTab(0);
			}
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}

		return consumed;
	}

	/**
	 * Class that represents the ExpandableListAdapter
	 */
	public class MyExpandableAdapter extends BaseExpandableListAdapter {

		/**
		 * The same list object as the activity's mFolders; updateList changes it in place.
		 */
		private ArrayList<IFolder> folderData = null;
		private Context context;

		public MyExpandableAdapter(Context context,
				ArrayList<IFolder> arrFolder) {
			this.context = context;
			this.folderData = arrFolder;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.ExpandableListAdapter#getChild(int,
		 * int)
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {

			// Fetches the folder's file list on each call; childPosition must lie within its size.
			IFolder folder = this.folderData.get(groupPosition);
			List<IFile> list = folder.listAllFiles();

			return list.get(childPosition);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ExpandableListAdapter#getChildId(int,
		 * int)
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Children are identified by their position within the folder.
			return childPosition;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.ExpandableListAdapter#getChildView(int,
		 * int, boolean, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			View row = convertView;

			// Reuses a recycled row when one is given; its views are refreshed below only for File
			// items.
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(
						R.layout.layout_expandable_list_line_children, null);
			}

			TextView name = (TextView) row
					.findViewById(R.id.TextViewFileNameChildren);
			ImageView img = (ImageView) row.findViewById(R.id.ImageViewIcon);
			CheckBox checkbox = (CheckBox) row
					.findViewById(R.id.checkboxFavouritesSelectFile);

			Object item = this.getChild(groupPosition, childPosition);

			if (item instanceof File) {
				// The file ID as view id and the URI string as tag are what myCheckBoxClickHandler
				// reads to find the image and to tell it from a folder row.
				row.setId((int) ((File) item).getID());
				row.setTag(((File) item).getUri().toString());
				name.setText(((File) item).getName());
				checkbox.setChecked(((File) item).isShared());

				Bitmap photo = null;
				try {
					// Requests the media store's MINI_KIND thumbnail, using the file ID as the
					// image id.
					photo = MediaStore.Images.Thumbnails.getThumbnail(
							FileManagerPicturesActivity.this
									.getContentResolver(), ((File) item).getID(),
							MediaStore.Images.Thumbnails.MINI_KIND, null);
					// Scales to 80x80 without filtering and recycles the unscaled thumbnail, since
					// only the scaled copy is shown.
					Bitmap scaledPhoto = Bitmap.createScaledBitmap(photo, 80,
							80, false);
					photo.recycle();
					img.setImageBitmap(scaledPhoto);

				} catch (Exception e) {
					// Fall back to the default picture icon
					img.setImageDrawable(FileManagerPicturesActivity.this
							.getResources()
							.getDrawable(R.drawable.ic_tab_picture));
				}

			}

			return row;

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.ExpandableListAdapter#getChildrenCount(
		 * int)
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			// Counts the folder's current files the same way getChild lists them, so the count and
			// the indexes agree.
			IFolder folder = this.folderData.get(groupPosition);
			List<IFile> list = folder.listAllFiles();

			return list.size();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ExpandableListAdapter#getGroup(int)
		 */
		@Override
		public Object getGroup(int groupPosition) {
			return this.folderData.get(groupPosition);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ExpandableListAdapter#getGroupCount()
		 */
		@Override
		public int getGroupCount() {
			return this.folderData.size();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ExpandableListAdapter#getGroupId(int)
		 */
		@Override
		public long getGroupId(int groupPosition) {
			// A group is identified by its position in folderData.
			return groupPosition;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.ExpandableListAdapter#getGroupView(int,
		 * boolean, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(
						R.layout.layout_expandable_list_line_group, null);
			}

			Object folder = this.getGroup(groupPosition);
			TextView name = (TextView) row.findViewById(R.id.TextViewName);
			CheckBox checkbox = (CheckBox) row
					.findViewById(R.id.checkboxFavouritesSelectFolder);

			// The row's id is never set here, unlike in getChildView, which is the difference the
			// checkbox handler's NO_ID test depends on. Only Folder instances fill the name and
			// checkbox.
			if (folder instanceof Folder) {
				name.setText(((Folder) folder).getName());
				checkbox.setChecked(((Folder) folder).isShared());
			}

			return row;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.ExpandableListAdapter#hasStableIds()
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.ExpandableListAdapter#isChildSelectable
		 * (int, int)
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets child clicks reach onChildClick.
			return true;
		}

	}

}
