package es.ralsafen.core.content.videos;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.item.Movie;

/**
 * Movie with the album it belongs to, written out as upnp:album.
 */
public class CustomMovieItem extends Movie {

	public String getAlbum() {
		return getFirstPropertyValue(DIDLObject.Property.UPNP.ALBUM.class);
	}

	public CustomMovieItem setAlbum(String album) {
		// Replaces rather than adds, so repeated calls leave a single upnp:album.
		replaceFirstProperty(new DIDLObject.Property.UPNP.ALBUM(album));
		return this;
	}
}
