/*
 * Builds the artists node beneath a music container; like the albums node it is read-only,
 * restricted and unsearchable, and it starts empty.
 */
package es.ralsafen.core.content.music;

import android.content.Context;

import es.ralsafen.core.R;
import es.ralsafen.core.content.MediaStoreContent;

import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;

/**
 * Container for music artists.
 */
public class MusicArtistsContainer extends Container {
    /**
     * ctor
     * 
     * @param musicContainer
     *            The music container parent
     * @param context
     *            Valid context of an Android activity
     */
    public MusicArtistsContainer(final MusicContainer musicContainer, final Context context) {
        super();
        final String title = context.getString(R.string.new_label_music_artists);
        // Both the ID and the parent ID come from musicContainer, which therefore needs its own ID
        // already assigned.
        setId(MediaStoreContent.ID.appendRandom(musicContainer));
        setParentID(musicContainer.getId());
        // Title is localized through the context, so it follows the device language when the node
        // is built.
        setTitle(title);
        setCreator(MediaStoreContent.CREATOR);
        setClazz(MediaStoreContent.CLASS_CONTAINER);
        setRestricted(true);
        setSearchable(false);
        setWriteStatus(WriteStatus.NOT_WRITABLE);
    }
}
