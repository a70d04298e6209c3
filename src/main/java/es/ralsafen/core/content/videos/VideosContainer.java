/*
 * Builds and keeps up to date a UPnP container of shared videos, with an albums child and an
 * all-videos child. The constructor registers this object with the file manager, the shared videos
 * folder, the subtitle manager and the default preferences, then fills the list once. Each later
 * event goes through a synchronized method that patches or rebuilds the all-videos list, regroups
 * its movies into album subcontainers, fixes child counts, refreshes the service notification, and
 * reports start and finish to registered listeners. The share-videos preference gates all of this,
 * and turning it off empties the lists. Full rebuilds after a content refresh or after sharing is
 * switched on run on a new thread.
 */
package es.ralsafen.core.content.videos;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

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
import es.ralsafen.core.filemanager.subtitles.ISubtitle;
import es.ralsafen.core.filemanager.subtitles.ISubtitleManagerListener;
import es.ralsafen.core.filemanager.subtitles.SubtitleManager;
import es.ralsafen.core.net.IURLBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Album;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.Movie;

/**
 * Acts as the listener for shared-item, subtitle, file-manager and preference events, so every
 * update reaches this container through one of those callbacks.
 */
public class VideosContainer extends Container implements ISharedItemListener,
		ISubtitleManagerListener, IFileManagerListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Taken from the core manager singleton in the constructor and used for every listing and
	 * subtitle lookup afterwards.
	 */
	private FileManager mFileManager = null;

	/**
	 * Supplies the URL builder used to generate each video's resources.
	 */
	protected final MediaStoreContent content;

	protected final Context mContext;

	/**
	 * Receives start and finish refresh events; addListener keeps it free of duplicates.
	 */
	private List<IContainerListener> mListeners = null;

	/**
	 * Set for the length of each rebuild or event handler so updateFromFileManagerInThread can
	 * skip starting another rebuild meanwhile.
	 */
	private boolean isRefreshing = false;

	public VideosContainer(final RootContainer parent, Context pContext,
			final IContainerListener pListener) {
		super();

		String title = pContext.getString(R.string.new_label_videos);
		this.content = parent.getContent();
		this.mContext = pContext;

		setId(MediaStoreContent.ID.appendRandom(parent));
		setParentID(parent.getId());
		setTitle(title);
		setCreator(MediaStoreContent.CREATOR);
		setClazz(MediaStoreContent.CLASS_CONTAINER);
		setRestricted(true);
		setSearchable(false);
		setWriteStatus(WriteStatus.NOT_WRITABLE);
		// The count of 2 matches the two child containers added next.
		setChildCount(2);

		// Order matters: the getters read the albums container at index 0 and the all-videos
		// container at index 1.
		addContainer(new VideoAlbumsContainer(this, pContext));
		addContainer(new AllVideosContainer(this, pContext));

		// Must exist before addListener and before the first update fires events.
		mListeners = new ArrayList<IContainerListener>();
		addListener(pListener);

		mFileManager = MediaServerCoreManager.getInstance(mContext)
				.getFileManager();
		mFileManager.getFolderVideos().addSharedItemListener(this);
		mFileManager.getSubtitleManager().addObserver(this);

		// Listen for external media events
		mFileManager.addFileManagerListener(this);
		PreferenceManager.getDefaultSharedPreferences(
				mContext.getApplicationContext())
				.registerOnSharedPreferenceChangeListener(this);

		// The first fill runs on the constructing thread, so pListener already gets start and
		// finish events if sharing is on.
		updateFromFileManager();
	}

	protected IURLBuilder getUrlBuilder() {
		return content.getUrlBuilder();
	}

	public VideoAlbumsContainer getAlbumsContainer() {
		return (VideoAlbumsContainer) getContainers().get(0);
	}

	public synchronized AllVideosContainer getAllVideosContainer() {
		return (AllVideosContainer) getContainers().get(1);
	}

	/**
	 * Skips starting a thread while a refresh is flagged as running. This keeps repeated events
	 * from stacking full rebuilds. Every change to the lists holds this container's lock, so a
	 * rebuild and an event never change them at the same time.
	 */
	private void updateFromFileManagerInThread() {
		if (!isRefreshing) {
			Thread thread = new Thread() {
				public void run() {
					updateFromFileManager();
				};
			};

			thread.start();
		}
	}

	/**
	 * Rebuilds the all-videos list from the shared files of the videos folder. While sharing is
	 * off it returns at once and leaves the current items alone; clearing happens only in
	 * onShareVideosChanged. Each shared file is added or refreshed, every item whose ID is not in
	 * the listing is dropped, then the items are sorted by title and the albums rebuilt.
	 */
	public synchronized void updateFromFileManager() {
		boolean isShareVideos = PreferenceManager
				.getDefaultSharedPreferences(mContext).getBoolean(
						Preferences.PREFERENCE_SHARE_VIDEOS,
						mContext.getResources().getBoolean(
								R.bool.preference_default_share_videos));

		if (isShareVideos) {
			isRefreshing = true;
			// send event
			fireOnContainerStartRefresh(ContentType.VIDEO);

			List<IFile> entries = mFileManager.getFolderVideos()
					.listFilesShared();
			SubtitleManager subtitleManager = mFileManager
					.getSubtitleManager();

			// Holds the listing's monitor while iterating, which guards against any other code
			// that locks the same list.
			synchronized (entries) {
				Iterator<IFile> iterator = entries.iterator();

				AllVideosContainer container = getAllVideosContainer();
				// save videoIds to know if we remove them from the filesystem
				List<Long> videoIds = new ArrayList<Long>();

				while (iterator.hasNext()) {
					IFile currentFile = iterator.next();
					// save videoId
					videoIds.add(currentFile.getID());
					addFileOrUpdate(currentFile, container, subtitleManager);
				}

				// remove movies that are removed
				container.removeItemsNotIn(videoIds);
				// Counted after removal: with 5 items of which 2 are no longer listed, the count
				// becomes 3.
				container.setChildCount(container.getItems().size());

				Collections.sort(container.getItems(),
						new DidlContainerComparatorByTitle());
				// Albums are rebuilt from the all-videos items, so this must follow the add,
				// remove and sort steps.
				updateAlbums();

				MediaServerCoreManager manager = MediaServerCoreManager
						.getInstance(mContext);

				// The service may not be running, and the notification is refreshed only when it
				// is.
				if (manager.getMediaServerService() != null) {
					// update the size of videos
					manager.getMediaServerService()
							.refreshBrowserNotification();
				}
			}

			// send event
			fireOnContainerFinnishRefresh(ContentType.VIDEO);
			// Reached only on the sharing path, the same path that set the flag.
			isRefreshing = false;
		}
	}

	/**
	 * Files are matched to the subtitle by name only. Every shared file with that name gets its
	 * item refreshed, then the child count and albums follow. Nothing changes while video sharing
	 * is off. Sorting and refresh events are left unchanged.
	 */
	public synchronized void updateFileWithSubtitleEvent(ISubtitle upSub) {
		if (!PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
				Preferences.PREFERENCE_SHARE_VIDEOS,
				mContext.getResources().getBoolean(
						R.bool.preference_default_share_videos))) {
			return;
		}
		List<IFile> entries = mFileManager.getFolderVideos()
				.listFilesShared();
		SubtitleManager subtitleManager = mFileManager
				.getSubtitleManager();

		synchronized (entries) {
			Iterator<IFile> iterator = entries.iterator();

			AllVideosContainer container = getAllVideosContainer();
			while (iterator.hasNext()) {
				IFile currentFile = iterator.next();

				if (currentFile.getName().equals(upSub.getName())) {
					addFileOrUpdate(currentFile, container, subtitleManager);
				}
			}
			container.setChildCount(container.getItems().size());
			updateAlbums();

			MediaServerCoreManager manager = MediaServerCoreManager
					.getInstance(mContext);
			if (manager.getMediaServerService() != null) {
				// update the size of videos
				manager.getMediaServerService().refreshBrowserNotification();
			}
		}
	}

	/**
	 * Looks up the subtitle by the file's name, then does the real work in the overload below.
	 */
	private void addFileOrUpdate(IFile file, AllVideosContainer container,
			SubtitleManager subtitleManager) {

		Long fileId = file.getID();
		ISubtitle subtitle = subtitleManager.getSubtitle(file.getName());
		addFileOrUpdate(file, container, subtitle);
	}

	/**
	 * With no item yet for the file's ID, the file's DIDL object is added only if it is a
	 * MediaStoreVideo, under a new random ID in this container. With an existing item, the fresh
	 * DIDL object takes its place at the same index and keeps its ID and parent ID, so clients
	 * that browsed earlier still find it. A subtitle is attached only if one exists and is
	 * selected; otherwise any subtitle is cleared. In both branches the resources are built before
	 * the item XML.
	 */
	private void addFileOrUpdate(IFile file, AllVideosContainer container,
			ISubtitle subtitle) {

		Long fileId = file.getID();
		try {
			MediaStoreVideo previousItem = container.getItem(fileId);
			if (previousItem == null) {
				Item itemContent = file.getDidlObject();
				if (itemContent instanceof MediaStoreVideo) {
					MediaStoreVideo video = (MediaStoreVideo) itemContent;
					// set the subtitle
					if (subtitle != null && subtitle.isSelected()) {
						video.setSubtitleFileName(subtitle);
					} else {
						video.setSubtitleFileName(null);
					}

					video.setParentID(container.getId());
					// A new ID is derived from the container each time an item is first added.
					video.setId(MediaStoreContent.ID.appendRandom(container));
					video.generateResources(getUrlBuilder());
					video.generateItemXML();

					container.addItem(video);
				}
			} else {
				Item itemContent = file.getDidlObject();
				if (itemContent instanceof MediaStoreVideo) {
					// set the subtitle
					if (subtitle != null && subtitle.isSelected()) {
						((MediaStoreVideo) itemContent)
								.setSubtitleFileName(subtitle);
					} else {
						((MediaStoreVideo) itemContent)
								.setSubtitleFileName(null);
					}

					// Reusing the old ID and parent keeps the item's identity stable across
					// updates.
					itemContent.setId(previousItem.getId());
					itemContent.setParentID(previousItem.getParentID());
					((MediaStoreVideo) itemContent).generateResources(getUrlBuilder());
					((MediaStoreVideo) itemContent).generateItemXML();
			
					// Replacing in place keeps the item's current position; sorting is left to the
					// caller.
					int index = container.getItems().indexOf(previousItem);
					container.getItems().set(index, itemContent);
				}
			}
		} catch (Exception e) {
			// files that fail to convert are skipped
		}
	}

	/**
	 * Empties every album but keeps the album containers, files each CustomMovieItem with a
	 * non-null album under the album whose title equals it, creating a VideoAlbum when none
	 * matches, then drops empty albums and sorts the rest by title. Example: movies A and B with
	 * album "Trip" and C with none, plus an earlier album "Old": "Trip" ends with 2 items, C goes
	 * into no album, and "Old" is removed.
	 */
	protected void updateAlbums() {

		VideoAlbumsContainer albumContainer = getAlbumsContainer();
		// Clean albums but save containers
		for (Container container : albumContainer.getContainers()) {
			container.getItems().clear();
		}

		// create albums with movies
		for (Movie movie : this.getAllVideosContainer().getMovies()) {
			if (movie instanceof CustomMovieItem) {

				CustomMovieItem video = (CustomMovieItem) movie;
				if (video.getAlbum() != null) {
					boolean inserted = false;
					for (Container container : albumContainer.getContainers()) {
						// The match is on the exact title string, so differing case makes a
						// separate album.
						if (container.getTitle().equals(video.getAlbum())) {
							container.addItem(movie);
							inserted = true;
							break;
						}
					}

					// create album container if is not created
					if (!inserted) {
						// The album ID is derived from this container, and this container is also
						// passed as the album's parent.
						String videoAlbumId = MediaStoreContent.ID.appendRandom(this);
						Album album = new VideoAlbum(videoAlbumId, this,
								video.getAlbum(), MediaStoreContent.CREATOR, 0);
						albumContainer.addContainer(album);
						album.addItem(movie);
					}
				}
			}
		}

		// Remove empty album containers, don't check subcontainers
		Iterator<Container> iterator = albumContainer.getContainers().iterator();
		while (iterator.hasNext()) {
			Container albumContainerItem = iterator.next();
			// The count is set before the empty check, so albums that stay always carry their
			// current size.
			albumContainerItem.setChildCount(albumContainerItem.getItems()
					.size());
			if (albumContainerItem.getItems().size() == 0) {
				iterator.remove();
			}
		}

		Collections.sort(albumContainer.getContainers(),
				new DidlContainerComparatorByTitle());
		// Counts only the albums left after empty ones were removed.
		albumContainer.setChildCount(albumContainer.getContainers().size());
	}

	@Override
	public String toString() {
		// The concatenation turns a null title into the text "null" rather than failing.
		return "" + getTitle();
	}

	@Override
	public void onContentChanged(ContentType contentType) {
	}

	@Override
	public synchronized void onFileSharedEvent(IFile file, ContentType contentType) {
		if (contentType == ContentType.VIDEO) {
			boolean isShareVideos = PreferenceManager
					.getDefaultSharedPreferences(mContext).getBoolean(
							Preferences.PREFERENCE_SHARE_VIDEOS,
							mContext.getResources().getBoolean(
									R.bool.preference_default_share_videos));

			if (isShareVideos) {
				isRefreshing = true;
				// send event
				fireOnContainerStartRefresh(contentType);

				AllVideosContainer allFiles = getAllVideosContainer();
				if (!file.isShared()) {
					allFiles.removeItem(file.getID());
				} else {
					addFileOrUpdate(file, allFiles,
							mFileManager.getSubtitleManager());
					Collections.sort(allFiles.getItems(),
							new DidlContainerComparatorByTitle());
				}

				allFiles.setChildCount(allFiles.getItems().size());
				updateAlbums();

				MediaServerCoreManager manager = MediaServerCoreManager
						.getInstance(mContext);
				if (manager.getMediaServerService() != null) {
					// update the size of videos
					manager.getMediaServerService()
							.refreshBrowserNotification();
				}

				// send event
				fireOnContainerFinnishRefresh(contentType);
				isRefreshing = false;
			}
		}
	}

	@Override
	public synchronized void onFolderSharedEvent(IFolder folder, ContentType contentType) {
		if (contentType == ContentType.VIDEO) {
			boolean isShareVideos = PreferenceManager
					.getDefaultSharedPreferences(mContext).getBoolean(
							Preferences.PREFERENCE_SHARE_VIDEOS,
							mContext.getResources().getBoolean(
									R.bool.preference_default_share_videos));

			if (isShareVideos) {
				isRefreshing = true;
				// send event
				fireOnContainerStartRefresh(contentType);

				AllVideosContainer container = getAllVideosContainer();
				if (folder.isShared()) {
					Iterator<IFile> iterator = folder.listFilesShared()
							.iterator();
					SubtitleManager subtitleManager = mFileManager
							.getSubtitleManager();
					while (iterator.hasNext()) {
						IFile currentFile = iterator.next();
						addFileOrUpdate(currentFile, container, subtitleManager);
					}

					Collections.sort(container.getItems(),
							new DidlContainerComparatorByTitle());
				} else {
					synchronized (folder.listAllFiles()) {
						Iterator<IFile> iterator = folder.listAllFiles()
								.iterator();
						List<Long> videoIds = new ArrayList<Long>();
						while (iterator.hasNext()) {
							IFile currentFile = iterator.next();
							// save videoId
							videoIds.add(currentFile.getID());
						}

						// Removes only the listed IDs, unlike the full rebuild, which keeps only
						// the listed IDs.
						container.removeItemsIn(videoIds);
					}
				}
				container.setChildCount(container.getItems().size());

				updateAlbums();
				MediaServerCoreManager manager = MediaServerCoreManager
						.getInstance(mContext);

				if (manager.getMediaServerService() != null) {
					// update the size of videos
					manager.getMediaServerService()
							.refreshBrowserNotification();
				}

				// send event
				fireOnContainerFinnishRefresh(contentType);
				isRefreshing = false;
			}
		}
	}

	@Override
	public void onModifiedSubtitle(ISubtitle subtitle) {
	}

	/**
	 * Added, deleted and share-changed subtitles all refresh the files with the subtitle's name;
	 * modified subtitles are ignored.
	 */
	@Override
	public void onAddedSubtitle(ISubtitle subtitle) {
		updateFileWithSubtitleEvent(subtitle);
	}

	@Override
	public void onDeletedSubtitle(ISubtitle subtitle) {
		updateFileWithSubtitleEvent(subtitle);
	}

	@Override
	public void onSubtitleSharedChanged(ISubtitle subtitle) {
		updateFileWithSubtitleEvent(subtitle);
	}

	@Override
	public void onDeletedSubtitleDirectory() {
	}

	@Override
	public void onLoadedSubtitles() {
	}

	@Override
	public void onContentProvidersChanged(ContentType contentType) {
	}

	public void update(ContentResolver cr, Uri changedMedia) {
	}

	/**
	 * Adding a listener that is already registered has no effect, so each one gets every event
	 * once.
	 */
	public void addListener(final IContainerListener pListener) {
		if (!mListeners.contains(pListener)) {
			mListeners.add(pListener);
		}
	}

	public void removeListener(final IContainerListener pListener) {
		if (mListeners.contains(pListener)) {
			mListeners.remove(pListener);
		}
	}

	/**
	 * Null entries in the list are skipped rather than called.
	 */
	private void fireOnContainerStartRefresh(final ContentType pContent) {
		for (final IContainerListener lInterested : mListeners) {
			if (null != lInterested)
				lInterested.onContainerStartRefresh(pContent);
		}
	}

	private void fireOnContainerFinnishRefresh(final ContentType pContent) {
		for (final IContainerListener lInterested : mListeners) {
			if (null != lInterested)
				lInterested.onContainerFinnishRefresh(pContent);
		}
	}

	@Override
	public void onFinnishRefreshContent(ContentType content) {
		// Only the end of a video content refresh starts a full rebuild, and it runs on a new
		// thread.
		if (content == ContentType.VIDEO) {
			updateFromFileManagerInThread();
		}
	}

	@Override
	public void onStartRefreshContent(ContentType pContent) {
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// Every other preference key is ignored; the value is read with the same resource default
		// used elsewhere.
		if (key.equals(Preferences.PREFERENCE_SHARE_VIDEOS)) {
			boolean isShareVideos = sharedPreferences
					.getBoolean(Preferences.PREFERENCE_SHARE_VIDEOS,
							mContext.getResources().getBoolean(
									R.bool.preference_default_share_videos));

			onShareVideosChanged(isShareVideos);
		}
	}

	/**
	 * Switching sharing off clears the all-videos list, and through updateAlbums all albums, while
	 * switching it on starts a threaded rebuild. With nothing to clear, no start or finish events
	 * are sent, though the refreshing flag is still set and cleared.
	 */
	protected synchronized void onShareVideosChanged(boolean isShareVideos) {

		if (!isShareVideos) {
			isRefreshing = true;
			// Remove all items
			AllVideosContainer allVideos = getAllVideosContainer();
			if (allVideos.getItems().size() > 0) {
				MediaServerCoreManager manager = MediaServerCoreManager
						.getInstance(mContext);
				// sent event
				fireOnContainerStartRefresh(ContentType.VIDEO);

				allVideos.getItems().clear();
				allVideos.setChildCount(allVideos.getItems().size());
				Collections.sort(allVideos.getItems(),
						new DidlContainerComparatorByTitle());
				// With the list empty every album ends up empty, so all album containers are
				// removed and the albums count drops to 0.
				updateAlbums();
				if (manager.getMediaServerService() != null) {
					// update the size of videos
					manager.getMediaServerService()
							.refreshBrowserNotification();
				}
				// send event
				fireOnContainerFinnishRefresh(ContentType.VIDEO);
			}
			isRefreshing = false;
		} else {
			// launch update in another thread, as onShareVideosChanged is
			// called from onSharedPreferenceChanged
			updateFromFileManagerInThread();
		}
	}

	@Override
	public void onExternalStorageNotAvailable() {
	}

}
