/*
 * Holds one file or folder entry: its ids, path, name, extension, uri, content type, shared flag,
 * database handler and UPnP item. Several setters report changes to a single optional
 * IItemChangedListener. setShared can also write the entry through the attached database. Two
 * entries are equal when their uris match.
 */
package es.ralsafen.core.filemanager;

import android.net.Uri;

import es.ralsafen.core.filemanager.database.FileDataBaseHandler;

import org.jupnp.support.model.item.Item;

public class File implements IFile {
    private long mID = 0;
    private long mParentID = 0;
    private String mPath = "";
    private String mName = "";
    private String mExtension = "";
    private String mFolderName;
    private boolean mShared = false;
    private boolean mFolder = false;
    private IContentTypes.ContentType mType = IContentTypes.ContentType.UNKNOWN;
    private Uri mUri;
    /**
     * Holds a single listener; setting a new one replaces the old one, and while it is null
     * changes go unreported.
     */
    private IItemChangedListener mListener = null;
    protected Item mItem = null;
    protected FileDataBaseHandler mDataBase = null;

    /**
     * Constructor
     */
    public File(){
        mFolder = false;
    }
    
    @Override
    public long getID() {
        return mID;
    }

    @Override
    public void setID(long id) {
        // Fires only on a real change, so setting the same id again sends no event; setParentID
        // behaves the same, while setPath, setName, setUri and setFileExtension fire every time.
        if (id != mID) {
            mID = id;
            fireItemChanged();
        }
    }

    @Override
    public boolean isShared() {
        return mShared;
    }

    @Override
    public void setShared(boolean shared, boolean notify) {
        // The notify flag gates both the database write and the events; with notify false the new
        // value is kept in memory only.
        if (shared != mShared) {
            mShared = shared;
            // Add to the data base
            if(mDataBase != null && notify){
                
                // Writes the whole entry, so the database receives the shared value assigned just
                // above.
                mDataBase.addFileOrUpdate(this);
            }
            
            if (notify) {                
                // The generic change event is sent before the shared-specific one, to the same
                // listener.
                fireItemChanged();
                fireItemSharedChanged();
            }
        }
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public void setPath(String path) {
        mPath = path;
        fireItemChanged();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
        fireItemChanged();
    }

    @Override
    public void setItemChangedListener(IItemChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void removeItemChangedListener() {
        mListener = null;
    }

    private void fireItemChanged() {
        if (mListener != null) {
            mListener.onItemChanged(this);
        }
    }

    private void fireItemSharedChanged() {
        if (mListener != null) {
            mListener.onItemSharedChanged(this);
        }
    }

    @Override
    public boolean isFolder() {
        return mFolder;
    }

    @Override
    public void setFolder(boolean folder) {
        // No change event is fired here, nor for the content type, folder name, database or item
        // setters.
        mFolder = folder;
    }

    @Override
    public long getParentID() {
        return mParentID;
    }

    @Override
    public void setParentID(long parentID) {
        if (parentID != mParentID) {
            mParentID = parentID;
            fireItemChanged();
        }
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public void setUri(Uri uri) {
        mUri = uri;
        fireItemChanged();
    }

    @Override
    public String getFileExtension() {
        return mExtension;
    }

    @Override
    public void setFileExtension(String extension) {
        mExtension = extension;
        fireItemChanged();
    }

    @Override
    public boolean equals(Object obj) {
        // Check the uri
        boolean equals = false;
        if (obj instanceof File) {
            File file = (File) obj;
            // Compares uris only, so entries with different names or paths but the same uri are
            // equal; the other entry's uri must be non-null.
            equals = file.getUri().equals(getUri());
        }

        return equals;
    }

    @Override
    public IContentTypes.ContentType getContentType() {
        return mType;
    }
    
    @Override
    public void setContentType(IContentTypes.ContentType type){
        mType = type;
    }

    public String toString() {
        return mName;
    }

    @Override
    public String getFolderName() {
        return mFolderName;
    }

    @Override
    public void setFolderName(String folderName) {
        mFolderName = folderName;
    }

    @Override
    public FileDataBaseHandler getDataBase() {
        return mDataBase;
    }

    @Override
    public void setDataBase(FileDataBaseHandler dataBase) {
        mDataBase = dataBase;      
    }

    @Override
    public Item getDidlObject() {
        return mItem;
    }

    @Override
    public void setDidlObject(Item item) {
        mItem = item;
    }
}
