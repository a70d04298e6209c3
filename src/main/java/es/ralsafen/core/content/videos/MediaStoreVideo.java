package es.ralsafen.core.content.videos;

import android.database.Cursor;
import android.net.Uri;

import es.ralsafen.core.common.Util_Format;
import es.ralsafen.core.content.IMediaStoreItem;
import es.ralsafen.core.content.MediaStoreContent;
import es.ralsafen.core.content.parsers.MyCustomParser;
import es.ralsafen.core.content.photos.IStorePhotoUtil;
import es.ralsafen.core.filemanager.File_Utils;
import es.ralsafen.core.filemanager.subtitles.ISubtitle;
import es.ralsafen.core.net.IURLBuilder;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jupnp.support.model.DIDLAttribute;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Protocol;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.util.MimeType;

/**
 * Clase que representa a un vídeo.
 * 
 */
public class MediaStoreVideo extends CustomMovieItem implements IMediaStoreItem {

	/**
	 * Column order matters: the constructor reads cursors by index, for example 0 for _id, 4 for
	 * _display_name and 7 for duration.
	 */
	public static final String[] PROJECTION = new String[] { "_id",
	  "date_added", "album", "title", "_display_name", "_size", "mime_type",
	  "duration" };

	/** Identificador del fichero en el repositorio. */
	private long mediaStoreId;

	/** Uri del fichero es el repositorio. */
	private Uri mediaStoreUri;

	/** Tamaño del video en bytes. */
	private long sizeInBytes;

	/** Mime Type del video... */
	private MimeType mimeType;

	/** Formato especial de fecha, para el XML */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
			Locale.ENGLISH);

	/** Extensión del fichero */
	private String fileExtension = "";

	/** XML propio del vídeo. */
	private String xml = "";
  
  /** Fichero de subtítulos asignado al vídeo. */
	private ISubtitle mSubtitle = null;
	
	/** Duración del vídeo */
	private long mDuration = 0;

	/**
	 * The cursor must be positioned on a row shaped by PROJECTION. A non-null album argument takes
	 * precedence over the album column.
	 */
	public MediaStoreVideo(Cursor cursor, Uri uri, String album) {
		super();
		this.mediaStoreId = cursor.getLong(0);
		this.mediaStoreUri = uri;
		this.setCreator(MediaStoreContent.CREATOR);

		if (album != null) {
			this.setAlbum(album);
		} else if (!cursor.isNull(2)) {
			this.setAlbum(cursor.getString(2));
		}

		if (!cursor.isNull(3)) {
			this.setTitle(cursor.getString(3));
		} else {
			// Falls back to the display name when the title column is null.
			this.setTitle(cursor.getString(4));
		}

		// Duration stays 0 when the column is null.
		if (!cursor.isNull(7)) {
			this.mDuration = cursor.getLong(7);
		} 

		this.sizeInBytes = cursor.getLong(5);

		String extension = "";
		if (!cursor.isNull(4)) {
			extension = File_Utils.getExtensionFileFromPath(cursor.getString(4));
		}

		// Ajustamos el mimetype en caso de que sea un AVI
		if (extension.equalsIgnoreCase(File_Utils.EXTENSION_AVI)) {
			this.fileExtension = File_Utils.MIME_TYPE_AVI;
		} else {
			this.fileExtension = cursor.getString(6);
		}

		// MimeType.valueOf throws IllegalArgumentException if the string cannot be parsed as a
		// MIME type.
		this.mimeType = MimeType.valueOf(fileExtension);
	}

	public MediaStoreVideo(Cursor cursor, Uri uri) {
		this(cursor, uri, null);
	}

	/**
	 * Resources and the XML need the id and parent id, so these are set before generation runs.
	 */
	public MediaStoreVideo(Cursor cursor, Uri uri, String parentId, String id,
			final IURLBuilder urlBuilder) throws Exception {
		this(cursor, uri);
		this.setId(id);
		this.setParentID(parentId);

		// Resources must be built before the XML, because the XML is generated from the item's
		// resources and properties.
		this.generateResources(urlBuilder);
		this.generateItemXML();
	}

	public long getMediaStoreId() {
		return this.mediaStoreId;
	}

	public Uri getMediaStoreUri() {
		return this.mediaStoreUri;
	}

	public long getSizeInBytes() {
		return this.sizeInBytes;
	}

	public MimeType getMimeType() {
		return this.mimeType;
	}

	@Override
	public String toString() {
		String text = "";

		text += this.getTitle();
		text += " " + this.getMediaStoreId();

		return text;
	}

	/**
	 * @see IMediaStoreItem#getFileExtension().
	 */
	public String getFileExtension() {
		return this.fileExtension;
	}

	/**
	 * @see IMediaStoreItem#getXML().
	 */
	public String getXML() {
		return this.xml;
	}

	/**
	 * @see IMediaStoreItem#generateItemXML().
	 */
	public void generateItemXML() {
		this.xml = new MyCustomParser().generateItemXML(this);
	}

	/**
	 * Generamos las resources con los metadatos del vídeo: el propio vídeo,
	 * los subtítulos si los hay, y las miniaturas, además de las Property
	 * ALBUM_ART_URI e ICON.
	 */
	public void generateResources(final IURLBuilder urlBuilder) throws Exception {

		// Clearing first lets this be called again without duplicating resources. Properties are
		// removed one type at a time for the same reason.
		this.getResources().clear();

		try {
			
			// The URL is resolved lazily on every getValue call, so it follows later changes in
			// the builder's address.
			Res resource = new Res() {
				@Override
				public String getValue() {
					return urlBuilder.getURL(MediaStoreVideo.this);
				}
			};

			resource.setProtocolInfo(new ProtocolInfo(Protocol.HTTP_GET, "*",
					this.mimeType.toString(),
					"DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01500000000000000000000000000000"));

			resource.setSize(this.sizeInBytes);
			
			// Añadimos subtítulos
			removeProperties(Property.SEC.CAPTIONINFOEX.class);
			// A subtitle with an empty name is treated as having no subtitle.
			if (mSubtitle != null && ! mSubtitle.getName().equals("")) {
				String url = urlBuilder.getURL("subtitle-" + mSubtitle.getUriName() + ".SRT");				
				Property prop = new DIDLObject.Property.SEC.CAPTIONINFOEX(new URI(url));
				addProperty(prop);
				
				// Tipo de subtítulo
				Property[] properties = this.getProperties(Property.SEC.CAPTIONINFOEX.class);
				// Every CAPTIONINFOEX property gets the srt type attribute.
				for (Property property : properties) {
					property.addAttribute(new Property.SEC.TYPE(new DIDLAttribute("http://www.sec.co.kr/",
						    "sec", "srt")));
				}
				
				// Añadimos el enlace al fichero de subtítulos
				Res subtitleResource = new Res() {
					public String getValue() {
						return urlBuilder.getURL("subtitle-" + mSubtitle.getUriName() + ".SRT");
					}

				};
				
				subtitleResource.setProtocolInfo(new ProtocolInfo(MimeType.valueOf("text/srt")));  				
				this.addResource(subtitleResource);
				
			}	
			
			// Thumbnail of video
			String url = urlBuilder.getURL("videothumbnail-" + mediaStoreId);			
			
			// Album art of video
			removeProperties(Property.UPNP.ALBUM_ART_URI.class);
			
			Property prop = new DIDLObject.Property.UPNP.ALBUM_ART_URI(new URI(url));
			this.addProperty(prop);
			
			// Duración
			resource.setDuration(Util_Format.formatDuration(this.mDuration));
			
			// The main video resource goes first, before the subtitle resource, so renderers that
			// play the first resource play the video.
			this.getResources().add(0, resource);
			
			// Miniatura JPEG_TN
			Res sniff = new Res() {
				public String getValue() {
					return urlBuilder.getURL("videothumbnail-" + mediaStoreId);
				}
			};
			sniff.setProtocolInfo(new ProtocolInfo(Protocol.HTTP_GET, "*", "image/jpeg", 
					"DLNA.ORG_PN=JPEG_TN;DLNA.ORG_OP=00;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00D00000000000000000000000000000"));
			// The JPEG_TN and JPEG_SM entries point at the same thumbnail URL and differ only in
			// the profile and resolution they advertise.
			sniff.setResolution(IStorePhotoUtil.SIZE_TN.x,
					IStorePhotoUtil.SIZE_TN.y);
			this.addResource(sniff);
			
			// Para sniffer sm
			
			sniff = new Res() {
				public String getValue() {
					return urlBuilder.getURL("videothumbnail-" + mediaStoreId);
				}
			};
			sniff.setProtocolInfo(new ProtocolInfo(Protocol.HTTP_GET, "*", "image/jpeg", 
					"DLNA.ORG_PN=JPEG_SM;DLNA.ORG_OP=00;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00D00000000000000000000000000000"));
			sniff.setResolution(IStorePhotoUtil.SIZE_SM.x,
					IStorePhotoUtil.SIZE_SM.y);
			this.addResource(sniff);
			
			
			// Para el resto
			
			sniff = new Res() {
				public String getValue() {
					return urlBuilder.getURL("videothumbnail-" + mediaStoreId);
				}
			};
			sniff.setProtocolInfo(new ProtocolInfo(
				MimeType.valueOf("image/jpeg")
			));
			// This is a plain image/jpeg entry with no DLNA profile.
			this.addResource(sniff);
									 
			
			// Icon of video
			removeProperties(Property.UPNP.ICON.class);
			
			prop = new DIDLObject.Property.UPNP.ICON(new URI(url));
			this.addProperty(prop);									

		} catch (IllegalArgumentException e) {
			// The original exception is rethrown, with its message and cause.
			throw e;
		} catch (Exception e) {
			throw e;
		}
	}

  /**
	 * Devuelve el nombre de fichero de subtítulos asignado al vídeo. Retorna
	 * null si no se le asignó ninguno.
	 * 
	 *
	 * @return {@link ISubtitle}
	 */
	public ISubtitle getSubtitleFileName() {
		return mSubtitle;
	}
  
	/**
	 * Asignamos un nombre de fichero de subtítulos al vídeo.
	 * 
	 *
	 * @param iSubtitle {@link ISubtitle}
	 */
  	
  	public void setSubtitleFileName(final ISubtitle iSubtitle) {
  		this.mSubtitle = iSubtitle;
	}

}
