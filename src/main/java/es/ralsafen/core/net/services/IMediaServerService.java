/*
 * Client-facing view of MediaServerService: manage state listeners and get the bound UPnP service,
 * which is null until it connects.
 */
package es.ralsafen.core.net.services;

import org.fourthline.cling.android.AndroidUpnpService;

public interface IMediaServerService {
	public void addMediaServerListener(IMediaServerListener mediaServerClientListener);
	public void removeMediaServerClientsListener(IMediaServerListener mediaServerClientListener);
	public AndroidUpnpService getUpnpService();	
}
