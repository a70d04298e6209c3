/*
 * Wraps one audio row from the media store as an audio file entry. RootFolderMusic queries with
 * PROJECTION and passes each cursor row to the cursor constructor, which reads columns by
 * position, so the projection order and that constructor must change together. The same row also
 * builds the MediaStoreMusic object, to which genres are later forwarded through addGenre.
 */
package es.ralsafen.core.filemanager.music;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import es.ralsafen.core.content.music.MediaStoreMusic;
import es.ralsafen.core.filemanager.File;
import es.ralsafen.core.filemanager.IContentTypes;

public class FileManagerMusic extends File
{
	/**
	 * Order matters because columns are read by index: 0 id, 2 title, 3 album, 6 MIME type, 7
	 * album id, and RootFolderMusic reads 8, the data path.
	 */
	public final static String[] PROJECTION = new String[]
			{ 
				Media._ID, 
				Media.ARTIST, 
				Media.TITLE,
				Media.ALBUM,
				Media.DURATION, 
				Media.SIZE, 
	            Media.MIME_TYPE,
	            Media.ALBUM_ID,
	            Media.DATA
	};
	
	private long mAlbumId = 0L;
	public FileManagerMusic(Uri uri)
	{
		super();
		setContentType(IContentTypes.ContentType.AUDIO);
		setUri(uri); 
	}
	
	public FileManagerMusic(Cursor cursor, Uri uri)
	{
		this(uri);
	
		setID(cursor.getLong(0));
		// The album name becomes the folder name, so tracks group by album.
		if (!cursor.isNull(3)){
			this.setFolderName(cursor.getString(3));			
		} 
		if (!cursor.isNull(2)){
			this.setName(cursor.getString(2));			
		}
		
		// The MIME type column, not a path suffix, is stored as the file extension.
		this.setFileExtension(cursor.getString(6));
		
		// Album id is read as a string and parsed; a null value keeps the album id 0.
		if (!cursor.isNull(7)){
			this.setAlbumId(Long.parseLong(cursor.getString(7)));
		}
		this.setDidlObject(new MediaStoreMusic(cursor, uri));
	}

	public long getAlbumId()
	{
		return mAlbumId;
	}

	public void setAlbumId(long albumId)
	{
		this.mAlbumId = albumId;
	}
	
	
	/**
	 * Does nothing when getDidlObject returns null.
	 */
	public void addGenre(String genre){
		MediaStoreMusic media = (MediaStoreMusic)this.getDidlObject();
		if (media != null){
			media.addGenre(genre);
		}
	}
}
