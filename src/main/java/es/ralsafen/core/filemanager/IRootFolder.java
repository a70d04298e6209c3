/*
 * Top of a content tree: holds source Uris, rescans them into items, rebuilds album and genre
 * groupings, supplies a ContentResolver, and manages refresh and shared-item listeners.
 */
package es.ralsafen.core.filemanager;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.ArrayList;

public interface IRootFolder {

	public ArrayList<Uri> listUris();

	public void addUri(Uri pUri);

	public void removeUri(Uri pUri);

	public void updateAllItemsFromAllUri() throws Exception;

	public void updateItemsFromUri(Uri uri) throws Exception;

	public void updateAlbums();

	public void updateGenres();

	public ContentResolver getContentResolver();

	public void addRootFolderListener(IRootFolderListener listener);

	public void removeRootFolderListener(IRootFolderListener listener);

	public void addSharedItemListener(ISharedItemListener listener);

	public void removeSharedItemListener(ISharedItemListener listener);

}
