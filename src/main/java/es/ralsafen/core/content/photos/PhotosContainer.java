package es.ralsafen.core.content.photos;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import es.ralsafen.core.R;
import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.common.Preferences;
import es.ralsafen.core.content.DidlContainerComparatorByTitle;
import es.ralsafen.core.content.IContainerListener;
import es.ralsafen.core.content.MediaStoreContent;
import es.ralsafen.core.content.RootContainer;
import es.ralsafen.core.filemanager.FileManager;
import es.ralsafen.core.filemanager.IContentTypes.ContentType;
import es.ralsafen.core.filemanager.IFile;
import es.ralsafen.core.filemanager.IFileManagerListener;
import es.ralsafen.core.filemanager.IFolder;
import es.ralsafen.core.filemanager.ISharedItemListener;
import es.ralsafen.core.net.IURLBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.container.PhotoAlbum;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.Photo;

public class PhotosContainer extends Container implements ISharedItemListener, IFileManagerListener, SharedPreferences.OnSharedPreferenceChangeListener {

	// Log tag for LogCat logging
	private final static String TAG = "PhotosContainer";
	// Media store content
	protected final MediaStoreContent content;
	// Reference to Android context
	protected final Context mContext;
	// File manager reference
	private FileManager mFileManager = null;

	// Flag to check if the content update is in progress or not
	private boolean isRefreshing = false;

	/**
	 * Listeners of the container events
	 */
	private List<IContainerListener> mListeners = null;

	/**
	 * Constructor.
	 * @param parent Parent container.
	 * @param androidContext Android context.
	 * @param listener Listener for container events.
	 */
	public PhotosContainer(final RootContainer parent,
			final Context androidContext, final IContainerListener listener) {
		// Children are added right after the container attributes are set, because AlbumsContainer
		// and AllPhotosContainer take this as their parent. getAlbumsContainer and
		// getAllPhotosContainer depend on them being added in this order, at index 0 and 1.
		super();
		// Get title
		final String photosTitle = androidContext
				.getString(R.string.new_label_photos);

		// Get reference to the content
		this.content = parent.getContent();
		this.mContext = androidContext;

		// Attributes for the container in the DIDL
		setId(MediaStoreContent.ID.appendRandom(parent));
		setParentID(parent.getId());
		setTitle(photosTitle); 
		setCreator(MediaStoreContent.CREATOR);
		setClazz(MediaStoreContent.CLASS_CONTAINER);
		setRestricted(true);
		setSearchable(false);
		setWriteStatus(WriteStatus.NOT_WRITABLE);
		setChildCount(2);

		// Add subcontainers
		addContainer(new AlbumsContainer(this, androidContext));
		addContainer(new AllPhotosContainer(this, androidContext));
		
		// Init listeners list
		this.mListeners = new ArrayList<IContainerListener>();

		// Add a listener for container events
		addListener(listener);

		// Get a file manager
		mFileManager = MediaServerCoreManager.getInstance(mContext)
				.getFileManager();
		// Registering as a shared-item and file-manager listener means callbacks can arrive from
		// other threads once the constructor has returned; every change to the lists holds this
		// container's lock.
		mFileManager.getFolderPhotos().addSharedItemListener(this);
		mFileManager.addFileManagerListener(this);

		// Listen for preferences changes
		PreferenceManager.getDefaultSharedPreferences(mContext
				.getApplicationContext())
				.registerOnSharedPreferenceChangeListener(this);

		// Fill the content
		updateFromFileManager();
	}

	/**
	 * Get an instance of the URL builder used to generate uris.
	 * @return URL builder.
	 */
	protected IURLBuilder getUrlBuilder() {
		return this.content.getUrlBuilder();
	}

	/**
	 * Gets albums container
	 * 
	 * @return Albums container
	 */
	public synchronized AlbumsContainer getAlbumsContainer() {
		return (AlbumsContainer) getContainers().get(0);
	}

	/**
	 * Get all photos container.
	 * 
	 * @return All photos container.
	 */
	public synchronized AllPhotosContainer getAllPhotosContainer() {
		return (AllPhotosContainer) getContainers().get(1);
	}

	/**
	 * Starts a refresh on a new thread only when no refresh is in progress, so a finished
	 * file-manager scan does not queue a second concurrent rebuild while one is running.
	 */
	private void updateFromFileManagerInThread() {
		if (!isRefreshing) {
			Thread updateContent = new Thread() {
				public void run() {
					updateFromFileManager();
				};
			};
			updateContent.start();
		}
	}

	/**
	 * Update the photos content from the FileManager.
	 */
	public synchronized void updateFromFileManager() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		if (prefs.getBoolean(Preferences.PREFERENCE_SHARE_PHOTOS, mContext
				.getResources().getBoolean(
						R.bool.preference_default_share_photos))) {
			// Set before listeners are told a refresh started, so a refresh request arriving
			// during the rebuild is skipped by updateFromFileManagerInThread.
			isRefreshing = true;
			fireOnContainerStartRefresh(ContentType.IMAGES);
			final List<IFile> sharedPhotos = mFileManager.getFolderPhotos()
					.listFilesShared();
			// The shared list is locked for the whole rebuild so it cannot change between
			// collecting the ids that stay and removing the items that are not among them.
			synchronized (sharedPhotos) {
				@SuppressWarnings("unused")
				ContentResolver resolver = mContext.getContentResolver();
				Iterator<IFile> fileItera = sharedPhotos.iterator();
				AllPhotosContainer mSinglePhotos = getAllPhotosContainer();

				List<Long> removeIds = new ArrayList<Long>();

				while (fileItera.hasNext()) {
					IFile file = fileItera.next();
					// Every shared file id is recorded, even when addFileOrUpdate skips it, so an
					// existing item is only dropped when its file is no longer listed as shared.
					removeIds.add(file.getID());
					// Add or refresh the file
					addFileOrUpdate(file, mSinglePhotos);

				}
				// Remove items non existing or non shared anymore
				mSinglePhotos.removeItemsNotIn(removeIds);
				// The child count is taken after removal so it matches the items actually left in
				// the container.
				mSinglePhotos.setChildCount(mSinglePhotos.getItems().size());
				Collections.sort(mSinglePhotos.getItems(),
						new DidlContainerComparatorByTitle());
				// Albums are rebuilt from the all-photos list, so this must run after that list is
				// filled, pruned and sorted.
				updateAlbums();

			}
			MediaServerCoreManager mMgr = MediaServerCoreManager
					.getInstance(mContext);
			if (mMgr.getMediaServerService() != null) {
				mMgr.getMediaServerService().refreshBrowserNotification();
			}
			// Listeners get the finish event even when nothing changed, always paired with the
			// start event fired above.
			fireOnContainerFinnishRefresh(ContentType.IMAGES);
			isRefreshing = false;
		}
	}

	/**
	 * Adds a photo for a shared file or replaces the existing one. A file that is already listed
	 * keeps its id and parent id, so references already handed out stay valid.
	 */
	private void addFileOrUpdate(IFile file, AllPhotosContainer mSinglePhotos) {
		// Check file was added or not
		Long itemId = file.getID();
		try {
			// Check if exist the file or not
			MediaStorePhoto item = mSinglePhotos.getItem(itemId);
			// A new item gets a random id under the all-photos container in place of the file's
			// own DIDL id.
			if (item == null) {
				// Get the item of the file
				Item fileItem = file.getDidlObject();
				// Check object is correct
				if (fileItem instanceof MediaStorePhoto) {
					MediaStorePhoto mediaItem = (MediaStorePhoto) fileItem;
					// Set correct parent id
					mediaItem.setParentID(mSinglePhotos.getId());
					// Update item id
					mediaItem.setId(MediaStoreContent.ID.appendRandom(mSinglePhotos));
					// Generate resources for the item
					mediaItem.generateResources(getUrlBuilder());
					// Generate item xml
					mediaItem.generateItemXML();
					// Add item
					mSinglePhotos.addItem(mediaItem);
				}
			} else {
				// Refresh the file and maintain original ID
				Item fileItem = file.getDidlObject();
				// Check object is correct
				if (fileItem instanceof MediaStorePhoto) {
					// The replacement object takes over the old id and parent before its resources
					// and XML are generated, so both show the retained id.
					fileItem.setId(item.getId());
					fileItem.setParentID(item.getParentID());
					((MediaStorePhoto) fileItem).generateResources(getUrlBuilder());
					((MediaStorePhoto) fileItem).generateItemXML();
					// The old item is replaced at its current index, keeping its position until
					// the next sort.
					mSinglePhotos.getItems().set(mSinglePhotos.getItems()
							.indexOf(item), fileItem);
				}

			}

		} catch (Exception e) {
			// Files that cannot be converted are skipped
		}
	}

	/**
	 * Rebuilds every album from scratch: album containers are emptied, each photo with an album
	 * name is filed under the album whose title equals that name, and albums left empty are
	 * removed. Photos without an album name go into no album.
	 */
	protected void updateAlbums() {
		AlbumsContainer mAlbums = getAlbumsContainer();
		synchronized (mAlbums) {
			for (Container albums : mAlbums.getContainers()) {
				// Items are cleared but the album containers are kept, so an album that still has
				// photos keeps its id across rebuilds.
				albums.getItems().clear();
			}
			// Construct albums
			Photo[] mSinglePhotos = getAllPhotosContainer().getPhotos();
			synchronized (mSinglePhotos) {
				for (Photo photo : mSinglePhotos) {
					if (photo.getAlbum() != null) {
						boolean added = false;

						for (Container container : mAlbums.getContainers()) {
							if (container.getTitle().equals(photo.getAlbum())) {
								container.addItem(photo);
								added = true;
								break;
							}
						}
						// The first photo with an unseen album name creates that album; later
						// photos with the same name find it by title in the loop above.
						if (!added) {
							PhotoAlbum album = new PhotoAlbum(MediaStoreContent.ID.appendRandom(this),
									this, photo.getAlbum(), MediaStoreContent.CREATOR, 0);
							mAlbums.addContainer(album);
							album.addItem(photo);
						}
					}
				}

				Iterator<Container> albItera = mAlbums.getContainers()
						.iterator();
				// Counts are set before empty albums are removed, so every remaining album reports
				// its own item count.
				while (albItera.hasNext()) {
					Container container = albItera.next();
					container.setChildCount(container.getItems().size());
					if (container.getItems().size() == 0) {
						albItera.remove();
					}
				}

				Collections.sort(mAlbums.getContainers(),
						new DidlContainerComparatorByTitle());
				// The albums container count is set last, after empty albums are gone.
				mAlbums.setChildCount(mAlbums.getContainers().size());
			}
		}
	}

	public String toString() {
		return new String("" + getTitle());
	}

	public MediaStoreContent getContent() {
		return content;
	}

	/**
	 * @return the mContext
	 */
	public Context getContext() {
		return mContext;
	}

	// *************************************************//
	// *********** ISharedItemListener methods *********//
	// *************************************************//

	@Override
	public synchronized void onFileSharedEvent(IFile sharedFile, ContentType contentType) {
		// Only image events are handled; events for other content types are ignored.
		if (contentType == ContentType.IMAGES) {
			// it's photo media update
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			if (prefs.getBoolean(Preferences.PREFERENCE_SHARE_PHOTOS, mContext
					.getResources().getBoolean(
							R.bool.preference_default_share_photos))) {
				Log.i(TAG, "onFileSharedEvent File: " + sharedFile.getName()
						+ " with shared value: " + sharedFile.isShared());
				isRefreshing = true;
				fireOnContainerStartRefresh(contentType);
				AllPhotosContainer mSinglePhotos = getAllPhotosContainer();
				// An unshared file only needs its one item removed; a file that is shared again
				// goes through addFileOrUpdate and a resort.
				if (!sharedFile.isShared()) {
					// If shared is now false, only remove the file id
					mSinglePhotos.removeItem(sharedFile.getID());
				} else {
					// Re-add the file again
					addFileOrUpdate(sharedFile, mSinglePhotos);
					Collections.sort(mSinglePhotos.getItems(),
							new DidlContainerComparatorByTitle());
				}
				mSinglePhotos.setChildCount(mSinglePhotos.getItems().size());

				updateAlbums();
				MediaServerCoreManager mMgr = MediaServerCoreManager
						.getInstance(mContext);
				if (mMgr.getMediaServerService() != null) {
					mMgr.getMediaServerService().refreshBrowserNotification();
				}
				fireOnContainerFinnishRefresh(contentType);
				isRefreshing = false;
			}

		}

	}

	@Override
	public synchronized void onFolderSharedEvent(IFolder sharedFolder,
			ContentType contentType) {
		if (contentType == ContentType.IMAGES) {
			// it's photo media update
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			if (prefs.getBoolean(Preferences.PREFERENCE_SHARE_PHOTOS, mContext
					.getResources().getBoolean(
							R.bool.preference_default_share_photos))) {
				isRefreshing = true;
				Log.i(TAG, "onFolderSharedEvent Folder: " + sharedFolder.getName()
						+ " with shared value: " + sharedFolder.isShared());
				fireOnContainerStartRefresh(contentType);
				AllPhotosContainer mSinglePhotos = getAllPhotosContainer();
				// When a folder is shared, only files listed as shared are added; when it is
				// unshared, every file in it is removed, shared or not.
				if (sharedFolder.isShared()) {
					List<IFile> sharedFiles = sharedFolder
							.listFilesShared();
					// Re-add old folder files but with updated values
					for (IFile sharedFile : sharedFiles) {
						// Re-add the file again
						addFileOrUpdate(sharedFile, mSinglePhotos);
					}
					Collections.sort(mSinglePhotos.getItems(),
							new DidlContainerComparatorByTitle());
				} else {
					// Remove all files in this folder
					synchronized (sharedFolder.listAllFiles()) {
						Iterator<IFile> fileItera = sharedFolder.listAllFiles()
								.iterator();
						List<Long> fileIds = new ArrayList<Long>();
						while (fileItera.hasNext()) {
							IFile sharedFile = fileItera.next();
							// Ids are collected first and removed in one call rather than item by
							// item during the iteration.
							fileIds.add(sharedFile.getID());
						}
						mSinglePhotos.removeItemsIn(fileIds);
					}
				}
				mSinglePhotos.setChildCount(mSinglePhotos.getItems().size());

				updateAlbums();
				MediaServerCoreManager mMgr = MediaServerCoreManager
						.getInstance(mContext);
				if (mMgr.getMediaServerService() != null) {
					mMgr.getMediaServerService().refreshBrowserNotification();
				}
				fireOnContainerFinnishRefresh(contentType);
				isRefreshing = false;
			}

		}

	}

	// *************************************************//
	// ********* IFileManagerListener methods *********//
	// *************************************************//

	@Override
	public void onStartRefreshContent(ContentType contentType) {
		// Nothing to do here

	}

	@Override
	public void onFinnishRefreshContent(ContentType contentType) {
		// A finished image scan triggers a full rebuild on a background thread, so the callback
		// returns without waiting for it.
		if (contentType == ContentType.IMAGES) {
			// it's photo media update
			updateFromFileManagerInThread();
		}
	}

	@Override
	public void onContentChanged(ContentType contentType) {
		// Nothing to do here
	}

	@Override
	public void onContentProvidersChanged(ContentType contentType) {
		// Nothing to do here
	}

	// *************************************************//
	// ******************* Listeners *****************//
	// *************************************************//

	/**
	 * Add a new listener.
	 * 
	 * @param listener
	 *            New listener.
	 */
	public void addListener(IContainerListener listener) {
		// The same listener is never added twice, so each event reaches it only once.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * Remove an existing listener.
	 * 
	 * @param listener
	 *            Existing listener.
	 */
	public void removeListener(IContainerListener listener) {
		if (mListeners.contains(listener)) {
			mListeners.remove(listener);
		}
	}

	/**
	 * Fire onContainerStartRefresh event.
	 * 
	 * @param type
	 *            Type of changes performed.
	 */
	private void fireOnContainerStartRefresh(ContentType type) {
		for (IContainerListener listener : mListeners) {
			// Null entries are skipped, so a null listener passed to the constructor is tolerated.
			if (listener != null) {
				listener.onContainerStartRefresh(type);
			}

		}
	}

	/**
	 * Fire onContainerFinnishRefresh event.
	 * 
	 * @param type
	 *            Type of changes performed.
	 */
	private void fireOnContainerFinnishRefresh(ContentType type) {
		for (IContainerListener listener : mListeners) {
			if (listener != null) {
				listener.onContainerFinnishRefresh(type);
			}

		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the photo sharing key is acted on; other preference changes are ignored.
		if (key.equals(Preferences.PREFERENCE_SHARE_PHOTOS)) {
			onSharePhotosChanged(sharedPreferences.getBoolean(
					Preferences.PREFERENCE_SHARE_PHOTOS, mContext.getResources()
							.getBoolean(R.bool.preference_default_share_photos)));
		}

	}

	/**
	 * Handle all action is needed when sharing photos flag is changed.
	 */
	public synchronized void onSharePhotosChanged(boolean share) {
		// Turning sharing off empties the photos and albums on the calling thread. Turning it on
		// refills them on a background thread.
		if (!share) {
			isRefreshing = true;
			AllPhotosContainer mPhotos = getAllPhotosContainer();
			// When there are no photos, listeners get no refresh events and the notification is
			// not refreshed.
			if (mPhotos.getItems().size() > 0) {
				MediaServerCoreManager mMgr = MediaServerCoreManager
						.getInstance(mContext);

				fireOnContainerStartRefresh(ContentType.IMAGES);

				// Remove existing items
				List<Item> mAllItems = mPhotos.getItems();
				mAllItems.clear();

				mPhotos.setChildCount(mAllItems.size());
				Collections.sort(mPhotos.getItems(),
						new DidlContainerComparatorByTitle());

				// Re-build photo albums from library
				updateAlbums();

				// Refresh the browser notification
				if (mMgr.getMediaServerService() != null) {
					mMgr.getMediaServerService()
							.refreshBrowserNotification();
				}

				fireOnContainerFinnishRefresh(ContentType.IMAGES);

			}
			isRefreshing = false;

		} else {
			// Fill the content
			updateFromFileManagerInThread();

		}
	}
	
	public void update(ContentResolver resolver, Uri uri) {

	}

}
