package es.ralsafen.core.filemanager.videos;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import es.ralsafen.core.common.PreferencesData;
import es.ralsafen.core.filemanager.File_Utils;
import es.ralsafen.core.filemanager.IContentTypes;
import es.ralsafen.core.filemanager.IFile;
import es.ralsafen.core.filemanager.RootFolder;

/**
 * Root folder that fills itself with videos from the MediaStore.
 */
public class RootFolderVideos extends RootFolder
{
	public RootFolderVideos(Context context)
	{
		super(context);
		mType = IContentTypes.ContentType.VIDEO;
	}


	@Override
	public void updateItemsFromUri(Uri contentUriVideo)
	{				
		PreferencesData prefData = PreferencesData.getInstance(mContext);
		
		ContentResolver cr = getContentResolver();
		if (cr == null) {
			return;
		}
		
		Cursor cursor = null;			

		try 
		{
			// Newest first; a SecurityException leaves cursor null and the scan ends silently.
			cursor = cr.query(contentUriVideo, FileManagerVideos.PROJECTION, 
					  null, null,
					  MediaStore.Video.VideoColumns.DATE_ADDED + " desc");
		} 
		catch (SecurityException secExc)
		{
			secExc.printStackTrace();
		} 	
		
		if (cursor == null) {
			return;
		}
		
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
					
		do{		
			
			// Each item gets its own row uri, which is also the key into the previous database.
			Uri uri = ContentUris.withAppendedId(contentUriVideo, cursor.getLong(0));
			
			try
			{
				//Entry previously known for this uri, if any
				IFile tmpFmv = mTempDataBase.get(uri.toString());
				
				FileManagerVideos fm = new FileManagerVideos(cursor, uri);
				
				//New items take the shared state configured in the preferences
				fm.setDataBase(mDatabase);
				// Default first, then overridden below, so known items keep their earlier shared
				// state.
				fm.setShared(prefData.isShareNewContentByDefault(), false);
				
				//If the item was already known, keep its previous shared state
				if (tmpFmv!= null) {
					fm.setShared(tmpFmv.isShared(), false);
				}
				
				//NOTIFY == FALSE because IT ISN'T NEEDED until all files are analyzed.
				addFile(fm, false);
			}
			catch(Exception e){}
			
		}while(cursor.moveToNext());
			
		cursor.close();
		
		// Only the external volume gets the extra Files-table pass, for formats it may not index
		// as video.
		if (contentUriVideo.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
			searchSpecialVideoFormats();
		}
	}
		
	/**
	 * Scans the Files table for names ending in avi or flv, matched by the LIKE patterns below.
	 */
	private void searchSpecialVideoFormats()
	{
		PreferencesData prefData = PreferencesData.getInstance(mContext);
		
		ContentResolver cr = getContext().getContentResolver();
		Uri uri = MediaStore.Files.getContentUri("external");
		
		String[] projection = new String[] { 
				MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.DATE_ADDED,
				MediaStore.Files.FileColumns.PARENT,
				MediaStore.Files.FileColumns.TITLE,				
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns.DATA
		};

		// Leading % makes each pattern a suffix match; one placeholder per entry.
		String[] selArgs = {
			"%avi",
			"%flv"		
		};
		
		String selection = null;
		// Builds "display_name like ? or display_name like ?", one clause per argument.
		for (int i = 0; i < selArgs.length; i++) 
		{
			if (selection == null) {
				selection = "";
			}
			if (i > 0) selection += " or ";
			selection += MediaStore.Files.FileColumns.DISPLAY_NAME + " like ?" ;
		}
		Cursor cursor = cr.query(
			uri,
			projection, // Which columns to return.
			selection, // Which rows to return.
			selArgs, // Args for selection.
			null);
		
		if (cursor == null) {
			return;
		}
		
		if (!cursor.moveToFirst()) {
			cursor.close();
			return;
		}
					
		do{		
			
			Uri uriVideo = ContentUris.withAppendedId(uri, cursor.getLong(0));
			
			try
			{
				// A missing DATA column leaves filePath null, handed on to
				// getLastParentFolderFromPath.
				String filePath = null;
				try {
					filePath = cursor.getString(
						cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
				} catch (Exception e) {}
				
				String parentName = File_Utils.getLastParentFolderFromPath(filePath);
				
				//Entry previously known for this uri, if any
				IFile tmpFmv = mTempDataBase.get(uriVideo.toString());
				
				// Column 2 here is PARENT, not album, so the folder comes from the path instead.
				FileManagerVideos file = new FileManagerVideos(
					cursor, uriVideo, parentName);
				
				//New items take the shared state configured in the preferences
				file.setDataBase(mDatabase);
				file.setShared(prefData.isShareNewContentByDefault(), false);
				
				//If the item was already known, keep its previous shared state
				if (tmpFmv!= null) {
					file.setShared(tmpFmv.isShared(), false);
				}
				
				//NOTIFY == FALSE because IT ISN'T NEEDED until all files are analyzed.
				addFile(file, false);
			}
			catch(Exception e){}
			
		} while(cursor.moveToNext());
			
		cursor.close();
	}
};
