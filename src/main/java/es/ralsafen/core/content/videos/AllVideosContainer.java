/*
 * Represents a read-only container holding all videos, and finds or removes its items by media
 * store id. Each method is synchronized on the container, and all but containsItem also lock the
 * object returned by getItems(), always container first, then list.
 */
package es.ralsafen.core.content.videos;

import android.content.Context;

import es.ralsafen.core.R;
import es.ralsafen.core.content.MediaStoreContent;

import java.util.Iterator;
import java.util.List;

import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.Movie;

public class AllVideosContainer extends VideoAlbum {

	/**
	 * Builds a restricted, non-searchable, non-writable node under container, with its title read
	 * from string resources.
	 */
	public AllVideosContainer(VideosContainer container, Context context) {
		super();

		String newID = MediaStoreContent.ID.appendRandom(container);
		String name = context.getString(R.string.new_label_videos_all);

		this.setId(newID);
		this.setParentID(container.getId());
		this.setTitle(name);
		this.setCreator(MediaStoreContent.CREATOR);
		this.setClazz(MediaStoreContent.CLASS_CONTAINER);
		this.setRestricted(true);
		this.setSearchable(false);
		this.setWriteStatus(WriteStatus.NOT_WRITABLE);
	}

	/**
	 * Linear scan returning the first MediaStoreVideo whose id matches, or null; items of other
	 * types are skipped.
	 */
	public synchronized MediaStoreVideo getItem(long mediaStoreID) {
		MediaStoreVideo video = null;

		synchronized (this.getItems()) {
			for (Item item : getItems()) {
				if (item instanceof MediaStoreVideo) {
					video = (MediaStoreVideo) item;
					if (video.getMediaStoreId() == mediaStoreID) {
						return video;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Walks getMovies() without locking the item list, casting each movie to MediaStoreVideo.
	 */
	public synchronized boolean containsItem(long mediaStoreID) {
		MediaStoreVideo video = null;

		for (Movie movie : getMovies()) {
			video = (MediaStoreVideo) movie;
			if (video.getMediaStoreId() == mediaStoreID) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps only listed ids, each item checked against the whole list, so an empty list removes
	 * everything; items 1,2,3 with itemIds [2] leave only 2.
	 */
	public synchronized void removeItemsNotIn(List<Long> itemIds) {
		boolean contains = false;

		synchronized (this.getItems()) {
			Iterator<Item> items = this.getItems().iterator();
			while (items.hasNext()) {
				contains = false;
				MediaStoreVideo video = (MediaStoreVideo) items.next();

				for (long id : itemIds) {
					if (video.getMediaStoreId() == id) {
						contains = true;
					}
				}

				if (!contains) {
					items.remove();
				}
			}
		}
	}
	
	/**
	 * Inverse of removeItemsNotIn; an empty list removes nothing.
	 */
	public synchronized void removeItemsIn(List<Long> itemIds) {
		boolean contains = false;

		synchronized (this.getItems()) {
			Iterator<Item> items = this.getItems().iterator();
			while (items.hasNext()) {
				contains = false;
				MediaStoreVideo video = (MediaStoreVideo) items.next();

				for (long id : itemIds) {
					if (video.getMediaStoreId() == id) {
						contains = true;
					}
				}

				if (contains) {
					items.remove();
				}
			}
		}
	}

	/**
	 * The scan continues past a match, so every item with this id is removed.
	 */
	public synchronized void removeItem(long mediaStoreID) {
		MediaStoreVideo video = null;

		synchronized (this.getItems()) {
			Iterator<Item> items = this.getItems().iterator();
			while (items.hasNext()) {
				video = (MediaStoreVideo) items.next();
				if (video.getMediaStoreId() == mediaStoreID) {
					items.remove();
				}
			}
		}
	}
	

}
