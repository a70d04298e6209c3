/*
 * Container contract: lists of all and shared child files and folders, adds and removes with a
 * send flag that controls notification, and lookup of a folder by name or a file by ID.
 */
package es.ralsafen.core.filemanager;

import java.util.List;

public interface IFolder extends IItem {
	
	public List<IFolder> listFoldersShared();
	
	public List<IFolder> listAllFolders();
	
	public List<IFile> listFilesShared();
	
	public List<IFile> listAllFiles();
	
	public void addFile(IFile file, boolean send);
	
	public void removeFile(IFile file, boolean send);
	
	public void addFolder(IFolder folder, boolean send);
	
	public void removeFolder(IFolder folder, boolean send);
	
	public void addItem(IItem item, boolean send);
	
	public void removeItem(IItem item, boolean send);
	
	public IFolder getFolderByName(String name);
	
	public IFile getFileById(long id);
	
}
