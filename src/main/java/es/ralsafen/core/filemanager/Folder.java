/*
 * Keeps a folder's child files and folders in synchronized lists, sorted case-insensitively by
 * name after each add or remove, plus copy-on-write lists holding the shared subset of each. Each
 * child added through addFile or addFolder gets this folder as its change listener. Child changes
 * arrive in onItemChanged, which updates the shared lists and passes the change up to this
 * folder's own single listener, so events climb a chain of parents. setShared works the other way
 * and pushes the flag down to every child with send set to false. Shared-state events are passed
 * up unchanged by onItemSharedChanged.
 */
package es.ralsafen.core.filemanager;

import android.net.Uri;

import es.ralsafen.core.filemanager.database.FileDataBaseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Folder implements IFolder, IItemChangedListener {

	/**
	 * Copied into each child as its parent ID when the child is added; setID does not update
	 * children that are already held.
	 */
	private long mID = 0;
	private long mParentID = 0;
	private String mPath = "";
	private String mName = "";

	private boolean mShared = false;
	/**
	 * Set to true by the constructor; only setFolder changes it.
	 */
	private boolean mFolder = false;

	//Files
	private List<IFile> mFiles = null;
	/**
	 * Holds only children of mFiles that reported isShared; a copy-on-write list lets callers
	 * iterate the returned list while it is changed.
	 */
	private List<IFile> mFilesShared = null;

	//Folders
	private List<IFolder> mFolders = null;
	private List<IFolder> mFoldersShared = null;

	/**
	 * Only one listener slot: a later setItemChangedListener replaces the parent, and
	 * removeItemChangedListener leaves the item with no one to notify.
	 */
	private IItemChangedListener mListener = null;

	/**
	 * When null, setShared skips the database write and does nothing else differently.
	 */
	protected FileDataBaseHandler mDataBase = null;
	private Uri mUri;


	/**
	 * Both child lists are synchronized wrappers, so any caller that iterates them must lock on
	 * the list itself, as the methods below do.
	 */
	public Folder(){
		this.mFiles = Collections.synchronizedList(new ArrayList<IFile>());
		this.mFilesShared = new CopyOnWriteArrayList<IFile>();
		this.mFolders = Collections.synchronizedList(new ArrayList<IFolder>());
		this.mFoldersShared = new CopyOnWriteArrayList<IFolder>();
		this.mFolder = true;
	}


	@Override
	public long getID() {
		return mID;
	}

	@Override
	public void setID(long id) {
		this.mID = id;
		// Fires even if the ID did not change.
		this.fireItemChanged();
	}

	@Override
	public boolean isShared() {
		return this.mShared;
	}

	@Override
	public void setShared(boolean shared, boolean send) {
		// Does nothing when the flag already has this value, so repeated calls send no events and
		// write nothing to the database.
		if(shared != mShared){
			//Propagate the shared state to the files
			synchronized (this.mFiles) {
				for (IFile file : mFiles) {
					file.setShared(shared, false);
				}
			}
			// The shared list is rebuilt rather than edited: sharing a folder of 3 files leaves 3
			// entries, and unsharing leaves 0.
			synchronized (this.mFilesShared) {
				mFilesShared.clear();
				if(shared){
					this.mFilesShared.addAll(mFiles);
				}
			}

			//Propagate the shared state to the folders
			synchronized (this.mFolders) {
				for (IFolder folder : this.mFolders) {
					folder.setShared(shared, false);
				}
			}
			synchronized (this.mFoldersShared) {
				this.mFoldersShared.clear();
				if(shared){
					this.mFoldersShared.addAll(this.mFolders);
				}
			}

			// The flag is set only after every child has been updated.
			this.mShared = shared;

			//Update files on DataBase
			if(this.mDataBase != null && send){
				// Writes the whole file list, not only the shared files.
				this.mDataBase.addCollectionOfFiles(mFiles);
			}

			// With send set, listeners first get onItemChanged and then onItemSharedChanged, with
			// this folder as the source.
			if(send){
				this.fireItemChanged();
				this.fireItemSharedChanged(this);
			}
		}
	}

	@Override
	public String getPath() {
		return this.mPath;
	}

	@Override
	public void setPath(String path) {
		this.mPath = path;
		this.fireItemChanged();
	}

	@Override
	public String getName() {
		return this.mName;
	}

	@Override
	public void setName(String name) {
		this.mName = name;
		this.fireItemChanged();
	}

	@Override
	public List<IFile> listFilesShared() {
		return mFilesShared;
	}

	@Override
	public List<IFile> listAllFiles() {
		return mFiles;
	}

	@Override
	public void setItemChangedListener(IItemChangedListener listener) {
		this.mListener = listener;
	}

	@Override
	public void removeItemChangedListener() {
		this.mListener = null;
	}

	private void fireItemChanged(){
		if(this.mListener != null)
			this.mListener.onItemChanged(this);
	}

	/**
	 * Passes on the source it was given, which can be a child further down the tree, not this
	 * folder.
	 */
	private void fireItemSharedChanged(IItem source){
		if (this.mListener != null) {
			this.mListener.onItemSharedChanged(source);
		}
	}

	/**
	 * Called by a child whose listener is this folder. For a file that is in mFiles, its current
	 * isShared decides whether it joins or leaves mFilesShared. mShared becomes true when a file
	 * is added to the shared list and false once that list is empty. For example, with two shared
	 * files, unsharing one leaves size 1 and the folder stays shared, and unsharing the second
	 * sets it to false. For a folder child only mFoldersShared changes and mShared is left alone.
	 * Either way this folder then reports its own change upward.
	 */
	@Override
	public void onItemChanged(IItem source) {
		//Files
		if(source instanceof IFile){
			synchronized (this.mFiles) {
				if(this.mFiles.contains(source)){
					if(source.isShared()){
						if(!this.mFilesShared.contains(source)){
							this.mFilesShared.add((IFile)source);
							if(this.mFilesShared.size() > 0)
								this.mShared = true;
						}
					}
					else if(this.mFilesShared.contains(source)){
						this.mFilesShared.remove(source);
						if(this.mFilesShared.size() == 0)
							this.mShared = false;
					}
				}
				// Fires even when the source is not one of this folder's files.
				this.fireItemChanged();
			}//Folders
		}else if(source instanceof IFolder){
			synchronized (this.mFolders) {
				if(this.mFolders.contains(source)){
					if(source.isShared()){
						if(!this.mFoldersShared.contains(source))
							this.mFoldersShared.add((IFolder)source);
					}
					else if(this.mFoldersShared.contains(source))
						this.mFoldersShared.remove(source);
				}
				this.fireItemChanged();
			}
		}
	}

	@Override
	public void onItemSharedChanged(IItem source) {
		// The original source is kept, so the top listener learns which item changed sharing, not
		// which folder relayed it.
		this.fireItemSharedChanged(source);
	}

	/**
	 * Ignores a file that is already present, as judged by contains and so by equals. The file is
	 * detached from any old listener before the parent ID is set, so that change is not reported
	 * to its previous owner. A file that is already shared also marks this folder shared. Sorting
	 * calls compareToIgnoreCase on each name, so every file name must be non-null once there are
	 * two or more files.
	 */
	@Override
	public void addFile(IFile file, boolean send) {
		synchronized (this.mFiles) {
			if(!this.mFiles.contains(file)){
				file.removeItemChangedListener();
				file.setParentID(this.mID);
				this.mFiles.add(file);
				// Registered only after the add, so the file's later changes pass the contains
				// check in onItemChanged.
				file.setItemChangedListener(this);
				if(file.isShared()){
					this.mShared = true;
					if(!this.mFilesShared.contains(file)){
						this.mFilesShared.add(file);
					}
				}
				//Sorted List
				Collections.sort(this.mFiles, new Comparator<IFile>() {
					@Override
					public int compare(IFile lhs, IFile rhs) {
						return lhs.getName().compareToIgnoreCase(rhs.getName());
					}
				});
				
				// With send false the add is silent; this folder's listener is not told.
				if(send){
					this.fireItemChanged();
				}
			}
		}
	}

	@Override
	public void removeFile(IFile file, boolean send) {
		// The shared entry is removed before, and outside, the lock on mFiles.
		if(this.mFilesShared.contains(file))
			this.mFilesShared.remove(file);
		synchronized (this.mFiles) {
			if(this.mFiles.contains(file)){
				// Detached first, so the removed file no longer reports to this folder.
				file.removeItemChangedListener();
				this.mFiles.remove(file);
				//Sorted List
				Collections.sort(this.mFiles, new Comparator<IFile>() {
					@Override
					public int compare(IFile lhs, IFile rhs) {
						return lhs.getName().compareToIgnoreCase(rhs.getName());
					}
				});
				if(send){
					this.fireItemChanged();
				}
			}
		}
	}

	/**
	 * Works like addFile, except that a child folder that is already shared does not set this
	 * folder's own mShared flag.
	 */
	@Override
	public void addFolder(IFolder folder, boolean send) {
		synchronized (this.mFolders) {
			if(!this.mFolders.contains(folder)){
				// Detaching first keeps the setParentID change, which a Folder child reports, from
				// reaching a previous parent.
				folder.removeItemChangedListener();
				folder.setParentID(this.mID);
				this.mFolders.add(folder);
				
				Collections.sort(this.mFolders, new Comparator<IFolder>() {
					@Override
					public int compare(IFolder lhs, IFolder rhs) {
						return lhs.getName().compareToIgnoreCase(rhs.getName());
					}
				});
				
				// A child folder that is already shared goes into mFoldersShared at once.
				folder.setItemChangedListener(this);
				if(folder.isShared() && !this.mFoldersShared.contains(folder))
					this.mFoldersShared.add(folder);
				
				if(send){
					this.fireItemChanged();
				}
			}
		}
	}

	@Override
	public void removeFolder(IFolder folder, boolean send) {
		if(this.mFoldersShared.contains(folder))
			this.mFoldersShared.remove(folder);
		synchronized (this.mFolders) {
			if(this.mFolders.contains(folder)){
				folder.removeItemChangedListener();
				this.mFolders.remove(folder);
				Collections.sort(this.mFolders, new Comparator<IFolder>() {
					@Override
					public int compare(IFolder lhs, IFolder rhs) {
						return lhs.getName().compareToIgnoreCase(rhs.getName());
					}
				});
				if(send){
					this.fireItemChanged();
				}
			}	
		}
	}

	/**
	 * IFolder is tested first, so an item implementing both interfaces is treated as a folder; an
	 * item implementing neither is ignored.
	 */
	@Override
	public void addItem(IItem item, boolean send) {
		if(item instanceof IFolder)
			this.addFolder((IFolder)item, send);
		else if(item instanceof IFile)
			this.addFile((IFile)item, send);
	}

	@Override
	public void removeItem(IItem item, boolean send) {
		if(item instanceof IFolder)
			this.removeFolder((IFolder)item, send);
		else if(item instanceof IFile)
			this.removeFile((IFile)item, send);
	}

	@Override
	public String toString() {
		return this.mName;
	}


	@Override
	public boolean isFolder() {
		return this.mFolder;
	}


	@Override
	public void setFolder(boolean isFolder) {
		this.mFolder = isFolder;
	}


	@Override
	public long getParentID() {
		return this.mParentID;
	}


	@Override
	public void setParentID(long id) {
		this.mParentID = id;
		this.fireItemChanged();
	}
	
	@Override
	public List<IFolder> listFoldersShared() {
		return this.mFoldersShared;
	}

	@Override
	public List<IFolder> listAllFolders() {
		return this.mFolders;
	}


	@Override
	public Uri getUri() {
		return this.mUri;
	}


	@Override
	public void setUri(Uri Uri) {
		this.mUri = Uri;
	}

	/**
	 * Returns the first folder in name order whose name matches exactly, with case counted, or
	 * null if none matches.
	 */
	@Override
	public IFolder getFolderByName(String name) {
		synchronized (this.mFolders) {
			for (IFolder folder : this.mFolders) {
				if(folder.getName().equals(name))
					return folder;
			}
			return null;
		}
	}
	
	/**
	 * Compares the string form of each file's Uri with the argument, so every file scanned must
	 * have a non-null Uri.
	 */
	public IFile getFileByUri(String uri){
		return this.getFileByUri(uri, this.mFiles);
	}

	/**
	 * Locks the given list, which for the list from listAllFiles is the monitor its synchronized
	 * wrapper uses.
	 */
	public IFile getFileByUri(String uri, List<IFile> fileList){
		synchronized (fileList) {
			for (IFile file : fileList) {
				if(file.getUri().toString().equals(uri))
					return file;
			}
		}
		return null;
	}

	@Override
	public IFile getFileById(long id) {
		return this.getFileById(id, this.mFiles);
	}

	/**
	 * Linear scan; the first file with a matching ID wins, or null if none matches.
	 */
	public IFile getFileById(long id, List<IFile> fileList) {
		synchronized (fileList) {
			for (IFile file : fileList) {
				if(file.getID() == id)
					return file;
			}
		}
		return null;
	}

	@Override
	public FileDataBaseHandler getDataBase() {
		return this.mDataBase;
	}


	@Override
	public void setDataBase(FileDataBaseHandler dataBase) {
		this.mDataBase = dataBase;
	}
}
