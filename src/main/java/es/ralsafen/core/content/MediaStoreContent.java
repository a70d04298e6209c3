/*
 * Serves a media library as a DIDL content tree, rooted at a RootContainer, and answers HTTP GET
 * and HEAD requests for its objects. Lookups walk the container tree depth first, matching either
 * a DIDL id or a MediaStore id. For each request handle applies a per-host firewall check, then
 * either decodes a special id (album art, video or picture thumbnail, subtitle file, albumArt
 * query) into an in-memory JPEG or file stream, or finds a tree object and opens its MediaStore
 * stream. It then adds DLNA headers and any byte range. Container refresh events are passed on to
 * the listeners registered here.
 */
package es.ralsafen.core.content;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import es.ralsafen.core.R;
import es.ralsafen.core.common.BitmapLoader;
import es.ralsafen.core.content.music.MediaStoreMusic;
import es.ralsafen.core.content.photos.IStorePhotoUtil;
import es.ralsafen.core.content.videos.MediaStoreVideo;
import es.ralsafen.core.filemanager.IContentTypes;
import es.ralsafen.core.filemanager.subtitles.ISubtitle;
import es.ralsafen.core.net.IURLBuilder;
import es.ralsafen.core.net.firewall.Firewall;
import es.ralsafen.core.net.firewall.device.IDeviceFirewall;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpInetConnection;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.item.Item;
import org.jupnp.util.MimeType;

/**
 * The class is both the content tree and a listener of its own containers, so refresh events its
 * containers report reach the listeners added through addListener.
 */
public class MediaStoreContent extends DIDLContent implements Content,IContainerListener{

	public static final String CREATOR =  "System";
	
	
	protected final Context mContext;
	protected final IURLBuilder mUrlBuilder;
	private static final String TAG = MediaStoreContent.class.getSimpleName();
	
	/**
	 * Listeners that get the relayed refresh events; addListener keeps each one in the list only
	 * once.
	 */
	private List<IContainerListener> mListeners = null;
	
	/**
	 * The RootContainer is added as the first top-level container, which getRootContainer depends
	 * on.
	 */
	public MediaStoreContent(Context context, IURLBuilder urlBuilder) {
		mContext = context;
		mUrlBuilder = urlBuilder;
		mListeners = new ArrayList();
		addContainer(new RootContainer(this,context));
	}
	
	
	public Context getContext() {
		return mContext;
	}

	public IURLBuilder getUrlBuilder() {
		return mUrlBuilder;
	}
	
	
	/**
	 * Casts whatever sits at index 0 of the top-level list, which holds the RootContainer added by
	 * the constructor.
	 */
	public RootContainer getRootContainer() {
		synchronized (getContainers()) {
			return (RootContainer) getContainers().get(0);
		}
	}
	
	/**
	 * Searches depth first: each top-level container's own id is checked, then its whole subtree,
	 * before the next sibling is tried. The first match in that order wins when ids repeat, and
	 * null means no match.
	 */
	@Override
	public DIDLObject findObjectWithId(String id) {
		synchronized (getContainers()) {
			for (Container c : getContainers()) {
				if (c.getId().equals(id)) {
					return c;
				}
				DIDLObject h = findObjectWithId(id,c);
				if (h != null) {
					return h;
				}
				
			}
		}
		return null;
	}
	
	/**
	 * Each child container is fully searched before the items held directly by c are compared. So
	 * an object deeper in a child branch is returned ahead of a direct item of c with the same id.
	 */
	protected DIDLObject findObjectWithId(final String id, Container c) {
		
		// Each child and item list is locked only while it is being iterated.
		synchronized (c.getContainers()) {
			for (Container child : c.getContainers()) {
				if (child.getId().equals(id)) {
					return child;
				}
				
				DIDLObject h = findObjectWithId(id, child);
				if (h != null) {
					return h;
				}
			}
		}
		
		synchronized (c.getItems()) {
			for (Item item : c.getItems()) {
				if (item.getId().equals(id)) {
					return item;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Uses the same walk as findObjectWithId but compares getMediaStoreId. Containers that are not
	 * IMediaStoreItem never match, though their subtrees are still searched.
	 */
	public DIDLObject findObjectWithMediaStoreId(final long id) {
		synchronized (getContainers()) {
			for (Container c : getContainers()) {
				if (c instanceof IMediaStoreItem) {
					IMediaStoreItem item = (IMediaStoreItem)c;
					if (item.getMediaStoreId() == id) {
						return c;
					}
				}
				
				DIDLObject h = findObjectWithMediaStoreId(id,c);
				if (h != null) {
					return h;
				}
				
			}
		}
		return null;
	}
	
	/**
	 * Only objects implementing IMediaStoreItem can match here; other items are skipped.
	 */
	protected DIDLObject findObjectWithMediaStoreId(final long id, Container c) {
		
		synchronized (c.getContainers()) {
			for (Container child : c.getContainers()) {
				if (child instanceof IMediaStoreItem) {
					IMediaStoreItem item = (IMediaStoreItem)child;
					if (item.getMediaStoreId() == id)
						return child;
				}
				
				DIDLObject h = findObjectWithMediaStoreId(id, child);
				if (h != null) {
					return h;
				}
			}
		}
		
		synchronized (c.getItems()) {
			for (Item item : c.getItems()) {
				if (item instanceof IMediaStoreItem) {
					IMediaStoreItem imedia = (IMediaStoreItem)item;
					if (imedia.getMediaStoreId() == id) {
						return item;
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Every failure path sets 404 and returns without a body. The only exception to this is an
	 * unsupported method, which throws only after the firewall check has passed.
	 */
	public void handle(HttpRequest request, HttpResponse response, final HttpContext context) throws HttpException, IOException {
		String host;
		// Any failure here, for example a missing or different connection attribute, leaves host
		// null, and that skips the firewall check below.
		try {
			HttpInetConnection inetConnection = (HttpInetConnection) context.getAttribute(ExecutionContext.HTTP_CONNECTION);
			InetAddress inetAddress = inetConnection.getRemoteAddress();
			host = inetAddress.getHostAddress();
		} catch (Exception e) {
			Log.e(TAG, "",e);
			host = null;
		}

		Log.i(TAG, "-------- REQUEST LINE --------");
		Log.i(TAG, request.getRequestLine().toString());
		Log.i(TAG, "Remote host: "+host);

		Log.i(TAG, "-------- HEADERS --------");
		for (Header header : request.getAllHeaders()) {
			Log.i(TAG, header.getName() + " : " + header.getValue());
		}
		
		// Locale.ENGLISH keeps the upper-casing independent of the device locale.
		String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
		
		// Only the first device listed for the host is checked. An empty list lets the request
		// through, as does any permission level other than forbidden or unknown.
		if (host!=null){
			List<IDeviceFirewall> devices = Firewall.getInstance(mContext).getDevicesByHost(host);
			
			// Firewall: forbidden or unknown devices get a 404
			if (devices.size()>0) {
				IDeviceFirewall iDevice =  devices.get(0);
				if (iDevice==null){
					response.setStatusCode(HttpStatus.SC_NOT_FOUND);
					return;
				}
				
				switch (iDevice.getAccessPermission().getPermissionLevel()) {
		
				case DEVICE_FORBIDDEN:
					response.setStatusCode(HttpStatus.SC_NOT_FOUND);
					return;
				case DEVICE_UNKNOWN:
					response.setStatusCode(HttpStatus.SC_NOT_FOUND);
					return;
				default:
					break;
				}
				
			}
			
		}
		

		// This check runs after the firewall, so a blocked device gets 404 whatever method it
		// uses.
		if (!method.equals("GET") && !method.equals("HEAD")) {
			throw new MethodNotSupportedException(method + " method not supported");
		}

		if (method.equals("GET")) {

			String objectID = getUrlBuilder().getObjectId(request.getRequestLine().getUri());
			Log.i(TAG, objectID);
			InputStream inputStream;
			long sizeInBytes;
			MimeType mimeType;
			ContentRange contentRange = null;

			
			// The markers are tested in the fixed order of the branches below. An id holding
			// several markers is handled by the first matching branch, and an id with none is
			// looked up in the tree.
			int musicalbumart = objectID.indexOf("musicalbumart-");
			int videothumbnail = objectID.indexOf("videothumbnail-");
			int picturethumbnail = objectID.indexOf("picturethumbnail-");
			int subtitle = objectID.indexOf("subtitle-");
			int albumArtParameter = objectID.indexOf("albumArt=true");
			
			if (musicalbumart>-1){
				// The numeric part runs from the end of the marker up to the first ".jpg", or to
				// the end of the id when that is absent. For example, "musicalbumart-42.jpg"
				// yields "42".
				int jpegIndexOf = objectID.indexOf(".jpg");
				
				if (jpegIndexOf<0)
					jpegIndexOf = objectID.length();
				
				String albumArtID = objectID.substring(musicalbumart + "musicalbumart-".length(), jpegIndexOf);
				
				Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
				
				long id;
				try {
					// A part that is not a number answers 404.
					id = Long.valueOf(albumArtID);
				} catch (NumberFormatException e) {
					response.setStatusCode(HttpStatus.SC_NOT_FOUND);
					return;
				}
				
				// The parsed number is appended to the album art content URI as its id.
				Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, id);
				Bitmap bitmap = null;
				ContentResolver resolver =  mContext.getContentResolver();
				
				// The art is decoded and then compressed again to JPEG at quality 100, so the byte
				// length is known before the entity is built.
				try {
					InputStream artStream = resolver.openInputStream(albumArtUri);
					bitmap = BitmapFactory.decodeStream(artStream);
					artStream.close();
					ByteArrayOutputStream stream = new ByteArrayOutputStream();  
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					byte[] byteArray = stream.toByteArray(); 
					
					sizeInBytes = byteArray.length;
					inputStream = new ByteArrayInputStream(byteArray);
					mimeType = MimeType.valueOf("image/jpeg");
					
				} catch (Exception e) {
					
					// Any failure in reading or decoding falls back to the bundled song icon, so
					// this branch serves an image even for an id that has no stored art.
					bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.song_icon);
					
					ByteArrayOutputStream stream = new ByteArrayOutputStream();  
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					byte[] byteArray = stream.toByteArray(); 
					
					sizeInBytes = byteArray.length;
					inputStream = new ByteArrayInputStream(byteArray);
					mimeType = MimeType.valueOf("image/jpeg");
				}
				
			}else if (videothumbnail>-1){
				int jpegIndexOf = objectID.indexOf(".jpg");
				
				if (jpegIndexOf<0)
					jpegIndexOf = objectID.length();
				
				// This uses the same id parsing as the album art branch, so "videothumbnail-7.jpg"
				// yields 7.
				String videoID = objectID.substring(videothumbnail + "videothumbnail-".length(), jpegIndexOf);
				
				long id;
				
				try {
					id = Long.valueOf(videoID);
				} catch (NumberFormatException e) {
					response.setStatusCode(HttpStatus.SC_NOT_FOUND);
					return;
				}
				
				try {
					
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					// A sample size of 1 asks for the thumbnail at full resolution, and MICRO_KIND
					// selects the smallest video thumbnail.
					bitmapOptions.inSampleSize = 1;
					Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContext().getContentResolver(),id,MediaStore.Images.Thumbnails.MICRO_KIND,bitmapOptions);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();  
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					byte[] byteArray = stream.toByteArray(); 
					
					sizeInBytes = byteArray.length;
					inputStream = new ByteArrayInputStream(byteArray);
					mimeType = MimeType.valueOf("image/jpeg");
					
				} catch (Exception e) {
					// A missing thumbnail or a failed compress answers 404 instead of falling
					// back.
					response.setStatusCode(HttpStatus.SC_NOT_FOUND);
					return;
				}
				
			}else if (picturethumbnail > -1){
				
				int jpegIndexOf = objectID.indexOf(".jpg");
				
				if (jpegIndexOf<0)
					jpegIndexOf = objectID.length();
				
				// The value has the form "<SIZE>-<id>". For example, "SM-17" gives PICTURE_SM and
				// id 17, and "MED-5" gives PICTURE_MED and id 5.
				String value = objectID.substring(picturethumbnail + "picturethumbnail-".length(), jpegIndexOf);
			
				// 0 = TN, 1 = SM, 2 = MED, -1 = unknown size
				int sizeIn = IStorePhotoUtil.PICTURE_TN;
				
				// The value must contain a "-", because sizeIndex feeds the substring calls below.
				int sizeIndex = value.indexOf("-");
				
				String sizeString = value.substring(0, sizeIndex);
				

				if (sizeString.equals("SM")) {
					sizeIn = IStorePhotoUtil.PICTURE_SM;
				} else if(!sizeString.equals("TN")){
					// Any size text other than TN, SM or MED maps to PICTURE_UNKNOWN, which the
					// switch treats like TN.
					sizeIn = sizeString.equals("MED") ? IStorePhotoUtil.PICTURE_MED : IStorePhotoUtil.PICTURE_UNKNOWN;
				}
				
				String idString = value.substring(sizeIndex + "-".length(), value.length());
				Uri sArtworkUri = Uri.parse("content://media/external/images/media");
				
				long id;
				try {
					id = Long.valueOf(idString);
				} catch (NumberFormatException e) {
					response.setStatusCode(HttpStatus.SC_NOT_FOUND);
					return;
				}
				
				Uri imageUri = ContentUris.withAppendedId(sArtworkUri, id);
				ContentResolver resolver =  mContext.getContentResolver();
				
				try {
					
					Bitmap bitmap = null;
					
					// TN, UNKNOWN and SM all fetch the same MINI_KIND thumbnail. Only MED reads
					// the full image through BitmapLoader, with the SIZE_MED dimensions.
					switch (sizeIn) {
					case IStorePhotoUtil.PICTURE_UNKNOWN:
					case IStorePhotoUtil.PICTURE_TN:
						Log.i(TAG,"Thumbnail: type TN");
						bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
						break;
					case IStorePhotoUtil.PICTURE_SM:
						Log.i(TAG,"Thumbnail: type SM");
						bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
						break;
					case IStorePhotoUtil.PICTURE_MED:
						Log.i(TAG,"Thumbnail: type MED");
						bitmap = BitmapLoader.loadBitmap(resolver, imageUri, IStorePhotoUtil.SIZE_MED.x, IStorePhotoUtil.SIZE_MED.y);
						break;
					}
					
					// If no bitmap came back, compress throws and the catch below answers 404.
					ByteArrayOutputStream stream = new ByteArrayOutputStream();  
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					byte[] byteArray = stream.toByteArray(); 
					
					sizeInBytes = byteArray.length;
					inputStream = new ByteArrayInputStream(byteArray);
					mimeType = MimeType.valueOf("image/jpeg");
					
				} catch (Exception e) {
					response.setStatusCode(HttpStatus.SC_NOT_FOUND);
					return;
				}
				
			
			}else if (subtitle>-1){
				
				try {
					Log.i(TAG,"Subtitle: "+objectID);
					// The decoded name is normalised to end in ".srt": "Movie.SRT" becomes
					// "Movie.srt", "Movie" becomes "Movie.srt", and "Movie.srt" stays as it is.
					String decodeFileName = Uri.decode(objectID.substring(subtitle + "subtitle-".length(),objectID.length()));
					if (decodeFileName.endsWith(".SRT")) {
						decodeFileName = decodeFileName.substring(0,decodeFileName.length()-4);
					}
					if (!decodeFileName.endsWith(".srt"))
						decodeFileName += ".srt";
					// The folder sits directly under external storage, and its name comes from a
					// string resource; the file path is built from the same pieces.
					File subtitlesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + getContext().getResources().getString(R.string.new_folder_subtitles));
					File subtitleFile = new File(Environment.getExternalStorageDirectory() + File.separator + getContext().getResources().getString(R.string.new_folder_subtitles)+ File.separator + decodeFileName);
					// Only files inside the subtitles folder may be served
					if (!subtitleFile.getCanonicalPath().startsWith(subtitlesFolder.getCanonicalPath() + File.separator)) {
						response.setStatusCode(HttpStatus.SC_NOT_FOUND);
						return;
					}
					// A missing file makes FileInputStream throw, which answers 404. The length
					// comes from the File rather than from the stream.
					inputStream = new BufferedInputStream(new FileInputStream(subtitleFile));
					sizeInBytes =  subtitleFile.length();
					mimeType = MimeType.valueOf("text/plain");
				} catch (Exception e) {
					response.setStatusCode(HttpStatus.SC_NOT_FOUND);
					return;
				}
				
			}else if (albumArtParameter > -1) {
				
				Log.i(TAG,"albumArtParameter");
				
				// The part before "?" names the tree object, so "abc?albumArt=true" looks up
				// "abc". An id without "?" answers 404.
				int index2 = objectID.indexOf("?");
				if (index2>-1) {
					String newObjectID = objectID.substring(0, index2);
					
					DIDLObject obj = findObjectWithId(newObjectID);
					
					if (obj == null) {
						response.setStatusCode(HttpStatus.SC_NOT_FOUND);
						return;
					}
					
					// The value stays 0 for objects that are not IMediaStoreItem.
					long value = 0;
					
					if (obj instanceof IMediaStoreItem) {
						value = ((IMediaStoreItem)obj).getMediaStoreId();
						Log.i(TAG,"albumArtParameter id="+value);
					}
						
					
					Bitmap bitmap = null;
					
					
					try {
						
						BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
						bitmapOptions.inSampleSize = 1;
						
						// Videos use their MediaStore id for a MINI_KIND thumbnail, and music uses
						// its album art id. Any other object type leaves the bitmap null and ends
						// in 404.
						if (obj instanceof MediaStoreVideo) {
							bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContext().getContentResolver(),value,MediaStore.Images.Thumbnails.MINI_KIND, bitmapOptions);
						}else if (obj instanceof MediaStoreMusic){
							Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
							Uri imageUri = ContentUris.withAppendedId(sArtworkUri, Long.valueOf(((MediaStoreMusic) obj).getAlbumArtId()));
							ContentResolver resolver =  mContext.getContentResolver();
							
							try {
								// For music, the album id is appended to the album art URI.
								// A decode failure leaves the bitmap null and leads to 404.
								InputStream artStream = resolver.openInputStream(imageUri);
								bitmap = BitmapFactory.decodeStream(artStream);
								artStream.close();
							} catch (Exception e) {
								Log.e(TAG, "",e);
							}
							
						}
						


						// A null bitmap here means a non-video, non-music object or a failed music
						// art decode.
						if (bitmap==null) {
							response.setStatusCode(HttpStatus.SC_NOT_FOUND);
							return;
						}
						
						ByteArrayOutputStream stream = new ByteArrayOutputStream();  
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
						byte[] byteArray = stream.toByteArray(); 

						sizeInBytes = byteArray.length;
						inputStream = new ByteArrayInputStream(byteArray);
						mimeType = MimeType.valueOf("image/jpeg");
						
					} catch (Exception e) {
						response.setStatusCode(HttpStatus.SC_NOT_FOUND);
						return;
					}
				
				}else{
					response.setStatusCode(HttpStatus.SC_NOT_FOUND);
					return;	
				}
			
			}else{
				// Ids without a marker are looked up in the content tree.
				DIDLObject obj = findObjectWithId(objectID);
	
				if (obj == null) {
					response.setStatusCode(HttpStatus.SC_NOT_FOUND);
					return;
				}
				
				
				
				// Camera objects supply their own stream, with size -1. InputStreamEntity treats
				// -1 as an unknown length.
				if (obj instanceof IMediaStoreCamera) {
					
					String ffile = Environment.getExternalStorageDirectory()+"/DCIM/Camera/VID_20111227_150522.3gp";
		
					try {
						inputStream = ((IMediaStoreCamera)obj).getInputStream();
					} catch (Exception e) {
						e.printStackTrace();
						inputStream = null;
					}
					sizeInBytes = -1;
				} else {
					// For objects that are not IMediaStoreItem this gives a null stream, which
					// answers 404 below, and a size of 0.
					inputStream = openDataInputStream(obj);
					sizeInBytes = getSizeInBytes(obj);
				}
				mimeType = getMimeType(obj);

			}

			if (inputStream == null) {
				response.setStatusCode(HttpStatus.SC_NOT_FOUND);
				return;
			}

			// A contentRange exists only when a Range header is sent. Without one the full body is
			// returned with 200.
			Header rangeRequestHeader = request.getFirstHeader("Range");
			if (rangeRequestHeader != null) {
				contentRange = ContentRange.parseRange(rangeRequestHeader.getValue(), sizeInBytes);
			}

			response.setHeader("Cache-control", "no-cache");
			response.setHeader("Accept-Ranges","bytes");
			// The DLNA transfer mode header marks the body as streamed media.
			response.setHeader("transferMode.dlna.org", "Streaming");
			
			// The MIME type picks a DLNA profile name. Unlisted types leave it empty, so the
			// features header then begins with ";". For example, "audio/mpeg" gives
			// "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0".
			String mime = mimeType.toString();
			String profileName = "";
			
			if (mime.equals("image/jpeg"))
			{
				profileName = "DLNA.ORG_PN=JPEG_LRG";
			}
			else if (mime.equals("image/png"))
			{
				profileName = "DLNA.ORG_PN=PNG_LRG";
			}
			else if (mime.equals("image/png"))
			{
				profileName = "DLNA.ORG_PN=PNG_LRG";
			}
			else if (mime.equals("audio/L16") || mime.equals("audio/wav"))
			{
				profileName = "DLNA.ORG_PN=LPCM";
			}
			else if (mime.equals("audio/mpeg"))
			{
				profileName = "DLNA.ORG_PN=MP3";
			}
			else if (mime.equals("audio/x-ms-wma"))
			{
				profileName = "DLNA.ORG_PN=WMAFULL";
			}
			else if (mime.equals("audio/mp4"))
			{
				profileName = "DLNA.ORG_PN=AAC_ISO";
			}
			else if (mime.equals("audio/vnd.dlna.adts"))
			{
				profileName = "DLNA.ORG_PN=AAC_ADTS_320";
			}
			else if (mime.equals("video/x-ms-asf"))
			{
				profileName = "DLNA.ORG_PN=MPEG4_P2_ASF_ASP_L4_SO_G726";
			}
			else if (mime.equals("video/x-ms-wmv"))
			{
				profileName = "DLNA.ORG_PN=WMVHIGH_FULL";
			}
			else if (mime.equals("video/mpeg"))
			{
				profileName = "DLNA.ORG_PN=MPEG1";
			}
			else if (mime.equals("video/avi"))
			{
				profileName = "DLNA.ORG_PN=AVI";
			}
			else if (mime.equals("video/x-matroska"))
			{
				profileName = "DLNA.ORG_PN=MATROSKA";
			}
			else if (mime.equals("video/x-matroska-3d"))
			{
				profileName = "DLNA.ORG_PN=MATROSKA";
			}
			else if (mime.equals("video/3gpp"))
			{
				profileName = "DLNA.ORG_PN=MPEG4_H263_MP4_P0_L10_AAC";
			}
			else if (mime.equals("video/mp4"))
			{
				profileName = "DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520";
			}
			// In DLNA, OP=01 declares byte-range seeking and CI=0 marks the content as not
			// converted.
			response.setHeader("contentFeatures.dlna.org", profileName + ";DLNA.ORG_OP=01;DLNA.ORG_CI=" + "0");
			
			
			// With a range, the stream is first skipped to its start and the entity length becomes
			// the range length, with status 206. A failed skip is only logged.
			if (contentRange != null) {
				response.setHeader("Content-Range", contentRange.toString());
				try {
					inputStream.skip(contentRange.getStart());
				} catch (Exception e) {
					Log.e(TAG, "",e);
				}
				sizeInBytes = contentRange.getLength();
				response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
			} else {
				response.setStatusCode(HttpStatus.SC_OK);
			}
			
			
			
			// The entity takes ownership of the stream. Its length is the full size, the range
			// length, or -1 for camera streams.
			InputStreamEntity entity = new InputStreamEntity(inputStream, sizeInBytes);
			entity.setContentType(mimeType.toString());
			response.setEntity(entity);

		} else if (method.equals("HEAD")) {

			String uri = request.getRequestLine().getUri();
			// HEAD resolves ids only through the tree, without the marker branches used by GET.
			String objectID = getUrlBuilder().getObjectId(request.getRequestLine().getUri());
			DIDLObject obj = findObjectWithId(objectID);

			if (obj == null) {
				response.setStatusCode(HttpStatus.SC_NOT_FOUND);
				return;
			}

			// HEAD opens the stream only to confirm the data is readable, then closes it. No body
			// is set.
			InputStream inputStream = openDataInputStream(obj);

			if (inputStream == null) {
				response.setStatusCode(HttpStatus.SC_NOT_FOUND);
				return;
			}
			inputStream.close();

			// MIME type and size both come from the tree object, because HEAD builds no in-memory
			// image.
			MimeType mimeType = getMimeType(obj);
			long sizeInBytes = getSizeInBytes(obj);

			response.setHeader("Cache-control", "no-cache");
			response.setHeader("transferMode.dlna.org", "Streaming");


			String mime = mimeType.toString();
			
			
			
			String profileName = "";
			if (mime.equals("image/jpeg"))
			{
				profileName = "DLNA.ORG_PN=JPEG_LRG";
			}
			else if (mime.equals("image/png"))
			{
				profileName = "DLNA.ORG_PN=PNG_LRG";
			}
			else if (mime.equals("image/png"))
			{
				profileName = "DLNA.ORG_PN=PNG_LRG";
			}
			else if (mime.equals("audio/L16") || mime.equals("audio/wav"))
			{
				profileName = "DLNA.ORG_PN=LPCM";
			}
			else if (mime.equals("audio/mpeg"))
			{
				profileName = "DLNA.ORG_PN=MP3";
			}
			else if (mime.equals("audio/x-ms-wma"))
			{
				profileName = "DLNA.ORG_PN=WMAFULL";
			}
			else if (mime.equals("audio/mp4"))
			{
				profileName = "DLNA.ORG_PN=AAC_ISO";
			}
			else if (mime.equals("audio/vnd.dlna.adts"))
			{
				profileName = "DLNA.ORG_PN=AAC_ADTS_320";
			}
			else if (mime.equals("video/x-ms-asf"))
			{
				profileName = "DLNA.ORG_PN=MPEG4_P2_ASF_ASP_L4_SO_G726";
			}
			else if (mime.equals("video/x-ms-wmv"))
			{
				profileName = "DLNA.ORG_PN=WMVHIGH_FULL";
			}
			else if (mime.equals("video/mpeg"))
			{
				profileName = "DLNA.ORG_PN=MPEG1";
			}
			else if (mime.equals("video/avi"))
			{
				profileName = "DLNA.ORG_PN=AVI";
			}
			else if (mime.equals("video/x-matroska"))
			{
				profileName = "DLNA.ORG_PN=MATROSKA";
			}
			else if (mime.equals("video/x-matroska-3d"))
			{
				profileName = "DLNA.ORG_PN=MATROSKA";
			}
			else if (mime.equals("video/3gpp"))
			{
				profileName = "DLNA.ORG_PN=MPEG4_H263_MP4_P0_L10_AAC";
			}
			else if (mime.equals("video/mp4"))
			{
				profileName = "DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520";
			}
			response.setHeader("contentFeatures.dlna.org", profileName + ";DLNA.ORG_OP=01;DLNA.ORG_CI=" + "0");
			
			// Length and type are set as headers directly, since no entity is attached to a HEAD
			// response.
			response.setHeader("Content-Type", mimeType.toString());
			response.setHeader("Accept-Ranges","bytes");
			try {
				response.setHeader("Content-Length", String.valueOf(sizeInBytes));
			} catch (Exception e) {
				Log.e(TAG,"",e);
			}
			
			// When the client sends getCaptionInfo.sec and the object is a video with a selected
			// subtitle, CaptionInfo.sec carries the URL of a "subtitle-" id. The GET subtitle
			// branch serves that id.
			Header headerGetCaptionInfo = request.getFirstHeader("getCaptionInfo.sec");
			String url = null;
			
			if (headerGetCaptionInfo != null && obj instanceof MediaStoreVideo) {
				MediaStoreVideo video = (MediaStoreVideo)obj;
				ISubtitle file = video.getSubtitleFileName();
				if (file!=null&&file.isSelected()) {
					url = getUrlBuilder().getURL("subtitle-" + file.getUriName() + ".srt");
					response.setHeader("CaptionInfo.sec",url);
					Log.i("CaptionInfo.sec",url);
				}
			}

			response.setStatusCode(HttpStatus.SC_OK);
		}
	}





	/**
	 * Opens the item's MediaStore URI through the ContentResolver, and the caller takes the
	 * stream. Objects that are not IMediaStoreItem, or a FileNotFoundException, give null.
	 */
	protected InputStream openDataInputStream(DIDLObject obj) {
		try {
			if (obj instanceof IMediaStoreItem) {
				IMediaStoreItem item = (IMediaStoreItem) obj;
				return getContext().getContentResolver().openInputStream(item.getMediaStoreUri());
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG,"",e);
		}
		return null;
	}

	/**
	 * Objects that are not IMediaStoreItem report 0 bytes.
	 */
	protected long getSizeInBytes(DIDLObject obj) {
		if (obj instanceof IMediaStoreItem) {
			return ((IMediaStoreItem) obj).getSizeInBytes();
		}
		return 0;
	}

	/**
	 * Objects that are not IMediaStoreItem give null, so callers must have checked the type first.
	 */
	protected MimeType getMimeType(DIDLObject obj) {
		if (obj instanceof IMediaStoreItem) {
			return ((IMediaStoreItem) obj).getMimeType();
		}
		return null;
	}
	
	/**
	 * Adding a listener that is already registered has no effect.
	 */
	public void addListener(IContainerListener listener){
		if (!mListeners.contains(listener)) 
			mListeners.add(listener);
	}
	
	public void removeListener(IContainerListener listener){
		if (mListeners.contains(listener)) 
			mListeners.remove(listener);
	}
	
	/**
	 * Null entries in the list are skipped while notifying.
	 */
	private void fireOnContainerStartRefresh(IContentTypes.ContentType ct) {
		for (IContainerListener listener : mListeners) {
			if (listener!=null) 
				listener.onContainerStartRefresh(ct);
		}
	}

	private void fireOnContainerFinnishRefresh(IContentTypes.ContentType ct) {
		for (IContainerListener listener : mListeners) {
			if (listener!=null) 
				listener.onContainerFinnishRefresh(ct);
		}
	}

	
	
	/**
	 * Refresh events from containers are passed straight on to the registered listeners.
	 */
	@Override
	public void onContainerStartRefresh(IContentTypes.ContentType ct) {
		fireOnContainerStartRefresh(ct);
	}

	@Override
	public void onContainerFinnishRefresh(IContentTypes.ContentType ct) {
		fireOnContainerFinnishRefresh(ct);
	}
	
	
	/**
	 * Shared UPnP class value for plain containers.
	 */
	public static final DIDLObject.Class CLASS_CONTAINER = new DIDLObject.Class("object.container");

	/**
	 * Builds ids made unique by appending SEPARATOR and a random number to a base id.
	 */
	public static class ID {

		public static final String SEPARATOR = "-";

		/**
		 * One generator, seeded with the current time, is shared by all callers.
		 */
		private static Random random = new Random(new Date().getTime());

		/**
		 * nextInt(99999) already lies between 0 and 99998, so the result is a decimal string such
		 * as "4821".
		 */
		public static String random() {
			return Long.toString(Math.abs(random.nextInt(99999)));
		}

		public static String appendRandom(DIDLObject object) {
			return appendRandom(object.getId());
		}

		/**
		 * For example, base "12-3" with a random value of 4821 gives "12-3-4821".
		 */
		public static String appendRandom(String uniqueObjectAndParentId) {
			return uniqueObjectAndParentId + SEPARATOR + random();
		}

	}

}
