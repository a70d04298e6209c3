/*
 * Builds the music branch of the media-server content tree and keeps it in step with the music
 * files the file manager marks as shared. The constructor creates four child containers at fixed
 * list positions (albums, all music, genres, artists), registers for file-manager, shared-item and
 * preference events, and does a first fill. Every refresh path updates the all-music list first
 * and then rebuilds the album, genre and artist groupings from its tracks. The synchronized
 * methods share this container's lock, and the isRefreshing flag marks a rebuild in progress.
 * Listeners are told when each refresh starts and when it finishes.
 */
package es.ralsafen.core.content.music;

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
import java.util.Iterator;
import java.util.List;

import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.WriteStatus;
import org.jupnp.support.model.container.Album;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.container.MusicAlbum;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;

public class MusicContainer extends Container implements ISharedItemListener, IFileManagerListener, SharedPreferences.OnSharedPreferenceChangeListener{
	private static final String TAG = "MusicContainer";
	/**
	 * Taken from the root container; it supplies the URL builder used when generating resources
	 * for each music item.
	 */
	protected final MediaStoreContent content; 
	protected final Context mContext;
	private FileManager mFileManager = null;
	private List<IContainerListener> mListeners = null;
	
	/**
	 * Set to true for the length of a rebuild. It is read only by updateFromFileManagerInThread to
	 * decide whether to start another background rebuild.
	 */
	private boolean isRefreshing = false;
	
	
	public MusicContainer(RootContainer root, Context context, IContainerListener listener) 
	{
		content = root.getContent();
		mContext = context;
		
		String newName = context.getString(R.string.new_label_music);
		
		setId(MediaStoreContent.ID.appendRandom(root));
		setParentID(root.getId());
		setTitle(newName);
		setCreator(MediaStoreContent.CREATOR);
		setClazz(MediaStoreContent.CLASS_CONTAINER);
		setRestricted(true);
		setSearchable(false);
		setWriteStatus(WriteStatus.NOT_WRITABLE);
		// The four children added below fix the list positions that the typed getters rely on: 0
		// albums, 1 all music, 2 genres, 3 artists. Changing this order breaks those casts.
		setChildCount(4);
		
		addContainer( new MusicAlbumsContainer(this, mContext));
		addContainer( new AllMusicContainer(this, mContext));
		addContainer( new MusicGenresContainer(this, mContext));
		addContainer( new MusicArtistsContainer(this, mContext));

		// The list must exist before addListener runs, and before updateFromFileManager fires
		// refresh events at the end of the constructor.
		mListeners = new ArrayList<IContainerListener>();
		this.addListener(listener);
		
		mFileManager = MediaServerCoreManager.getInstance(mContext).getFileManager();
		// Shared and unshared events for music files and folders arrive through onFileSharedEvent
		// and onFolderSharedEvent. The file-manager listener delivers onFinnishRefreshContent.
		mFileManager.getFolderMusic().addSharedItemListener(this);
		mFileManager.addFileManagerListener(this);
		
 		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
    	mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    	
    	// The first fill runs synchronously on the constructing thread, and only if sharing music
    	// is enabled in preferences.
    	updateFromFileManager();
	}

	protected IURLBuilder getUrlBuilder() 
	{
		return content.getUrlBuilder();
	}
	
	public MediaStoreContent getContent(){return content;}
	public Context getContext() {return mContext;}
	
	public synchronized MusicAlbumsContainer getAlbumsContainer()
	{
		return (MusicAlbumsContainer) this.getContainers().get(0);
	}

	public synchronized AllMusicContainer getAllMusicContainer()
	{
		return (AllMusicContainer) this.getContainers().get(1);
	}

	public synchronized MusicGenresContainer getGenresContainer()
	{
		return (MusicGenresContainer) this.getContainers().get(2);
	}
	
	public synchronized MusicArtistsContainer getArtistsContainer()
	{
		return (MusicArtistsContainer) this.getContainers().get(3);
	}

	/**
	 * Looks for the artist folder whose title matches exactly, then for its child titled with the
	 * localized "all" label; addAndCreateMusicTrackToArtistAlbum creates that child. It returns
	 * null when the artist or that child is not present.
	 */
	public synchronized Container getAllSongsFromArtistsContainer(String artist)
	{
		String mAll = getContext().getResources().getString(R.string.new_label_music_all);
		MusicArtistsContainer artists = (MusicArtistsContainer) this.getContainers().get(3);
		if(artists!=null)
		{
			for(Container c1 : artists.getContainers())
			{
				if(c1.getTitle().equals(artist))
				{
					for(Container c2 : c1.getContainers())
					{
						if(c2.getTitle().equals(mAll))
						{
							return c2;
						}
					}
				}
			}
		}
		return null;
	}

	
	/**
	 * The isRefreshing check only skips the start when a refresh is already flagged. The check and
	 * the later set are not atomic, so two threads can still both start; the rebuilds, like every
	 * change to the lists, hold this container's lock, so they run one after the other.
	 */
	private void updateFromFileManagerInThread()
    {
    	if(!isRefreshing)
    	{
        	new Thread(){public void run(){updateFromFileManager();}}.start();
    	}
    }
	
	/**
	 * Does nothing and fires no events when music sharing is off. Otherwise it syncs all music
	 * with the folder's shared list and rebuilds the groupings. For example, if all music holds
	 * ids 1, 2 and 3 and the shared list has 2, 3 and 4, then 4 is added, 2 and 3 are replaced in
	 * place, 1 is removed, and the child count becomes 3.
	 */
	public synchronized void updateFromFileManager()
    {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    	// When the preference has never been set, the default comes from a boolean resource. The
    	// event handlers below use the same lookup.
    	boolean shareItems = prefs.getBoolean(Preferences.PREFERENCE_SHARE_MUSIC, mContext.getResources().getBoolean(R.bool.preference_default_share_music)); 

    	if(shareItems)
		{
	    	isRefreshing = true;
	    	fireOnContainerStartRefresh(ContentType.AUDIO);
			List<IFile> filesShared = mFileManager.getFolderMusic().listFilesShared();
			// Holding the shared list's own monitor while iterating keeps out other code that
			// synchronizes on that list while it is being walked.
			synchronized (filesShared) 
			{
				mContext.getContentResolver();

				Iterator<IFile> filesSharedIterator = filesShared.iterator();
				IFile fileShared;
				AllMusicContainer allMusic = getAllMusicContainer();
				
				List<Long> idsAllmusic = new ArrayList<Long>();
				while (filesSharedIterator.hasNext()) 
				{
					fileShared = filesSharedIterator.next();
					idsAllmusic.add(fileShared.getID());
					addFileOrUpdate(fileShared, allMusic);
				}
				
				// This removes items that are no longer shared. The ids are collected during the
				// same pass that adds and updates items.
				allMusic.removeItemsNotIn(idsAllmusic);
				allMusic.setChildCount(allMusic.getItems().size());
				
				// The groupings read their tracks from all music, so they must run after it is
				// fully synced.
				updateAlbums();
				updateGenres();
				updateArtists();
				
				MediaServerCoreManager core = MediaServerCoreManager.getInstance(mContext);
				if(core.getMediaServerService()!=null) core.getMediaServerService().refreshBrowserNotification();

				java.util.Collections.sort(allMusic.getItems() , new DidlContainerComparatorByTitle());
			}
			fireOnContainerFinnishRefresh(ContentType.AUDIO);
			isRefreshing=false;
    	}
    }
	

	/**
	 * Looks up the existing item by the file's id. A new file's DIDL object is used only if it is
	 * a MediaStoreMusic: it gets all music as its parent and a fresh id, and its resources and XML
	 * are generated before it is appended. An existing item is replaced at the same list position
	 * by the file's fresh DIDL object, which keeps the old id and parent id so the object id seen
	 * by browsers stays the same. Other DIDL types are ignored, and any exception is swallowed, so
	 * that file is silently skipped.
	 */
	private void addFileOrUpdate(IFile file, AllMusicContainer allMusicContainer)
	{
		Long id = file.getID();
		try {
			MediaStoreMusic item = allMusicContainer.getItem(id);
			if(item==null)
			{
				Item content = file.getDidlObject();
				if(content instanceof MediaStoreMusic)
				{
					MediaStoreMusic item2 = (MediaStoreMusic) content;
					item2.setParentID(allMusicContainer.getId());
					item2.setId(MediaStoreContent.ID.appendRandom(allMusicContainer));
					item2.generateResources(getUrlBuilder());
					item2.generateItemXML();
					allMusicContainer.addItem(item2);
				}
			}
			else
			{
				Item content = file.getDidlObject();
				if(content instanceof MediaStoreMusic)
				{
					content.setId(item.getId());
					content.setParentID(item.getParentID());
					((MediaStoreMusic)content).generateResources(getUrlBuilder());
					((MediaStoreMusic)content).generateItemXML();
					allMusicContainer.getItems().set(allMusicContainer.getItems().indexOf(item), content);
				}
			}
		} catch (Exception e) {}
	}			
	
	/**
	 * Existing album containers have their items cleared rather than being dropped, so albums that
	 * still have tracks keep their ids. Each track with a non-null album joins the first container
	 * whose title is an exact match, or a new MusicAlbum. For example, tracks A and B in album X
	 * and track C with no album give one container X with 2 items; C appears only in all music.
	 */
	protected void updateAlbums()
	{
		MusicAlbumsContainer albumsContainer = getAlbumsContainer();
		
		for(Container a : albumsContainer.getContainers())
		{
			a.getItems().clear();
		}

		boolean found;
		for(MusicTrack itemTrack : getAllMusicContainer().getMusicTracks())
		{
			if(itemTrack.getAlbum()!=null)
			{
				found = false;
				for(Container a : albumsContainer.getContainers())
				{
					if(a.getTitle().equals(itemTrack.getAlbum()))
					{
						found=true;
						a.addItem(itemTrack);
						break;
					}
				}
				
				if(!found)
				{
					Album album = new MusicAlbum(MediaStoreContent.ID.appendRandom(this), this, itemTrack.getAlbum(), MediaStoreContent.CREATOR, 0);
					albumsContainer.addContainer(album);
					album.addItem(itemTrack);
				}
			}
		}
		
		// Sets each album's child count and removes albums left without tracks by the clear above.
		// The iterator's remove is used so the list can change during the walk.
		Iterator<Container> i = albumsContainer.getContainers().iterator();
		while(i.hasNext())
		{
			Container container = i.next();
			container.setChildCount(container.getItems().size());
			if(container.getItems().size()==0) i.remove();
		}
		
		java.util.Collections.sort(albumsContainer.getContainers() , new DidlContainerComparatorByTitle());
		albumsContainer.setChildCount(albumsContainer.getContainers().size());
	}
	
	/**
	 * A track listed under several genres lands in each matching folder. For example, genres
	 * {Rock, Pop} put it in both Rock and Pop. Tracks with no genres appear in no genre folder.
	 */
	protected void updateGenres()
	{
		boolean found;
		MusicGenresContainer musicGenresContainer = getGenresContainer();
		
		//clear
		for(Container c : musicGenresContainer.getContainers())
		{
			c.getItems().clear();
		}

		for(MusicTrack itemTrack : getAllMusicContainer().getMusicTracks())
		{
			String[] genres = itemTrack.getGenres();
			if(genres.length==0) continue;
			
			for(int i=0;i<genres.length;i++)
			{
				String g = genres[i];
				found=false;
				for(Container genreFolder : musicGenresContainer.getContainers())
				{
					if(genreFolder.getTitle().equals(g))
					{
						found=true;
						genreFolder.addItem(itemTrack);
						break;
					}
				}
				
				if(!found)
				{
					Album genre = new MusicAlbum(MediaStoreContent.ID.appendRandom(this), this, g, MediaStoreContent.CREATOR, 0);
					musicGenresContainer.addContainer(genre);
					genre.addItem(itemTrack);
				}
			}
		}
		
		Iterator<Container> iG = musicGenresContainer.getContainers().iterator();
		while(iG.hasNext())
		{
			Container container = iG.next();
			container.setChildCount(container.getItems().size());
			if(container.getItems().size()==0) iG.remove();
		}
		
		java.util.Collections.sort(musicGenresContainer.getContainers() , new DidlContainerComparatorByTitle());
		musicGenresContainer.setChildCount(musicGenresContainer.getContainers().size());
	}
	
	/**
	 * Each track is filed only under its first listed artist. A track with no artists goes under
	 * the localized unknown label. Both levels of items are cleared so artist folders and their
	 * subfolders keep their ids across rebuilds.
	 */
	protected void updateArtists()
	{
		boolean found;
		MusicArtistsContainer musicArtistsContainer = getArtistsContainer();

		//clear
		for(Container c : musicArtistsContainer.getContainers())
		{
			c.getItems().clear();
			for(Container b : c.getContainers())
			{
				b.getItems().clear();
			}
		}
		
		for(MusicTrack itemTrack : getAllMusicContainer().getMusicTracks())
		{
			String artistName;

			PersonWithRole[] artists = itemTrack.getArtists();
			if(artists.length==0) 
			{
				artistName = getContext().getResources().getString(R.string.new_label_genre_unknown);
			}
			else
			{
				artistName = artists[0].getName();
			}
				
			found=false;
			for(Container artistFolder : musicArtistsContainer.getContainers())
			{
				if(artistFolder.getTitle().equals(artistName))
				{
					found=true;
					addAndCreateMusicTrackToArtistAlbum(artistFolder, itemTrack);
					break;
				}
			}
			
			if(!found)
			{
				MusicAlbum artist = new MusicAlbum(MediaStoreContent.ID.appendRandom(this), this, artistName, MediaStoreContent.CREATOR, 0);
				musicArtistsContainer.addContainer(artist);
				addAndCreateMusicTrackToArtistAlbum(artist, itemTrack);
			}
		}
		
		//clear empty containers
		Iterator<Container> iArtistName = musicArtistsContainer.getContainers().iterator();
		while(iArtistName.hasNext())
		{
			Container c = iArtistName.next();
			Iterator<Container> iArtistAlbum = c.getContainers().iterator();
			
			while(iArtistAlbum.hasNext())
			{
				Container b = iArtistAlbum.next();
				b.setChildCount(b.getItems().size());
				if(b.getItems().size()==0) iArtistAlbum.remove();
			}
			
			c.setChildCount(c.getContainers().size());
			if(c.getContainers().size()==0) iArtistName.remove();
		}
		
		java.util.Collections.sort(musicArtistsContainer.getContainers() , new DidlContainerComparatorByTitle());
		musicArtistsContainer.setChildCount(musicArtistsContainer.getContainers().size());
	}
	
	/**
	 * Each track goes into the artist's "all" subfolder, which is created on first use, and also
	 * into a subfolder named after its album. A null album uses the unknown label. Any exception
	 * is logged and the track is left only partly filed.
	 */
	private void addAndCreateMusicTrackToArtistAlbum(Container artistContainer, MusicTrack track)
	{
		try {
			String musicFolderLabel = getContext().getResources().getString(R.string.new_label_music_all);
			Container allSongs = null;
			for(Container c : artistContainer.getContainers())
			{
				if(c.getTitle().equals(musicFolderLabel))
				{
					allSongs = c;
					break;
				}
			}
			
			if(allSongs==null)
			{
				allSongs = new MusicAlbum(MediaStoreContent.ID.appendRandom(this), this, musicFolderLabel, MediaStoreContent.CREATOR, 0);
				artistContainer.addContainer(allSongs);
			}
			allSongs.addItem(track);
			
			boolean found = false;
			// The album subfolder is matched by exact title among all of the artist's subfolders.
			// A missing one is created below.
			for(Container artistAlbum : artistContainer.getContainers())
			{
				String albumName = track.getAlbum()!=null ? track.getAlbum() : getContext().getResources().getString(R.string.new_label_genre_unknown);
				if(artistAlbum.getTitle().equals(albumName))
				{
					found=true;
					artistAlbum.addItem(track);
					break;
				}
			}
			
			if(!found)
			{
				String albumName = track.getAlbum()!=null ? track.getAlbum() : getContext().getResources().getString(R.string.new_label_genre_unknown);
				MusicAlbum newAlbum = new MusicAlbum(MediaStoreContent.ID.appendRandom(this), this, albumName, MediaStoreContent.CREATOR, 0);
				artistContainer.addContainer(newAlbum);
				newAlbum.addItem(track);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * Clears only the items of containers nested inside the four children, such as albums, genres,
	 * artists and their subfolders. It leaves the all-music items and the containers themselves in
	 * place, and it does not take this container's lock.
	 */
	public void clearMusicContainer()
	{
		for(Container c : this.getContainers())
		{
			for(Container b : c.getContainers())
			{
				b.getItems().clear();
			}
		}
	}

	@Override
	public String toString() 
	{
		// Concatenation turns a null title into the text "null" instead of throwing.
		return ""+this.getTitle();
	}

	public void update(ContentResolver cr, Uri uri) {
	}

	/**
	 * Acts only for audio while sharing is on. An unshared file is removed by id; a shared one is
	 * added or updated and the list is re-sorted. Either way the counts and all three groupings
	 * are rebuilt.
	 */
	@Override
	public synchronized void onFileSharedEvent(IFile file, ContentType ct) 
	{
		if(ct==ContentType.AUDIO)
		{
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	    	boolean shareItems = prefs.getBoolean(Preferences.PREFERENCE_SHARE_MUSIC, mContext.getResources().getBoolean(R.bool.preference_default_share_music)); 
	    	
	    	if(shareItems)
			{
		    	isRefreshing = true;
				fireOnContainerStartRefresh(ct);
				
				AllMusicContainer allMusic = getAllMusicContainer();
				
				if(!file.isShared()) allMusic.removeItem(file.getID());
				else
				{
					addFileOrUpdate(file, allMusic);
					java.util.Collections.sort(allMusic.getItems() , new DidlContainerComparatorByTitle());
				}
				
					
				allMusic.setChildCount(allMusic.getItems().size());
				
				
				updateAlbums();
				updateGenres();
				updateArtists();
				
				MediaServerCoreManager core = MediaServerCoreManager.getInstance(mContext);
				if(core.getMediaServerService()!=null) core.getMediaServerService().refreshBrowserNotification();

				fireOnContainerFinnishRefresh(ct);
				isRefreshing=false;
	    	}
		}
	}

	/**
	 * Acts only for audio while sharing is on. A shared folder adds or updates each of its shared
	 * files. An unshared folder removes the ids of all its files, shared or not, from all music.
	 */
	@Override
	public synchronized void onFolderSharedEvent(IFolder folder, ContentType ct) 
	{
		if(ct==ContentType.AUDIO)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
	    	boolean shareItems = prefs.getBoolean(Preferences.PREFERENCE_SHARE_MUSIC, mContext.getResources().getBoolean(R.bool.preference_default_share_music)); 
	    	
	    	if(shareItems)
			{
				isRefreshing = true;
				fireOnContainerStartRefresh(ct);
				
				AllMusicContainer allMusic = getAllMusicContainer();
				
				if(folder.isShared()) 
				{
					List<IFile> files = folder.listFilesShared();
					Iterator<IFile> filesIterator = files.iterator();
					IFile file;
					while (filesIterator.hasNext()) 
					{
						file = filesIterator.next();
						addFileOrUpdate(file, allMusic);
					}
					java.util.Collections.sort(allMusic.getItems() , new DidlContainerComparatorByTitle());
				}
				else // not shared
				{
					synchronized (folder.listAllFiles()) {
						Iterator<IFile> filesIterator = folder.listAllFiles().iterator();
						IFile file;
						List<Long> filesIds = new ArrayList<Long>();
						while (filesIterator.hasNext()) 
						{
							file = filesIterator.next();
							filesIds.add(file.getID());
						}
						allMusic.removeItemsIn(filesIds);
					}				
				}
				
				allMusic.setChildCount(allMusic.getItems().size());
				
				updateAlbums();
				updateGenres();
				updateArtists();
				
				MediaServerCoreManager core = MediaServerCoreManager.getInstance(mContext);
				if(core.getMediaServerService()!=null) core.getMediaServerService().refreshBrowserNotification();
				
				fireOnContainerFinnishRefresh(ct);
				isRefreshing=false;
	    	}
		}
	}
	
	/**
	 * Duplicates are ignored. A null listener can be added, and the fire methods skip it.
	 */
	public void addListener(IContainerListener listener) {
    	if(!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removeListener(IContainerListener listener) {
    	if(mListeners.contains(listener)) mListeners.remove(listener);
    }

    /**
     * Called from within the synchronized refresh methods, so listener callbacks run while this
     * container's lock is held.
     */
    private void fireOnContainerStartRefresh(ContentType ct)
    {
    	for(IContainerListener listener : mListeners)
    	{
    		if(listener!=null)listener.onContainerStartRefresh(ct);
    	}
    }
    
    private void fireOnContainerFinnishRefresh(ContentType ct)
    {
    	for(IContainerListener listener : mListeners)
    	{
    		if(listener!=null)listener.onContainerFinnishRefresh(ct);
    	}
    }

	@Override
	public void onContentChanged(ContentType ct) {
	}

	@Override
	public void onContentProvidersChanged(ContentType ct) {
	}

	@Override
	public void onStartRefreshContent(ContentType ct) {
	}

	/**
	 * After the file manager finishes refreshing audio, the rebuild runs on a new thread. This
	 * spares the caller from waiting on this container's lock and the full rebuild.
	 */
	@Override
	public void onFinnishRefreshContent(ContentType ct) 
	{
		if(ct==ContentType.AUDIO)
		{
			updateFromFileManagerInThread();
		}
		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
    {
    	// Only the music-sharing key matters. The new value is read with the same resource default
    	// used elsewhere.
    	if(key.equals(Preferences.PREFERENCE_SHARE_MUSIC))
    	{
    		onShareMusicChanged(sharedPreferences.getBoolean(Preferences.PREFERENCE_SHARE_MUSIC, mContext.getResources().getBoolean(R.bool.preference_default_share_music)));
    	}        	
    }
    
    /**
     * Turning sharing off empties all music and rebuilds the groupings, which leaves them empty.
     * Events fire only if there were items; with 0 items only the flag is toggled. Turning it on
     * starts a background full rebuild.
     */
    protected synchronized void onShareMusicChanged(boolean selected)
	{
		if(!selected)
		{
			isRefreshing = true;
			AllMusicContainer allMusic = getAllMusicContainer();
			if(allMusic.getItems().size()>0)
			{
				MediaServerCoreManager core = MediaServerCoreManager.getInstance(mContext);
				fireOnContainerStartRefresh(ContentType.AUDIO);
				
				
				allMusic.getItems().clear();
				allMusic.setChildCount(allMusic.getItems().size());

				java.util.Collections.sort(allMusic.getItems() , new DidlContainerComparatorByTitle());
				
				updateAlbums();
				updateGenres();
				updateArtists();
				
				if(core.getMediaServerService()!=null) core.getMediaServerService().refreshBrowserNotification();	
				fireOnContainerFinnishRefresh(ContentType.AUDIO);
			}
			isRefreshing = false;
		}
		else
		{
			updateFromFileManagerInThread();
		}
	}

}
