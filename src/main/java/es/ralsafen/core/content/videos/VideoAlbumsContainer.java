/*
 * Builds the restricted, read-only container node meant to group video albums beneath a
 * VideosContainer.
 */
package es.ralsafen.core.content.videos;

import android.content.Context;

import es.ralsafen.core.R;
import es.ralsafen.core.content.MediaStoreContent;

import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;

/**
 * Contendrá una serie de VideoAlbums.
 * 
 */
public class VideoAlbumsContainer extends Container {

	/**
	 * The id is derived from the parent by appendRandom and the title comes from string resources,
	 * so parent and context must be non-null.
	 */
	public VideoAlbumsContainer(VideosContainer parent, Context context) {
		super();

		String newID = MediaStoreContent.ID.appendRandom(parent);
		String name = context.getString(R.string.new_label_videos_albums);

		this.setId(newID);
		this.setParentID(parent.getId());
		this.setTitle(name);
		this.setCreator(MediaStoreContent.CREATOR);
		this.setClazz(MediaStoreContent.CLASS_CONTAINER);
		this.setRestricted(true);
		this.setSearchable(false);
		this.setWriteStatus(WriteStatus.NOT_WRITABLE);
	}

}
