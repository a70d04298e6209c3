/*
 * Defines the fixed, read-only, non-searchable genres folder under MusicContainer. It sets only
 * its id, parent, localized title and DIDL class, and MusicContainer.updateGenres fills its
 * per-genre child containers.
 */
package es.ralsafen.core.content.music;

import android.content.Context;

import es.ralsafen.core.R;
import es.ralsafen.core.content.MediaStoreContent;

import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;

public class MusicGenresContainer extends Container 
{
	public MusicGenresContainer(MusicContainer parent, Context context) 
	{
		String newName = context.getString(R.string.new_label_music_genres);
		
		setId(MediaStoreContent.ID.appendRandom(parent));
		setParentID(parent.getId());
		setTitle(newName);
		setCreator(MediaStoreContent.CREATOR);
		setClazz(MediaStoreContent.CLASS_CONTAINER);
		setRestricted(true);
		setSearchable(false);
		setWriteStatus(WriteStatus.NOT_WRITABLE);
	}
}
