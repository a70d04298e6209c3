/*
 * Read-only photo album under the photos container that holds MediaStorePhoto items. Callers can
 * look items up and prune them by media-store id. Every public method is synchronized on the
 * container, and those that walk the item list also lock that list while iterating. The removal
 * methods cast every item to MediaStorePhoto, so the list must hold only that type.
 */
package es.ralsafen.core.content.photos;

import android.content.Context;

import es.ralsafen.core.R;
import es.ralsafen.core.content.MediaStoreContent;

import java.util.Iterator;
import java.util.List;

import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.PhotoAlbum;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.Photo;

@SuppressWarnings("serial")
public class AllPhotosContainer extends PhotoAlbum {

    public AllPhotosContainer(PhotosContainer photos, Context context) {
        super();
        String title = context.getString(R.string.new_label_pictures_all);
        setId(MediaStoreContent.ID.appendRandom(photos));
        setParentID(photos.getId());
        setTitle(title);
        setCreator(MediaStoreContent.CREATOR);
        setClazz(MediaStoreContent.CLASS_CONTAINER);
        setRestricted(true);
        setSearchable(false);
        setWriteStatus(WriteStatus.NOT_WRITABLE);
    }

    /**
     * Linear scan that returns the first item with a matching id, or null. Items of other types
     * are skipped instead of being cast.
     */
    public synchronized MediaStorePhoto getItem(long id) {
        List<Item> items = getItems();
        synchronized (items) {
            for (Item item : items) {
                if (item instanceof MediaStorePhoto) {
                    MediaStorePhoto i = (MediaStorePhoto) item;
                    if (i.getMediaStoreId() == id)
                        return i;
                }
            }
        }
        return null;
    }

    /**
     * Walks the getPhotos() array rather than the locked item list, and casts each entry without a
     * type check.
     */
    public synchronized boolean containsItem(long id) {
        Photo[] images = getPhotos();
        for (Photo p : images) {
            if (((MediaStorePhoto) p).getMediaStoreId() == id)
                return true;
        }
        return false;
    }

    /**
     * Keeps only the items whose id appears in validIds, at a cost of items × ids comparisons. For
     * example, items 1, 2 and 3 with validIds [2] leave only item 2. An empty list removes
     * everything.
     */
    public synchronized void removeItemsNotIn(List<Long> validIds) {
        boolean isValid;
        List<Item> items = getItems();
        synchronized (items) {
            Iterator<Item> iter = items.iterator();
            while (iter.hasNext()) {
                MediaStorePhoto item = (MediaStorePhoto) iter.next();
                isValid = false;
                for (long validId : validIds) {
                    if (item.getMediaStoreId() == validId)
                        isValid = true;
                }
                if (!isValid) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Inverse of removeItemsNotIn: an item is removed when its id appears in invalidIds. An empty
     * list removes nothing, and duplicate ids have no extra effect.
     */
    public synchronized void removeItemsIn(List<Long> invalidIds) {
        boolean isInvalid;
        List<Item> items = getItems();
        synchronized (items) {
            Iterator<Item> iter = items.iterator();
            while (iter.hasNext()) {
                MediaStorePhoto item = (MediaStorePhoto) iter.next();
                isInvalid = false;
                for (long invalidId : invalidIds) {
                    if (item.getMediaStoreId() == invalidId)
                        isInvalid = true;
                }
                if (isInvalid) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Keeps iterating after a match, so every item with this id is removed, not just the first.
     */
    public synchronized void removeItem(long id) {
        List<Item> items = getItems();
        synchronized (items) {
            Iterator<Item> iter = items.iterator();
            while (iter.hasNext()) {
                MediaStorePhoto item = (MediaStorePhoto) iter.next();
                if (item.getMediaStoreId() == id) {
                    iter.remove();
                }
            }
        }
    }

}
