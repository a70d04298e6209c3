package es.ralsafen.core.content.music;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import es.ralsafen.core.common.Util_Format;
import es.ralsafen.core.content.IMediaStoreItem;
import es.ralsafen.core.content.MediaStoreContent;
import es.ralsafen.core.content.parsers.MyCustomParser;
import es.ralsafen.core.net.IURLBuilder;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.PersonWithRole;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.util.MimeType;

/**
 * Music track backed by a MediaStore audio entry.
 * 
 * @see {@link MusicTrack}
 */
public class MediaStoreMusic extends MusicTrack implements IMediaStoreItem {

    /**
     * The constructor reads columns by index. Keep this order in step with cur.getLong(0) through
     * cur.getString(7).
     */
    public static final String[] PROJECTION = new String[] { MediaStore.MediaColumns._ID, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA };

    /** Log tag. */
    private static final String TAG = MediaStoreMusic.class.getSimpleName();

    private long mediaStoreId;
    private Uri mediaStoreUri;
    private long sizeInBytes;
    private MimeType mimeType;
    private String fileExtension = "";

    private String xml = "";

    private String mAlbumArtId = null;

    private long duration = 0;

    /**
     * DateFormat for dateTime properties (not used).
     */
    @SuppressWarnings("unused")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * ctor
     * 
     * @param cur
     */
    public MediaStoreMusic(final Cursor cur, final Uri mediaStoreUri) {
        super();
        // Column 0 (_ID) is read without a null check, so the cursor must come from a query using
        // PROJECTION.
        this.mediaStoreId = cur.getLong(0);
        this.mediaStoreUri = mediaStoreUri;

        // Set default values
        setCreator(MediaStoreContent.CREATOR);
        setRestricted(true);

        if (!cur.isNull(1)) {
            final String artistName = cur.getString(1);
            setArtists(new PersonWithRole[] { new PersonWithRole(artistName) });
        }

        if (!cur.isNull(2)) {
            setTitle(cur.getString(2));
        }

        if (!cur.isNull(3)) {
            setAlbum(cur.getString(3));
        } else {
            // A null album becomes "Unknown", so getAlbum never returns null for cursor-built
            // tracks.
            setAlbum("Unknown");
        }

        if (!cur.isNull(4)) {
            duration = cur.getLong(4);
        }

        // Size and MIME type are read without null checks. A null SIZE becomes 0 through
        // Cursor.getLong.
        this.sizeInBytes = cur.getLong(5);
        // The field named fileExtension holds the MIME_TYPE column, for example "audio/mpeg",
        // which is why it can be parsed as a MimeType on the next line.
        this.fileExtension = cur.getString(6);
        this.mimeType = MimeType.valueOf(fileExtension);

        if (!cur.isNull(7)) {
            mAlbumArtId = cur.getString(7);
        }
    }

    /**
     * ctor
     * 
     * @param cur
     * @param mediaStoreUri
     * @param parentId
     * @param itemId
     * @param urlBuilder
     * @param contentResolver
     * @param root
     * @throws Exception
     */
    public MediaStoreMusic(final Cursor cur, final Uri mediaStoreUri, final String parentId, final String itemId,
            final IURLBuilder urlBuilder, final ContentResolver contentResolver, final MediaStoreContent root)
            throws Exception {
        // Resources are built before the XML, since the XML is generated from the item's resources
        // and properties.
        this(cur, mediaStoreUri);

        // This will set the ID of the newly creating object. The ID is a PATH
        // within the content hierarchy.
        setId(itemId);

        // This will set the ID of the newly creating object's parent. The ID is a PATH
        // within the content hierarchy.
        setParentID(parentId);

        // Populate Res object.
        generateResources(urlBuilder);

        // Generate item xml
        generateItemXML();
    }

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

    @Override
    public String toString() {
        String desc = "" + getTitle();
        desc += " " + getMediaStoreId();
        return desc;
    }

    @Override
    public String getFileExtension() {
        return fileExtension;
    }

    public String getAlbumArtId() {
        return mAlbumArtId;
    }

    @Override
    public String getXML() {
        return xml;
    }

    /**
     * Generate the ITEM xml for music
     */
    public void generateItemXML() {
        this.xml = new MyCustomParser().generateItemXML(this);
    }

    /**
     * Generate and add all resources
     * 
     * @param urlBuilder
     * @throws Exception
     */
    public void generateResources(final IURLBuilder urlBuilder) throws Exception {
        // Clearing first lets this method be called again without duplicating resources.
        getResources().clear();

        try {
            if (mAlbumArtId != null) {
                // The same URL, ending in ".jpg", is used for both the album-art and icon
                // properties. The old values are removed first so that each property holds a
                // single value.
                final String icon = urlBuilder.getURL("musicalbumart-" + mAlbumArtId + ".jpg");

                removeProperties(DIDLObject.Property.UPNP.ALBUM_ART_URI.class);
                addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(new URI(icon)));

                removeProperties(DIDLObject.Property.UPNP.ICON.class);
                addProperty(new DIDLObject.Property.UPNP.ICON(new URI(icon)));

                // Icon image
                final Res res2 = new Res() {
                    @Override
                    public String getValue() {
                        // Unlike the icon property, this URL has no ".jpg" suffix. It is computed
                        // each time the value is read.
                        return urlBuilder
                                .getURL("musicalbumart-" + MediaStoreMusic.this.mAlbumArtId);
                    }
                };

                res2.setProtocolInfo(new ProtocolInfo(MimeType.valueOf("image/jpeg")));
                addResource(res2);
            }

            // Music file
            final Res musicFile = new Res() {
                @Override
                public String getValue() {
                    // The stream URL is resolved lazily through the builder each time the value is
                    // read.
                    return urlBuilder.getURL(MediaStoreMusic.this);
                }
            };

            musicFile.setProtocolInfo(new ProtocolInfo(this.mimeType));
            musicFile.setSize(this.sizeInBytes);
            // duration is kept as read from the DURATION column and is 0 when that column is
            // null.
            musicFile.setDuration(Util_Format.formatDuration(duration));
            // The music file goes first, before the album art, so renderers that play the first
            // resource play the song.
            getResources().add(0, musicFile);
        } catch (final IllegalArgumentException e) {
            // The original exception is rethrown, with its message and cause.
            throw e;
        } catch (final Exception e) {
            throw e;
        }
    }

    /**
     * Add a music item genre
     * 
     * @param genre
     */
    public void addGenre(final String genre) {
        boolean found = false;
        final String[] currentGenres = getGenres();
        for (int i = 0; i < currentGenres.length; i++) {
            // Matching is exact and case-sensitive. Genres already stored must be non-null, or
            // equals throws.
            if (currentGenres[i].equals(genre)) {
                found = true;
            }
        }
        if (!found) {
            final String[] newGenres = new String[currentGenres.length + 1];
            for (int i = 0; i < currentGenres.length; i++) {
                newGenres[i] = currentGenres[i];
            }
            newGenres[newGenres.length - 1] = genre;
            setGenres(newGenres);
        }
        // The XML is regenerated even when the genre was already present, keeping getXML in step
        // with the genres.
        generateItemXML();
    }
}
