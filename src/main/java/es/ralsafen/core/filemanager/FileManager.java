/*
 * Keeps one shared manager that watches MediaStore images, audio and video through three root
 * folders and relays their events to registered listeners. init or loadPreferences choose the
 * internal and external URIs to watch. Each chosen URI is added to its root folder with its own
 * ContentObserver, then one onChange per type makes every folder load. The folders report back
 * through onStartRefresh and onFinnishRefresh, which set per-type starting and started flags and
 * post listener events on the Handler's thread. fireOnFinnishRefreshAll checks those flags against
 * the share preferences to send one ALL event, and preference changes add or remove URIs at
 * runtime.
 */
package es.ralsafen.core.filemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import es.ralsafen.core.R;
import es.ralsafen.core.common.Preferences;
import es.ralsafen.core.common.PreferencesData;
import es.ralsafen.core.filemanager.music.RootFolderMusic;
import es.ralsafen.core.filemanager.photos.RootFolderPhotos;
import es.ralsafen.core.filemanager.subtitles.SubtitleManager;
import es.ralsafen.core.filemanager.videos.RootFolderVideos;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * function: Manager for file in MediaStore and subtitles Singleton
 */
public class FileManager implements IItemChangedListener, IRootFolderListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Context used for the default SharedPreferences, resource defaults and the ContentResolver
     * that observers are registered with.
     */
    protected final Context mContext;

    /**
     * Created by the first getInstance call and reused after that.
     */
    private static FileManager mInstance = null;

    /**
     * Each root folder reports item changes and refresh start and finish back to this manager,
     * wired in the constructor.
     */
    private RootFolder mRootImages = null;

    private RootFolder mRootMusic = null;

    private RootFolder mRootVideos = null;

    // Images
    private boolean isImagesStarted = false;

    /**
     * Starting is true between a folder's start and finish of a refresh, and started is true once
     * it has finished. addFileManagerListener reads the starting flag to replay a start event, and
     * fireOnFinnishRefreshAll reads the started flag to decide when ALL is done.
     */
    private boolean isImagesStarting = false;

    // Music
    private boolean isMusicStarted = false;

    private boolean isMusicStarting = false;

    // Videos
    private boolean isVideosStarted = false;

    private boolean isVideosStarting = false;

    /**
     * Copy-on-write lets the posted dispatch loops iterate while listeners are added or removed
     * from another call, with no ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<IFileManagerListener> mListeners;

    private static final String TAG = "FileManager";

    /**
     * One entry per URI passed to addContentObserver and kept while it is registered with the
     * ContentResolver; removeContentObserver drops the matching entry.
     */
    private ArrayList<CustomContentObserver> mContentObservers;

    /**
     * Set true when a URI of the type is added and false only when the root folder has no URIs
     * left, so a type with no watched storage does not hold back the ALL finish.
     */
    private boolean isImagesContentObserverRegistered = false;

    private boolean isMusicContentObserverRegistered = false;

    private boolean isVideosContentObserverRegistered = false;

    private SubtitleManager mSubtitleManager = null;

    /**
     * Cleared by every fireOnStartRefresh and set only when the ALL finish is fired, so it is true
     * only after all enabled types have finished.
     */
    private boolean isFileManagerReady = false;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton. Every
     * fire method posts to it, so listeners are called on that thread and never on the caller's
     * thread.
     */
    private Handler mHandler;

    /**
     * The context argument is used only on the first call; later calls return the existing
     * instance whatever context they pass.
     */
    public static FileManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new FileManager(context);
        return mInstance;
    }

    /**
     * Registering this manager on all three folders routes their refresh starts and finishes into
     * onStartRefresh and onFinnishRefresh. The preference listener registered at the end lets
     * share toggles add or remove URIs while the app runs.
     */
    protected FileManager(Context c) {
        mContext = c;
        mHandler = new Handler();
        isImagesContentObserverRegistered = false;
        isMusicContentObserverRegistered = false;
        isVideosContentObserverRegistered = false;
        isFileManagerReady = false;
        mListeners = new CopyOnWriteArrayList<IFileManagerListener>();
        mContentObservers = new ArrayList<CustomContentObserver>();
        mRootImages = new RootFolderPhotos(this.mContext);
        mRootMusic = new RootFolderMusic(this.mContext);
        mRootVideos = new RootFolderVideos(this.mContext);
        mRootImages.setItemChangedListener(this);
        mRootImages.addRootFolderListener(this);
        mRootMusic.setItemChangedListener(this);
        mRootMusic.addRootFolderListener(this);
        mRootVideos.setItemChangedListener(this);
        mRootVideos.addRootFolderListener(this);

        // Subtitle manager
        mSubtitleManager = new SubtitleManager(c);

        // Listen to preference changes
        PreferenceManager.getDefaultSharedPreferences(c).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * initSubtitleManager
     * <p/>
     * Initialize subtitle manager to detect subtitles
     */
    public void initSubtitleManager() {
        // Subtitle detection is started and stopped only through these two calls and is separate
        // from the MediaStore observers.
        mSubtitleManager.startMonitoring();
    }

    /**
     * stopSubtitleManager
     * <p/>
     * Stop subtitle manager to detect subtitles
     */
    public void stopSubtitleManager() {
        mSubtitleManager.stopMonitoring();
    }

    /**
     * getContext
     * <p/>
     * Return the context the manager was created with
     */
    public Context getContext() {
        return this.mContext;
    }

    /**
     * isIsFileManagerReady
     * <p/>
     * Boolean to know if file manager has
     * finished loading content after init
     */
    public boolean isIsFileManagerReady() {
        return isFileManagerReady;
    }

    /**
     * getSubtitleManager
     * <p/>
     * Return subtitle manager
     */
    public SubtitleManager getSubtitleManager() {
        return mSubtitleManager;
    }

    /**
     * getFolderType
     * <p/>
     * Return RootFolder associated to the
     * specified type
     */
    public RootFolder getFolderType(IContentTypes.ContentType type) {
        // ALL and any other type not handled here give null, so callers must check the result
        // before use.
        switch (type) {
            case IMAGES:
                return getFolderPhotos();
            case AUDIO:
                return getFolderMusic();
            case VIDEO:
                return getFolderVideos();
            default:
                return null;
        }
    }

    public RootFolder getFolderPhotos() {
        return mRootImages;
    }

    public RootFolder getFolderMusic() {
        return mRootMusic;
    }

    public RootFolder getFolderVideos() {
        return mRootVideos;
    }

    /**
     * addContentObserver
     * <p/>
     * Add observer for each uri by content type
     *
     * @param aUri  : URI to listen
     * @param aType : Type of content
     */
    public void addContentObserver(Uri aUri, IContentTypes.ContentType aType) {

        // The URI is added to the root folder before the observer exists, so a later reload of
        // that folder already includes it. The registered flag lets fireOnFinnishRefreshAll count
        // this type.
        switch (aType) {
            case IMAGES: {
                mRootImages.addUri(aUri);
                isImagesContentObserverRegistered = true;
                break;
            }

            case AUDIO: {
                mRootMusic.addUri(aUri);
                isMusicContentObserverRegistered = true;
                break;
            }

            case VIDEO: {
                mRootVideos.addUri(aUri);
                isVideosContentObserverRegistered = true;
                break;
            }

            default:
                break;
        }

        // A null handler makes the ContentResolver call onChange on its own thread. The type
        // stored in the observer picks which folder reloads, and each change reloads that folder
        // from all of its URIs, not only the one that changed.
        CustomContentObserver observer = new CustomContentObserver(null, aUri, aType) {
            @Override
            public void onChange(boolean selfChange) {
                IContentTypes.ContentType type = getType();

                switch (type) {
                    case IMAGES: {
                        mRootImages.updateAllItemsFromAllUri();
                        break;
                    }

                    case AUDIO: {
                        mRootMusic.updateAllItemsFromAllUri();
                        break;
                    }

                    case VIDEO: {
                        mRootVideos.updateAllItemsFromAllUri();
                        break;
                    }

                    default:

                        break;

                }


            }


        };

        // Registration with the ContentResolver happens only when the list holds no equal
        // observer. The URI is added to the folder and the provider-change event is posted either
        // way.
        if (!mContentObservers.contains(observer)) {
            mContentObservers.add(observer);
            registerContentObserver(observer);
        }

        // Content provider changes -> Update FileManager UI
        fireOnContentProvidersChanges(aType);

    }

    /**
     * removeContentObserver
     * <p/>
     * Remove content observer for the type and uri defined
     *
     * @param aUri  : URI to unsubscribe
     * @param aType : Type of content
     */
    public void removeContentObserver(Uri aUri, IContentTypes.ContentType aType) {
        // The break right after remove stops the for-each over the list it just changed, so only
        // the first observer matching both URI and type is unregistered.
        for (CustomContentObserver con : mContentObservers) {
            if (con.getUri().equals(aUri) && con.getType() == aType) {
                unRegisterContentObserver(con);
                mContentObservers.remove(con);
                break;
            }
        }

        // The folder loses this URI whether or not an observer matched, and the type counts as
        // unregistered only once its last URI is gone.
        switch (aType) {
            case IMAGES: {
                mRootImages.removeUri(aUri);
                if (mRootImages.listUris().size() == 0)
                    isImagesContentObserverRegistered = false;
                break;
            }

            case AUDIO: {
                mRootMusic.removeUri(aUri);
                if (mRootMusic.listUris().size() == 0)
                    isMusicContentObserverRegistered = false;
                break;
            }

            case VIDEO: {
                mRootVideos.removeUri(aUri);

                if (mRootVideos.listUris().size() == 0)
                    isVideosContentObserverRegistered = false;
                break;
            }

            default:
                break;
        }

        // Content provider changes -> Update FileManager UI
        fireOnContentProvidersChanges(aType);
    }

    /**
     * updateContentObserver
     * <p/>
     * Update content observer for a specified type
     *
     * @param aType : Content type we want update
     */
    public void updateContentObserver(IContentTypes.ContentType aType) {
        // onChange is called directly to force a reload now rather than waiting for the provider
        // to report a change. With internal and external URIs both watched for a type, that type's
        // folder reloads twice, each time from all its URIs.
        for (CustomContentObserver con : mContentObservers) {
            if (con.getType() == aType) {
                con.onChange(false);
            }
        }
    }

    /**
     * notifyForDescendants is false, so the observer hears changes reported on this exact URI and
     * not those reported only on URIs below it.
     */
    public void registerContentObserver(CustomContentObserver aObserver) {
        if (aObserver != null) {
            getContext().getContentResolver().registerContentObserver(aObserver.getUri(), false, aObserver);
        }
    }

    public void unRegisterContentObserver(CustomContentObserver aObserver) {
        if (aObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(aObserver);
        }
    }

    /**
     * Each observer is unregistered from the ContentResolver, while mContentObservers and the
     * per-type registered flags keep their values.
     */
    public void unregisterAllContentObserver() {
        for (CustomContentObserver con : mContentObservers) {

            if (con != null) {
                unRegisterContentObserver(con);
            }

        }
    }

    /**
     * addFileManagerListener
     * <p/>
     * Add new listener to FileManagerListener
     */
    public void addFileManagerListener(IFileManagerListener aListener) {
        // A listener already in the list is not added twice, but the start replay below still runs
        // for it.
        if (!mListeners.contains(aListener)) {
            mListeners.add(aListener);
        }

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);

        boolean isPhotosEnabled = settings.getBoolean(Preferences.PREFERENCE_SHARE_PHOTOS,
                mContext.getResources().getBoolean(R.bool.preference_default_share_photos));

        boolean isMusicEnabled = settings.getBoolean(Preferences.PREFERENCE_SHARE_MUSIC,
                mContext.getResources().getBoolean(R.bool.preference_default_share_music));

        boolean isVideosEnabled = settings.getBoolean(Preferences.PREFERENCE_SHARE_VIDEOS,
                mContext.getResources().getBoolean(R.bool.preference_default_share_videos));

        // A type counts as refreshing only if it is shared and has a refresh in progress. The
        // replayed start event goes to every listener, not just the new one, and it also clears
        // isFileManagerReady.
        if (isPhotosEnabled && isImagesStarting)
            fireOnStartRefresh(IContentTypes.ContentType.IMAGES);

        if (isMusicEnabled && isMusicStarting)
            fireOnStartRefresh(IContentTypes.ContentType.AUDIO);

        if (isVideosEnabled && isVideosStarting)
            fireOnStartRefresh(IContentTypes.ContentType.VIDEO);
    }

    /**
     * removeFileManagerListener
     * <p/>
     * Remove listener to FileManagerListener
     */
    public void removeFileManagerListener(IFileManagerListener aListener) {
        // Removal happens only if the listener is present, so removing an unknown listener does
        // nothing.
        if (mListeners.contains(aListener))
            mListeners.remove(aListener);
    }

    /**
     * fireOnContentChanged
     * <p/>
     * Fire content change
     */
    public void fireOnContentChanged(final IContentTypes.ContentType aType) {

        // Posting keeps listener calls on the Handler's thread even when a content observer
        // reports from a binder thread.
        mHandler.post(new Runnable() {
            public void run() {
                for (IFileManagerListener listener : mListeners) {
                    listener.onContentChanged(aType);
                }
            }
        });
    }

    /**
     * fireOnStartRefresh
     * <p/>
     * Fire start refresh content
     */
    public void fireOnStartRefresh(final IContentTypes.ContentType aType) {

        // Cleared before posting so isIsFileManagerReady reads false at once, before listeners
        // have heard of the start.
        isFileManagerReady = false;

        mHandler.post(new Runnable() {
            public void run() {
                for (IFileManagerListener listener : mListeners) {
                    listener.onStartRefreshContent(aType);
                }
            }
        });
    }

    /**
     * fireOnFinnishRefresh
     * <p/>
     * Fire finish refresh content
     */
    public void fireOnFinnishRefresh(final IContentTypes.ContentType aType) {

        // Set synchronously, so by the time the posted runnable for ALL runs, the per-type
        // finishes still queued see it true and skip the ALL check.
        if (aType == IContentTypes.ContentType.ALL)
            isFileManagerReady = true;

        mHandler.post(new Runnable() {
            public void run() {
                for (IFileManagerListener listener : mListeners) {
                    listener.onFinnishRefreshContent(aType);
                }
                // After a per-type finish, this checks whether every enabled type is done and may
                // fire ALL. ALL itself does not re-enter, and once ALL has fired the finishes still
                // posted skip the check until a new start, so one ALL event is sent.
                if (aType != IContentTypes.ContentType.ALL && !isFileManagerReady)
                    fireOnFinnishRefreshAll();
            }
        });
    }

    /**
     * fireOnContentProvidersChanges
     * <p/>
     * Fire content provider change
     */
    public void fireOnContentProvidersChanges(final IContentTypes.ContentType aType) {

        // Posted for every add or remove of a URI, so listeners hear of each change to the set of
        // watched storages.
        mHandler.post(new Runnable() {
            public void run() {
                for (IFileManagerListener listener : mListeners) {
                    listener.onContentProvidersChanged(aType);
                }
            }
        });

    }

    /**
     * fireOnFinnishRefreshAll
     * <p/>
     * Fire finish refresh all selected content
     */
    public void fireOnFinnishRefreshAll() {
        // A type counts as enabled only if its share preference is on and it has at least one
        // watched URI. ALL fires when every enabled type has its started flag set.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);

        boolean isPhotosEnabled = settings.getBoolean(Preferences.PREFERENCE_SHARE_PHOTOS,
                mContext.getResources().getBoolean(R.bool.preference_default_share_photos));

        boolean isMusicEnabled = settings.getBoolean(Preferences.PREFERENCE_SHARE_MUSIC,
                mContext.getResources().getBoolean(R.bool.preference_default_share_music));

        boolean isVideosEnabled = settings.getBoolean(Preferences.PREFERENCE_SHARE_VIDEOS,
                mContext.getResources().getBoolean(R.bool.preference_default_share_videos));

        isPhotosEnabled = isPhotosEnabled && isImagesContentObserverRegistered;
        isMusicEnabled = isMusicEnabled && isMusicContentObserverRegistered;
        isVideosEnabled = isVideosEnabled && isVideosContentObserverRegistered;

        // For example, with photos and music shared and watched but no video URI, the second
        // branch applies. ALL fires once isImagesStarted and isMusicStarted are both true,
        // whatever isVideosStarted holds.
        if (isPhotosEnabled && isMusicEnabled && isVideosEnabled) {
            if (isImagesStarted && isMusicStarted && isVideosStarted) {
                fireOnFinnishRefresh(IContentTypes.ContentType.ALL);
            }
        } else if (isPhotosEnabled && isMusicEnabled && !isVideosEnabled) {
            if (isImagesStarted && isMusicStarted) {
                fireOnFinnishRefresh(IContentTypes.ContentType.ALL);
            }
        } else if (isPhotosEnabled && isVideosEnabled && !isMusicEnabled) {
            if (isImagesStarted && isVideosStarted) {
                fireOnFinnishRefresh(IContentTypes.ContentType.ALL);
            }
        } else if (isMusicEnabled && isVideosEnabled && !isPhotosEnabled) {
            if (isMusicStarted && isVideosStarted) {
                fireOnFinnishRefresh(IContentTypes.ContentType.ALL);
            }
        } else if (isMusicEnabled && !isVideosEnabled && !isPhotosEnabled) {
            if (isMusicStarted) {
                fireOnFinnishRefresh(IContentTypes.ContentType.ALL);
            }
        } else if (!isMusicEnabled && isVideosEnabled && !isPhotosEnabled) {
            if (isVideosStarted) {
                fireOnFinnishRefresh(IContentTypes.ContentType.ALL);
            }
        } else if (!isMusicEnabled && !isVideosEnabled && isPhotosEnabled) {
            // When no type is enabled none of the branches match, so ALL is never fired and
            // isFileManagerReady stays false.
            if (isImagesStarted)
                fireOnFinnishRefresh(IContentTypes.ContentType.ALL);
        }
    }

    @Override
    public void onItemChanged(IItem aItem) {
        // Only the three root folder classes are mapped to a content type, so changes from any
        // other item send no event.
        if (aItem instanceof RootFolderPhotos) {
            fireOnContentChanged(IContentTypes.ContentType.IMAGES);
        } else if (aItem instanceof RootFolderMusic) {
            fireOnContentChanged(IContentTypes.ContentType.AUDIO);
        } else if (aItem instanceof RootFolderVideos) {
            fireOnContentChanged(IContentTypes.ContentType.VIDEO);
        }

    }

    @Override
    public void onItemSharedChanged(IItem aItem) {
    }

    /**
     * Marks the type as refreshing and not finished before forwarding, so a listener added during
     * the refresh gets the start replayed. An ALL type only passes through to fireOnStartRefresh.
     */
    @Override
    public void onStartRefresh(IContentTypes.ContentType aType) {
        // Update start refresh content

        switch (aType) {
            case IMAGES: {
                isImagesStarting = true;
                isImagesStarted = false;

                break;
            }

            case AUDIO: {

                isMusicStarting = true;
                isMusicStarted = false;

                break;
            }

            case VIDEO: {
                isVideosStarting = true;
                isVideosStarted = false;
                break;
            }

            default:
                break;
        }

        fireOnStartRefresh(aType);
    }

    /**
     * The started flag is set before fireOnFinnishRefresh, because the posted runnable it
     * schedules runs fireOnFinnishRefreshAll, which reads these flags.
     */
    @Override
    public void onFinnishRefresh(IContentTypes.ContentType aType) {
        // Update finish refresh content

        switch (aType) {
            case IMAGES: {


                isImagesStarting = false;
                isImagesStarted = true;

                break;
            }

            case AUDIO: {
                isMusicStarting = false;
                isMusicStarted = true;
                break;
            }

            case VIDEO: {

                isVideosStarting = false;
                isVideosStarted = true;

                break;
            }

            default:

                break;
        }

        fireOnFinnishRefresh(aType);
    }

    /**
     * Does what init does, but takes the storage choices from the given PreferencesData instead of
     * SharedPreferences.
     */
    public void loadPreferences(PreferencesData data) {
        if (data.isShareInternalPhotos()) {
            this.addContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, IContentTypes.ContentType.IMAGES);
        }

        if (data.isShareExternalPhotos()) {
            this.addContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IContentTypes.ContentType.IMAGES);
        }

        if (data.isShareInternalMusic()) {
            this.addContentObserver(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, IContentTypes.ContentType.AUDIO);
        }

        if (data.isShareExternalMusic()) {
            this.addContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, IContentTypes.ContentType.AUDIO);
        }

        if (data.isShareInternalVideos()) {
            this.addContentObserver(MediaStore.Video.Media.INTERNAL_CONTENT_URI, IContentTypes.ContentType.VIDEO);
        }

        if (data.isShareExternalVideos()) {
            this.addContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, IContentTypes.ContentType.VIDEO);
        }

        // Forcing each type once makes every watched folder load now. Types with no watched URI
        // have no observer, so nothing happens for them.
        this.updateContentObserver(IContentTypes.ContentType.IMAGES);
        this.updateContentObserver(IContentTypes.ContentType.AUDIO);
        this.updateContentObserver(IContentTypes.ContentType.VIDEO);
    }

    /**
     * Each internal or external storage is watched if its preference is on, falling back to the
     * resource default when the key is unset.
     */
    public void init() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);


        boolean isInternalPhotosEnabled = settings.getBoolean(Preferences.PREFERENCE_SHARE_INTERNAL_PHOTOS, mContext.getResources()
                .getBoolean(R.bool.preference_default_share_photos_internal));

        boolean isExternalPhotosEnabled = settings.getBoolean(Preferences.PREFERENCE_SHARE_EXTERNAL_PHOTOS, mContext.getResources()
                .getBoolean(R.bool.preference_default_share_photos_external));

        boolean isInternalMusicEnabled = settings.getBoolean(Preferences.PREFERENCE_SHARE_INTERNAL_MUSIC, mContext.getResources()
                .getBoolean(R.bool.preference_default_share_music_internal));

        boolean isExternalMusicEnabled = settings.getBoolean(Preferences.PREFERENCE_SHARE_EXTERNAL_MUSIC, mContext.getResources()
                .getBoolean(R.bool.preference_default_share_music_external));

        boolean isInternalVideosEnabled = settings.getBoolean(Preferences.PREFERENCE_SHARE_INTERNAL_VIDEOS, mContext.getResources()
                .getBoolean(R.bool.preference_default_share_videos_internal));

        boolean isExternalVideosEnabled = settings.getBoolean(Preferences.PREFERENCE_SHARE_EXTERNAL_VIDEOS, mContext.getResources()
                .getBoolean(R.bool.preference_default_share_videos_external));

        if (isInternalPhotosEnabled) {
            this.addContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, IContentTypes.ContentType.IMAGES);
        }

        if (isExternalPhotosEnabled) {
            this.addContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IContentTypes.ContentType.IMAGES);
        }

        if (isInternalMusicEnabled) {
            this.addContentObserver(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, IContentTypes.ContentType.AUDIO);
        }

        if (isExternalMusicEnabled) {
            this.addContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, IContentTypes.ContentType.AUDIO);
        }

        if (isInternalVideosEnabled) {
            this.addContentObserver(MediaStore.Video.Media.INTERNAL_CONTENT_URI, IContentTypes.ContentType.VIDEO);
        }

        if (isExternalVideosEnabled) {
            this.addContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, IContentTypes.ContentType.VIDEO);
        }

        this.updateContentObserver(IContentTypes.ContentType.IMAGES);
        this.updateContentObserver(IContentTypes.ContentType.AUDIO);
        this.updateContentObserver(IContentTypes.ContentType.VIDEO);
    }

    /**
     * onSharedPreferenceChanged
     *
     * Update folder from root given its preference changed
     *
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Keys are compared ignoring case. Each storage toggle adds or removes one URI, which also
        // posts a provider-change event, and then reloads that type's folder.
        if (key.equalsIgnoreCase(Preferences.PREFERENCE_SHARE_EXTERNAL_MUSIC)) {
            boolean sharedMusicExternalValue = sharedPreferences.getBoolean(key, getContext().getResources()
                    .getBoolean(R.bool.preference_default_share_music_external));
            if (sharedMusicExternalValue)
                addContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, IContentTypes.ContentType.AUDIO);
            else
                removeContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, IContentTypes.ContentType.AUDIO);

            // Needed because addContentObserver and removeContentObserver change the folder's URI
            // set without reloading it. Without this line the folder would keep showing items from
            // its old URI set.
            getFolderMusic().updateAllItemsFromAllUri();

        } else if (key.equalsIgnoreCase(Preferences.PREFERENCE_SHARE_INTERNAL_MUSIC)) {
            boolean sharedMusicInternalValue = sharedPreferences.getBoolean(key, getContext().getResources()
                    .getBoolean(R.bool.preference_default_share_music_internal));
            if (sharedMusicInternalValue)
                addContentObserver(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, IContentTypes.ContentType.AUDIO);
            else
                removeContentObserver(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, IContentTypes.ContentType.AUDIO);

            getFolderMusic().updateAllItemsFromAllUri();

        } else if (key.equalsIgnoreCase(Preferences.PREFERENCE_SHARE_EXTERNAL_VIDEOS)) {
            boolean sharedVideosExternalValue = sharedPreferences.getBoolean(key, getContext().getResources()
                    .getBoolean(R.bool.preference_default_share_videos_external));
            if (sharedVideosExternalValue)
                addContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, IContentTypes.ContentType.VIDEO);
            else
                removeContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, IContentTypes.ContentType.VIDEO);

            getFolderVideos().updateAllItemsFromAllUri();
        } else if (key.equalsIgnoreCase(Preferences.PREFERENCE_SHARE_INTERNAL_VIDEOS)) {
            boolean sharedVideosInternalValue = sharedPreferences.getBoolean(key, getContext().getResources()
                    .getBoolean(R.bool.preference_default_share_videos_internal));
            if (sharedVideosInternalValue)
                addContentObserver(MediaStore.Video.Media.INTERNAL_CONTENT_URI, IContentTypes.ContentType.VIDEO);
            else
                removeContentObserver(MediaStore.Video.Media.INTERNAL_CONTENT_URI, IContentTypes.ContentType.VIDEO);

            getFolderVideos().updateAllItemsFromAllUri();
        } else if (key.equalsIgnoreCase(Preferences.PREFERENCE_SHARE_EXTERNAL_PHOTOS)) {
            boolean sharedPhotosExternalValue = sharedPreferences.getBoolean(key, getContext().getResources()
                    .getBoolean(R.bool.preference_default_share_photos_external));
            if (sharedPhotosExternalValue)
                addContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IContentTypes.ContentType.IMAGES);
            else
                removeContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IContentTypes.ContentType.IMAGES);

            getFolderPhotos().updateAllItemsFromAllUri();
        } else if (key.equalsIgnoreCase(Preferences.PREFERENCE_SHARE_INTERNAL_PHOTOS)) {
            boolean sharedPhotosInternalValue = sharedPreferences.getBoolean(key, getContext().getResources()
                    .getBoolean(R.bool.preference_default_share_photos_internal));
            if (sharedPhotosInternalValue)
                addContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, IContentTypes.ContentType.IMAGES);
            else
                removeContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, IContentTypes.ContentType.IMAGES);

            getFolderPhotos().updateAllItemsFromAllUri();
        } else if (key.equalsIgnoreCase(Preferences.PREFERENCE_SHARE_PHOTOS)) {
            sharedPreferences.getBoolean(key, getContext().getResources()
                    .getBoolean(R.bool.preference_default_share_photos));
        } else if (key.equalsIgnoreCase(Preferences.PREFERENCE_SHARE_VIDEOS)) {
            sharedPreferences.getBoolean(key, getContext().getResources()
                    .getBoolean(R.bool.preference_default_share_photos));
        } else if (key.equalsIgnoreCase(Preferences.PREFERENCE_SHARE_MUSIC)) {
            sharedPreferences.getBoolean(key, getContext().getResources()
                    .getBoolean(R.bool.preference_default_share_photos));
        }
    }

}
