/*
 * Root of one content type's tree. It keeps the source Uris and rescans them on a background
 * thread in this order: updateItemsFromUri for each Uri (empty here), updateGenres, then
 * updateAlbums, which groups files into one child Folder per folder name. It then replaces this
 * type's database rows with the rebuilt list. While the volatile isUpdating is set, onItemChanged
 * leaves the root-level lists alone because the scan is rebuilding them. Refresh and sharing
 * events go through a Handler, so listeners run on the thread that built this object rather than
 * on the scan thread.
 */
package es.ralsafen.core.filemanager;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import es.ralsafen.core.filemanager.database.FileDataBaseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RootFolder extends Folder implements IRootFolder{

	/**
	 * addUri rejects duplicates; the refresh thread iterates this list.
	 */
	private ArrayList<Uri> mUris = null;

	/**
	 * Stops a second refresh from starting while one runs, and suppresses root-level shared-list
	 * upkeep in onItemChanged during a scan.
	 */
	private volatile boolean isUpdating = false;

	private ArrayList<IRootFolderListener> mRootFolderListener = null;

	/**
	 * Chooses which database rows a refresh loads and deletes, and is passed to refresh listeners;
	 * UNKNOWN until a subclass sets it.
	 */
	protected IContentTypes.ContentType mType = IContentTypes.ContentType.UNKNOWN;

	/**
	 * A separate field from Folder's mDataBase; refreshes use it, and updateAlbums gives it to
	 * each new album folder.
	 */
	protected FileDataBaseHandler mDatabase = null;

	protected Context mContext = null;

	private ArrayList<ISharedItemListener> mSharedListener = null;

	/**
	 * Holds the database contents for mType while a refresh runs and is cleared when the refresh
	 * ends.
	 */
	protected HashMap<String, IFile> mTempDataBase = null;
	
	/**
	 * Created in the constructor, so it is bound to that thread's Looper, and the constructor must
	 * run on a thread that has one.
	 */
	private Handler mHandler;

	public RootFolder(Context context){
		this.mContext = context;

		this.mUris = new ArrayList<Uri>();
		this.mRootFolderListener = new ArrayList<IRootFolderListener>();
		mDatabase = new FileDataBaseHandler(mContext);
		mTempDataBase = new HashMap<String, IFile>();
		mHandler = new Handler();
		mSharedListener = new ArrayList<ISharedItemListener>(); 
	}

	public Context getContext(){
		return this.mContext;
	}

	@Override
	public ContentResolver getContentResolver(){
		return this.mContext.getContentResolver();
	}

	@Override
	public ArrayList<Uri> listUris() {
		return this.mUris;
	}

	@Override
	public void addUri(Uri uri) {
		if(!this.mUris.contains(uri))
			this.mUris.add(uri);
	}

	@Override
	public void removeUri(Uri uri) {
		if(this.mUris.contains(uri))
			this.mUris.remove(uri);
	}

	/**
	 * Returns at once and does nothing while a refresh is running. Listeners get a start event,
	 * then the scan thread rebuilds the files, genres and albums, rewrites the database, and posts
	 * a finish event. isUpdating is cleared last, so item changes are handled at root level again
	 * only after the finish event has been queued.
	 */
	@Override
	public void updateAllItemsFromAllUri() {
		if(!isUpdating){
			isUpdating = true;
			fireOnStartRefresh();
			new Thread(){
				@Override
				public void run() {
					// Empties the previous map before the field is replaced with a fresh snapshot.
					mTempDataBase.clear();
					mTempDataBase = mDatabase.getAllFilesByTypeReturnHashMap(mType);
					listFilesShared().clear();
					// The file-list lock is held for the whole scan, so other code that locks the
					// list never sees it half rebuilt.
					synchronized (listAllFiles()) {
						listAllFiles().clear();
						for(Uri uri : mUris){
							updateItemsFromUri(uri);
						}
					}
					// Albums come after the scan because updateAlbums reads the file list it just
					// filled.
					updateGenres();
					updateAlbums();

					// Delete then add, so the stored rows for this type end up matching exactly
					// the rebuilt file list.
					mDatabase.deleteAllFilesByType(mType);
					synchronized (listAllFiles()) {
						mDatabase.addCollectionOfFiles(listAllFiles());	
					}
					mTempDataBase.clear();
					
					fireOnFinnishRefresh();
					isUpdating = false;
				}
			}.start();

		}
	}

	@Override
	public void updateAlbums(){
		List<IFolder> folders = listAllFolders();
		folders.clear();
		this.listFoldersShared().clear();
		List<IFile> files = listAllFiles();

		synchronized (files) {
			Iterator<IFile> iFile = files.iterator();
			boolean added = false;
			while(iFile.hasNext()){
				IFile file = iFile.next();
				added = false;
				if(file.getFolderName() == null)
					continue;

				synchronized (folders) {
					Iterator<IFolder> iFolder = folders.iterator();
					while(iFolder.hasNext()){
						IFolder folder = iFolder.next();
						if(folder.getName().equals(file.getFolderName())){
							folder.addFile(file, true);
							added = true;
							break;
						}
					}
				}
				// The new folder has no listener yet, so its addFile notification goes nowhere.
				// addFolder then sets its parent ID and registers this root as its listener.
				if(!added){
					Folder folder = new Folder();
					folder.setName(file.getFolderName());
					folder.addFile(file, true);
					folder.setDataBase(mDatabase);
					this.addFolder(folder, true);
				}
			}
		}
	}

	/**
	 * Example: the root holds a(X) and n(null) and folder X holds a. Removing files that have a
	 * folder name leaves n, appending X's files gives n, a, and the shared list is then refilled
	 * from that result, which is not re-sorted.
	 */
	private void updateRootFiles(){
		// Rebuilds the root file list as its files without an album plus all folders' files, then
		// rederives the shared subset.
		List<IFile> allFiles = this.listAllFiles();
		synchronized (allFiles) {
			List<IFile> filesShared = listFilesShared();
			synchronized (filesShared) {
				filesShared.clear();
				Iterator<IFile> rootFiles = allFiles.iterator();
				while(rootFiles.hasNext()){
					// Removing through the iterator while holding the list's lock avoids a
					// ConcurrentModificationException.
					if(rootFiles.next().getFolderName() != null)
						rootFiles.remove();
				}
				synchronized (listAllFolders()) {
					Iterator<IFolder> folders = listAllFolders().iterator();
					while(folders.hasNext()){
						IFolder folder = folders.next();
						List<IFile> files = folder.listAllFiles();
						synchronized (files) {
							allFiles.addAll(files);
						}
					}
				}
				
				Iterator<IFile> files = allFiles.iterator();
				while(files.hasNext()){
					IFile file = files.next();
					if(file.isShared())
						filesShared.add(file);
				}				
			}
		}
	}

	@Override
	public void addSharedItemListener(ISharedItemListener listener) {
		if(!mSharedListener.contains(listener))
			mSharedListener.add(listener);
	}

	@Override
	public void removeSharedItemListener(ISharedItemListener listener) {
		if(mSharedListener.contains(listener))
			mSharedListener.remove(listener);
	}

	/**
	 * Posted to the Handler, so listeners run later on its Looper thread, even when the event
	 * starts on the scan thread. Null entries are skipped.
	 */
	public void fireOnFileSharedEvent(final IFile aFile, final IContentTypes.ContentType aType){
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(ISharedItemListener listener : mSharedListener){
					if(listener != null)
						listener.onFileSharedEvent(aFile, aType);
				}
			}
		});	
	}

	public void fireOnFolderSharedEvent(final IFolder aFolder, final IContentTypes.ContentType aType){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(ISharedItemListener listener : mSharedListener){
					if(listener != null)
						listener.onFolderSharedEvent(aFolder, aType);
				}
			}
		});	
	}

	@Override
	public void addRootFolderListener(IRootFolderListener listener) {
		if(!mRootFolderListener.contains(listener))
			mRootFolderListener.add(listener);

	}

	@Override
	public void removeRootFolderListener(IRootFolderListener listener) {
		if(mRootFolderListener.contains(listener))
			mRootFolderListener.remove(listener);
	}

	/**
	 * mType is read when the posted task runs, not when it is posted.
	 */
	public void fireOnStartRefresh(){
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(IRootFolderListener listener : mRootFolderListener){
					if(listener != null)
						listener.onStartRefresh(mType);
				}
			}
		});
	}

	public void fireOnFinnishRefresh(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				for(IRootFolderListener listener : mRootFolderListener){
					if(listener != null)
						listener.onFinnishRefresh(mType);
				}
			}
		});		
	}
	
	/**
	 * The super call first updates Folder-level shared lists and notifies this root's own
	 * listener. Outside a refresh, a file source is then added to or removed from the root shared
	 * list to match its isShared. A folder source instead triggers a full updateRootFiles rebuild.
	 */
	@Override
	public void onItemChanged(IItem source){
		//Update RootFolder File Shared List
		super.onItemChanged(source);

		if(!isUpdating){
			if(source instanceof IFile){
				List<IFile> filesShared = this.listFilesShared();
				if(source.isShared()){
					if(!filesShared.contains(source)){
						filesShared.add((IFile)source);
					}
				}else{
					if(filesShared.contains(source)){
						filesShared.remove(source);
					}
				}
			}else if(source instanceof IFolder){
				this.updateRootFiles();
			}
		}
	}

	/**
	 * Replaces Folder's upward forwarding: this root's own listener gets no shared event.
	 * Shared-item listeners are told instead, using the file's own content type for a file and
	 * this root's mType for a folder.
	 */
	@Override
	public void onItemSharedChanged(IItem source){		
		if(source instanceof IFile){
			IFile file = (IFile)source;
			this.fireOnFileSharedEvent(file, file.getContentType());
		}else if(source instanceof IFolder){
			this.fireOnFolderSharedEvent((IFolder) source, mType);
		}
	}
	
	@Override
	public void updateGenres() {}

	@Override
	public void updateItemsFromUri(Uri uri) {}
}
