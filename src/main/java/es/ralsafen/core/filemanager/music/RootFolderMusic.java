/*
 * Fills the audio root folder from the media store and tags its entries with genres.
 * updateItemsFromUri queries the given Uri with FileManagerMusic.PROJECTION, newest first, builds
 * one FileManagerMusic per row and adds it. updateGenres then walks each genre's member ids and
 * matches them against listAllFiles, so a genre reaches only files already added. A
 * SecurityException or a null cursor ends either update early without an error.
 */
package es.ralsafen.core.filemanager.music;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import es.ralsafen.core.R;
import es.ralsafen.core.common.PreferencesData;
import es.ralsafen.core.filemanager.File_Utils;
import es.ralsafen.core.filemanager.IContentTypes;
import es.ralsafen.core.filemanager.IFile;
import es.ralsafen.core.filemanager.RootFolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RootFolderMusic extends RootFolder
{

	public RootFolderMusic(Context context)
	{
		super(context);
		mType = IContentTypes.ContentType.AUDIO;
	}

	@Override
	public void updateGenres()
	{
		ContentResolver contentResolver = getContentResolver();
		if (contentResolver == null)
			return;
		
		//Cursor which will return the list of the genres from the media store
		String[] projectionG = {MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID};
		String[] projection = {Media._ID};
		
		Cursor genresCursor = null;
		try {
			genresCursor = contentResolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projectionG, null, null, null);
		} catch (SecurityException e) {
			e.printStackTrace();
			return;
		}
		
		if (genresCursor == null)
		{ 
			return;
		}
		
		if(!genresCursor.moveToFirst())
		{
			genresCursor.close();
			return;
		}
				
		//For each genre extract the media or audios that belongs to it
		do
		{
			String genreName = genresCursor.getString(0);
			// Null, empty or whitespace-only names all get the same localized unknown label.
			if(genreName == null || genreName.trim().equals(""))
			{
				genreName = getContext().getResources().getString(R.string.new_label_genre_unknown);
			}
			
			List<Long> mediaIds = new ArrayList<Long>();
						
			// Member list of this genre on the external volume; the genre id is read as a string
			// and parsed.
			Uri mediasUri = MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(genresCursor.getString(1)));
			
			//Cursor which will return the list of the musics that belongs to this genre
			Cursor mediaCursor = null;
			try {
				mediaCursor = contentResolver.query(mediasUri, projection, null, null, null);
			} catch (SecurityException e) {
				e.printStackTrace();
				return;
			}
			
			// A null member cursor stops the whole update, unlike an empty one, which only skips
			// this genre.
			if (mediaCursor == null){ 
				genresCursor.close();
				return;
			}
			// A genre with no members is skipped; the genres after it are still processed.
			if(!mediaCursor.moveToFirst()){
				mediaCursor.close();
				continue;
			}
			do{
				mediaIds.add(Long.parseLong(mediaCursor.getString(0)));
			}
			while(mediaCursor.moveToNext());
			
			mediaCursor.close();
			
			//Get the music or medias that belongs to this genre and add them the genre's name
			Iterator<Long> iterator = mediaIds.iterator();
			List<IFile> files = listAllFiles();
			// Locks the list returned by listAllFiles while it is scanned.
			synchronized (files) 
			{
				while(iterator.hasNext())
				{
					Long elementId = iterator.next();
					// Every file is compared with each member id, so the cost is members times
					// files. Every entry is cast to FileManagerMusic, so the list must hold only
					// that type.
					for(int indexElement = 0; indexElement < files.size(); indexElement++){
						FileManagerMusic fileManagerMusic = (FileManagerMusic)files.get(indexElement);
						if (fileManagerMusic.getID() == elementId.longValue()){
							fileManagerMusic.addGenre(genreName);	
						}
					}
				}
			}
		}
		while (genresCursor.moveToNext());
				
		genresCursor.close();
	}

	@Override
	public void updateItemsFromUri(Uri uri)
	{
	
		PreferencesData preferencesdata = PreferencesData.getInstance(mContext);
		ContentResolver cr = getContentResolver();
		if (cr == null)
			return;
		
		Cursor cFile = null;
		
		try { 
			cFile = cr.query(uri, FileManagerMusic.PROJECTION, null, null, Media.DATE_ADDED + " desc");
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
			// Per-row Uri made by appending the row id, e.g. id 42 on the audio Uri gives that Uri
			// ending in /42; its string is the key into mTempDataBase.
			Uri uriFile = ContentUris.withAppendedId(uri, cFile.getLong(0));
			// A row that throws is skipped silently and the loop goes on.
			try
			{
				
				String extension = "";
				// The extension comes from the data path at index 8. A null path leaves "", so the
				// row is kept; rows whose extension equals EXTENSION_AVI are left out.
				if (!cFile.isNull(8)){
					String path = cFile.getString(8);
					extension = File_Utils.getExtensionFileFromPath(path);
				}
				
				if (!extension.equalsIgnoreCase(File_Utils.EXTENSION_AVI)){
					IFile tempFile = mTempDataBase.get(uriFile.toString());
					FileManagerMusic file = new FileManagerMusic(cFile, uriFile);
					file.setDataBase(mDatabase);
					file.setShared(preferencesdata.isShareNewContentByDefault(), false); // New content follows the default sharing preference
					
					if (tempFile != null)
					{
						// An earlier entry with the same Uri keeps its shared state over the
						// default.
						file.setShared(tempFile.isShared(), false);
					}
					addFile(file, false);
				}
			}
			catch (Exception ex)
			{
			}
		}
		while (cFile.moveToNext());
		
		cFile.close();
		
	}
}
