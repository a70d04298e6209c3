/*
 * DLNA photo item built from one Android MediaStore image row. The constructor reads the row's
 * columns by index in PROJECTION order and probes the image dimensions. generateResources then
 * adds the original plus MED, SM and TN JPEG renditions and album-art and icon properties, all
 * with URLs from an IURLBuilder. generateItemXML caches the item's DIDL XML through
 * MyCustomParser. getXML returns that cached string, so generateItemXML must run after
 * generateResources and after any later change to the item. The full constructor performs these
 * steps in that order.
 */
package es.ralsafen.core.content.photos;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore.Images;

import es.ralsafen.core.common.BitmapLoader;
import es.ralsafen.core.content.IMediaStoreItem;
import es.ralsafen.core.content.MediaStoreContent;
import es.ralsafen.core.content.parsers.MyCustomParser;
import es.ralsafen.core.net.IURLBuilder;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.Protocol;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.Photo;
import org.jupnp.util.MimeType;

@SuppressWarnings("serial")
public class MediaStorePhoto extends Photo implements IMediaStoreItem {

    /**
     * The constructor reads columns by position, indexes 0 to 6, so reordering this array changes
     * which value lands in each field.
     */
    public static final String[] PROJECTION = {Images.Media._ID,
            Images.Media.DATE_ADDED,
            Images.Media.BUCKET_DISPLAY_NAME,
            Images.Media.TITLE,
            Images.Media.DISPLAY_NAME,
            Images.Media.SIZE,
            Images.Media.MIME_TYPE};

    /**
     * Filled from the MIME_TYPE column at index 6, and also parsed into mimeType.
     */
    private String fileExtension = "";
    /**
     * Stays empty until generateItemXML runs.
     */
    private String xml = "";

    private long mediaStoreId;
    private Uri mediaStoreUri;
    /**
     * Stays null when the dimension probe throws or returns null. generateResources reads its x
     * and y.
     */
    private Point resolution = null;
    private long sizeInBytes;
    private MimeType mimeType;

    public MediaStorePhoto(final Cursor cursor,
                           Uri mediaStoreUri,
                           ContentResolver resolver) {
        super();

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
                Locale.ENGLISH);
        mediaStoreId = cursor.getLong(0);
        this.mediaStoreUri = mediaStoreUri;

        // DATE_ADDED is in seconds, so it is multiplied by 1000 for Date. For example, 1000000000
        // formats as 2001-09-09 when the default time zone is UTC.
        if (!cursor.isNull(1))
            setDate(sdf.format(new Date(cursor.getLong(1) * 1000L)));
        if (!cursor.isNull(2))
            setAlbum(cursor.getString(2));
        // Falls back to DISPLAY_NAME when TITLE is null.
        if (!cursor.isNull(3))
            setTitle(cursor.getString(3));
        else
            setTitle(cursor.getString(4));

        sizeInBytes = cursor.getLong(5);
        fileExtension = cursor.getString(6);
        mimeType = MimeType.valueOf(fileExtension);


        try {
            // Image dimensions
            BitmapFactory.Options opts;
            // The returned options' outWidth and outHeight become the resolution. Any exception is
            // only printed, which leaves resolution null.
            opts = BitmapLoader.getOptions(resolver, mediaStoreUri, 100, 100);
            if (opts != null) {
                resolution = new Point(opts.outWidth, opts.outHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the row first, then sets the id and parent, then builds resources, and only then
     * caches the XML, so the XML reflects all of them.
     */
    public MediaStorePhoto(final Cursor cursor, Uri itemUri, String albumId, String itemId, IURLBuilder urlBuilder, ContentResolver resolver, MediaStoreContent mediaStoreContent) throws Exception {
        this(cursor, itemUri, resolver);
        setId(itemId);
        setParentID(albumId);

        generateResources(urlBuilder);
        generateItemXML();
    }

    /**
     * Creates a new parser on each call and replaces the cached XML with the current state of the
     * item.
     */
    public void generateItemXML() {
        xml = new MyCustomParser().generateItemXML(this);
    }

    public void generateResources(final IURLBuilder urlBuilder) throws Exception {
        Res res;

        try {
            // Clears earlier resources so that calling this again does not duplicate them.
            getResources().clear();

            // UPNP RESOURCES//
            // Original Image
            res = new Res() {
                @Override
                public String getValue() {
                    return urlBuilder.getURL(MediaStorePhoto.this);
                }
            };

            String dlna_pn = null;

            if (resolution.x > IStorePhotoUtil.SIZE_TN.x && resolution.x > IStorePhotoUtil.SIZE_SM.x) {
                int width = resolution.x;
                int medWidth = IStorePhotoUtil.SIZE_MED.x;
            }

            String mtype = mimeType.toString();
            // image/jpeg gets the JPEG_LRG profile and image/png gets PNG_LRG. Any other type gets
            // a ProtocolInfo built from the MIME type alone, with no DLNA fields.
            if (mtype.equals("image/jpeg")) {
                dlna_pn = "DLNA.ORG_PN=JPEG_LRG";
            } else if (mtype.equals("image/png")) {
                dlna_pn = "DLNA.ORG_PN=PNG_LRG";
            }

            if (dlna_pn != null) {
                // Per the DLNA fields, OP=01 advertises byte-range seeking, and CI=0 marks the
                // original rather than converted content. The thumbnails below use CI=1.
                res.setProtocolInfo(new ProtocolInfo(Protocol.HTTP_GET, "*",
                        mimeType.toString(), dlna_pn
                        + ";DLNA.ORG_OP=01;DLNA.ORG_CI=0"
                        + ";DLNA.ORG_FLAGS=00D00000000000000000000000000000"));
            } else {
                res.setProtocolInfo(new ProtocolInfo(mimeType));
            }
            // Size and actual pixel dimensions apply only to the original. The renditions declare
            // the fixed sizes from IStorePhotoUtil.
            res.setSize(sizeInBytes);
            res.setResolution(resolution.x, resolution.y);
            addResource(res);

            // Thumbnail-MED
            res = new Res() {
                @Override
                public String getValue() {
                    // Each rendition is requested by name, as
                    // picturethumbnail-<size>-<mediaStoreId>. For example, id 42 gives
                    // "picturethumbnail-MED-42" for the medium one.
                    return urlBuilder.getURL("picturethumbnail-MED-"
                            + mediaStoreId);
                }
            };
            res.setProtocolInfo(new ProtocolInfo(Protocol.HTTP_GET, "*",
                    "image/jpeg",
                    "DLNA.ORG_PN=JPEG_MED"
                            + ";DLNA.ORG_CI=1"
                            + ";DLNA.ORG_FLAGS=00D00000000000000000000000000000"));
            res.setResolution(IStorePhotoUtil.SIZE_MED.x, IStorePhotoUtil.SIZE_MED.y);
            addResource(res);

            // Thumbnail-SM
            res = new Res() {
                @Override
                public String getValue() {
                    return urlBuilder.getURL("picturethumbnail-SM-"
                            + mediaStoreId);
                }
            };
            res.setProtocolInfo(new ProtocolInfo(Protocol.HTTP_GET, "*",
                    "image/jpeg",
                    "DLNA.ORG_PN=JPEG_SM"
                            + ";DLNA.ORG_CI=1"
                            + ";DLNA.ORG_FLAGS=00D00000000000000000000000000000"));
            res.setResolution(IStorePhotoUtil.SIZE_SM.x, IStorePhotoUtil.SIZE_SM.y);
            addResource(res);

            // Thumbnail-TN
            res = new Res() {
                @Override
                public String getValue() {
                    return urlBuilder.getURL("picturethumbnail-TN-"
                            + mediaStoreId);
                }
            };
            res.setProtocolInfo(new ProtocolInfo(Protocol.HTTP_GET, "*",
                    "image/jpeg",
                    "DLNA.ORG_PN=JPEG_TN"
                            + ";DLNA.ORG_CI=1"
                            + ";DLNA.ORG_FLAGS=00D00000000000000000000000000000"));
            res.setResolution(IStorePhotoUtil.SIZE_TN.x, IStorePhotoUtil.SIZE_TN.y);
            addResource(res);

            // thumbnail
            String thumb = urlBuilder.getURL("picturethumbnail-TN-"
                    + mediaStoreId);
            removeProperties(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
            addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(new URI(thumb)));
            removeProperties(DIDLObject.Property.UPNP.ICON.class);
            addProperty(new DIDLObject.Property.UPNP.ICON(new URI(thumb)));

        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        }
    }

    // IMEDIASTOREITEM INTERFACE
    @Override
    public long getMediaStoreId() {
        return mediaStoreId;
    }

    @Override
    public Uri getMediaStoreUri() {
        return mediaStoreUri;
    }

    @Override
    public long getSizeInBytes() {
        return sizeInBytes;
    }

    @Override
    public MimeType getMimeType() {
        return mimeType;
    }

    /**
     * Title followed by the media-store id, for example "Beach 42", or "null 42" when there is no
     * title.
     */
    @Override
    public String toString() {
        String s;
        s = "" + getTitle();
        s += " " + getMediaStoreId();
        return s;
    }

    @Override
    public String getFileExtension() {
        return fileExtension;
    }

    @Override
    public String getXML() {
        return xml;
    }
}
