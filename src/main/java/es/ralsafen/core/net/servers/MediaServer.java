/*
 * Builds a jUPnP LocalDevice that presents the app's Content as a DLNA media server. The
 * constructor fixes the device's UDN once: it reads a stored UUID from the default shared
 * preferences, or creates and stores a random one so the identity stays the same across runs.
 * createDevice reads the server name and builds the device details. It binds three annotated
 * services, a ContentDirectory over the content, a ConnectionManager listing fixed HTTP-GET source
 * protocols, and a media receiver registrar, then packs them with fourteen encoded icons into the
 * device. Each service gets its instance from its manager's createServiceInstance override.
 */
package es.ralsafen.core.net.servers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;

import es.ralsafen.core.R;
import es.ralsafen.core.common.Preferences;
import es.ralsafen.core.content.Content;
import es.ralsafen.core.content.ContentDirectory;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

import org.jupnp.binding.LocalServiceBindingException;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ValidationException;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.DLNACaps;
import org.jupnp.model.types.DLNADoc;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.connectionmanager.ConnectionManagerService;
import org.jupnp.support.model.Protocol;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.ProtocolInfos;
import org.jupnp.support.xmicrosoft.AbstractMediaReceiverRegistrarService;

/**
 * One instance pairs a Content with the Context used for preferences and resources, and keeps one
 * UDN for every device it creates.
 */
public class MediaServer {

	private static final String TAG = MediaServer.class.getSimpleName();

	/**
	 * Handed to each ContentDirectory instance through getContent when its service manager asks
	 * for one.
	 */
	protected final Content mContent;
	protected final Context mContext;
	/**
	 * Set once in the constructor and reused as the DeviceIdentity of every device from
	 * createDevice.
	 */
	protected final UDN mUdn;

	/**
	 * The UDN preference falls back to a string resource when unset. Whether that default is blank
	 * decides if a new UUID is generated on first run.
	 */
	public MediaServer(Content content, Context context) {
		mContent = content;
		mContext = context;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);				
		String udn = prefs.getString(Preferences.PREFERENCE_UPNP_UDN, mContext.getResources().getString(R.string.preference_default_upnp_udn));

		// The value is trimmed before the check, so a whitespace-only value counts as empty and
		// leads to a fresh UUID.
		if (udn.trim().length() > 0) {
			// UUID.fromString throws IllegalArgumentException for text not in UUID form. Nothing
			// here catches it, so the constructor fails for such a stored value.
			mUdn = new UDN(UUID.fromString(udn));
		} else {
			UUID uuid = UUID.randomUUID();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(Preferences.PREFERENCE_UPNP_UDN, uuid.toString());			
			// commit writes the preference synchronously. The next construction then reads this
			// same UUID back through the branch above instead of making another.
			editor.commit();
			mUdn = new UDN(uuid);
		}
	}

	public UDN getUdn() {
		return mUdn;
	}
	
	public Content getContent() {
		return mContent;
	}

	/**
	 * The server name is read again on every call, so a renamed server shows up the next time a
	 * device is built. ValidationException comes from building the LocalDevice, and
	 * LocalServiceBindingException from reading the service annotations.
	 */
	public LocalDevice createDevice() throws ValidationException, LocalServiceBindingException {
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		String serverName = settings.getString(
			Preferences.PREFERENCE_SERVER_NAME,
			mContext.getResources().getString(R.string.preference_default_server_name)
		);
		Log.i(TAG, "Server name: " + serverName);
		
		// Device type MediaServer, version 1, in the UPnP standard namespace.
		UDADeviceType type = new UDADeviceType("MediaServer", 1);
		String manufacturer = mContext.getResources().getString(R.string.default_manufacturer);
		String manufUrl = mContext.getResources().getString(R.string.default_manufacturer_uri);
		// Declares DMS and M-DMS at DLNA 1.5. The caps list below adds the av, image and audio
		// upload flags.
		DLNADoc[] dlnaDocs =
        {
                new DLNADoc("DMS", DLNADoc.Version.V1_5),
                new DLNADoc("M-DMS", DLNADoc.Version.V1_5)
        };
		DLNACaps dlnaCaps = new DLNACaps(new String[]
        {
                "av-upload","image-upload","audio-upload"
        });
		
		// The nulls are the base URL, serial number, UPC and presentation URI. The friendly name
		// gets a fixed suffix, so a server named "Den" is announced as "Den: 1". ModelDetails
		// takes a fixed model name and number, with the server name as its description.
		DeviceDetails details = new DeviceDetails(
                null,
                serverName + ": 1",
                new ManufacturerDetails(manufacturer, manufUrl),
                new ModelDetails(
                        "Windows Media Player Sharing",
                        serverName,
                        "12.0"
                ), null, null, null, dlnaDocs, dlnaCaps
        );
		
		AnnotationLocalServiceBinder binder = new AnnotationLocalServiceBinder();
		// Reads the action and state-variable annotations of ContentDirectory into a service
		// description. This throws LocalServiceBindingException if they cannot be bound.
		final LocalService<ContentDirectory> contentService = binder.read(ContentDirectory.class);
		
		// The class argument is null, so instances come only from the overridden
		// createServiceInstance below.
		contentService.setManager(new DefaultServiceManager<ContentDirectory>(contentService, null) {
            @Override
            protected ContentDirectory createServiceInstance() throws Exception {
            	// Uses getContent() rather than the field, so a subclass overriding getContent
            	// changes what every ContentDirectory serves.
            	return new ContentDirectory(getContent(), mContext);
            }
        });
		
		// Declared final so the anonymous manager below can capture it. Each entry is HTTP GET on
		// any network ("*"), with a MIME type and a DLNA profile as extra info. One MIME type can
		// appear under several profiles, for example video/mpeg with the PAL, NTSC and MPEG1
		// profiles. One profile can also appear under two MIME types, as AVI does with
		// video/x-msvideo and video/avi.
		final ProtocolInfos sourceProtocols = new ProtocolInfos(
			new ProtocolInfo(Protocol.HTTP_GET,"*","audio/mpeg","DLNA.ORG_PN=MP3"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/divx","DLNA.ORG_PN=MATROSKA"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/mpeg","DLNA.ORG_PN=MPEG_PS_PAL"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/mpeg","DLNA.ORG_PN=MPEG_PS_NTSC"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/vnd.dlna.mpeg-tts","DLNA.ORG_PN=MPEG_TS_SD_EU"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/vnd.dlna.mpeg-tts","DLNA.ORG_PN=MPEG_TS_SD_NA"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/vnd.dlna.mpeg-tts","DLNA.ORG_PN=MPEG_TS_SD_KO"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","audio/L16","DLNA.ORG_PN=LPCM"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","audio/mp4","DLNA.ORG_PN=AAC_ISO"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","audio/mp4","DLNA.ORG_PN=AAC_ISO_320"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","audio/vnd.dlna.adts","DLNA.ORG_PN=AAC_ADTS"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","audio/flac","DLNA.ORG_PN=FLAC"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","audio/ogg","DLNA.ORG_PN=OGG"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","image/jpeg","DLNA.ORG_PN=JPEG_SM"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","image/jpeg","DLNA.ORG_PN=JPEG_MED"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","image/jpeg","DLNA.ORG_PN=JPEG_LRG"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","image/jpeg","DLNA.ORG_PN=JPEG_TN"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","image/png","DLNA.ORG_PN=PNG_LRG"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","image/png","DLNA.ORG_PN=PNG_TN"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","image/png","DLNA.ORG_PN=PNG_MED"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","image/png","DLNA.ORG_PN=PNG_SM"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","image/gif","DLNA.ORG_PN=GIF_LRG"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","image/gif","DLNA.ORG_PN=GIF_MED"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","image/gif","DLNA.ORG_PN=GIF_SM"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","image/gif","DLNA.ORG_PN=GIF_TN"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/mpeg","DLNA.ORG_PN=MPEG1"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/vnd.dlna.mpeg-tts","DLNA.ORG_PN=MPEG_TS_SD_EU_T"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/mpeg","DLNA.ORG_PN=MPEG_TS_SD_EU_ISO"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/vnd.dlna.mpeg-tts","DLNA.ORG_PN=MPEG_TS_SD_NA_T"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/mpeg","DLNA.ORG_PN=MPEG_TS_SD_NA_ISO"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/vnd.dlna.mpeg-tts","DLNA.ORG_PN=MPEG_TS_SD_KO_T"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/mpeg","DLNA.ORG_PN=MPEG_TS_SD_KO_ISO"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/vnd.dlna.mpeg-tts","DLNA.ORG_PN=MPEG_TS_JP_T"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/x-flv","DLNA.ORG_PN=FLV"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/x-ms-dvr","DLNA.ORG_PN=DVR_MS"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/wtv","DLNA.ORG_PN=WTV"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/ogg","DLNA.ORG_PN=OGV"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/x-ms-wmv","DLNA.ORG_PN=WMVMED_BASE"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/x-ms-wmv","DLNA.ORG_PN=WMVMED_FULL"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/x-ms-wmv","DLNA.ORG_PN=WMVHIGH_FULL"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/x-ms-wmv","DLNA.ORG_PN=WMVMED_PRO"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/x-ms-wmv","DLNA.ORG_PN=WMVHIGH_PRO"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/x-ms-asf","DLNA.ORG_PN=VC1_ASF_AP_L1_WMA"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/x-ms-asf","DLNA.ORG_PN=VC1_ASF_AP_L2_WMA"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/x-ms-asf","DLNA.ORG_PN=VC1_ASF_AP_L3_WMA"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/3gpp","DLNA.ORG_PN=MPEG4_P2_3GPP_SP_L0B_AAC"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/3gpp","DLNA.ORG_PN=MPEG4_P2_3GPP_SP_L0B_AMR"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/3gpp","DLNA.ORG_PN=AVC_3GPP_BL_QCIF15_AAC"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/3gpp","DLNA.ORG_PN=MPEG4_H263_3GPP_P0_L10_AMR"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/3gpp","DLNA.ORG_PN=MPEG4_H263_MP4_P0_L10_AAC"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/x-msvideo","DLNA.ORG_PN=AVI"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/avi","DLNA.ORG_PN=AVI"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","audio/vnd.dlna.adts","DLNA.ORG_PN=AAC_ADTS_192"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","audio/vnd.dlna.adts","DLNA.ORG_PN=AAC_ADTS_320"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","audio/3gpp","DLNA.ORG_PN=AAC_ISO"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","audio/mp4","DLNA.ORG_PN=AAC_ISO_192"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","audio/3gpp","DLNA.ORG_PN=AAC_ISO_192"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","audio/3gpp","DLNA.ORG_PN=AAC_ISO_320"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/mpeg","DLNA.ORG_PN=AVC_TS_HD_24_AC3_ISO"),
			new ProtocolInfo(Protocol.HTTP_GET,"*","video/vnd.dlna.mpeg-tts","DLNA.ORG_PN=AVC_TS_HD_24_AC3")
	    );

		// A separate binder is made for each service. Reading annotations does not depend on the
		// earlier binder.
		final LocalService<ConnectionManagerService> connectionService =
				new AnnotationLocalServiceBinder().read(ConnectionManagerService.class);
		connectionService.setManager(
                new DefaultServiceManager<ConnectionManagerService>(connectionService, null) {
                    @Override
                    protected ConnectionManagerService createServiceInstance() throws Exception {
                        // The source list is the one built above, and null is passed for the sink
                        // list, so only source protocols are supplied.
                        return new ConnectionManagerService(sourceProtocols, null);
                    }
                }
        
            );
		
		// Raw types are used here because the bound class is abstract and the manager creates its
		// instance as a plain Object.
		LocalService<?> mediaRegistrarService =
        		new AnnotationLocalServiceBinder().read(AbstractMediaReceiverRegistrarService.class);
		
		mediaRegistrarService.setManager(
                new DefaultServiceManager(mediaRegistrarService, null) {
                    @Override
                    protected Object createServiceInstance() throws Exception {
                        // The empty anonymous subclass makes the abstract registrar instantiable,
                        // keeping all its behaviour from the library base class.
                        return new AbstractMediaReceiverRegistrarService() {};
                    }
                }
        );

        // The device carries the persisted UDN, the declared type and details, a newly encoded
        // icon set, and the three services in this array order.
        return new LocalDevice(
                new DeviceIdentity(mUdn),
                type,
                details,
                createDefaultDeviceIcons(),
                new LocalService[]
                {
                        connectionService,
                        contentService,
                        mediaRegistrarService
                }
        );
	}

	/**
	 * Encodes one 48x48 PNG resource into bytes. If the drawable is null the icon keeps an empty
	 * byte array. The cast assumes the resource loads as a BitmapDrawable and throws
	 * ClassCastException otherwise.
	 */
	protected Icon createDefaultDeviceIcon() {		
		byte[] buffer = new byte[0];
				
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.network_icon_48_48_24_png);		
		if (drawable != null) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			
			// The quality value of 100 has no effect for PNG, which Android compresses losslessly
			// and ignores quality for.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			buffer = stream.toByteArray();
		}

		// The declared width, height and depth are fixed numbers, not measured from the bitmap, so
		// they only match if the resource really has that size.
		return new Icon("image/png", 48, 48, 24, "network_icon_48_48_24_png.png", buffer);
	}

	/**
	 * Builds fourteen icons: seven JPEG (indexes 0 to 6) and then seven PNG (7 to 13), each
	 * encoded from a drawable resource the same way. Every icon is re-encoded on each call, and
	 * each call returns a new array.
	 */
	protected Icon[] createDefaultDeviceIcons() {
		Icon[] icons = new Icon[14];
		// Starts empty, so the first icon gets no bytes if its drawable is null.
		byte[] buffer = {};
		Drawable drawable;
		Bitmap bitmap;
		ByteArrayOutputStream stream;

		//Create jpeg icon 449x448x24
		drawable = mContext.getResources().getDrawable(R.drawable.network_icon_449_448_24_jpg);
		if (drawable != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			stream = new ByteArrayOutputStream();
			
			// Re-encodes the bitmap as JPEG at the highest quality setting. The bytes are
			// therefore a new encoding, not a copy of the resource file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			buffer = stream.toByteArray();
		}
		
		// As with every icon below, the declared size and depth are literals. Changing a
		// resource's size means changing these numbers too.
		icons[0] = new Icon("image/jpeg", 449, 448, 24, "network_icon_449_448_24_jpg.jpg", buffer);
		
		//Create jpeg icon 256x255x24
		buffer = new byte[0];
		
		drawable = mContext.getResources().getDrawable(R.drawable.network_icon_256_255_24_jpg);		
		if (drawable != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			stream = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			buffer = stream.toByteArray();
		}
		
		icons[1] = new Icon("image/jpeg", 256, 255, 24, "network_icon_256_255_24_jpg.jpg", buffer);
		
		//Create jpeg icon 169x168x24
		buffer = new byte[0];
		
		drawable = mContext.getResources().getDrawable(R.drawable.network_icon_169_168_24_jpg);		
		if (drawable != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			stream = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			buffer = stream.toByteArray();
		}
		
		icons[2] = new Icon("image/jpeg", 169, 168, 24, "network_icon_169_168_24_jpg.jpg", buffer);
		
		//Create jpeg icon 127x126x24
		buffer = new byte[0];
		
		drawable = mContext.getResources().getDrawable(R.drawable.network_icon_127_126_24_jpg);		
		if (drawable != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			stream = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			buffer = stream.toByteArray();
		}
		
		icons[3] = new Icon("image/jpeg", 127, 126, 24, "network_icon_127_126_24_jpg.jpg", buffer);
		
		//Create jpeg icon 83x82x24
		buffer = new byte[0];
		
		drawable = mContext.getResources().getDrawable(R.drawable.network_icon_83_82_24_jpg);		
		if (drawable != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			stream = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			buffer = stream.toByteArray();
		}
		
		icons[4] = new Icon("image/jpeg", 83, 82, 24, "network_icon_83_82_24_jpg.jpg", buffer);
		
		//Create jpeg icon 66x63x24
		buffer = new byte[0];
		
		drawable = mContext.getResources().getDrawable(R.drawable.network_icon_66_63_24_jpg);		
		if (drawable != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			stream = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			buffer = stream.toByteArray();
		}
		
		icons[5] = new Icon("image/jpeg", 66, 63, 24, "network_icon_66_63_24_jpg.jpg", buffer);
		
		//Create jpeg icon 42x42x24
		buffer = new byte[0];
		
		drawable = mContext.getResources().getDrawable(R.drawable.network_icon_42_42_24_jpg);		
		if (drawable != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			stream = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			buffer = stream.toByteArray();
		}
		
		icons[6] = new Icon("image/jpeg", 42, 42, 24, "network_icon_42_42_24_jpg.jpg", buffer);
		
		//Create png icon 512x512x24
		buffer = new byte[0];
		
		// First of the PNG icons. Here the compress format switches to PNG, matching the image/png
		// type declared below.
		drawable = mContext.getResources().getDrawable(R.drawable.network_icon_512_512_24_png);
		if (drawable != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			stream = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			buffer = stream.toByteArray();
		}
		
		icons[7] = new Icon("image/png", 512, 512, 24, "network_icon_512_512_24_png.png", buffer);
		
		//Create png icon 256x256x24
		buffer = new byte[0];
		
		drawable = mContext.getResources().getDrawable(R.drawable.network_icon_256_256_24_png);
		if (drawable != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			stream = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			buffer = stream.toByteArray();
		}
		
		icons[8] = new Icon("image/png", 256, 256, 24, "network_icon_256_256_24_png.png", buffer);
		
		//Create png icon 192x192x24
		buffer = new byte[0];
		
		drawable = mContext.getResources().getDrawable(R.drawable.network_icon_192_192_24_png);
		if (drawable != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			stream = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			buffer = stream.toByteArray();
		}
		
		icons[9] = new Icon("image/png", 192, 192, 24, "network_icon_192_192_24_png.png", buffer);
		
		//Create png icon 144x144x24
		buffer = new byte[0];
		
		drawable = mContext.getResources().getDrawable(R.drawable.network_icon_144_144_24_png);
		if (drawable != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			stream = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			buffer = stream.toByteArray();
		}
		
		icons[10] = new Icon("image/png", 144, 144, 24, "network_icon_144_144_24_png.png", buffer);
		
		//Create png icon 96x96x24
		buffer = new byte[0];
		
		drawable = mContext.getResources().getDrawable(R.drawable.network_icon_96_96_24_png);
		if (drawable != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			stream = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			buffer = stream.toByteArray();
		}
		
		icons[11] = new Icon("image/png", 96, 96, 24, "network_icon_96_96_24_png.png", buffer);
		
		//Create png icon 72x72x24
		buffer = new byte[0];
		
		drawable = mContext.getResources().getDrawable(R.drawable.network_icon_72_72_24_png);
		if (drawable != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			stream = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			buffer = stream.toByteArray();
		}
		
		icons[12] = new Icon("image/png", 72, 72, 24, "network_icon_72_72_24_png.png", buffer);
		
		//Create png icon 48x48x24
		buffer = new byte[0];
		
		// Loads the same 48x48 PNG resource that createDefaultDeviceIcon encodes.
		drawable = mContext.getResources().getDrawable(R.drawable.network_icon_48_48_24_png);
		if (drawable != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
			stream = new ByteArrayOutputStream();
			
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			buffer = stream.toByteArray();
		}
		
		// Index 13 is the last slot of the fourteen-element array. Adding an icon requires
		// enlarging the array, or the write throws ArrayIndexOutOfBoundsException.
		icons[13] = new Icon("image/png", 48, 48, 24, "network_icon_48_48_24_png.png", buffer);
		
		// All fourteen slots are filled above, so no element is null. An icon may still carry
		// empty bytes.
		return icons;
	}

}
