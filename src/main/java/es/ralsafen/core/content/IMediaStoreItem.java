package es.ralsafen.core.content;

import android.net.Uri;

import org.jupnp.util.MimeType;

/**
 * Interface representing the main information for a media store item.
 */
public interface IMediaStoreItem {
	
	/**
	 * Identifier of the row in Android's MediaStore for this item.
	 */
	public long getMediaStoreId();
	
	public String getFileExtension();
	
	public Uri getMediaStoreUri();
	
	public MimeType getMimeType();
	
	public long getSizeInBytes();
	
	/**
	 * DIDL or XML description of the item for client responses.
	 */
	public String getXML();
}
