/*
 * Common contract for files and folders: ID, parent ID, path, name and Uri, a shared flag whose
 * setter takes a send flag, one change-listener slot, and an optional database handler. Folder
 * implements it and listens to its own children.
 */
package es.ralsafen.core.filemanager;

import android.net.Uri;

import es.ralsafen.core.filemanager.database.FileDataBaseHandler;

public interface IItem {

	public long getID();
	
	public void setID(long id);
	
	public void setFolder(boolean isFolder);
	
	public boolean isFolder();
	
	public boolean isShared();
	
	public void setShared(boolean shared, boolean send);
	
	public long getParentID();
	
	public void setParentID(long id);
	
	public String getPath();
	
	public void setPath(String path);
	
	public String getName();

	public void setName(String name);
	
	public void setItemChangedListener(IItemChangedListener listener);
	
	public void removeItemChangedListener();
	
	public Uri getUri();
	
	public void setUri(Uri Uri);

	public FileDataBaseHandler getDataBase();

	public void setDataBase(FileDataBaseHandler dataBase);
	
}
