/*
 * Lists the folders under the file manager's video root as an expandable list, with one group per
 * folder and one child row per file, and a checkbox that shows whether each file or folder is
 * shared. mFolders is one list owned by the activity and handed to the adapter by reference.
 * updateList refills it in place and notifies the adapter, and it runs on create, on resume, and
 * when the file manager reports that video content changed or a video refresh finished. Tapping a
 * FileManagerVideos child opens it in an external viewer. Toggling a checkbox either queues an
 * UpdateDatabaseTask for the matching item, or, when the feature is disabled, reverts the box and
 * shows an upgrade dialog. A first Back press asks the enclosing tab host to switch to tab 0.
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
import es.ralsafen.core.filemanager.File_Utils;
import es.ralsafen.core.filemanager.Folder;
import es.ralsafen.core.filemanager.IContentTypes;
import es.ralsafen.core.filemanager.IFile;
import es.ralsafen.core.filemanager.IFileManagerListener;
import es.ralsafen.core.filemanager.IFolder;
import es.ralsafen.core.filemanager.IItem;
import es.ralsafen.core.filemanager.RootFolder;
import es.ralsafen.core.filemanager.videos.FileManagerVideos;
import es.ralsafen.core.net.services.IMediaServerListener;
import es.ralsafen.core.ui.views.ICustomAlertDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Files browser to select the Video files to be shared
 */
public class FileManagerVideosActivity extends ParentActivity implements
		IMediaServerListener, ExpandableListView.OnChildClickListener, IFileManagerListener {
	/**
	 * The adapter holds this same list object, so it must be changed in place, never reassigned,
	 * or the adapter would keep showing the old list.
	 */
	private ArrayList<IFolder> mFolders = null;
	private MyExpandableAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager_videos_layout);
		// Must exist before initComponents, because the adapter is built around it and updateList
		// fills it.
		mFolders = new ArrayList<IFolder>();
		initComponents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(this);
		// Paired with detach in onPause, so the manager is attached only while the activity is in
		// the foreground.
		mediaServerCoreManager.attach(this);
		// On first start the list is loaded twice, once from initComponents and once here.
		updateList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(this);
		mediaServerCoreManager.detach(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager
				.getInstance(this);
		mediaServerCoreManager.removeMediaServerListener(this);
		mediaServerCoreManager.getFileManager().removeFileManagerListener(this);
	}

	private void initComponents() {
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(this);
		mediaServerCoreManager.addMediaServerListener(this);
		ExpandableListView listView = (ExpandableListView) findViewById(R.id.ExpandableListViewFoldersVideos);
		listView.setOnChildClickListener(this);
		// The adapter must be created before updateList runs, because updateList calls
		// adapter.notifyDataSetChanged and adapter starts out null.
		adapter = new MyExpandableAdapter(this, mFolders);
		listView.setAdapter(adapter);
		updateList();
		// The file manager listener is added only after the first load, so change callbacks arrive
		// after the list is already populated.
		mediaServerCoreManager.getFileManager().addFileManagerListener(this);
	}

	public void onServerStarted() {

	}

	@Override
	public void onServerStopping() {
	}

	public void onServerStoped() {

	}

	public void onServerError() {

	}

	public Activity getRootActivity() {
		return this;
	}

	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The click is consumed by returning true even when the child is not a FileManagerVideos
		// and nothing is launched.
		Object child = adapter.getChild(groupPosition, childPosition);
		if (child instanceof FileManagerVideos) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(((FileManagerVideos) child).getUri(), "video/*");
			startActivity(intent);
		}
		return true;
	}

	/**
	 * Reads folderData directly. Groups are the folders, and a group's children come from calling
	 * listAllFiles on that folder again on every call.
	 */
	public class MyExpandableAdapter extends BaseExpandableListAdapter {

		private Context context;
		private ArrayList<IFolder> folderData = null;

		public MyExpandableAdapter(Context context, ArrayList<IFolder> aData) {
			this.context = context;
			folderData = aData;
		}

		/**
		 * childPosition must be valid within the folder's listAllFiles result, otherwise List.get
		 * throws.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			IFolder folder = folderData.get(groupPosition);
			List<IFile> files = folder.listAllFiles();
			return files.get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no recycled view to reuse.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.layout_expandable_list_line_children, null);
			}

			TextView aTextView = (TextView) convertView
					.findViewById(R.id.TextViewFileNameChildren);
			ImageView aImageView = (ImageView) convertView
					.findViewById(R.id.ImageViewIcon);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.checkboxFavouritesSelectFile);
			Object child = this.getChild(groupPosition, childPosition);
			if (child instanceof File) {
				// The row's id and tag carry the file's ID and URI string. myCheckBoxClickHandler
				// reads them back from the checkbox's parent row to find the file.
				convertView.setId((int) ((File) child).getID());
				convertView.setTag((((File) child).getUri().toString()));
				aTextView.setText(((File) child).getName());
				check.setChecked(((File)child).isShared());
				try {
					String fileExtension = ((File) child).getFileExtension();
					// For AVI and MKV extensions no MediaStore thumbnail is requested, and the
					// generic movie icon is shown instead.
					if (!fileExtension.equalsIgnoreCase(File_Utils.MIME_TYPE_AVI) && 
							!fileExtension.equalsIgnoreCase(File_Utils.MIME_TYPE_MKV)){
						Bitmap thumb = MediaStore.Video.Thumbnails.getThumbnail(
								getContentResolver(), ((File) child).getID(),
								MediaStore.Video.Thumbnails.MINI_KIND, null);
						// The thumbnail is scaled to 80 by 80 pixels without filtering and without
						// keeping the aspect ratio. The original is recycled once the scaled copy
						// exists.
						Bitmap scaledThumb = Bitmap.createScaledBitmap(
								thumb, 80, 80, false);
						thumb.recycle();
						aImageView.setImageBitmap(scaledThumb);
					} else {
						aImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_movie));
					}
				} catch (Exception e) {
					// Any failure, for example getThumbnail returning null so that
					// createScaledBitmap throws, falls back to the movie icon.
					aImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_tab_movie));
				}
			}
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			IFolder iFolder = folderData.get(groupPosition);
			List<IFile> listAllFiles = iFolder.listAllFiles();
			return listAllFiles.size();
		}

		public Object getGroup(int groupPosition) {
			return folderData.get(groupPosition);
		}

		public int getGroupCount() {
			return folderData.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.layout_expandable_list_line_group, null);
			}
			Object group = this.getGroup(groupPosition);
			TextView aTextView = (TextView) convertView
					.findViewById(R.id.TextViewName);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.checkboxFavouritesSelectFolder);
			// Unlike child rows, group rows get no setId call here. myCheckBoxClickHandler treats
			// a parent row whose id is View.NO_ID as a folder row.
			if (group instanceof Folder) {
				aTextView.setText(((Folder) group).getName());
				check.setChecked(((Folder)group).isShared());
			}

			return convertView;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Replaces the contents of the shared mFolders list with the video root's current folders,
	 * then tells the adapter to redraw.
	 */
	private void updateList() {
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(this);
		RootFolder rootFolder = mediaServerCoreManager.getFileManager()
				.getFolderVideos();
		List<IFolder> listAllFolders = rootFolder.listAllFolders();
		mFolders.clear();
		mFolders.addAll(listAllFolders);
		adapter.notifyDataSetChanged();
	}

	public void onContentChanged(IContentTypes.ContentType aType) {
		if (aType == IContentTypes.ContentType.VIDEO) {
			updateList();
		}
	}

	public void onStartRefreshContent(IContentTypes.ContentType aType) {

	}

	public void onFinnishRefreshContent(IContentTypes.ContentType aType) {
		if (aType == IContentTypes.ContentType.VIDEO) {
			updateList();
		}
	}

	/**
	 * Finds out which item a clicked checkbox belongs to from the views around it, not from the
	 * adapter's data.
	 */
	public void myCheckBoxClickHandler(View v) {
		MediaServerCoreManager mediaServerCoreManager = MediaServerCoreManager.getInstance(this);
		FileManager fileManager = mediaServerCoreManager.getFileManager();
		// Get the LinearLayout view the Checkbox is in
		LinearLayout vwParentRow = (LinearLayout) v.getParent();
		// A file row carries the ID and URI tag set in getChildView. A folder row's id decides the
		// branch below.
		int myId = vwParentRow.getId();
		String myTag = (String) vwParentRow.getTag();		
		// Expects the checkbox to be the row's second child.
		CheckBox childAt = (CheckBox) vwParentRow.getChildAt(1);
		boolean aFeatureNASEnabled = FeatureManager.getInstance(this).isFeatureEnabled(FeatureManager.Features.DISABLED_FILES);
		if (!aFeatureNASEnabled){			
			// When the feature is disabled, the box is flipped back to its earlier state, which
			// undoes the click's toggle. An upgrade dialog tagged with the feature name is then
			// shown.
			childAt.setChecked(!childAt.isChecked());
			Bundle bm = new Bundle();
			bm.putString(ICustomAlertDialogListener.DIALOG_SUBTYPE, FeatureManager.Features.DISABLED_FILES.name());
			showFragmentDialog(ICustomAlertDialogListener.AlertDialogType.UPDATE_TO_PRO, bm);
		} else {
			if (myId != View.NO_ID) {
				RootFolder folderVideos = fileManager.getFolderVideos();
				// The file is looked up by the URI string stored in the row tag.
				IFile fileByUri = folderVideos.getFileByUri(myTag);
				UpdateDatabaseTask execute = new UpdateDatabaseTask(getRootActivity());
				execute.execute(new IItem[]{fileByUri});
			} else {
				// For a folder row, the first child of the checkbox's parent is a LinearLayout
				// whose second child is the name TextView. The folder is looked up by that
				// displayed name, so the name must match the folder name exactly.
				LinearLayout vwParentRowFolder = (LinearLayout) ((LinearLayout) v
						.getParent()).getChildAt(0);
				TextView textview = (TextView) vwParentRowFolder.getChildAt(1);
				RootFolder folderVideos = fileManager.getFolderVideos();
				IFolder folderByName = folderVideos.getFolderByName((String) textview
						.getText());
				UpdateDatabaseTask execute = new UpdateDatabaseTask(getRootActivity());
				// The update runs as an async task on the single chosen item. The checkbox already
				// shows the new state before the task finishes.
				execute.execute(new IItem[]{folderByName});
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_file_manager_videos_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Returns false after the superclass handles the item, so the item is reported as not
		// consumed here.
		return false;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean aFeatureNASEnabled = FeatureManager.getInstance(this).isFeatureEnabled(FeatureManager.Features.DISABLED_FILES);
		// Runs each time the menu is about to be shown, so the update-to-pro item is visible only
		// while the feature is disabled.
		menu.findItem(R.id.menu_update_to_pro).setVisible(!aFeatureNASEnabled);
		return super.onPrepareOptionsMenu(menu);
	}

	public void onServerStarting() {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
           // Only the first press, with a repeat count of 0, is handled here. Auto-repeated Back
           // events go to the default handling.
           if (event.getRepeatCount() == 0) {
        	   // go back to the first tab of the host
        	   Activity parent = getParent().getParent();
        	   if (parent instanceof ITabsActivity){
        		   ((ITabsActivity)parent).switchTab(0);
        	   }
           } else {
        	   retValue = super.onKeyDown(keyCode, event);
           }
           break;

        default:
           // Don't handle the event: allow event propagation
           retValue = super.onKeyDown(keyCode, event);
           break;
        }
		return retValue;
   }

	@Override
	public void onContentProvidersChanged(IContentTypes.ContentType aType) {
		
	}
}
