/*
 * Extends the media store item contract with a readable input stream.
 */
package es.ralsafen.core.content;

import java.io.InputStream;

public interface IMediaStoreCamera extends IMediaStoreItem {
	
	public InputStream getInputStream();
}
