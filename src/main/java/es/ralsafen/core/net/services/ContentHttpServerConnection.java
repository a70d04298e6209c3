package es.ralsafen.core.net.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import es.ralsafen.core.common.MediaServerCoreManager;
import es.ralsafen.core.content.MediaStoreContent;
import es.ralsafen.core.net.IURLBuilder;
import es.ralsafen.core.net.servers.HttpServer;

import java.net.InetAddress;

import org.jupnp.support.model.DIDLObject;

/**
 * Binds to the HTTP service and registers the content on it; it builds the content's URLs on the
 * HTTP server's port and takes the object ids back from the requests.
 */
public class ContentHttpServerConnection implements ServiceConnection, IURLBuilder {

	private static final String HANDLER_PATTERN = "*";

	private final Context mContext;
	private final MediaStoreContent mContent;
	private IMediaServerServiceListener mServiceListener = null;
	protected IHttpServerService httpServerService;

	ContentHttpServerConnection(Context context, IMediaServerServiceListener serviceListener) {
		// The application context, so holding it for the binding's life keeps no activity alive.
		mContext = context.getApplicationContext();
		mServiceListener = serviceListener;
		mContent = new MediaStoreContent(mContext, this);
	}

	public MediaStoreContent getContent() {
		return mContent;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		httpServerService = (IHttpServerService) service;
		// One handler serves all the content. prepareUnbind removes it by the same pattern.
		httpServerService.addHandler(HANDLER_PATTERN, mContent);
		if (mServiceListener != null)
			mServiceListener.onServiceStarted(IMediaServerServiceListener.Service.HTTP);
	}

	public void onServiceDisconnected(ComponentName className) {
		httpServerService = null;
		if (mServiceListener != null)
			mServiceListener.onServiceStoped(IMediaServerServiceListener.Service.HTTP);
	}

	/**
	 * Removes the content from the HTTP server before the service is unbound.
	 */
	public void prepareUnbind() {
		if (httpServerService != null)
			httpServerService.removeHandler(HANDLER_PATTERN);
	}

	public String getURL(DIDLObject didl) {
		return getURL(didl.getId());
	}

	/**
	 * http://address:port/streamID, on the address that the network monitor reports now. The port
	 * is the server's fixed one even before the service is bound, as items keep their XML.
	 */
	public String getURL(String streamID) {
		InetAddress address = MediaServerCoreManager.getInstance(mContext).getNetworkMonitor().getCurrentIpAddress();
		int port = httpServerService != null ? httpServerService.getLocalPort() : HttpServer.HTTP_SERVER_PORT;
		// With no current address the host part is left empty.
		return "http://" + (address == null ? "" : address.getHostAddress()) + ":" + port + "/" + streamID;
	}

	/**
	 * The request URI without its leading slash, query kept and nothing decoded.
	 */
	public String getObjectId(String streamID) {
		// Example: "/12?x=1" gives "12?x=1". A URI without the leading slash is returned as it is.
		return streamID.startsWith("/") ? streamID.substring(1) : streamID;
	}
}
