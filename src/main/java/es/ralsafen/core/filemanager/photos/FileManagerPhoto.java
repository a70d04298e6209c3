/*
 * Wraps one image row from the media store as an image file entry. The cursor constructor reads
 * columns by position from PROJECTION, so both must stay in step. It hands the same row and
 * resolver to MediaStorePhoto.
 */
package es.ralsafen.core.filemanager.photos;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;

import es.ralsafen.core.content.photos.MediaStorePhoto;
import es.ralsafen.core.filemanager.File;
import es.ralsafen.core.filemanager.IContentTypes;

public class FileManagerPhoto extends File
{
	/**
	 * Read by index: 0 id, 2 bucket name, 3 title, 4 display name, 6 MIME type.
	 */
	public static final String[] PROJECTION = new String[]{ 
		Images.Media._ID,
		Images.Media.DATE_ADDED,
		Images.Media.BUCKET_DISPLAY_NAME,
		Images.Media.TITLE,
		Images.Media.DISPLAY_NAME,
        Images.Media.SIZE,
        Images.Media.MIME_TYPE
	};
	
	public FileManagerPhoto(Cursor cursor, Uri uri, ContentResolver contentResolver)
	{
		this(uri);
		
		setID(cursor.getLong(0));
		
		if (!cursor.isNull(2)){
			// The bucket name becomes the folder name.
			this.setFolderName(cursor.getString(2));
			
		} 
		// The title is preferred; the display name is used when the title is null.
		if (!cursor.isNull(3)){
			this.setName(cursor.getString(3));			
		} else {
			this.setName(cursor.getString(4));
		}
		
		this.setFileExtension(cursor.getString(6));
		
		this.setDidlObject(new MediaStorePhoto(cursor, uri, contentResolver));
	}
	
	public FileManagerPhoto(Uri uri)
	{
		super();
		setContentType(IContentTypes.ContentType.IMAGES);
		setUri(uri); 
	}
}
