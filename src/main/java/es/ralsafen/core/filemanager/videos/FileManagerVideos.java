/*
 * Builds one video entry from a MediaStore row, and the cursor constructors read the row by column
 * position in the order of PROJECTION: 0 id, 2 album, 3 title, 4 display name, 6 MIME type. Both
 * cursor constructors first call the Uri constructor, which marks the entry as video and stores
 * its uri. They then fill id, folder, name and extension, and attach a MediaStoreVideo built from
 * the same cursor.
 */
package es.ralsafen.core.filemanager.videos;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import es.ralsafen.core.content.videos.MediaStoreVideo;
import es.ralsafen.core.filemanager.File;
import es.ralsafen.core.filemanager.File_Utils;
import es.ralsafen.core.filemanager.IContentTypes;

public class FileManagerVideos extends File
{
	/**
	 * VIDEO PROJECTION
	 */
	public static final String[] PROJECTION = new String[] {
		MediaStore.Video.Media._ID, 
		MediaStore.Video.Media.DATE_ADDED,
		MediaStore.Video.Media.ALBUM,
		MediaStore.Video.Media.TITLE,
		MediaStore.Video.Media.DISPLAY_NAME,
		MediaStore.Video.Media.SIZE,
		MediaStore.Video.Media.MIME_TYPE,
		MediaStore.Video.Media.DURATION };
	
	public FileManagerVideos(Cursor cursor, Uri contentUriVideo)
	{
		this(contentUriVideo);
		// Column 0 is the _ID column of PROJECTION.
		setID(cursor.getLong(0));
		
		//------------------------------------------------------
		//PARENT FOLDER
		if(!cursor.isNull(2))
		{
			setFolderName(cursor.getString(2));
		}//if
		
		//------------------------------------------------------
		//NAME		
		if(!cursor.isNull(3))
		{
			// The title is preferred; a null title falls back to the display name in column 4.
			setName(cursor.getString(3));
		}
		else
		{
			setName(cursor.getString(4));
		}//if
		
		//------------------------------------------------------
		//FILE EXTENSION
		setFileExtension(cursor.getString(6));
		

		//------------------------------------------------------
		//DIDL
		setDidlObject(new MediaStoreVideo(cursor, contentUriVideo));
	}
	
	public FileManagerVideos(Uri contentUriVideo)
	{
		super();
		setContentType(IContentTypes.ContentType.VIDEO);
		setUri(contentUriVideo);
	}
	
	public FileManagerVideos(Cursor cursor, Uri contentUriVideo, String folderName)
	{
		this(contentUriVideo);
		setID(cursor.getLong(0));
		
		//------------------------------------------------------
		//PARENT FOLDER
		if(folderName != null)
		{
			// An explicit folder name overrides whatever column 2 holds.
			setFolderName(folderName);
		}
		else if(!cursor.isNull(2))
		{
			setFolderName(cursor.getString(2));
		}//if
		
		//------------------------------------------------------
		//NAME		
		if(!cursor.isNull(3))
		{
			setName(cursor.getString(3));
		}
		else
		{
			setName(cursor.getString(4));
		}//if
		
		//------------------------------------------------------
		//FILE EXTENSION		
		String fileExt = "";
		// A null display name leaves fileExt empty, so the AVI test below fails and column 6 is
		// used.
		if (!cursor.isNull(4)) {
			fileExt = File_Utils.getExtensionFileFromPath(cursor.getString(4)); 
		}
		
		// The match ignores case, so "clip.AVI" and "clip.avi" both take the AVI constant instead
		// of the cursor's MIME type.
		if(fileExt.equalsIgnoreCase(File_Utils.EXTENSION_AVI)) {
			setFileExtension(File_Utils.MIME_TYPE_AVI);			
		}
		else {
			setFileExtension(cursor.getString(6));
		}

		//------------------------------------------------------
		//DIDL
		setDidlObject(new MediaStoreVideo(cursor, contentUriVideo, folderName));
	}

}
