package es.ralsafen.core.content;

import android.content.Context;
import android.util.Log;

import es.ralsafen.core.content.parsers.GenericParser;
import es.ralsafen.core.content.parsers.ICustomParser;
import es.ralsafen.core.content.parsers.SamsungParser;
import es.ralsafen.core.net.firewall.Firewall;
import es.ralsafen.core.net.firewall.device.DeviceFirewall;
import es.ralsafen.core.net.firewall.device.IDeviceFirewall;
import es.ralsafen.core.net.firewall.device.IProfileData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jupnp.model.profile.RemoteClientInfo;
import org.fourthline.cling.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;

/**
 * Basic implementation of the content directory service for the media server.
 *
 */
public class ContentDirectory extends AbstractContentDirectoryService {

	private static final String TAG = ContentDirectory.class.getSimpleName();

	/**
	 * Max allowed results per browse request.
	 */
	public static long MAX_RESULTS_ALLOWED = 100;

	private Context mContext = null;

	/**
	 * Backend data store
	 */
	protected final Content mContent;

	private ArrayList<ICustomParser> mParsers = null;

	/**
	 * Constructor
	 *
	 * @param content Data backend connection
	 */
	public ContentDirectory(final Content content, Context context) {
		this.mContent = content;
		this.mContext = context;

		mParsers = new ArrayList<ICustomParser>();

		// Add the default generic parser.
		mParsers.add(new GenericParser());
		mParsers.add(new SamsungParser());
	}

	/**
	 * The content data source
	 *
	 * @return Data model
	 */
	public Content getContent() {
		return mContent;
	}

	@Override
	/* Browse for child containers and items */
	public BrowseResult browse(String objectId, BrowseFlag browseFlag, String filter, long firstResult, long maxResults, SortCriterion[] orderby, RemoteClientInfo remoteClientInfo) throws ContentDirectoryException {
		try {
			// Caps the page size so a client cannot request more than MAX_RESULTS_ALLOWED entries
			// in one response; a request for all (0) gets the cap too.
			if (maxResults == 0 || MAX_RESULTS_ALLOWED < maxResults) {
				maxResults = MAX_RESULTS_ALLOWED;
			}

			DIDLContent didl = new DIDLContent();

			// Get the remote device info of the caller.
			IDeviceFirewall remoteDevice = extractRemoteDevice(remoteClientInfo);

			// Only devices whose access permission allows it get content; everything else receives
			// an empty list with zero counts.
			if ((remoteDevice != null) && remoteDevice.getAccessPermission().isAccessAllowed()) {
				// Retrieve the proper parser for that device according to its profile.
				// if it is possible
				ICustomParser customParser = null;
				// The device profile picks the parser, and the first parser in list order that can
				// handle it wins.
				if (remoteDevice != null) {
					for (ICustomParser parser : mParsers) {
						if (parser.canHandle(remoteDevice.getDeviceProfileData().getProfile())) {
							customParser = parser;
							break;
						}
					}
				}
				// Otherwise fall back to a parser for the generic profile.
				if (customParser == null) {
					// The generic parser added in the constructor guarantees this loop finds a
					// parser, so customParser is non-null below.
					for (ICustomParser parser : mParsers) {
						if (parser.canHandle(IProfileData.Profile.GENERIC)) {
							customParser = parser;
							break;
						}
					}
				}

				DIDLObject didlObj;

				didlObj = null;
				// Special ids for the "all videos" and "all photos" containers.
				if (objectId.equals("15") && browseFlag.equals(BrowseFlag.DIRECT_CHILDREN)) {
					// These ids only take effect for DIRECT_CHILDREN; a METADATA browse of them
					// goes through findObjectWithId.
					didlObj = ((MediaStoreContent) getContent()).getRootContainer().getVideoContainer().getAllVideosContainer();
				} else if (objectId.equals("16") && browseFlag.equals(BrowseFlag.DIRECT_CHILDREN)) {
					didlObj = ((MediaStoreContent) getContent()).getRootContainer().getPhotosContainer().getAllPhotosContainer();
				} else {
					// Generic case.
					didlObj = getContent().findObjectWithId(objectId);
				}
				
				// Unknown object: return an empty list.
				if (didlObj == null) {
					return new BrowseResult(new DIDLParser().generate(didl), 0, 0);
				}
				
				int totalMatches = 0;
				int count = 0;
				// METADATA returns the object itself, so both counts are 1; an object that is
				// neither Container nor Item yields 0 and 0.
				if (browseFlag.equals(BrowseFlag.METADATA)) {
					if (didlObj instanceof Container) {
						didl.addContainer((Container) didlObj);
						count = 1;
						totalMatches = 1;
					} else if (didlObj instanceof Item) {
						didl.addItem((Item) didlObj);
						count = 1;
						totalMatches = 1;
					}
				} else if (browseFlag.equals(BrowseFlag.DIRECT_CHILDREN)) {
					int numAllResults = 0;

					if (didlObj instanceof Container) {
						Container cont = ((Container) didlObj);
						Iterator<Container> containerIt;
						int iterIndex;
						boolean exit = false;

						containerIt = cont.getContainers().iterator();
						iterIndex = 0;
						// totalMatches counts every child container and item, not only those on
						// this page.
						numAllResults = cont.getContainers().size();
						count = 0;
						while (containerIt.hasNext() && !exit) {
							Container container = containerIt.next();
							// Offsets run over the containers and then the items, as one list. For
							// example, firstResult 2 with 3 containers and 4 items returns the last
							// container and all 4 items.
							if (firstResult > -1 && iterIndex >= firstResult) {
								didl.addContainer(container);
								count++;
							}
							iterIndex++;

							// Check the if we reach the max results amount
							if (maxResults > 0 && count >= maxResults) {
								exit = true;
							}
						}

						// Items are included in the total even when the page fills up before
						// reaching them.
						numAllResults += cont.getItems().size();

						// Still there are free spaces for items.
						if (!exit) {
							Iterator<Item> itemIt = cont.getItems().iterator();
							iterIndex = cont.getContainers().size();
							while (itemIt.hasNext() && !exit) {
								Item item = itemIt.next();
								if (firstResult > -1 && iterIndex >= firstResult) {
									didl.addItem(item);
									count++;
								}
								iterIndex++;

								// Check the if we reach the max results amount
								if (maxResults > 0 && count >= maxResults) {
									exit = true;
								}
							}
						}
					}
					
					totalMatches = numAllResults;
				}

				return new BrowseResult(
						// Create a buffer to return the data to the client.
						customParser.generateBufferedXML(didl),
						count,
						totalMatches);				
			} else {
				// Return an empty list.
				return new BrowseResult(new DIDLParser().generate(didl), 0, 0);
			}
		} catch (Exception ex) {
			Log.e(TAG, "", ex);
			throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, ex.toString());
		}
	}

	@Override
	/* Perform search activity on the content directory */
	public BrowseResult search(String containerId, String searchCriteria, String filter, long firstResult, long maxResults, SortCriterion[] orderBy, RemoteClientInfo remoteClientInfo) throws ContentDirectoryException {
		// A denied or unknown device still falls through after the empty result if generating it
		// throws.
		Log.i(TAG, "search: " + containerId);

		IDeviceFirewall remoteDevice = extractRemoteDevice(remoteClientInfo);
		if (remoteDevice != null) {
			Log.i(TAG, "search: " + remoteDevice.getFriendlyName());
		}
		
		if ((remoteDevice == null) || !remoteDevice.getAccessPermission().isAccessAllowed()) {
			DIDLContent didl = new DIDLContent();

			try {
				return new BrowseResult(new DIDLParser().generate(didl), 0, 0);
			} catch (Exception ex) {
				Log.e(TAG, "", ex);
			}
		}

		DIDLObject didlObj = null;

		String searchClass = extractSearchCriteriaClass(searchCriteria);
		String searchArtist = extractSearchCriteriaArtist(searchCriteria);

		Log.i(TAG, "Class: " + searchClass);
		Log.i(TAG, "Artist: " + searchArtist);

		// Each fixed container id is matched only together with its exact search criteria string;
		// any other spacing or quoting misses.
		if (containerId.equals("7") && searchCriteria.equals("(upnp:class = \"object.container.album.musicAlbum\")")) {
			Log.i(TAG, "Xbox Albums");
			didlObj = ((MediaStoreContent) getContent()).getRootContainer().getMusicContainer().getAlbumsContainer();
		} else if (containerId.equals("6") && searchCriteria.equals("(upnp:class = \"object.container.person.musicArtist\")")) {
			Log.i(TAG, "Xbox Artist");
			didlObj = ((MediaStoreContent) getContent()).getRootContainer().getMusicContainer().getArtistsContainer();
		} else if (containerId.equals("F") && searchCriteria.equals("(upnp:class = \"object.container.playlistContainer\")")) {
			Log.i(TAG, "Xbox PlayList");

			DIDLContent didl = new DIDLContent();

			try {
				return new BrowseResult(new DIDLParser().generate(didl), 0, 0);
			} catch (Exception ex) {
				Log.e(TAG, "", ex);
			}
		} else if (containerId.equals("4") && searchCriteria.equals("(upnp:class derivedfrom \"object.item.audioItem\")")) {
			Log.i(TAG, "Xbox Songs");
			didlObj = ((MediaStoreContent) getContent()).getRootContainer().getMusicContainer().getAllMusicContainer();
		} else if (containerId.equals("5") && searchCriteria.equals("(upnp:class = \"object.container.genre.musicGenre\")")) {
			Log.i(TAG, "Xbox Genres");
			didlObj = ((MediaStoreContent) getContent()).getRootContainer().getMusicContainer().getGenresContainer();
		} else if (!containerId.equals("0")) {
			// searchClass is null when the criteria has no upnp:class; that matches no class.
			if ("object.item.audioItem".equals(searchClass) && (searchArtist != null) && remoteClientInfo.isXbox360Request()) {
				Log.i(TAG, "Xbox Songs From Artirst: " + searchArtist);
				didlObj = ((MediaStoreContent) getContent()).getRootContainer().getMusicContainer().getAllSongsFromArtistsContainer(searchArtist);
			} else if (searchCriteria.equals("(upnp:class derivedfrom \"object.item.audioItem\")") || searchCriteria.equals("(upnp:class = \"object.container.album.musicAlbum\")")) {
				Log.i(TAG, "Xbox Audio Item: ");

				didlObj = getContent().findObjectWithId(containerId);
			}
		}

		// Search criteria that match no known case are reported as CANNOT_PROCESS.
		if (didlObj == null) {
			throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, "");
		}

		// A search is answered as a DIRECT_CHILDREN browse of the resolved container, so paging
		// and access checks are the same as for browse.
		return browse(didlObj.getId(), BrowseFlag.DIRECT_CHILDREN, filter, firstResult, maxResults, orderBy, remoteClientInfo);
	}
	
	private String extractSearchCriteriaClass(String search) {
		if (search != null) {
			int pos = search.indexOf("upnp:class");
			if (pos > -1) {
				// Takes the first quoted value after "upnp:class"; with no quoted value there, no
				// class is taken.
				int init = search.indexOf("\"", pos) + 1;
				int end = search.indexOf("\"", init);

				if (init > 0 && end > -1) {
					return search.substring(init, end);
				}
			}
		}

		return null;
	}

	private String extractSearchCriteriaArtist(String search) {
		if (search != null) {
			String key = "upnp:artist = \"";
			int pos = search.indexOf(key);
			if (pos > -1) {
				int init = pos + key.length();
				// Searching from init + 1 skips the first character, so an empty artist value ("")
				// runs to the next quote instead.
				int end = search.indexOf("\"", init + 1);

				return search.substring(init, end);
			}
		}

		return null;
	}

	/**
	 * Returns the first paired device for the caller's IP. Otherwise it registers a new pending
	 * device and returns it, so the result is never null.
	 */
	private IDeviceFirewall extractRemoteDevice(RemoteClientInfo remoteClientInfo) {
		IDeviceFirewall firewallDev = null;

		String remoteIP = remoteClientInfo.getRemoteAddress().getHostAddress();

		List<IDeviceFirewall> pairedDevices = Firewall.getInstance(mContext).getDevicesByHost(remoteIP);
		if (pairedDevices.size() > 0) {
			firewallDev = pairedDevices.get(0);
		} else {
			// Unknown device: add it to the pending list.
			DeviceFirewall newDevice = new DeviceFirewall(remoteClientInfo);
			Firewall.getInstance(mContext).addDeviceToPending(newDevice);
			firewallDev = newDevice;
		}

		return firewallDev;
	}
	
	public void refresh() {
		Log.i(TAG, "refresh");
		// Bumping the system update id tells control points that the content has changed.
		this.changeSystemUpdateID();
	}
}
