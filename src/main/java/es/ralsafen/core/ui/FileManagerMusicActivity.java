/*
 * Shows the device's music folders and their tracks in a two-level expandable list, lets the user
 * open a track in an external player, and lets the user toggle each folder's or track's shared
 * flag through checkboxes. Folder data comes from the music root folder of the
 * MediaServerCoreManager's FileManager. It is copied into mFolders, which the adapter reads
 * directly, and is reloaded on resume and whenever the file manager reports that audio content
 * changed or finished refreshing. A checkbox change runs an UpdateDatabaseTask on the matching
 * file or folder, but only when the DISABLED_FILES feature is enabled; otherwise the checkbox is
 * reverted and an upgrade dialog is shown.
 */
package es.ralsafen.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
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
import es.ralsafen.core.filemanager.music.FileManagerMusic;
import es.ralsafen.core.net.services.IMediaServerListener;
import es.ralsafen.core.ui.views.ICustomAlertDialogListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as a media server listener and a file manager listener in initComponents and
 * removes both in onDestroy, so each registration lasts the activity's whole lifetime.
 */
public class FileManagerMusicActivity extends ParentActivity implements
		IMediaServerListener, ExpandableListView.OnChildClickListener, IFileManagerListener {

	/* Member variables */
	private ArrayList<IFolder> mFolders = null;

	/**
	 * Created once in initComponents and kept so that updateList can notify it and onChildClick
	 * can resolve clicked children through it.
	 */
	private MyExpandableAdapter adapter = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView has to run before initComponents, which looks up the list view in this
		// layout. mFolders has to exist before the adapter is built around it.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.file_manager_music_layout);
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
		// Pairs with the detach in onPause, so the core manager holds this activity only while it
		// is in the foreground. The list is reloaded on every resume, so changes made while paused
		// show up on return.
		super.onResume();

		// Attach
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
		
		// Detach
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
		// Both removals mirror the two add calls in initComponents; without them the core manager
		// would keep calling back into a destroyed activity.
		mediaServerCoreManager.removeMediaServerListener(this);
		mediaServerCoreManager.getFileManager().removeFileManagerListener(this);

	}

	/* INITIALIZATION METHODS */

	/**
	 * Method that initializes all the view components
	 */
	private void initComponents() {

		// Runs once from onCreate. It wires the child-click listener and the adapter, fills the
		// list, and registers for file manager events only after the adapter exists, because those
		// events call updateList, which notifies the adapter.
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);
		mediaServerCoreManager.addMediaServerListener(this);

		final ExpandableListView expListView = (ExpandableListView) this
				.findViewById(R.id.ExpandableListViewFoldersMusic);
		expListView
				.setOnChildClickListener(this);

		// Set the adapter
		this.adapter = new MyExpandableAdapter(this, this.mFolders);
		// The adapter is given mFolders itself, not a copy, so every later updateList that refills
		// mFolders is seen by the adapter.
		expListView.setAdapter(this.adapter);

		// Fills the list right away so the first frame shows data; onResume repeats this shortly
		// after.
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
	 * Returns this activity as the context for UpdateDatabaseTask.
	 */
	public Activity getRootActivity() {
		return FileManagerMusicActivity.this;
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

		if (item instanceof FileManagerMusic) {
			// Play with a player
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(((FileManagerMusic) item).getUri(), "audio/*");
			this.startActivity(intent);
		}

		// Returning true tells the ExpandableListView that the click was consumed, whatever the
		// item was.
		return true;
	}

	/**
	 * Method that updates the list
	 */
	private void updateList() {

		// Reads the full folder list from the music root folder on every call; nothing is cached
		// between calls.
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);

		List<IFolder> data = mediaServerCoreManager.getFileManager()
				.getFolderMusic().listAllFolders();

		// Clears and refills the existing list in place instead of assigning a new one, because
		// the adapter holds a reference to this same ArrayList. A new list would leave the adapter
		// showing stale data.
		this.mFolders.clear();
		this.mFolders.addAll(data);
		// Without this notification the list view would keep its old group and child counts and
		// could index past the new data.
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
		// Events for other content types are ignored, so only audio changes reload this list.
		if (aType == IContentTypes.ContentType.AUDIO) {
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
		// A finished audio refresh reloads the list as well, so folders found by the scan appear
		// without the user leaving the screen.
		if (aType == IContentTypes.ContentType.AUDIO) {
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

		// Receives the clicked checkbox. Its parent must be a LinearLayout row built by the
		// adapter: child rows carry the file's ID as the view id and its URI string as the tag,
		// while group rows are recognised by an id of View.NO_ID.
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);
		FileManager fileManager = mediaServerCoreManager.getFileManager();

		LinearLayout vwParentRow = (LinearLayout) v.getParent();
		int id = vwParentRow.getId();
		String aUri = (String) vwParentRow.getTag();
		// Takes the row's second child as the checkbox; this depends on the order of views in the
		// row layouts.
		CheckBox childCheckbox = (CheckBox) vwParentRow.getChildAt(1);

		// Comprobamos que el usuario tenga activado el limite de librerias
		FeatureManager featureManager = FeatureManager.getInstance(this);
		boolean features = featureManager
				.isFeatureEnabled(FeatureManager.Features.DISABLED_FILES);

		// When the feature is off, the state is not persisted. The click has already toggled the
		// checkbox, so toggling it again restores what the user saw before; for example, a checked
		// box that was just unchecked becomes checked again.
		if (!features) {
			// Undo the checkbox change
			boolean actualState = childCheckbox.isChecked();
			childCheckbox.setChecked(!actualState);

			final Bundle b = new Bundle();
			b.putString(ICustomAlertDialogListener.DIALOG_SUBTYPE,
					FeatureManager.Features.DISABLED_FILES.name());
			// The subtype string tells the dialog which feature caused the upgrade prompt.
			this.showFragmentDialog(
					ICustomAlertDialogListener.AlertDialogType.UPDATE_TO_PRO, b);
			
			// Returning here means no database task runs while the feature is disabled.
			return;
		}

		// A set id means getChildView tagged this row, so it is a track row and the URI tag
		// identifies the file.
		if (id != View.NO_ID) {

			// Obtain the current folder depending on the action
			RootFolder fold = fileManager.getFolderMusic();
			// Resolves the track by the URI string stored as the row's tag in getChildView.
			IFile aFile = fold.getFileByUri(aUri);

			UpdateDatabaseTask task = new UpdateDatabaseTask(
					FileManagerMusicActivity.this.getRootActivity());
			// The database update runs through the task rather than inline in this click handler.
			task.execute(aFile);

		} else {

			// Group rows have no URI tag, so the folder is found by the text of the second view
			// inside the row's first child LinearLayout, matched by name.
			TextView folderName = (TextView) ((LinearLayout) vwParentRow
					.getChildAt(0)).getChildAt(1);

			RootFolder fold = fileManager.getFolderMusic();
			// Folders are matched by displayed name, so two folders with the same name resolve to
			// whichever one getFolderByName returns.
			IFolder aFolder = fold.getFolderByName((String) folderName
					.getText());

			UpdateDatabaseTask task = new UpdateDatabaseTask(
					FileManagerMusicActivity.this.getRootActivity());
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
	 * android.app.Activity#onRestoreInstanceState(android.os.Bundle)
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
		inflater.inflate(R.menu.menu_file_manager_music_activity, menu);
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
	 * android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Define the options of the menu
		FeatureManager featureManager = FeatureManager.getInstance(this);
		boolean features = featureManager
				.isFeatureEnabled(FeatureManager.Features.DISABLED_FILES);

		MenuItem updateToProItem = menu
				.findItem(R.id.menu_update_to_pro);
		// The upgrade menu entry is shown only while DISABLED_FILES is off, which matches when
		// myCheckBoxClickHandler shows its upgrade dialog.
		updateToProItem.setVisible(!features);

		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see es.ralsafen.core.net.services.IMediaServerListener#onServerStarting
	 * ()
	 */
	@Override
	public void onServerStarting() {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed = false;
		// Only the first key-down of a back press is handled here. Repeats from a held key (repeat
		// count above zero) and all other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Switch to the first tab
			Activity activity = this.getParent().getParent();
			// Goes two levels up the activity parent chain; if that activity is an ITabsActivity,
			// back selects tab 0 instead of closing this screen. Back is consumed even when no tab
			// switch happens.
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
		 * folderData is the activity's mFolders list, so refills done by updateList are read here
		 * directly.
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

			// Asks the folder for its file list on every call, so children always reflect the
			// folder's current contents. childPosition must be within that list's size.
			IFolder folder = this.folderData.get(groupPosition);
			List<IFile> list = folder.listAllFiles();

			return list.get(childPosition);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// A child's id is its position within its folder.
			return childPosition;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.ExpandableListAdapter#getChildView(int, int,
		 * boolean, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			View row = convertView;

			// A recycled row is reused as is, and its views are overwritten below only for music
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

			if (item instanceof FileManagerMusic) {
				// The file ID becomes the view id and the URI string becomes the tag;
				// myCheckBoxClickHandler reads both to tell a track row from a folder row and to
				// find the file.
				row.setId((int) ((File) item).getID());
				row.setTag(((File) item).getUri().toString());
				name.setText(((File) item).getName());
				checkbox.setChecked(((File) item).isShared());

				// Obtain the album art
				String album = String.valueOf(((FileManagerMusic) item).getAlbumId());
				String albumArtworkUri = "content://media/external/audio/albumart/"
						+ album;

				Uri uri = Uri.parse(albumArtworkUri);

				Bitmap artworkBitmap = null;
				// The try-with-resources block closes the stream after decoding, and also when an
				// exception sends control to the fallback.
				try (InputStream inStream = getContentResolver()
						.openInputStream(uri)) {
					Bitmap ph = BitmapFactory.decodeStream(inStream);

					// The art is scaled to 80x80 without filtering. The full-size decode is
					// recycled at once because only the scaled copy is kept.
					artworkBitmap = Bitmap.createScaledBitmap(ph, 80, 80, false);
					ph.recycle();

				} catch (Exception e) {
					// Fall back to the default song icon
					Bitmap ph = BitmapFactory.decodeResource(context
							.getResources(), R.drawable.song_icon);

					// Any exception while opening, decoding or scaling the art falls back to the
					// bundled song icon, scaled the same way.
					artworkBitmap = Bitmap.createScaledBitmap(ph, 80, 80, false);
					ph.recycle();

				}

				// The icon is replaced only when a bitmap was produced; otherwise a recycled row
				// keeps its old image.
				if (artworkBitmap != null) {
					img.setImageBitmap(artworkBitmap);
				}

			}

			return row;

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.ExpandableListAdapter#getChildrenCount(int
		 * )
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			// Queries the folder's file list again, the same way getChild does, so the count and
			// the children come from the same source.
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
			// A group's id is its position in folderData.
			return groupPosition;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.widget.ExpandableListAdapter#getGroupView(int,
		 * boolean, android.view.View, android.view.ViewGroup)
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

			// Unlike getChildView, this never calls setId on the row; myCheckBoxClickHandler
			// relies on that difference through its NO_ID test. Name and checkbox are filled only
			// for Folder instances.
			if (folder instanceof Folder) {
				name.setText(((Folder) folder).getName());
				checkbox.setChecked(((Folder) folder).isShared());
			}

			return row;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ExpandableListAdapter#hasStableIds()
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
