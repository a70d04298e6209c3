package es.ralsafen.core.content.music;

import android.content.Context;

import es.ralsafen.core.R;
import es.ralsafen.core.content.MediaStoreContent;

import java.util.Iterator;
import java.util.List;

import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.MusicAlbum;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;

/**
 * Container holding all music items.
 */
public class AllMusicContainer extends MusicAlbum {

    /**
     * ctor
     * 
     * @param musicContainer
     *            The music container parent
     * @param context
     *            Valid context of an Android activity
     */
    public AllMusicContainer(final MusicContainer musicContainer, final Context context) {
        super();
        final String title = context.getString(R.string.new_label_music_all);
        // The ID combines the music container's ID with a random part, so it differs from one run
        // to the next.
        setId(MediaStoreContent.ID.appendRandom(musicContainer));
        setParentID(musicContainer.getId());
        setTitle(title);
        setClazz(MediaStoreContent.CLASS_CONTAINER);
        setCreator(MediaStoreContent.CREATOR);
        setRestricted(true);
        setSearchable(false);
        setWriteStatus(WriteStatus.NOT_WRITABLE);
    }

    /**
     * Gets the music item with a given mediaStoreId
     * 
     * @param mediaStoreId
     * @return The MediaStoreMusic item found, <b>NULL</b> otherwise
     */
    public synchronized MediaStoreMusic getItem(final long mediaStoreId) {
        // The method locks both this container and the items list, so it does not interleave with
        // the removal methods, which lock the same objects.
        synchronized (getItems()) {
            for (final Item item : getItems()) {
                if (item instanceof MediaStoreMusic) {
                    final MediaStoreMusic music = (MediaStoreMusic) item;
                    if (music.getMediaStoreId() == mediaStoreId) {
                        return music;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Checks if a given music item exists on this container (All music)
     * 
     * @param mediaStoreId
     * @return <b>TRUE</b> if the music item exists in this container,
     *         <b>FALSE</b> otherwise
     */
    public synchronized boolean containsItem(final long mediaStoreId) {
        // We know this contains MediaStoreMusic items.
        for (final MusicTrack item : getMusicTracks()) {
            if (((MediaStoreMusic) item).getMediaStoreId() == mediaStoreId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes all music items not in a given list of mediaStoreId
     * 
     * @param mediaStoreIds
     */
    public synchronized void removeItemsNotIn(final List<Long> mediaStoreIds) {
        synchronized (getItems()) {
            for (final Iterator<Item> iterator = getItems().iterator(); iterator.hasNext();) {
                // Every item is assumed to be a MediaStoreMusic. Any other Item type throws
                // ClassCastException here.
                final MediaStoreMusic item = (MediaStoreMusic) iterator.next();
                boolean containsId = false;
                // The inner loop runs over the whole list even after a match, so the cost is items
                // times ids. An empty list removes every item.
                for (final long id : mediaStoreIds) {
                    if (item.getMediaStoreId() == id) {
                        containsId = true;
                    }
                }
                if (!containsId) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Removes all music items in a given list of mediaStoreId
     * 
     * @param mediaStoreIds
     */
    public synchronized void removeItemsIn(final List<Long> mediaStoreIds) {
        synchronized (getItems()) {
            for (final Iterator<Item> iterator = getItems().iterator(); iterator.hasNext();) {
                final MediaStoreMusic item = (MediaStoreMusic) iterator.next();
                boolean containsId = false;
                // An empty list removes nothing. Duplicate IDs in the list have no extra effect.
                for (final long id : mediaStoreIds) {
                    if (item.getMediaStoreId() == id) {
                        containsId = true;
                    }
                }
                if (containsId) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Removes an specific music item
     * 
     * @param mediaStoreId
     */
    public synchronized void removeItem(final long mediaStoreId) {
        synchronized (getItems()) {
            // The loop continues after a match, so every item with this ID is removed, not just
            // the first.
            for (final Iterator<Item> iterator = getItems().iterator(); iterator.hasNext();) {
                final MediaStoreMusic item = (MediaStoreMusic) iterator.next();
                if (item.getMediaStoreId() == mediaStoreId) {
                    iterator.remove();
                }
            }
        }
    }
}
