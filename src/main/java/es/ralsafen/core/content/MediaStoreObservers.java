package es.ralsafen.core.content;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.MediaStore;

import es.ralsafen.core.content.music.MusicContainer;
import es.ralsafen.core.content.photos.PhotosContainer;
import es.ralsafen.core.content.videos.VideosContainer;

/**
 * Observes the external images, audio and video media stores and updates the matching containers.
 */
public class MediaStoreObservers {
    /** Context where we are currently running. */
    protected final Context context;

    /** The root container instance. */
    private final RootContainer rootContainer;

    /**
     * ContentObserver for images.
     */
    protected final ContentObserver extPhotosContentObserver = new ContentObserver(null) {

        // A null Handler means the ContentResolver delivers change notifications on a binder
        // thread, not the main thread, so update runs off the UI thread.
        @Override
        public void onChange(boolean selfChange) {
            PhotosContainer photos = getRootContainer().getPhotosContainer();
            // The lookup returns null if no PhotosContainer is among the root's children, so the
            // update is skipped instead of throwing.
            if (photos != null) {
                photos.update(getContext().getContentResolver(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
        }
    };

    /**
     * ContentObserver for music.
     */
    protected final ContentObserver extMusicContentObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            // The same null check applies: no MusicContainer child means nothing to refresh.
            MusicContainer music = getRootContainer().getMusicContainer();
            if (music != null) {
                music.update(getContext().getContentResolver(),
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            }
        }
    };

    /**
     * ContentObserver for videos.
     */
    protected final ContentObserver extVideoContentObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            // The same null check applies: no VideosContainer child means nothing to refresh.
            VideosContainer vids = getRootContainer().getVideoContainer();
            if (vids != null) {
                vids.update(getContext().getContentResolver(),
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            }
        }
    };

    /**
     * ctor
     * 
     * @param context
     *            Valid context of an Android activity.
     * @param rootContainer
     *            The root container instance.
     */
    public MediaStoreObservers(final Context context, final RootContainer rootContainer) {
        super();
        this.context = context;
        this.rootContainer = rootContainer;
    }

    /**
     * Gets the context where we are currently running.
     * 
     * @return The context where we are currently running.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Gets the root container instance.
     * 
     * @return the root container instance.
     */
    public RootContainer getRootContainer() {
        return rootContainer;
    }

    /**
     * Registers to receive content change notifications for external images, audio and video media stores,
     * including those notified on an item's own uri
     */
    public void register() {
        // Listen for new images on MediaStore.
        getContext().getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, extPhotosContentObserver);

        // Listen for new audios on MediaStore.
        getContext().getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, extMusicContentObserver);

        // Listen for new videos on MediaStore.
        getContext().getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, extVideoContentObserver);
    }

    /**
     * Unregisters the ContentObservers.
     */
    public void unregister() {
        // Unregister the ContentObservers.
        getContext().getContentResolver().unregisterContentObserver(extPhotosContentObserver);
        // Each observer is unregistered on its own, so the music and video observers are still
        // removed even if the photos one was never registered.
        getContext().getContentResolver().unregisterContentObserver(extMusicContentObserver);
        getContext().getContentResolver().unregisterContentObserver(extVideoContentObserver);
    }

    /**
     * Updates all multimedia.
     */
    public void updateAll() {
        // Update the Multimedia information.
        extPhotosContentObserver.onChange(false);
        // These calls run synchronously on the caller's thread, one after another, unlike
        // notifications from the resolver, which arrive on binder threads.
        extMusicContentObserver.onChange(false);
        extVideoContentObserver.onChange(false);
    }
}
