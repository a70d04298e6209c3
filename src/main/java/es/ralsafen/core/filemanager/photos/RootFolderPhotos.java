/*
 * Fills the image root folder from a media store content Uri. The query is sorted by date added,
 * newest first. Each row becomes a FileManagerPhoto whose shared flag starts from the default
 * preference. If its per-row Uri is found in mTempDataBase, it takes that earlier entry's flag
 * instead, and it is then added with addFile.
 */
package es.ralsafen.core.filemanager.photos;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;

import es.ralsafen.core.common.PreferencesData;
import es.ralsafen.core.filemanager.IContentTypes;
import es.ralsafen.core.filemanager.IFile;
import es.ralsafen.core.filemanager.RootFolder;

public class RootFolderPhotos extends RootFolder
{

	public RootFolderPhotos(Context context)
	{
		super(context);
		mType = IContentTypes.ContentType.IMAGES;
	}

	@Override
	public void updateItemsFromUri(Uri uri)
	{
	
		// Only content: Uris are queried; any other scheme returns at once.
		if (!uri.getScheme().equals("content"))				
		{
			return;
		}
		
		PreferencesData preferencesdata = PreferencesData.getInstance(mContext);
		ContentResolver cr = getContentResolver();
		if (cr == null)
			return;
		
		Cursor cFile = null;
		
		try { 
			cFile = cr.query(uri, FileManagerPhoto.PROJECTION, null, null, Images.ImageColumns.DATE_ADDED + " desc");
		} catch (SecurityException e) {
			e.printStackTrace();
			return;
		}
		
		if (cFile == null)
		{
			return;
		}
		
		if (!cFile.moveToFirst())
		{
			cFile.close();
			return;
		}
		
		do
		{
			// The row id appended to the query Uri gives the key looked up in mTempDataBase.
			Uri uriFile = ContentUris.withAppendedId(uri, cFile.getLong(0));
			// A row that throws is skipped silently and the scan goes on.
			try
			{
				IFile tempFile = mTempDataBase.get(uriFile.toString());
				FileManagerPhoto file = new FileManagerPhoto(cFile, uriFile, cr);
				file.setDataBase(mDatabase);
				file.setShared(preferencesdata.isShareNewContentByDefault(), false); // New content follows the default sharing preference
							
				if (tempFile != null)
				{
					file.setShared(tempFile.isShared(), false);
				}
				addFile(file, false);
			}
			catch (Exception ex)
			{
			}
		}
		while (cFile.moveToNext());
		
		cFile.close();
	}
	
}
