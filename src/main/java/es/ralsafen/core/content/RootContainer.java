package es.ralsafen.core.content;

import android.content.Context;
import android.util.Log;

import es.ralsafen.core.content.music.MusicContainer;
import es.ralsafen.core.content.photos.PhotosContainer;
import es.ralsafen.core.content.videos.VideosContainer;
import es.ralsafen.core.filemanager.IContentTypes;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;

/**
 * Root container
 */
public class RootContainer extends Container implements IContainerListener {

    /** Log tag. */
    private static final String TAG = RootContainer.class.getSimpleName();

    /** The MediaStoreContent instance. */
    protected final MediaStoreContent content;

    /** Listeners that are registered to know when a job/refresh event is started or finished */
    private List<IContainerListener> mListeners = null;

    // Control variables for know the status of the indexing process
    private boolean isImagesStarted = false;
    /**
     * Starting is true between a type's start and finish events. Started is true only after
     * finish, and is false again while a new refresh runs.
     */
    private boolean isImagesStarting = false;

    private boolean isMusicStarted = false;
    private boolean isMusicStarting = false;

    private boolean isVideosStarted = false;
    private boolean isVideosStarting = false;

    /**
     * ctor
     * 
     * @param content
     *            The MediaStoreContent instance
     */
    public RootContainer(final MediaStoreContent content, final Context context) {
        super();
        this.content = content;
        // The root must have ID "0" and parent "-1", the root identifiers ContentDirectory clients
        // expect for browsing.
        setId("0");
        setParentID("-1");
        setTitle("Root");
        setCreator(MediaStoreContent.CREATOR);
        setClazz(MediaStoreContent.CLASS_CONTAINER);
        setRestricted(true);
        setSearchable(false);
        setWriteStatus(WriteStatus.NOT_WRITABLE);

        // Initialize the listeners of this class
        mListeners = new ArrayList<IContainerListener>();

        // Initialize the control variables
        this.isImagesStarted = false;
        this.isImagesStarting = false;
        this.isMusicStarted = false;
        this.isMusicStarting = false;
        this.isVideosStarted = false;
        this.isVideosStarting = false;

        // Add primary containers
        addContainer(new PhotosContainer(this, context, this));
        addContainer(new MusicContainer(this, context, this));
        addContainer(new VideosContainer(this, context, this));
        // The child count is fixed at 3, the number of containers added above. Change it if
        // containers are added or removed.
        setChildCount(3);
    }

    /**
     * Gets the MediaStoreContent instance
     * 
     * @return the MediaStoreContent instance
     */
    public MediaStoreContent getContent() {
        return content;
    }

    /**
     * Gets the photos container
     * 
     * @return the photos container
     */
    public PhotosContainer getPhotosContainer() {
        // This is a linear scan by type that returns the first match. It returns null only if no
        // child of this type was added.
        for (Container c : getContainers()) {
            if (c instanceof PhotosContainer) {
                return (PhotosContainer) c;
            }
        }
        return null;
    }

    /**
     * Gets the music container
     * 
     * @return the music container
     */
    public MusicContainer getMusicContainer() {
        for (Container c : getContainers()) {
            if (c instanceof MusicContainer) {
                return (MusicContainer) c;
            }
        }
        return null;
    }

    /**
     * Gets the video container
     * 
     * @return the video container
     */
    public VideosContainer getVideoContainer() {
        for (Container c : getContainers()) {
            if (c instanceof VideosContainer) {
                return (VideosContainer) c;
            }
        }
        return null;
    }

    /**
     * Returns the container title.
     */
    @Override
    public String toString() {
        return "" + getTitle();
    }

    /**
     * Add a listener to know when a job has been started or finished
     * 
     * @param listener
     */
    public void addListener(final IContainerListener listener) {
        // A listener that is already registered is ignored, so each event reaches it once.
        if (!mListeners.contains(listener)) {
            this.mListeners.add(listener);
        }
    }

    /**
     * Remove a listener
     * 
     * @param listener
     */
    public void removeListener(final IContainerListener listener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Fire the onContainerStartRefresh of all listeners registered
     * 
     * @param type
     */
    private void fireOnContainerStartRefresh(final IContentTypes.ContentType type) {
        Log.i(TAG, "fireOnContainerStartRefresh with type: " + type);
        // The loop iterates the live list. A listener that adds or removes listeners from inside
        // its callback causes a ConcurrentModificationException.
        for (final IContainerListener listener : mListeners) {
            if (listener != null) {
                listener.onContainerStartRefresh(type);
            }
        }
    }

    /**
     * Fire the onContainerFinnishRefresh of all listeners registered
     * 
     * @param type
     */
    private void fireOnContainerFinnishRefresh(final IContentTypes.ContentType type) {
        Log.i(TAG, "fireOnContainerFinnishRefresh with type: " + type);
        for (final IContainerListener listener : mListeners) {
            if (listener != null) {
                listener.onContainerFinnishRefresh(type);
            }
        }
    }

    @Override
    public void onContainerStartRefresh(final IContentTypes.ContentType type) {
        // Types other than IMAGES, AUDIO and VIDEO leave the flags alone, but the event is still
        // passed on to the listeners.
        switch (type) {
            case IMAGES:
                this.isImagesStarting = true;
                this.isImagesStarted = false;
                break;
            case AUDIO:
                this.isMusicStarting = true;
                this.isMusicStarted = false;
                break;
            case VIDEO:
                this.isVideosStarting = true;
                this.isVideosStarted = false;
                break;
            default:
                break;
        }
        fireOnContainerStartRefresh(type);
    }

    @Override
    public void onContainerFinnishRefresh(final IContentTypes.ContentType type) {
        switch (type) {
            case IMAGES:
                this.isImagesStarting = false;
                this.isImagesStarted = true;
                break;
            case AUDIO:
                this.isMusicStarting = false;
                this.isMusicStarted = true;
                break;
            case VIDEO:
                this.isVideosStarting = false;
                this.isVideosStarted = true;
                break;
            default:
                break;
        }
        fireOnContainerFinnishRefresh(type);

        // ALL fires after each finish that leaves no type starting. If one type finishes before
        // another has begun, ALL can fire more than once in one refresh cycle.
        if ((!this.isImagesStarting) && (!this.isMusicStarting) && (!this.isVideosStarting)) {
            fireOnContainerFinnishRefresh(IContentTypes.ContentType.ALL);
        }
    }
}
