/*
 * Builds a read-only, non-searchable container under the given photos container. Its title comes
 * from a string resource, and its id is made by appending a random part to the parent.
 */
package es.ralsafen.core.content.photos;

import android.content.Context;

import es.ralsafen.core.R;
import es.ralsafen.core.content.MediaStoreContent;

import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;

@SuppressWarnings("serial")
public class AlbumsContainer extends Container {

    public AlbumsContainer(PhotosContainer photos, Context context) {
        super();
        String title = context
                .getString(R.string.new_label_pictures_albums);
        // The id is derived from the parent, and parentID points back to that same parent, so the
        // two stay linked.
        setId(MediaStoreContent.ID.appendRandom(photos));
        setParentID(photos.getId());
        setTitle(title);
        setCreator(MediaStoreContent.CREATOR);
        setClazz(MediaStoreContent.CLASS_CONTAINER);
        setRestricted(true);
        setSearchable(false);
        setWriteStatus(WriteStatus.NOT_WRITABLE);
    }
}
