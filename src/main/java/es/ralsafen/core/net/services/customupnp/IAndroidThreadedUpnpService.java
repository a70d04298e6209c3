/*
 * Lets bound clients subscribe to, and unsubscribe from, UPnP startup notifications.
 */
package es.ralsafen.core.net.services.customupnp;

public interface IAndroidThreadedUpnpService {
	
	public void addListener(IThreadedUpnpService listener);

	public void remListener(IThreadedUpnpService listener);
}
